// Stand-in of the form platform (kd.bos), not the platform: an open list.
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();
}
