/*
 * The example: seeds a small data set, opens each form of the module with its plug-in as the
 * platform would, performs one user action on each and prints what the view showed.
 */
package example;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.ict.business.opservice.manualrelverigy.autoclick.ManualRelQueryParam;
import kd.fi.ict.formplugin.manualrelverigy.EntryOperatorPlugin;
import kd.fi.ict.formplugin.puch.PuchAmtRecalculateFormPlugin;
import kd.fi.ict.formplugin.pulldata.IctPullDataListPlugin;
import kd.fi.ict.formplugin.pulldata.IctRelAcctRecordListPlugin;
import kd.fi.ict.formplugin.pulldata.IctRelCfRecordListPlugin;
import kd.fi.ict.formplugin.pulldata.PullLogShowHistoryPlugin;
import kd.fi.ict.report.CfitemFormRpt;
import kd.fi.ict.report.IctRptTemplatePlugin;

/**
 * Runs against the entity store that Host resets and seeds, printing notifications, model values
 * and stored rows so the output shows what each opened form did.
 */
public class IctExample {
    /**
     * Five scenarios run in turn, each starting with Host.reset directly or through
     * manualReconciliationView, so none sees rows saved by another.
     */
    public static void main(String[] args) {
        extractLogList();
        recalculation();
        manualReconciliation();
        reports();
        pulledDataLists();
    }

    /** The extract-log list with an old-log row: the history button shows and opens the old log list. */
    static void extractLogList() {
        Host.reset();
        // The seeded row is of ict_acctpuchamtlog, an entity id different from the
        // ict_acctpuchamt_log list opened below; its pullamt is 10.
        Host.save("ict_acctpuchamtlog", "pullamt", BigDecimal.TEN);
        ListView view = new ListView("ict_acctpuchamt_log");
        // The toolbar is added before Host.open so it already exists when the opening hooks run;
        // every scenario here adds its controls before opening.
        Toolbar historyLog = view.addControl("historylog", new Toolbar());
        Host.open(view, new PullLogShowHistoryPlugin());
        System.out.println("Extract-log list: historylog visible = " + view.visible.get("historylog"));
        // Clicks the toolbar item whose key matches the toolbar's own key.
        historyLog.itemClick("historylog");
        // Assumes the click showed at least one form and that the first is a ListShowParameter;
        // otherwise the lookup or the cast fails.
        ListShowParameter shown = (ListShowParameter) view.shownForms.get(0);
        System.out.println("Extract-log list: historylog opened the list of " + shown.getBillFormId() + " in form "
                + shown.getFormId() + ", " + shown.getOpenStyle().getShowType());
    }

    /** Records of two orgs over two periods: recalall stores each org's pull and check amounts per period. */
    static void recalculation() {
        Host.reset();
        // The numbers org1 and org2 are what the final loop prints through org.number and
        // oporg.number.
        DynamicObject org1 = Host.save("bos_org", "number", "org1"), org2 = Host.save("bos_org", "number", "org2");
        DynamicObject bookType = Host.save("bd_accountbookstype"), periodType = Host.save("bd_periodtype");
        // Both periods share one period type, the one later set on the form.
        DynamicObject jan = Host.save("bd_period", "periodtype", periodType, "name", "2024-01");
        DynamicObject feb = Host.save("bd_period", "periodtype", periodType, "name", "2024-02");
        // Each row is org, opposite org, period, localamount, nlocalcur. The first is org1 with
        // org2 in 2024-01, with localamount 100 and nlocalcur 40. Each direction appears once per
        // period.
        Object[][] records = {{org1, org2, jan, 100, 40}, {org1, org2, feb, 60, 60}, {org2, org1, jan, 80, 0}, {org2, org1, feb, 25, 5}};
        for (Object[] r : records) {
            // The ints go through BigDecimal.valueOf, so 100 is stored with scale 0.
            Host.save("ict_relacctrecord", "org", r[0], "oporg", r[1], "booktype", bookType, "period", r[2],
                    "localamount", BigDecimal.valueOf((Integer) r[3]), "nlocalcur", BigDecimal.valueOf((Integer) r[4]));
        }
        FormView view = recalculationView();
        // The org field is the multi-valued one in recalculationView, so it takes an array holding
        // both orgs.
        view.getModel().setValue("org", new Object[]{org1, org2});
        view.getModel().setValue("booktype", bookType);
        view.getModel().setValue("periodtype", periodType);
        view.getModel().setValue("period", jan);
        // Of the four buttons only recalall is clicked.
        view.getControl("recalall").click();
        System.out.println("Recalculation: " + view.successes);
        // Reads the ict_acctpuchamt_log rows straight from the store and prints their org and
        // opposite org through dotted paths into the referenced rows.
        for (DynamicObject row : BusinessDataServiceHelper.STORE.get("ict_acctpuchamt_log").values()) {
            System.out.println("Recalculation: " + row.get("org.number") + " with " + row.get("oporg.number") + " in "
                    + row.get("period.name") + ": pull " + row.get("pullamt") + ", check " + row.get("checkamt"));
        }
    }

