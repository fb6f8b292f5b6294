/*
 * Drives the amount recalculation form with orgs A, B and C, one book type and records saved in an
 * in-memory host, then reads back the stored result rows. The recal and recalall buttons write
 * ict_acctpuchamt_log and recalallcf writes ict_cfpuchamt_log, filling pullamt and checkamt per
 * org and opposite org and showing a success message or tips. Covered are the period picker,
 * required fields, summing, where all-period runs end, org locks, a failing check step and
 * replacement of earlier results.
 */
package kd.fi.ict.formplugin.puch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.Host;
import example.IctExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DeleteServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

class PuchAmtRecalculateFormPluginTest {
    private static final String ACCT = "ict_relacctrecord", ACCT_LOG = "ict_acctpuchamt_log";
    private FormView view;
    private DynamicObject a, b, c, bt, type, p1, p2, q, p3;

    @BeforeEach
    void setUp() {
        Host.reset();
        a = Host.save("bos_org", "number", "A");
        b = Host.save("bos_org", "number", "B");
        c = Host.save("bos_org", "number", "C");
        bt = Host.save("bd_accountbookstype");
        type = Host.save("bd_periodtype");
        p1 = Host.save("bd_period", "periodtype", type, "name", "1");
        p2 = Host.save("bd_period", "periodtype", type, "name", "2");
        // q belongs to a second period type, so type's periods are p1, p2 and p3, with q saved
        // between p2 and p3.
        q = Host.save("bd_period", "periodtype", Host.save("bd_periodtype"), "name", "q");
        p3 = Host.save("bd_period", "periodtype", type, "name", "3");
        view = IctExample.recalculationView();
    }

    /**
     * open is an Integer for a normal open amount; any other object is stored unconverted, as the
     * failing-check test does with a string.
     */
    private void record(String entity, DynamicObject org, DynamicObject opOrg, DynamicObject period, int local, Object open) {
        Host.save(entity, "org", org, "oporg", opOrg, "booktype", bt, "period", period,
                "localamount", BigDecimal.valueOf(local), "nlocalcur", open instanceof Integer ? BigDecimal.valueOf((Integer) open) : open);
    }

    private void choose(DynamicObject period, DynamicObject... orgs) {
        view.getModel().setValue("org", orgs);
        view.getModel().setValue("booktype", bt);
        view.getModel().setValue("periodtype", type);
        view.getModel().setValue("period", period);
    }

    private void click(String key) {
        view.getControl(key).click();
    }

