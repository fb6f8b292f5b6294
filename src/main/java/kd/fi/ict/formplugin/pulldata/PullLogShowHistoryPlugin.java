/*
 * Adds a historylog button to an extract-log list that opens the list of an older log entity,
 * whose id is this list's form id with "_log" replaced by "log". The button is shown only when
 * that older entity holds at least one row.
 */
package kd.fi.ict.formplugin.pulldata;

import java.util.EventObject;

import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 抽取执行日志列表插件--元数据结构变更前的数据显示
 */
public class PullLogShowHistoryPlugin extends AbstractListPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);


        //旧版本数据日志实体变更名称：与新版本区别在 log 下划线 _log
        String oldEntityId = ((IListView) this.getView()).getBillFormId().replace("_log", "log");
        // An empty filter array makes exists true as soon as the older entity has any row.
        boolean existOldLog = QueryServiceHelper.exists(oldEntityId, new QFilter[]{});

        //若无旧版本数据日志则不显示
        this.getView().setVisible(existOldLog, "historylog");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration itemClick would never receive the historylog click.
        this.addItemClickListeners("historylog");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        String itemKey = evt.getItemKey();
        if ("historylog".equals(itemKey)) {
            String oldEntityId = ((IListView) this.getView()).getBillFormId().replace("_log", "log");
            ListShowParameter para = new ListShowParameter();
            para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            para.setBillFormId(oldEntityId);
            // The list form id comes from the older entity's list form config, and the list opens
            // in a new main tab.
            FormConfig formConfig = FormMetadataCache.getListFormConfig(oldEntityId);
            para.setFormId(formConfig.getListFormId());
            this.getView().showForm(para);
        }
    }
}