    /** The recalculation form with its base-data fields, period picker and four buttons. */
    public static FormView recalculationView() {
        FormShowParameter show = new FormShowParameter();
        // The form id is set on the show parameter before the view is built from it.
        show.setFormId("ict_puchamtrecal");
        FormView view = new FormView(show);
        // The third argument marks a base-data field as multi-valued; org is the only one here,
        // which is why the caller sets it from an array.
        view.getModel().addBasedata("org", "bos_org", true);
        view.getModel().addBasedata("booktype", "bd_accountbookstype", false);
        view.getModel().addBasedata("periodtype", "bd_periodtype", false);
        // Three period fields share bd_period, but only period gets an edit control.
        for (String field : new String[]{"period", "startperiod", "curperiod"}) {
            view.getModel().addBasedata(field, "bd_period", false);
        }
        view.addControl("period", new BasedataEdit());
        for (String key : new String[]{"recal", "recalall", "recalcf", "recalallcf"}) {
            view.addControl(key, new Control());
        }
        // The plug-in opens last, after every model field and control exists.
        Host.open(view, new PuchAmtRecalculateFormPlugin());
        return view;
    }

    /** The manual reconciliation form: two rows ticked on the own side, then the next page. */
    static void manualReconciliation() {
        FormView view = manualReconciliationView();
        // Both sides' grids are built alike; only the own side, b_entryentity, is ticked here.
        EntryGrid grid = view.getControl("b_entryentity");
        // Ticks rows 0 and 2. Row 0 has entrydc "1", noriamount 100 and nlocalcur 200; row 2 has
        // entrydc "-1", noriamount 30 and nlocalcur 60.
        grid.userSelectRows(0, 2);
        // Both totals were set to zero before the form opened.
        for (String field : new String[]{"b_totaldebitlocal", "b_totalcreditlocal"}) {
            System.out.println("Manual reconciliation: " + field + " = " + view.getModel().getValue(field));
        }
        // The key joins the query parameter's ids 1, 2, 3 and 4 in the order own org, opposite
        // org, period, scheme.
        System.out.println("Manual reconciliation: cached " + view.getPageCache().get("IctManualReconciliation_1_2_3_4"));
        // Five rows at four a page means page 2 holds only the fifth row, index 4.
        grid.setPageIndex(2);
        System.out.println("Manual reconciliation: page 2, ticked rows " + Arrays.toString(grid.getSelectRows()));
    }