    /** Each stored amount row as org>oporg@period=pullamt/checkamt. */
    private List<String> stored(String entity) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.STORE.getOrDefault(entity, Collections.emptyMap()).values()) {
            rows.add(row.get("org.number") + ">" + row.get("oporg.number") + "@" + row.get("period.name") + "="
                    + row.get("pullamt") + "/" + row.get("checkamt"));
        }
        return rows;
    }

    @Test
    void periodPickerListsChosenTypeFromStartPeriod() {
        // From start period p2 the picker must offer p2 and p3 of type, but neither p1 nor q of
        // the other type.
        view.getModel().setValue("periodtype", type);
        view.getModel().setValue("startperiod", p2);
        ListShowParameter shown = (ListShowParameter) view.<BasedataEdit>getControl("period").openF7().getFormShowParameter();
        QFilter[] filters = shown.getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        assertEquals(Arrays.asList(p2.getPkValue(), p3.getPkValue()), QueryServiceHelper.queryPrimaryKeys("bd_period", filters, "id", -1));
    }

    @Test
    void emptyFieldsTipEachAndStoreNothing() {
        record(ACCT, a, b, p1, 100, 0);
        click("recalcf");
        view.getModel().setValue("org", new Object[]{a});
        view.getModel().setValue("period", p1);
        click("recal");
        // The first click tips all four empty fields in order; with org and period set, the second
        // tips only book type and period type.
        assertEquals(Arrays.asList("请选择“组织”。", "请选择“账簿类型”。", "请选择“期间类型”。", "请选择“期间”。",
                "请选择“账簿类型”。", "请选择“期间类型”。"), view.tips);
        assertEquals(Arrays.asList(), stored(ACCT_LOG));
        assertEquals(Arrays.asList(), stored("ict_cfpuchamt_log"));
    }

    @Test
    void onePeriodSumsPullAndCheckPerOppositeOrg() {
        // Expected: A>B pull 100+50=150, check (100-30)+(50-0)=120; A>C pull 20, check 0; C>A pull
        // 40, check 30. The p2 record and B's own record fall outside the chosen period and orgs.
        record(ACCT, a, b, p1, 100, 30);
        record(ACCT, a, b, p1, 50, 0);
        record(ACCT, a, c, p1, 20, 20);
        record(ACCT, a, b, p2, 7, 0);
        record(ACCT, c, a, p1, 40, 10);
        record(ACCT, b, a, p1, 9, 0);
        choose(p1, a, c);
        click("recal");
        assertEquals(Arrays.asList("A>B@1=150/120", "A>C@1=20/0", "C>A@1=40/30"), stored(ACCT_LOG));
        assertEquals(Arrays.asList("“重算”成功。"), view.successes);
    }

    @Test
    void allPeriodsRunFromChosenPeriodToEachOrgsLastRecordPeriod() {
        String cf = "ict_relcfrecord";
        record(cf, a, b, p1, 10, 0);
        record(cf, a, b, p2, 20, 5);
        record(cf, c, b, q, 8, 0);
        record(cf, c, b, p3, 30, 0);
        // An existing A>B row in p3 that the run must leave alone.
        Host.save("ict_cfpuchamt_log", "org", a, "oporg", b, "booktype", bt, "period", p3, "pullamt", 99, "checkamt", 99);
        record(ACCT, a, b, p2, 1, 0);
        // A's records end at p2 and C's at p3, so A is recalculated for p2 only and C up to p3,
        // skipping q of the other type; p1 lies before the chosen period and the account record is
        // not touched by a cash-flow run.
        choose(p2, a, c);
        click("recalallcf");
        // A>B@2 has check 20-5=15, and the p3 row keeps 99/99.
        assertEquals(Arrays.asList("A>B@3=99/99", "A>B@2=20/15", "C>B@3=30/30"), stored("ict_cfpuchamt_log"));
        assertEquals(Arrays.asList(), stored(ACCT_LOG));
        assertEquals(Arrays.asList("“重算”成功。"), view.successes);
    }

    @Test
    void allPeriodsWithNoRecordsOfTheEntityStoreNothing() {
        record(ACCT, a, b, p1, 100, 0);
        choose(p1, a);
        // With no cash-flow records the run still reports success.
        click("recalallcf");
        assertEquals(Arrays.asList(), stored("ict_cfpuchamt_log"));
        assertEquals(Arrays.asList("“重算”成功。"), view.successes);
    }

    @Test
    void allPeriodsForAnOrgWithoutRecordsRunToTheCurrentPeriod() {
        Host.save(ACCT_LOG, "org", a, "oporg", b, "booktype", bt, "period", p2, "pullamt", 99, "checkamt", 99);
        choose(p1, a);
        // A has no records, so the run ends at curperiod p2 and zeroes the existing p2 row.
        view.getModel().setValue("curperiod", p2);
        click("recalall");
        assertEquals(Arrays.asList("A>B@2=0/0"), stored(ACCT_LOG));
        assertEquals(Arrays.asList("“重算”成功。"), view.successes);
    }

    @Test
    void heldOrgLockFailsTheRunAndStoresNothingForThatOrg() {
        record(ACCT, a, b, p1, 100, 0);
        record(ACCT, c, b, p1, 40, 0);
        choose(p1, a, c, b);
        // Holding A's account lock makes both runs tip a lock failure and report no success; C is
        // still recalculated and B, without records, adds nothing.
        try (DLock lock = DLock.create(a.getPkValue() + "_AccountRec")) {
            assertTrue(lock.tryLock());
            click("recal");
            click("recalall");
        }
        assertEquals(Arrays.asList("获取“锁”失败，请稍后再试。", "获取“锁”失败，请稍后再试。"), view.tips);
        assertEquals(Arrays.asList(), view.successes);
        // Running twice leaves a single C row, because each run replaces rather than appends.
        assertEquals(Arrays.asList("C>B@1=40/40"), stored(ACCT_LOG));
    }

    @Test
    void failingCheckStepKeepsPullAmounts() {
        // The text n/a as open amount makes the check calculation fail.
        record(ACCT, a, b, p1, 100, "n/a");
        choose(p1, a);
        assertThrows(NumberFormatException.class, () -> click("recal"));
        // The pull amount is saved before the check calculation runs, so 100 survives while
        // checkamt stays null.
        assertEquals(Arrays.asList("A>B@1=100/null"), stored(ACCT_LOG));
    }

    @Test
    void recalculationReplacesEarlierAmounts() {
        record(ACCT, a, b, p1, 100, 30);
        record(ACCT, a, c, p1, 20, 0);
        choose(p1, a);
        click("recal");
        // After deleting the A>C record and adding a fully open A>B record of 50, A>B becomes 150
        // with check 70+0=70 and A>C drops to 0/0.
        DeleteServiceHelper.delete(ACCT, new QFilter[]{new QFilter("oporg", "=", c.getPkValue())});
        record(ACCT, a, b, p1, 50, 50);
        click("recal");
        assertEquals(Arrays.asList("A>B@1=150/70", "A>C@1=0/0"), stored(ACCT_LOG));
    }
}
