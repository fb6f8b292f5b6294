package kd.fi.ict.formplugin.pulldata;

/**
 * 内部交易现金流量数据列表插件
 */
public class IctRelCfRecordListPlugin extends IctPullDataListPlugin {
    @Override
    protected String getFormKey() {
        return "ict_relcfrecord";
    }
}
