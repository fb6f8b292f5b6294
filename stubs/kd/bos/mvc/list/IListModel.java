// Stand-in of the form platform (kd.bos), not the platform: the data behind a list.
package kd.bos.mvc.list;

public interface IListModel {
    String getEntityId();
}