    /** The form opened for own org 1, opposite org 2, period 3, scheme 4; five open records a side, pages of four. */
    public static FormView manualReconciliationView() {
        Host.reset();
        // Only this voucher is saved; row 0 of each side points at its id, row 1 at 9 and the rest
        // at 0.
        long voucherId = Host.save("gl_voucher").getLong("id");
        // The four ids are plain numbers; none of them is saved to the store.
        ManualRelQueryParam param = new ManualRelQueryParam();
        param.setOwnorgId(1);
        param.setOppoorgId(2);
        param.setPeriodId(3);
        param.setSchemeId(4);
        FormShowParameter showParameter = new FormShowParameter();
        // The parameter reaches the form as a Base64 string of its Java serialization under
        // autoParam, which needs ManualRelQueryParam to be Serializable.
        showParameter.setCustomParam("autoParam", SerializationUtils.serializeToBase64(param));
        FormView view = new FormView(showParameter);
        DynamicObject data = view.getModel().getDataEntity();
        data.set("showtype", "type_acc");
        // Open original amounts per row; each row's nlocalcur is twice its entry, so 100 gives
        // 200.
        int[] open = {100, 200, 30, 50, 200};
        // Both sides, prefixed b_ and d_, get zero totals and the same five rows.
        for (String p : new String[]{"b_", "d_"}) {
            data.set(p + "totaldebitlocal", BigDecimal.ZERO);
            data.set(p + "totalcreditlocal", BigDecimal.ZERO);
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (int i = 0; i < open.length; i++) {
                // Each row gets id i+1, seq i and relacctrecordid i+11. Only row 0 has a sourcesys
                // other than "gl", and only row 2 has entrydc "-1" and entry_cash_dc "i".
                // taoriamount and tlocalcur start at zero.
                rows.add(Host.row(p + "entryentity", "id", i + 1L, "seq", i, p + "relacctrecordid", i + 11L,
                        p + "voucherid", i == 0 ? voucherId : i == 1 ? 9L : 0L, p + "billno", "V" + i,
                        p + "sourcesys", i == 0 ? "83bfebc8000017ac" : "gl", p + "entrydc", i == 2 ? "-1" : "1",
                        p + "entry_cash_dc", i == 2 ? "i" : "o", p + "noriamount", BigDecimal.valueOf(open[i]),
                        p + "nlocalcur", BigDecimal.valueOf(2 * open[i]), p + "taoriamount", BigDecimal.ZERO,
                        p + "tlocalcur", BigDecimal.ZERO));
            }
            data.set(p + "entryentity", rows);
            EntryGrid grid = view.addControl(p + "entryentity", new EntryGrid());
            // The billno control becomes the grid's one item.
            grid.getItems().add(view.addControl(p + "billno", new Control()));
            // Four rows a page against five rows gives two pages.
            grid.setPageRow(4);
        }
        // Opened only after both grids and their rows exist.
        Host.open(view, new EntryOperatorPlugin());
        return view;
    }

