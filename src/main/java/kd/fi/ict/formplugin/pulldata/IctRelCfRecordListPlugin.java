package kd.fi.ict.formplugin.pulldata;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;

/**
 * 内部交易现金流量数据列表插件
 */
public class IctRelCfRecordListPlugin extends IctPullDataListPlugin {
    @Override
    protected String getFormKey() {
        return "ict_relcfrecord";
    }

    /**
     * The cash-flow report's drill-down opens this list with the clicked cell's conditions in
     * rptFilter and the report's book type; a list opened any other way keeps its filters.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String rptFilter = (String) showParameter.getCustomParam("rptFilter");
        if (!StringUtils.isEmpty(rptFilter)) {
            e.getQFilters().add(QFilter.fromSerializedString(rptFilter));
            e.getQFilters().add(new QFilter("booktype", "=", showParameter.getCustomParam("booktype")));
        }
    }
}
