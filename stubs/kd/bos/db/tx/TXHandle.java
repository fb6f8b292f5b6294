// Stand-in of the form platform (kd.bos), not the platform: a transaction; rolled back, it puts the store back.
package kd.bos.db.tx;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TXHandle implements AutoCloseable {
    private final Map<String, Map<Long, DynamicObject>> snapshot = new LinkedHashMap<>();
    private boolean rollback;

    TXHandle() {
        BusinessDataServiceHelper.STORE.forEach((entity, rows) -> snapshot.put(entity, new LinkedHashMap<>(rows)));
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            BusinessDataServiceHelper.STORE.clear();
            BusinessDataServiceHelper.STORE.putAll(snapshot);
        }
    }
}