    /** The report filter panel's defaults; the cash-flow report's rows and a drill-down. */
    static void reports() {
        Host.reset();
        // Both orgs are flagged isaccounting, the flag AccSysUtil.getAcctOrgPkList keeps.
        DynamicObject org = Host.save("bos_org", "name", "A", "isaccounting", true);
        DynamicObject opp = Host.save("bos_org", "name", "B", "isaccounting", true);
        // accounttype "1" is what AccSysUtil.getMainBookType looks for, and this is the only such
        // row in the store.
        DynamicObject book = Host.save("bd_accountbookstype", "name", "Main", "accounttype", "1");
        DynamicObject type = Host.save("bd_periodtype", "name", "Natural");
        DynamicObject period = Host.save("bd_period", "name", "2024-03", "enddate", java.sql.Date.valueOf("2024-03-31"));
        // The account book links org A and the main book type to the Natural period type, the link
        // AccSysUtil.getPeriodTypeByOrgIdAndBookType reads.
        Host.save("gl_accountbook", "org", org, "bookstype", book, "periodtype", type);
        DynamicObject cny = Host.save("bd_currency", "name", "Yuan", "number", "CNY");
        DynamicObject scheme = Host.save("ict_reconscheme", "name", "Cash A-B");
        DynamicObject item = Host.save("bd_cashflowitem", "name", "Sales");
        // masterid is set to the item's own id on the returned row, with no second save.
        item.set("masterid", item.getPkValue());
        FormShowParameter form = new FormShowParameter();
        form.setFormId("ict_rpt_cfpuch");
        FormView view = new FormView(form);
        FormDataModel model = view.getModel();
        // Only three of the six filter keys get model fields, and ownorgfield is the multi-valued
        // one.
        model.addBasedata("ownorgfield", "bos_org", true);
        model.addBasedata("booktype", "bd_accountbookstype", false);
        model.addBasedata("periodtype", "bd_periodtype", false);
        for (String key : "ownorgfield,booktype,opporgfield,periodtype,periodfield,reconschemefield".split(",")) {
            view.addControl(key, new BasedataEdit());
        }
        view.addControl("toolbarap", new Toolbar());
        ComboEdit currency = view.addControl("currencyfield", new ComboEdit());
        ReportList grid = view.addControl("reportlistap", new ReportList());
        // The template plug-in opens first, and the panel values are read right after its hooks.
        Host.open(view, new IctRptTemplatePlugin());
        // A multi-valued field holds a collection whose rows keep the org under fbasedataid;
        // get(0) needs at least one row.
        DynamicObjectCollection owns = (DynamicObjectCollection) model.getValue("ownorgfield");
        System.out.println("Filter panel: own org " + owns.get(0).get("fbasedataid.name") + ", book type "
                + model.getValue("booktype.name") + ", period type " + model.getValue("periodtype.name")
                + ", currency " + model.getValue("currencyfield") + " of " + currency.getComboItems().size());
        // A second plug-in opens on the same view, so its hooks run after the template's.
        CfitemFormRpt report = Host.open(view, new CfitemFormRpt());
        // The period filter is set on the report's query parameter before any rows are processed.
        report.getQueryParam().getFilter().set("periodfield", period);
        DynamicObjectCollection rows = Host.rows();
        // Three rows, two with rowtype "0" and one with "1", all for the same scheme, currency,
        // orgs and cash-flow item.
        for (String rowtype : new String[]{"0", "0", "1"}) {
            rows.add(Host.row("row", "rowtype", rowtype, "reconscheme", scheme, "currency", cny, "ownorg", org, "opporg", opp,
                    "owncfitem", item, "oppcfitem", item));
        }
        // The rows are passed in place, so the printing that follows shows them as processRowData
        // left them.
        report.processRowData("reportlistap", rows, report.getQueryParam());
        rows.forEach(row -> System.out.println("Cash-flow report row: " + row));
        // The processed rows are handed to the grid before the hyperlink click.
        grid.setReportData(rows);
        // The two records differ only in book type and billno, CF-Main and CF-Other. Both are
        // dated 2024-02-10, before the period end of 2024-03-31.
        for (DynamicObject bookType : new DynamicObject[]{book, Host.save("bd_accountbookstype", "name", "Other")}) {
            Host.save("ict_relcfrecord", "billno", "CF-" + bookType.getString("name"), "org", org, "oporg", opp, "reconscheme", scheme,
                    "currency", cny, "booktype", bookType, "cashflowitem", item, "bookeddate", java.sql.Date.valueOf("2024-02-10"));
        }
        // Clicks the ownyearin cell of row 0.
        grid.hyperLinkClick("ownyearin", 0);
        System.out.println("Cash-flow report: ownyearin opened " + view.shownForms.get(0).getCustomParams());
        // The shown parameter is opened through Host.openList, which loads the entity's rows under
        // the filters the list plug-in sets.
        for (DynamicObject record : Host.openList((ListShowParameter) view.shownForms.get(0), new IctRelCfRecordListPlugin())) {
            System.out.println("Cash-flow report: the drilled-down list shows " + record.getString("billno"));
        }
    }

