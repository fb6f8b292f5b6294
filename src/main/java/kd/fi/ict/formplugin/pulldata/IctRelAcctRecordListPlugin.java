/*
 * Supplies the ict_relacctrecord form key to the shared pull-data list plugin.
 */
package kd.fi.ict.formplugin.pulldata;

/**
 * 内部交易科目数据列表插件
 */
public class IctRelAcctRecordListPlugin extends IctPullDataListPlugin {
    @Override
    protected String getFormKey() {
        return "ict_relacctrecord";
    }
}
