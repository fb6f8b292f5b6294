// Stand-in of the form platform (kd.bos), not the platform: hears item clicks.
package kd.bos.form.control.events;

public interface ItemClickListener {
    void itemClick(ItemClickEvent evt);
}
