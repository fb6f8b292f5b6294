// Stand-in of the form platform (kd.bos), not the platform: hears a picker opening.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
