// Stand-in of the form platform (kd.bos), not the platform: an operation has run.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterDoOperationEventArgs extends EventObject {
    public AfterDoOperationEventArgs(Object operate) {
        super(operate);
    }
}
