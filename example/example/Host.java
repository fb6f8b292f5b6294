/*
 * The host's part, as the platform plays it with a form's metadata: seeds the stand-in's entity
 * store and opens a form's view with its plug-in, calling the hooks in the platform's order.
 */
package example;

import java.util.ArrayList;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class Host {
    /** An empty store, all orgs permitted, user 1 in no org. */
    public static void reset() {
        BusinessDataServiceHelper.STORE.clear();
        PermissionServiceHelper.grantedOrgs = null;
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(0L);
    }

    /** An unsaved row of the entity with the given field and value pairs. */
    public static DynamicObject row(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return row;
    }

    /** A stored row of the entity with the given field and value pairs, its new id set. */
    public static DynamicObject save(String entity, Object... fieldsAndValues) {
        return SaveServiceHelper.save(new DynamicObject[]{row(entity, fieldsAndValues)})[0];
    }

    public static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(java.util.Arrays.asList(rows));
        return collection;
    }

    /** Opens the list that the show parameter names with its plug-in, and loads the rows it shows under the plug-in's filters. */
    public static DynamicObject[] openList(ListShowParameter parameter, AbstractListPlugin plugin) {
        SetFilterEvent event = new SetFilterEvent(new ArrayList<>());
        open(new ListView(parameter), plugin).setFilter(event);
        return BusinessDataServiceHelper.load(parameter.getBillFormId(), "*", event.getQFilters().toArray(new QFilter[0]));
    }

    /** Loads the plug-in into the view and runs the opening hooks. */
    public static <P extends AbstractFormPlugin> P open(FormView view, P plugin) {
        view.addPlugin(plugin);
        plugin.initialize();
        plugin.registerListener(new EventObject(view));
        plugin.afterCreateNewData(new EventObject(view));
        plugin.afterBindData(new EventObject(view));
        return plugin;
    }
}
