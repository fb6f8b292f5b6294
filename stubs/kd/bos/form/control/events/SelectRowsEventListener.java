// Stand-in of the form platform (kd.bos), not the platform: hears rows being ticked.
package kd.bos.form.control.events;

public interface SelectRowsEventListener {
    void selectRowsChange(SelectRowsEvent evt);
}
