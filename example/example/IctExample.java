/*
 * The example: seeds a small data set, opens each form of the module with its plug-in as the
 * platform would, performs one user action on each and prints what the view showed.
 */
package example;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.ict.formplugin.puch.PuchAmtRecalculateFormPlugin;
import kd.fi.ict.formplugin.pulldata.PullLogShowHistoryPlugin;

public class IctExample {
    public static void main(String[] args) {
        extractLogList();
        recalculation();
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

    /** Records of two orgs over two periods: recalall stores each org's pull and check amounts per period. */
    static void recalculation() {
        Host.reset();
        DynamicObject org1 = Host.save("bos_org", "number", "org1"), org2 = Host.save("bos_org", "number", "org2");
        DynamicObject bookType = Host.save("bd_accountbookstype"), periodType = Host.save("bd_periodtype");
        DynamicObject jan = Host.save("bd_period", "periodtype", periodType, "name", "2024-01");
        DynamicObject feb = Host.save("bd_period", "periodtype", periodType, "name", "2024-02");
        Object[][] records = {{org1, org2, jan, 100, 40}, {org1, org2, feb, 60, 60}, {org2, org1, jan, 80, 0}, {org2, org1, feb, 25, 5}};
        for (Object[] r : records) {
            Host.save("ict_relacctrecord", "org", r[0], "oporg", r[1], "booktype", bookType, "period", r[2],
                    "localamount", BigDecimal.valueOf((Integer) r[3]), "nlocalcur", BigDecimal.valueOf((Integer) r[4]));
        }
        FormShowParameter show = new FormShowParameter();
        show.setFormId("ict_puchamtrecal");
        FormView view = new FormView(show);
        view.getModel().addBasedata("org", "bos_org", true);
        view.getModel().addBasedata("booktype", "bd_accountbookstype", false);
        view.getModel().addBasedata("periodtype", "bd_periodtype", false);
        for (String field : new String[]{"period", "startperiod", "curperiod"}) {
            view.getModel().addBasedata(field, "bd_period", false);
        }
        view.addControl("period", new BasedataEdit());
        for (String key : new String[]{"recal", "recalall", "recalcf", "recalallcf"}) {
            view.addControl(key, new Control());
        }
        Host.open(view, new PuchAmtRecalculateFormPlugin());
        view.getModel().setValue("org", new Object[]{org1, org2});
        view.getModel().setValue("booktype", bookType);
        view.getModel().setValue("periodtype", periodType);
        view.getModel().setValue("period", jan);
        view.getControl("recalall").click();
        System.out.println("Recalculation: " + view.successes);
        for (DynamicObject row : BusinessDataServiceHelper.STORE.get("ict_acctpuchamt_log").values()) {
            System.out.println("Recalculation: " + row.get("org.number") + " with " + row.get("oporg.number") + " in "
                    + row.get("period.name") + ": pull " + row.get("pullamt") + ", check " + row.get("checkamt"));
        }
    }
}
