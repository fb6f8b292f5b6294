// Stand-in of the form platform (kd.bos), not the platform: an open list of an entity.
package kd.bos.mvc.list;

import kd.bos.form.FormMetadataCache;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private final String billFormId;

    public ListView(String billFormId) {
        this(listParameter(billFormId));
    }

    /** The list that the show parameter opens, holding its custom parameters. */
    public ListView(ListShowParameter parameter) {
        super(parameter);
        this.billFormId = parameter.getBillFormId();
        parameter.setFormId(FormMetadataCache.getListFormConfig(billFormId).getListFormId());
    }

    private static ListShowParameter listParameter(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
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
