/*
 * Looks up the period types of one org and one book type through AccSysUtil and writes one of them
 * into the periodtype field of the caller's model.
 */
package kd.fi.ict.util;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.ict.accsys.AccSysUtil;

public class ListFilterUtils {
    /**
     * 按组织字段的第一个组织和所选账簿类型带出期间类型
     */
    public static void setPeriodTypeDefaultValue(IFormView view, String orgField) {
        IDataModel model = view.getModel();
        DynamicObjectCollection orgs = (DynamicObjectCollection) model.getValue(orgField);
        long bookTypeId = (long) model.getValue("booktype_id");
        // With no org or no book type chosen, periodtype keeps its current value.
        if (orgs == null || orgs.isEmpty() || bookTypeId == 0L) {
            return;
        }
        // Only the first org of the multi-select field is read, through its fbasedataid.id.
        Set<Long> periodTypes = AccSysUtil.getPeriodTypeByOrgIdAndBookType(
                Sets.newHashSet(orgs.get(0).getLong("fbasedataid.id")), Sets.newHashSet(bookTypeId));
        if (!periodTypes.isEmpty()) {
            // When several period types come back, the set's iteration order decides which one is
            // used.
            model.setValue("periodtype", periodTypes.iterator().next());
        }
    }
}
