/*
 * Each constant carries its permission id string, exposed through getPermId.
 */
package kd.fi.ict.util;

/**
 * 权限项：查看、集团内部交易抽取
 */
public enum PermissonType {
    VIEW("ict_view"), JTNBJYPULL("ict_jtnbjypull");

    private final String permId;

    PermissonType(String permId) {
        this.permId = permId;
    }

    public String getPermId() {
        return permId;
    }
}
