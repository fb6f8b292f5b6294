// Stand-in of the form platform (kd.bos), not the platform: a toolbar.
package kd.bos.form.control;

public class Toolbar extends Control {
}
