// Stand-in of the form platform (kd.bos), not the platform: the permission service; all orgs unless the host grants fewer.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    /** The orgs the host grants the user; null grants all. */
    public static List<Long> grantedOrgs;

    public static HasPermOrgResult getAllPermOrgs(long userId, String formId, String permItemId) {
        if (grantedOrgs != null) {
            return new HasPermOrgResult(false, grantedOrgs);
        }
        return new HasPermOrgResult(true, QueryServiceHelper.query("bos_org", "id", null).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList()));
    }
}