    /** Pulled-data lists: search, pull two orgs, next period and convert. */
    static void pulledDataLists() {
        Host.reset();
        DynamicObject orgA = Host.save("bos_org", "name", "A"), orgB = Host.save("bos_org", "name", "B");
        // Both periods carry the plain id 1 as period type; AlertFromUtils.closedCallBack finds a
        // next period by that shared value and a higher id.
        DynamicObject book = Host.save("bd_accountbookstype", "accounttype", "1"), march = Host.save("bd_period", "periodtype", 1L, "name", "2024-03");
        // April is saved after March, and the next-period query takes the smallest higher id
        // within the same period type.
        Host.save("bd_period", "periodtype", 1L, "name", "2024-04");
        // Two vouchers, A with B and B with A, each with one entry of oriamount 10. Each entry has
        // an opposite org and cash-flow item 1, so it passes both checks in
        // DataPullHandelIProgress.
        for (DynamicObject[] orgs : new DynamicObject[][]{{orgA, orgB}, {orgB, orgA}}) {
            Host.save("gl_voucher", "org", orgs[0], "booktype", book, "period", march, "bookeddate", Date.valueOf("2024-03-15"),
                    "entries", Host.rows(Host.row("gl_voucher_entry", "oporg", orgs[1], "oriamount", BigDecimal.TEN, "cashflowitem", 1L)));
        }
        ListFilterParameter filter = new ListFilterParameter();
        // March 15 falls on or after the lower bound of March 10, so both vouchers are in range.
        filter.setQFilters(Arrays.asList(new QFilter("bookeddate", ">=", Date.valueOf("2024-03-10"))));
        // The account entity runs first, then the cash-flow one; acct picks the plug-in and the
        // operation keys.
        for (String entity : new String[]{"ict_relacctrecord", "ict_relcfrecord"}) {
            boolean acct = entity.contains("acct");
            String pull = acct ? "pullacct" : "pullcf";
            ListView view = new ListView(entity);
            BillList list = view.addControl("billlistap", new BillList());
            IctPullDataListPlugin plugin = Host.open(view, acct ? new IctRelAcctRecordListPlugin() : new IctRelCfRecordListPlugin());
            // The search passes the date filter and both org ids.
            plugin.filterContainerSearchClick(new FilterContainerSearchClickArgs(filter, Arrays.asList(orgA.getLong("id"), orgB.getLong("id"))));
            // No list row is selected yet, so the pull gets an empty selection.
            plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new FormOperate(pull, list.getSelectedRows())));
            // The callback carries the pull key and no return data.
            plugin.closedCallBack(new ClosedCallBackEvent(view, pull, null));
            // Null filters load every stored record of the entity.
            DynamicObject[] records = BusinessDataServiceHelper.load(entity, "*", null);
            for (DynamicObject record : records) {
                System.out.println(entity + ": pulled " + record.getString("org.name") + " with " + record.getString("oporg.name") + ", "
                        + record.getBigDecimal("oriamount"));
            }
            // The first success message is removed so the later print shows only what the next
            // operation adds.
            System.out.println(entity + ": " + view.successes.remove(0));
            // Selects the first loaded record by its primary key.
            list.getSelectedRows().add(new ListSelectedRow(records[0].getPkValue()));
            // The account list takes nextperiod and the cash-flow list takes convert.
            plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new FormOperate(acct ? "nextperiod" : "convert", list.getSelectedRows())));
            // The map carries "7.1" under the key AlertFromUtils.closedConvertBack reads; an
            // oriamount of 10 at that rate gives 71.0.
            plugin.closedCallBack(new ClosedCallBackEvent(view, acct ? "call_back_nextperiod" : "convert", Collections.singletonMap("rate", "7.1")));
            // Reads element 0 again, relying on load returning the records in the same order as
            // before.
            DynamicObject record = BusinessDataServiceHelper.load(entity, "*", null)[0];
            System.out.println(entity + ": " + view.successes + " " + record.getString("org.name") + (acct ? " in " + record.getString("period.name")
                    + ", first " + record.getString("ori_period.name") : " at 7.1: " + record.getBigDecimal("localamount")));
        }
    }
}
