// Stand-in of the form platform (kd.bos), not the platform: hears clicks.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    void click(EventObject evt);
}
