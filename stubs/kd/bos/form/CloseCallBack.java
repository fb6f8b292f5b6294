// Stand-in of the form platform (kd.bos), not the platform: whom to call back when a shown form closes.
package kd.bos.form;

public class CloseCallBack {
    private final String actionId;

    /** The host's part calls the plug-in's closedCallBack with this action id. */
    public CloseCallBack(Object plugin, String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
