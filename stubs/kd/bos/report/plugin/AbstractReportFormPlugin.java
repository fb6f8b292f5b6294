// Stand-in of the form platform (kd.bos), not the platform: base of a report form's plug-in, empty hooks.
package kd.bos.report.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.events.CreateColumnEvent;

public class AbstractReportFormPlugin extends AbstractFormPlugin {
    private ReportQueryParam queryParam = new ReportQueryParam();

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void afterSetModelValue(DynamicObject scheme) {
    }

    public void afterCreateColumn(CreateColumnEvent event) {
    }
}
