/*
 * Exercises the pull-data list plugin against an in-memory host through its event hooks: search
 * caching, default pulls without a search, the org picker, bill number links, account
 * initialization and pulls, carrying records to the next period, and cash-flow conversion. setUp
 * saves two orgs flagged isaccounting, one plain org, a main and a second book type and two
 * periods of one type, then opens the account record list. Helpers build filters and vouchers, run
 * an operation through beforeDoOperation and report whether it was cancelled, feed close
 * callbacks, and render stored rows as slash-joined values.
 */
package kd.fi.ict.formplugin.pulldata;

import static example.Host.*;
import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static java.util.stream.Collectors.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.*;
import kd.bos.form.events.*;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.*;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.*;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.ict.business.intertrans.syndata.FilterParam;
import kd.fi.ict.util.ICTUtils;

class IctPullDataListPluginTest {
    /**
     * GL is the source system given to every test voucher and the one that keeps the bill number
     * link.
     */
    static final String GL = "83bfebc8000017ac", ACCT = "ict_relacctrecord";
    ListView view;
    BillList list;
    IctPullDataListPlugin plugin;
    DynamicObject o1, o2, o3, main, other, p1, p2;

    @BeforeEach
    void setUp() {
        reset();
        o1 = save("bos_org", "isaccounting", "1");
        o2 = save("bos_org", "isaccounting", "1");
        o3 = save("bos_org");
        main = save("bd_accountbookstype", "accounttype", "1");
        other = save("bd_accountbookstype", "accounttype", "2");
        p1 = save("bd_period", "periodtype", 1L);
        p2 = save("bd_period", "periodtype", 1L);
        show(new IctRelAcctRecordListPlugin());
    }

    void show(IctPullDataListPlugin listPlugin) {
        view = new ListView(listPlugin.getFormKey());
        list = view.addControl("billlistap", new BillList());
        plugin = open(view, listPlugin);
    }

    static long id(DynamicObject row) {
        return row.getLong("id");
    }

    static Date day(String text) {
        return java.sql.Date.valueOf(text);
    }

    /**
     * Each bound is set 4,000,000 ms (01:06:40) into its day, so the cached dates show the plugin
     * widening bounds to the first and last day of their months.
     */
    static QFilter booked(String cp, String text) {
        return new QFilter("bookeddate", cp, new Date(day(text).getTime() + 4000000));
    }

    void search(List<Long> mainOrgs, QFilter... filters) {
        ListFilterParameter panel = new ListFilterParameter();
        panel.setQFilters(asList(filters));
        plugin.filterContainerSearchClick(new FilterContainerSearchClickArgs(panel, mainOrgs));
    }

    FilterParam cached() {
        return SerializationUtils.fromJsonString(view.getPageCache().get("chche_query_value"), FilterParam.class);
    }

