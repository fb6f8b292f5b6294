/*
 * Drives a cash-flow reconciliation report in which each detail row carries own-side and
 * opposite-side period and year amounts that act as hyperlinks. Clicking one of those amounts
 * builds a query filter from that row's scheme, currency, organizations, cash-flow item and
 * period, serializes it and opens the ict_relcfrecord list in a new tab. Rows whose rowtype is 1
 * are total rows: processRowData blanks their identifying columns and writes a localized total
 * caption, and packageData and showBillEditForm both keep them from linking. The assgrp column is
 * shown only when the query filter's showassist flag is true.
 */
package kd.fi.ict.report;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class CfitemFormRpt extends AbstractReportFormPlugin implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The report grid gets two hyperlink listeners: this plugin, and the lambda below, which
        // reads the row and opens the record list.
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);
        Toolbar bar = this.getControl("toolbarap");
        bar.addItemClickListener(this);
        reportList.addHyperClickListener((evt) -> {
            // The clicked row is taken from the model's current entry row of the grid, so the
            // click is expected to have made that row current before this runs.
            int rowIndex = this.getModel().getEntryCurrentRowIndex("reportlistap");
            DynamicObject rowData = reportList.getReportModel().getRowData(rowIndex);
            String name = evt.getFieldName();
            // Only the eight amount columns from linkFields open a list, so each call to
            // showBillEditForm gets a name that falls in exactly one of ownFields or oppFields.
            if (linkFields().contains(name)) {
                this.showBillEditForm(rowData, "ict_relcfrecord", name);
            }

        });

    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        // For total rows the amount columns are added to the no-link keys, so they render as plain
        // text. Here rowtype is compared as the string "1", while processRowData reads it as a
        // long.
        if(e.getRowData().get("rowtype").equals("1")){
            e.getNoLinkKey().addAll(linkFields());
        }

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
       event.getFieldName();
    }


    private void showBillEditForm(DynamicObject rowData, String sourceBillTypeId, String name) {
        String rowtype = rowData.getString("rowtype");
        // A second guard for total rows, because they hold no scheme, organizations or cash-flow
        // item to filter on.
        if (rowtype.equals("1")) {
            return;
        }
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(sourceBillTypeId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setShowFilter(false);
        showParameter.setShowQuickFilter(false);
        // Every query is limited to the row's reconciliation scheme and currency; the remaining
        // conditions depend on which column was clicked.
        QFilter filter = new QFilter("reconscheme", "=", rowData.getLong("reconscheme.id"));
        filter.and(new QFilter("currency", "=", rowData.getLong("currency.id")));

        QFilter ownQfilter = null;
        QFilter oppQfilter = null;
        QFilter cfitemQfilter = null;
        QFilter periodQfilter = null;
        DynamicObject periodDyn = rowData.getDynamicObject("period");
        Date enddate = periodDyn.getDate("enddate");
        // The year is the first four characters of the period name, so the name must begin with a
        // four-digit year. A shorter name makes substring throw, and non-digits make getYearFirst
        // throw NumberFormatException.
        String year = periodDyn.getString("name").substring(0, 4);
        long periodId = periodDyn.getLong("id");
        // An own-side column filters records whose org is the row's own org and whose oporg is its
        // opposite org, and passes the own org as the list's ownOrg parameter.
        if (ownFields().contains(name)) {
            showParameter.getCustomParams().put("ownOrg", rowData.getLong("ownorg.id"));
            ownQfilter = new QFilter("org", "=", rowData.getLong("ownorg.id"));
            oppQfilter = new QFilter("oporg", "=", rowData.getLong("opporg.id"));
            cfitemQfilter = new QFilter("cashflowitem.masterid", "=", rowData.getLong("owncfitem.id"));
            // Period columns match records of exactly that period by id.
            if ("ownperiodin".equals(name) || "ownperiodout".equals(name)) {
                periodQfilter = new QFilter("ori_period", "=", periodId);

            }
            // Year columns cover from the start of the period's year through the period's end
            // date. The upper bound goes straight into filter, and the lower bound is added later
            // as periodQfilter.
            if ("ownyearin".equals(name) || "ownyearout".equals(name)) {
                periodQfilter = new QFilter("bookeddate", ">=", getYearFirst(year));
                QFilter yearQfilter = new QFilter("bookeddate", "<=", enddate);
                filter.and(yearQfilter);
            }
        }
        // Opposite-side columns mirror the own-side case: org and oporg swap, ownOrg becomes the
        // opposite org, and the cash-flow item comes from oppcfitem.
        if (oppFields().contains(name)) {
            showParameter.getCustomParams().put("ownOrg", rowData.getLong("opporg.id"));
            ownQfilter = new QFilter("org", "=", rowData.getLong("opporg.id"));
            oppQfilter = new QFilter("oporg", "=", rowData.getLong("ownorg.id"));
            cfitemQfilter = new QFilter("cashflowitem.masterid", "=", rowData.getLong("oppcfitem.id"));
            if ("oppperiodin".equals(name) || "oppperiodout".equals(name)) {
                periodQfilter = new QFilter("ori_period", "=", periodId);

            }
            if ("oppyearin".equals(name) || "oppyearout".equals(name)) {
                periodQfilter = new QFilter("bookeddate", ">=", getYearFirst(year));
                QFilter yearQfilter = new QFilter("bookeddate", "<=", enddate);
                filter.and(yearQfilter);
            }
        }
        // These four conditions are added only here, after one of the two branches above has set
        // them.
        filter.and(ownQfilter);
        filter.and(oppQfilter);
        filter.and(cfitemQfilter);
        filter.and(periodQfilter);
        // The list gets the filter as a serialized string in rptFilter, along with the booktype
        // chosen on this report's filter panel.
        showParameter.getCustomParams().put("rptFilter", filter.toSerializedString());
        showParameter.getCustomParams().put("booktype", this.getModel().getValue("booktype_id"));
        this.getView().showForm(showParameter);
    }

    private List<String> linkFields(){
        return Arrays.asList("ownperiodin", "ownperiodout", "ownyearin", "ownyearout", "oppperiodin", "oppperiodout", "oppyearin", "oppyearout");

    }

    private List<String> ownFields(){
        return Arrays.asList("ownperiodin", "ownperiodout", "ownyearin", "ownyearout");

    }

    private List<String> oppFields(){
        return Arrays.asList("oppperiodin", "oppperiodout", "oppyearin", "oppyearout");

    }

    /***
     * 获取某年的第一天
     * @param year
     * @return
     */
    private Date getYearFirst(String year){
        // clear() resets every field, including time of day, before the year is set, so the result
        // is midnight on the first day of that year in the default time zone rather than a date
        // mixed with the current time.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        return calendar.getTime();
    }
    /**
     * Appends the period, currency name, tips and both organization column keys to the caller's
     * list, so that list must be mutable.
     */
    public void setMergeColums(List<String> columns) {
        columns.add("period");
        columns.add("currencyname");
        columns.add("tips");
        columns.add("ownorg");
        columns.add("opporg");
    }
    /**
     * 创建列后的事件
     *
     * @param event 创建列事件
     */
    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        // Columns are only inspected here, never added or removed. Non-ReportColumn entries are
        // skipped.
        super.afterCreateColumn(event);
        List<AbstractReportColumn> columns = event.getColumns();
        for(AbstractReportColumn column :columns){

            if(column instanceof ReportColumn){
                ReportColumn col = (ReportColumn) column;
                String key = col.getFieldKey();
                //辅助项隐藏显示
                if(key.equals("assgrp")){
                    // Hiding comes first and is undone only when showassist is true, so a false
                    // flag leaves the column hidden.
                    col.setHide(true);
                    //对应checkbox查不查辅助项,赋能报表
                    if(this.getQueryParam().getFilter().getBoolean("showassist")){
                        col.setHide(false);
                    }

                }
            }
        }
    }

    /**
     * Called with the rows of one grid batch. Every row gets the filter's period, and then each
     * row is reshaped according to whether it is a total or a detail row.
     */
    public void processRowData(String gridId, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        DynamicObject period = this.getQueryParam().getFilter().getDynamicObject("periodfield");
        String tips=  ResManager.loadKDString("合计",
                "AccReconciliationFormRpt_1", "fi-ict-formplugin");
        for(DynamicObject row: rowData){
            row.set("period",period);
            // Total rows lose the period set just above, along with their scheme, organizations,
            // cash-flow item and currency name, and tips shows the localized total caption
            // instead.
            if(row.getLong("rowtype")==1){

                row.set("period",null);
                row.set("reconscheme",null);
                row.set("ownorg",null);
                row.set("opporg",null);
                row.set("owncfitemnumber",null);
                row.set("owncfitem",null);
                row.set("currencyname",null);
                row.set("tips",tips);
            }else {
                // Detail rows show the scheme name in tips and the currency name in currencyname,
                // and their difference columns perioddiff and yeardiff are cleared.
                row.set("tips",row.get("reconscheme.name") );
                row.set("currencyname", row.get("currency.name"));
                row.set("perioddiff",null);
                row.set("yeardiff",null);
            }
        }
    }

}
