/*
 * Answers org and book-type questions for the current user. Permitted orgs come from the
 * permission service. Accounting orgs are read from bos_org, kept when isaccounting is set, then
 * checked against those permissions. The main book type comes from bd_accountbookstype, and period
 * types come from the gl_accountbook rows of the given orgs and book types. getAccountingOrgFilter
 * only wraps the id list of getAcctOrgPkList in an "in" filter, so its result follows that method.
 */
package kd.fi.ict.accsys;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.ict.util.PermissonType;

public class AccSysUtil {
    /**
     * 当前用户在表单上拥有该权限项的组织
     */
    public static HasPermOrgResult getAllPermOrgs(String formKey, String permItemId) {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), formKey, permItemId);
    }

    /**
     * 当前用户有权限的核算组织内码；onlyEnable 为调用方是否只取启用组织，组织未记录启用状态，均按启用处理
     */
    public static List<Long> getAcctOrgPkList(String entityId, boolean onlyEnable, PermissonType permType) {
        HasPermOrgResult permOrgs = getAllPermOrgs(entityId, permType.getPermId());
        // Queries every org with no filter and narrows the list in memory; onlyEnable is not read
        // anywhere in the method.
        return QueryServiceHelper.query("bos_org", "id,isaccounting", null).stream()
                .filter(org -> org.getBoolean("isaccounting"))
                .map(org -> org.getLong("id"))
                .filter(orgId -> permOrgs.hasAllOrgPerm() || permOrgs.getHasPermOrgs().contains(orgId))
                .collect(Collectors.toList());
    }

    public static QFilter getAccountingOrgFilter(String entityId, boolean onlyEnable, PermissonType permType) {
        // An empty org list still yields an "in" filter, over no ids.
        return new QFilter("id", "in", getAcctOrgPkList(entityId, onlyEnable, permType));
    }

    /**
     * 主账簿类型（accounttype 为 1）
     */
    public static DynamicObject getMainBookType() {
        DynamicObjectCollection bookTypes = QueryServiceHelper.query("bd_accountbookstype", "id,name,number",
                new QFilter[]{new QFilter("accounttype", "=", "1")});
        // With several rows of accounttype "1" the first the query returns wins; with none the
        // result is null.
        return bookTypes.isEmpty() ? null : bookTypes.get(0);
    }

    /**
     * 组织在账簿类型下的总账账簿所用期间类型
     */
    public static Set<Long> getPeriodTypeByOrgIdAndBookType(Set<Long> orgIds, Set<Long> bookTypeIds) {
        QFilter[] filters = {new QFilter("org", "in", orgIds), new QFilter("bookstype", "in", bookTypeIds)};
        return QueryServiceHelper.query("gl_accountbook", "periodtype", filters).stream()
                .map(book -> book.getLong("periodtype")).collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
