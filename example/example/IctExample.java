/*
 * The example: seeds a small data set, opens each form of the module with its plug-in as the
 * platform would, performs one user action on each and prints what the view showed.
 */
package example;

import kd.bos.form.control.Toolbar;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.fi.ict.formplugin.pulldata.PullLogShowHistoryPlugin;

public class IctExample {
    public static void main(String[] args) {
        extractLogList();
    }

    /** The extract-log list with an old-log row: the history button shows and opens the old log list. */
    static void extractLogList() {
        Host.reset();
        Host.save("ict_acctpuchamtlog", "pullamt", java.math.BigDecimal.TEN);
        ListView view = new ListView("ict_acctpuchamt_log");
        Toolbar historyLog = view.addControl("historylog", new Toolbar());
        Host.open(view, new PullLogShowHistoryPlugin());
        System.out.println("Extract-log list: historylog visible = " + view.visible.get("historylog"));
        historyLog.itemClick("historylog");
        ListShowParameter shown = (ListShowParameter) view.shownForms.get(0);
        System.out.println("Extract-log list: historylog opened the list of " + shown.getBillFormId() + " in form "
                + shown.getFormId() + ", " + shown.getOpenStyle().getShowType());
    }
}
