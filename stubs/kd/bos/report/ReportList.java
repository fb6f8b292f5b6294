// Stand-in of the form platform (kd.bos), not the platform: a report's grid.
package kd.bos.report;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;

public class ReportList extends EntryGrid {
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    /** The rows the report query handed over. */
    public void setReportData(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public IReportListModel getReportModel() {
        return rows::get;
    }
}
