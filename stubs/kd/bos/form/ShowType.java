// Stand-in of the form platform (kd.bos), not the platform: where a form opens.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage
}
