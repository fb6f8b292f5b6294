// Stand-in of the form platform (kd.bos), not the platform: a field of an entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
