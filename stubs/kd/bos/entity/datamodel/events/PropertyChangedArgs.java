// Stand-in of the form platform (kd.bos), not the platform: a field's value changed.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs {
    private final String name;

    public PropertyChangedArgs(String name) {
        this.name = name;
    }

    public IDataEntityProperty getProperty() {
        return () -> name;
    }
}
