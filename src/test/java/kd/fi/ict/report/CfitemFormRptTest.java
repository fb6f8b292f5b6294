/*
 * Tests the cash-flow reconciliation report plugin on two rows. The constructor opens
 * CfitemFormRpt on a view whose book type is 9, sets the period filter and runs processRowData
 * over a detail row and a row the report turns into a total. It then hands the processed rows to
 * the grid. The tests check the rewritten cells, merged and hidden columns, and what a hyperlink
 * click on a cell opens. They compare the report filter with saved cash-flow records that the list
 * plugin loads.
 */
package kd.fi.ict.report;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import example.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Toolbar;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.fi.ict.formplugin.pulldata.IctRelCfRecordListPlugin;

class CfitemFormRptTest {
    private final FormView view = new FormView(new FormShowParameter());
    private final ReportList grid = view.addControl("reportlistap", new ReportList());
    /**
     * Period id 5 becomes the ori_period condition, and its end date closes the year range
     * asserted in drillDownFromDetailRows.
     */
    private final DynamicObject period = Host.row("p", "id", 5L, "name", "2024-03", "enddate", Date.valueOf("2024-03-31"));
    private final DynamicObjectCollection rows = Host.rows();
    private final CfitemFormRpt report;

    CfitemFormRptTest() {
        Host.reset();
        view.addControl("toolbarap", new Toolbar());
        view.getModel().addBasedata("booktype", "bt", false);
        // Book type 9 is expected back as the booktype custom parameter of a drill-down list.
        view.getModel().setValue("booktype", Host.save("bt", "id", 9L));
        report = Host.open(view, new CfitemFormRpt());
        // The period goes into the query filter before processRowData, which is given the same
        // query parameter.
        report.getQueryParam().getFilter().set("periodfield", period);
        // Both rows start identical; only rowtype differs, and the row with rowtype 1 comes out
        // blanked and labelled as a total.
        for (String rowtype : asList("0", "1")) {
            rows.add(Host.row("r", "rowtype", rowtype, "reconscheme", Host.row("s", "id", 3, "name", "S"),
                    "currency", Host.row("c", "id", 4, "name", "Yuan"), "ownorg", id(1), "opporg", id(2),
                    "owncfitem", id(6), "oppcfitem", id(7), "perioddiff", 1, "yeardiff", 2));
        }
        // processRowData rewrites the rows in place, so values() reads the processed cells
        // afterwards.
        report.processRowData("reportlistap", rows, report.getQueryParam());
        grid.setReportData(rows);
    }

    private static DynamicObject id(long id) {
        return Host.row("o", "id", id);
    }

    /**
     * Reads the named fields of one processed row in the order given, for a single list
     * comparison.
     */
    private List<Object> values(int row, String... fields) {
        return asList(fields).stream().map(rows.get(row)::get).collect(Collectors.toList());
    }

    @Test
    void rowsAndColumns() {
        // Processing moves the scheme name into tips and the currency name into currencyname, and
        // blanks perioddiff and yeardiff, which were set to 1 and 2.
        assertEquals(asList(period, "S", "Yuan", null, null), values(0, "period", "tips", "currencyname", "perioddiff", "yeardiff"));
        assertEquals(asList(null, null, null, null, null, null, "合计"),
                values(1, "period", "reconscheme", "ownorg", "opporg", "owncfitem", "currencyname", "tips"));
        PackageDataEvent total = new PackageDataEvent(grid, rows.get(1));
        report.packageData(total);
        // The total row marks 8 cells as not hyperlinked.
        assertEquals(8, total.getNoLinkKey().size());
        List<String> merged = new ArrayList<>();
        report.setMergeColums(merged);
        assertEquals(asList("period", "currencyname", "tips", "ownorg", "opporg"), merged);
        ReportColumn assgrp = new ReportColumn();
        assgrp.setFieldKey("assgrp");
        // The assist-group column is hidden exactly when showassist is false, checked for both
        // values on the same column object.
        for (boolean showAssist : new boolean[]{false, true}) {
            report.getQueryParam().getFilter().set("showassist", showAssist);
            report.afterCreateColumn(new CreateColumnEvent(grid, asList(assgrp)));
            assertEquals(!showAssist, assgrp.isHide());
        }
    }

