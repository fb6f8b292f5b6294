// Stand-in of the form platform (kd.bos), not the platform: an open list of an entity.
package kd.bos.mvc.list;

import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private final String billFormId;

    public ListView(String billFormId) {
        super(listParameter(billFormId));
        this.billFormId = billFormId;
    }

    private static FormShowParameter listParameter(String billFormId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FormMetadataCache.getListFormConfig(billFormId).getListFormId());
        return parameter;
    }

    @Override
    public String getBillFormId() {
        return billFormId;
    }

    @Override
    public String getEntityId() {
        return billFormId;
    }

    public IListModel getListModel() {
        return () -> billFormId;
    }
}
