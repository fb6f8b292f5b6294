// Stand-in of the form platform (kd.bos), not the platform: a form's data, knowing its base-data fields from the metadata.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Keeps the form's data in one in-memory DynamicObject and loads base-data values from
 * BusinessDataServiceHelper's in-memory store, where the platform reads them from the database.
 * Every setValue marks the data changed and calls propertyChanged on each plug-in in the list it
 * shares with FormView.
 */
public class FormDataModel implements IDataModel {
    private final DynamicObject data;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, String> basedata = new HashMap<>();
    private final Set<String> multiBasedata = new HashSet<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean dataChanged;

    FormDataModel(String entityName, List<AbstractFormPlugin> plugins) {
        this.data = new DynamicObject(entityName);
        this.plugins = plugins;
    }

    /** From the form's metadata: the field holds rows of the entity, several of them when multi. */
    public void addBasedata(String field, String entityName, boolean multi) {
        basedata.put(field, entityName);
        if (multi) {
            multiBasedata.add(field);
        }
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /** field_id of a base-data field is the id of its row, 0 when empty. */
    @Override
    public Object getValue(String key) {
        String field = key.endsWith("_id") ? key.substring(0, key.length() - 3) : null;
        if (field != null && basedata.containsKey(field) && !multiBasedata.contains(field)) {
            DynamicObject row = data.getDynamicObject(field);
            return row == null ? 0L : row.getLong("id");
        }
        return data.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        return entry(key).get(row).get(key);
    }

    /** A base-data field takes an id or a row; a multi one ids, or rows holding fbasedataid. */
    @Override
    public void setValue(String key, Object value) {
        String entityName = basedata.get(key);
        if (multiBasedata.contains(key)) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            Iterable<?> ids = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value)
                    : value == null ? rows : (Iterable<?>) value;
            for (Object id : ids) {
                DynamicObject row = new DynamicObject(entityName);
                Object pk = DynamicObject.plain(id instanceof DynamicObject && ((DynamicObject) id).containsProperty("fbasedataid")
                        ? ((DynamicObject) id).get("fbasedataid") : id);
                // Each id is looked up in the in-memory store, so an id that was never put there
                // leaves fbasedataid null while fbasedataid_id still holds the id.
                row.set("fbasedataid", BusinessDataServiceHelper.loadSingle(pk, entityName));
                row.set("fbasedataid_id", pk);
                rows.add(row);
            }
            value = rows;
        } else if (entityName != null) {
            value = BusinessDataServiceHelper.loadSingle(DynamicObject.plain(value), entityName);
        }
        data.set(key, value);
        changed(key);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        entry(key).get(row).set(key, value);
        changed(key);
    }

    private void changed(String key) {
        dataChanged = true;
        PropertyChangedArgs args = new PropertyChangedArgs(key);
        plugins.forEach(plugin -> plugin.propertyChanged(args));
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    private DynamicObjectCollection entry(String field) {
        for (Object value : data.getValues().values()) {
            if (value instanceof DynamicObjectCollection && !((DynamicObjectCollection) value).isEmpty()
                    && ((DynamicObjectCollection) value).get(0).containsProperty(field)) {
                return (DynamicObjectCollection) value;
            }
        }
        throw new IllegalArgumentException("no entry holds " + field);
    }
}