    /**
     * Returns whether beforeDoOperation cancelled the operation for the given selected keys.
     */
    boolean op(String key, Object... ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Arrays.stream(ids).forEach(pk -> rows.add(new ListSelectedRow(pk)));
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(key, rows));
        plugin.beforeDoOperation(args);
        return args.isCancel();
    }

    void close(String actionId, Object returnData) {
        plugin.closedCallBack(new ClosedCallBackEvent(view, actionId, returnData));
    }

    void voucher(DynamicObject org, DynamicObject bookType, Date date, DynamicObject... entries) {
        save("gl_voucher", "org", org, "booktype", bookType, "period", p1, "bookeddate", date,
                "sourcesys", GL, "entries", rows(entries));
    }

    /**
     * Each entry is a debit with original amount 10 and local amount 1.
     */
    static DynamicObject entry(DynamicObject oporg, Object cashflowitem) {
        return row("gl_voucher_entry", "oporg", oporg, "entrydc", "1", "oriamount", BigDecimal.TEN,
                "localamount", BigDecimal.ONE, "cashflowitem", cashflowitem);
    }

    /**
     * Joins the DynamicObject.plain forms of rows or scalars with "/", giving one comparable
     * string per row.
     */
    static String ids(Object... values) {
        return Arrays.stream(values).map(v -> String.valueOf(DynamicObject.plain(v))).collect(joining("/"));
    }

    static List<String> stored(String entity, String... fields) {
        return Arrays.stream(BusinessDataServiceHelper.load(entity, "*", null))
                .map(row -> ids(Arrays.stream(fields).map(row::get).toArray())).collect(toList());
    }

    void record(String init, String date) {
        save(ACCT, "org", o2, "booktype", main, "isinitrecord", init, "bookeddate", day(date));
    }

    static List<String> pulled() {
        return stored(ACCT, "org", "booktype", "isinitrecord");
    }

    @Test
    void searchCachesOrgsBookTypesAndMonths() {
        // Main orgs passed with the search are cached as given.
        search(singletonList(id(o3)));
        assertEquals(singletonList(id(o3)), cached().getOrgIdLst());

        DynamicObject tree = save("bos_org_view", "treetype", "10", "number", "10");
        save("bos_org_structure", "org", o1, "view", tree);
        save("bos_org_structure", "org", o2, "view", tree);
        save("bos_org_structure", "org", o3, "view", save("bos_org_view", "treetype", "10", "number", "2"));
        QFilter orgs = new QFilter("billno", "!=", "").and(new QFilter("org.id", "in", asList(id(o1), id(o2), id(o3))));
        // o3 drops out, differing from o1 and o2 both in isaccounting and in its org view; the
        // date bounds widen to 2023-12-01 and 2024-02-29.
        search(null, orgs, new QFilter("booktype.id", "in", singletonList(id(other))),
                booked(">=", "2023-12-15").and(booked("<", "2024-02-10")));
        FilterParam param = cached();
        assertEquals(asList(new HashSet<>(asList(id(o1), id(o2))), singletonList(id(other)), day("2023-12-01"), day("2024-02-29")),
                asList(new HashSet<>(param.getOrgIdLst()), param.getBooktypeIdLst(), param.getBeginBookDate(), param.getEndBookDate()));

        // Without main orgs only granted orgs from the filter remain: o1 is not granted and o3,
        // though granted, is still excluded.
        PermissionServiceHelper.grantedOrgs = asList(id(o2), id(o3));
        search(emptyList(), orgs);
        assertEquals(singletonList(id(o2)), cached().getOrgIdLst());
    }

    @Test
    void defaultFilterWithoutSearch() {
        // Without a search pullacct covers the current month, so the voucher one millisecond
        // before its first day is left out.
        Date first = ICTUtils.getMonthFirstCurDate(new Date());
        voucher(o2, main, first, entry(o1, null));
        voucher(o2, main, new Date(first.getTime() - 1), entry(o1, null));
        voucher(o2, other, first, entry(o1, null));
        voucher(o1, main, first, entry(o2, null));
        voucher(o1, other, first, entry(o2, null));
        RequestContext.get().setOrgId(id(o1));
        // The page-cache defaultOrg o2 wins over the request org o1, and with no configured book
        // types only the main book type is pulled.
        view.getPageCache().put("defaultOrg", ids(o2));
        op("pullacct");
        assertEquals(singletonList(ids(o2, main, 0)), pulled());

        view.getPageCache().remove("defaultOrg");
        // Without defaultOrg the request org o1 is used and the configured type replaces the main
        // one; o2's earlier record stays.
        System.setProperty("ict.acctbookstypes", ids(other));
        op("pullacct");
        assertEquals(asList(ids(o2, main, 0), ids(o1, other, 0)), pulled());
        // Clears the JVM-wide property so later tests see the main book type default again.
        System.clearProperty("ict.acctbookstypes");
    }

    @Test
    void orgPicker() {
        // The org picker offers only granted orgs flagged isaccounting, so o3 drops out.
        PermissionServiceHelper.grantedOrgs = asList(id(o1), id(o3));
        BeforeFilterF7SelectEvent picker = new BeforeFilterF7SelectEvent("org.name");
        plugin.filterContainerBeforeF7Select(picker);
        assertEquals(singletonList(id(o1)),
                QueryServiceHelper.queryPrimaryKeys("bos_org", picker.getCustomQFilters().toArray(new QFilter[0]), null, -1));
    }

    /**
     * Sets the clicked row as current, clicks the field link and returns whether the plugin
     * cancelled default handling.
     */
    boolean click(String field, DynamicObject row) {
        list.setCurrentSelectedRowInfo(new ListSelectedRow(id(row)));
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(list, field, 0));
        plugin.billListHyperLinkClick(args);
        return args.isCancel();
    }

    @Test
    void billNumberLink() {
        DynamicObject voucher = save("gl_voucher"), record = save(ACCT, "org", o1, "voucherid", id(voucher), "sourcesys", GL);
        PackageDataEvent gl = new PackageDataEvent(view, record), manual = new PackageDataEvent(view, row(ACCT, "sourcesys", "x"));
        PackageDataEvent none = new PackageDataEvent(view, row(ACCT));
        plugin.packageData(gl);
        plugin.packageData(manual);
        plugin.packageData(none);
        // Only the GL-sourced record keeps its billno link; another source system or none disables
        // it.
        assertEquals(asList(emptyList(), singletonList("billno"), singletonList("billno")),
                asList(gl.getNoLinkKey(), manual.getNoLinkKey(), none.getNoLinkKey()));

        // Both clicks are cancelled, but only the billno click opens a form: the voucher,
        // read-only in a new main tab with orgId o1.
        assertTrue(click("billno", record));
        assertTrue(click("org", record));
        BillShowParameter shown = (BillShowParameter) view.shownForms.get(0);
        assertEquals(ids("gl_voucher", voucher, o1, "VIEW", "MainNewTabPage", 1), ids(shown.getFormId(), shown.getPkId(),
                shown.getCustomParam("orgId"), shown.getStatus(), shown.getOpenStyle().getShowType(), view.shownForms.size()));
        // A record whose voucher id matches no saved voucher gets the missing-voucher tip and no
        // form.
        assertTrue(click("billno", save(ACCT, "org", o1, "voucherid", 1L)));
        assertEquals(singletonList("您要读取的凭证数据在系统中不存在，可能已经被删除。"), view.tips);
    }

    @Test
    void initAndPullWithAFailingPair() {
        List<Long> orgs = asList(id(o1), id(o2));
        search(orgs);
        // With no booking date bound, initialization is refused.
        assertTrue(op("initacct"));
        search(orgs, booked("<=", "2024-03-07").and(booked(">", "2024-03-05")));
        // An init record for o2 refuses it as already initialized.
        record("1", "2024-03-09");
        assertTrue(op("initacct"));
        DeleteServiceHelper.delete(ACCT, null);
        // A non-init record dated 2024-02-29 refuses it as general ledger business data already
        // pulled.
        record("0", "2024-02-29");
        assertTrue(op("initacct"));
        // Tips are compared up to their first full-width comma.
        assertEquals(asList("抽取初始化数据开始记账日期不能为空。", "所选组织或下级组织已进行过初始化", "已抽取过总账业务数据"),
                view.tips.stream().map(tip -> tip.split("，")[0]).collect(toList()));
        assertTrue(view.shownForms.isEmpty());

        DeleteServiceHelper.delete(ACCT, null);
        // A non-init record dated 2024-03-02 no longer blocks initialization.
        record("0", "2024-03-02");
        voucher(o1, main, day("2024-02-29"), entry(o2, null));
        voucher(o2, main, day("2024-03-31"), entry(o1, null), entry(null, null));
        voucher(o2, main, day("2024-04-01"), entry(o1, null));
        assertFalse(op("initacct"));
        // Only o1's voucher dated 2024-02-29 becomes an init record; o2's March and April vouchers
        // are not taken.
        assertEquals(asList(ids(o2, main, 0), ids(o1, main, 1)), pulled());
        assertEquals("initacct", view.shownForms.get(0).getCloseCallBack().getActionId());
        close("initacct", null);
        record("1", "2024-03-03");

        try (DLock lock = DLock.create(id(o1) + "_AccountRec")) {
            lock.tryLock();
            // With o1's lock held pullacct still starts; o1 fails while o2 is pulled.
            assertFalse(op("pullacct"));
        }
        // o2's earlier non-init record is replaced by one from the March 31 voucher; its entry
        // without opposite org and the April voucher add nothing.
        assertEquals(asList(ids(o1, main, 1), ids(o2, main, 1), ids(o2, main, 0)), pulled());
        // The new record starts in period p1 with ori_period p1, and its open amounts equal the
        // full ones: 10 original, 1 local.
        assertEquals(ids(p1, p1, o1, 1, 10, 1, 10, 1), stored(ACCT, "period", "ori_period", "oporg", "entrydc", "oriamount",
                "localamount", "noriamount", "nlocalcur").get(2));
        close("pullacct", null);
        OperationResult result = view.operationResults.get(0);
        OperateErrorInfo error = result.getAllErrorInfo().get(0);
        // The first close reports the operation result: one lock error for o1, o2 succeeded, two
        // orgs in all.
        assertEquals(ids(1, o1, "获取“锁”失败，请稍后再试。", singletonList(id(o2)), 2), ids(result.getAllErrorInfo().size(),
                error.getPkValue(), error.getMessage(), result.getSuccessPkIds(), result.getBillCount()));
        close("pullacct", null);
        // The second close and the earlier initacct close each add a success tip, and every one of
        // the three closes refreshes the list.
        assertEquals(asList("初始化科目数据已执行。", "抽取发生数据已执行。"), view.successes);
        assertEquals(nCopies(3, "refresh"), view.invokedOperations);
    }

    @Test
    void nextPeriod() {
        // locked carries a data lock; record sits in p1, and R2 in p2, which has no next period.
        DynamicObject locked = save(ACCT), record = save(ACCT, "period", p1, "ori_period", p1);
        list.getSelectedRows().add(new ListSelectedRow(id(record)));
        list.getSelectedRows().add(new ListSelectedRow(id(save(ACCT, "billno", "R2", "period", p2, "ori_period", p1))));
        save("bos_datalock", "objectid", id(locked));
        // With the data-locked row selected the plugin leaves the operation uncancelled and opens
        // nothing.
        assertFalse(op("nextperiod", id(locked)));
        assertTrue(op("nextperiod", id(record)));
        assertEquals("call_back_nextperiod", view.shownForms.get(0).getCloseCallBack().getActionId());

        // The close callback acts on the list's selected rows, record and R2, and without return
        // data it changes nothing.
        close("call_back_nextperiod", null);
        assertEquals(asList(ids(null, null), ids(p1, p1), ids(p2, p1)), stored(ACCT, "period", "ori_period"));
        // With return data, record moves to p2 keeping ori_period p1, while R2 stays and gets a
        // no-next-period tip.
        close("call_back_nextperiod", new HashMap<>());
        assertEquals(asList(ids(null, null), ids(p2, p1), ids(p2, p1)), stored(ACCT, "period", "ori_period"));
        assertEquals(singletonList("结转下期成功。"), view.successes);
        assertEquals(singletonList("记录R2没有下一期间。"), view.tips);

        // A revoke operation refreshes the list afterwards.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("revoke", null)));
        assertEquals(singletonList("refresh"), view.invokedOperations);
    }

    @Test
    void convert() {
        // Switches to the cash-flow list; only the entry with a cash-flow item becomes a record.
        show(new IctRelCfRecordListPlugin());
        search(singletonList(id(o1)), booked(">=", "2024-03-05"));
        voucher(o1, main, day("2024-03-06"), entry(o2, 7L), entry(o2, null));
        op("pullcf");
        // Converting with nothing selected is refused with a tip.
        assertTrue(op("convert"));
        assertEquals(singletonList("请勾选需要折算的现金流量数据。"), view.tips);

        Object pulled = QueryServiceHelper.queryPrimaryKeys("ict_relcfrecord", null, null, -1).get(0);
        assertTrue(op("convert", pulled));
        // Index 1 because the pull already opened a form.
        assertEquals("convert", view.shownForms.get(1).getCloseCallBack().getActionId());
        list.getSelectedRows().add(new ListSelectedRow(pulled));
        // Rate 1.5 turns the original amount 10 into local and open local amounts of 15.0.
        close("convert", singletonMap("rate", "1.5"));
        assertEquals(singletonList(ids(7, "15.0", "15.0")), stored("ict_relcfrecord", "cashflowitem", "localamount", "nlocalcur"));
        assertEquals(singletonList("折算成功。"), view.successes);
    }
}
