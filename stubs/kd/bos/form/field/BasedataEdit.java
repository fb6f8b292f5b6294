// Stand-in of the form platform (kd.bos), not the platform: a base-data field with its picker.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** The user opens the picker; the listeners shape its list, which is shown unless one cancels. */
    public BeforeF7SelectEvent openF7() {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, new ListShowParameter());
        beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(event));
        if (!event.isCancel()) {
            getView().showForm(event.getFormShowParameter());
        }
        return event;
    }
}
