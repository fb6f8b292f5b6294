// Stand-in of the form platform (kd.bos), not the platform: an operation on the rows ticked in a list.
package kd.bos.form.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class FormOperate extends AbstractOperate {
    private final ListSelectedRowCollection listSelectedData;

    public FormOperate(String operateKey, ListSelectedRowCollection listSelectedData) {
        super(operateKey);
        this.listSelectedData = listSelectedData;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
