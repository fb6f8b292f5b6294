/*
 * Builds the show parameters for one gl_voucher bill and hands them to the caller's view.
 */
package kd.fi.ict.util;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.QueryServiceHelper;

public class VoucherUtils {
    /**
     * 在新页签中只读打开组织的凭证；凭证不存在时提示
     */
    public static void hyperLinkSingleVoucher(long orgId, long voucherId, IFormView view) {
        // Checking existence first turns a deleted voucher into a tip instead of opening a form
        // with no data.
        if (!QueryServiceHelper.exists("gl_voucher", voucherId)) {
            view.showTipNotification(ResManager.loadKDString("您要读取的凭证数据在系统中不存在，可能已经被删除。", "VoucherUtils_0", "fi-ict-formplugin"));
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("gl_voucher");
        parameter.setPkId(voucherId);
        // The org id travels to the voucher form as custom parameter orgId.
        parameter.setCustomParam("orgId", orgId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        view.showForm(parameter);
    }
}
