// Stand-in of the form platform (kd.bos), not the platform: an open form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    PageCache getPageCache();

    <T extends Control> T getControl(String key);

    void addCustomControls(String... keys);

    void updateView(String key);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showOperationResult(OperationResult result);

    void invokeOperation(String operateKey);
}