    /** A cash-flow record behind the first detail row's own-side period cell, with the given fields changed. */
    private static void record(String billno, Object... changed) {
        // The defaults match the own side of the detail row: org 1, opposite org 2, scheme 3,
        // currency 4, book type 9, cash-flow item master 6 and period 5.
        Object[] fields = {"billno", billno, "org", id(1), "oporg", id(2), "reconscheme", id(3), "currency", id(4), "booktype", id(9),
                "cashflowitem", Host.row("i", "masterid", 6L), "ori_period", id(5), "bookeddate", Date.valueOf("2024-03-10")};
        // The changed pairs go after the defaults, so a key named in changed appears twice in the
        // pairs given to Host.save.
        Object[] all = Arrays.copyOf(fields, fields.length + changed.length);
        System.arraycopy(changed, 0, all, fields.length, changed.length);
        Host.save("ict_relcfrecord", all);
    }

    /** The billnos of the cash-flow record list that the shown form opens, as the platform loads it. */
    private List<String> listed(int shown) {
        // Opens the shown list parameter with the record list plugin and keeps the bill numbers it
        // loads.
        return Arrays.stream(Host.openList((ListShowParameter) view.shownForms.get(shown), new IctRelCfRecordListPlugin()))
                .map(record -> record.getString("billno")).collect(Collectors.toList());
    }

    @Test
    void drillDownFromDetailRows() {
        // "own" matches the own-side cell, "otherbook" and "otherscheme" differ only in book type
        // or scheme, and "opp" and "oppold" swap the orgs and use item 7, booked on either side of
        // the year start.
        record("own");
        record("otherbook", "booktype", id(10));
        record("otherscheme", "reconscheme", id(8));
        record("opp", "org", id(2), "oporg", id(1), "cashflowitem", Host.row("i", "masterid", 7L), "bookeddate", Date.valueOf("2024-01-01"));
        record("oppold", "org", id(2), "oporg", id(1), "cashflowitem", Host.row("i", "masterid", 7L), "bookeddate", Date.valueOf("2023-12-31"));
        // The click on row 1, the total row, opens nothing: three clicks leave two shown forms.
        grid.hyperLinkClick("ownperiodin", 1);
        grid.hyperLinkClick("ownperiodin", 0);
        grid.hyperLinkClick("oppyearin", 0);
        ListShowParameter own = (ListShowParameter) view.shownForms.get(0);
        assertEquals(asList("ict_relcfrecord", "MainNewTabPage", false, false, 1L, 9L),
                asList(own.getBillFormId(), own.getOpenStyle().getShowType().name(), own.isShowFilter(),
                        own.isShowQuickFilter(), own.getCustomParam("ownOrg"), own.getCustomParam("booktype")));
        // The own-period filter has no book-type condition, so leaving out "otherbook" in
        // listed(0) rests on the list opened with the booktype custom parameter.
        assertEquals("cashflowitem.masterid=6;currency=4;oporg=2;org=1;ori_period=5;reconscheme=3", filter(0));
        assertEquals(2, view.shownForms.size());
        // The opposite-year filter swaps org and oporg, uses item 7 and bounds bookeddate from
        // 2024-01-01 to the period end 2024-03-31, so "oppold" on 2023-12-31 drops out.
        assertEquals("bookeddate<=" + period.getDate("enddate").getTime() + ";bookeddate>=" + Date.valueOf("2024-01-01").getTime()
                + ";cashflowitem.masterid=7;currency=4;oporg=1;org=2;reconscheme=3", filter(1));
        assertEquals(asList(asList("own"), asList("opp")), asList(listed(0), listed(1)));
    }

    /**
     * Flattens the rptFilter JSON into sorted property-operator-value strings such as "org=1", so
     * condition order does not affect the comparison.
     */
    private String filter(int shown) {
        return JSON.parseArray((String) view.shownForms.get(shown).getCustomParam("rptFilter"), Map.class).stream()
                .map(part -> "" + part.get("property") + part.get("cp") + part.get("value")).sorted()
                .collect(Collectors.joining(";"));
    }
}
