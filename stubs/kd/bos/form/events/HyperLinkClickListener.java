// Stand-in of the form platform (kd.bos), not the platform: hears link clicks.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
