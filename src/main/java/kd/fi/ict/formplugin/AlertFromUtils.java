/*
 * Opens one of two modal forms with the caller's close callback, then acts on the selected record
 * ids once that form closes. closedCallBack moves each record to the next period of its period
 * type. closedConvertBack recomputes local amounts from a returned rate. Both load each record by
 * id from formKey and save the changed records in one call, showing a success message only when at
 * least one changed.
 */
package kd.fi.ict.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

/**
 * 内部交易记录列表的确认和折算弹窗，以及弹窗确认后的结转下期和折算
 */
public class AlertFromUtils {
    public static final String ALERT_FORM = "ict_nextperiodalert";
    public static final String CONVERT_FORM = "ict_convertrate";

    public static void openAlertFrom(IFormView view, CloseCallBack closeCallBack) {
        openModal(view, ALERT_FORM, closeCallBack);
    }

    public static void openConvert(IFormView view, CloseCallBack closeCallBack) {
        openModal(view, CONVERT_FORM, closeCallBack);
    }

    /**
     * Shared by both openers; the close callback lets the caller run the matching closing action
     * afterwards.
     */
    private static void openModal(IFormView view, String formId, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 所选记录结转到其期间类型的下一期间（原始期间不变）；没有下一期间的记录逐条提示
     */
    public static void closedCallBack(IFormView view, String formKey, List<Long> recordIds, Map<String, String> returnMap) {
        List<DynamicObject> moved = new ArrayList<>();
        for (Long recordId : recordIds) {
            // Each record is loaded by its id; a record with no period throws at period.getLong.
            DynamicObject record = BusinessDataServiceHelper.loadSingle(recordId, formKey);
            DynamicObject period = record.getDynamicObject("period");
            // The next period has the same period type and a higher id, sorted by id, and the
            // first is taken. With periods 10 and 11 of one type, a record in 10 moves to 11.
            QFilter[] filters = {new QFilter("periodtype", "=", period.getLong("periodtype")), new QFilter("id", ">", period.getLong("id"))};
            DynamicObjectCollection next = QueryServiceHelper.query("bd_period", "id", filters, "id");
            if (next.isEmpty()) {
                // The record is left unsaved and the remaining ids are still processed.
                view.showTipNotification(ResManager.loadKDString("记录%s没有下一期间。", "AlertFromUtils_0", "fi-ict-formplugin", record.getString("billno")));
                continue;
            }
            record.set("period", BusinessDataServiceHelper.loadSingle(next.get(0).getLong("id"), "bd_period"));
            moved.add(record);
        }
        // Only the moved records reach the save.
        save(view, moved, ResManager.loadKDString("结转下期成功。", "AlertFromUtils_1", "fi-ict-formplugin"));
    }

    /**
     * 所选现金流量记录按弹窗返回的汇率折算本位币金额和未勾稽本位币金额
     */
    public static void closedConvertBack(IFormView view, String formKey, List<Long> recordIds, Map<String, String> returnMap) {
        // The rate arrives as text under "rate"; a missing key or non-numeric text throws before
        // any record is loaded.
        BigDecimal rate = new BigDecimal(returnMap.get("rate"));
        List<DynamicObject> converted = new ArrayList<>();
        for (Long recordId : recordIds) {
            DynamicObject record = BusinessDataServiceHelper.loadSingle(recordId, formKey);
            // Both amounts are scaled by the rate: an oriamount of 10 at "7.1" gives 71.0,
            // carrying the product's scale.
            record.set("localamount", record.getBigDecimal("oriamount").multiply(rate));
            record.set("nlocalcur", record.getBigDecimal("noriamount").multiply(rate));
            converted.add(record);
        }
        save(view, converted, ResManager.loadKDString("折算成功。", "AlertFromUtils_2", "fi-ict-formplugin"));
    }

    private static void save(IFormView view, List<DynamicObject> records, String message) {
        // An empty list skips both the save and the success message.
        if (!records.isEmpty()) {
            SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
            view.showSuccessNotification(message);
        }
    }
}
