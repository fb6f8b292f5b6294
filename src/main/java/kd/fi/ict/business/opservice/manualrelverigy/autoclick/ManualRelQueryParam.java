/*
 * Holds the four ids of a manual reconciliation query as primitive longs, so an id never set reads
 * 0. It travels as a serialized string, as IctExample builds it with
 * SerializationUtils.serializeToBase64.
 */
package kd.fi.ict.business.opservice.manualrelverigy.autoclick;

import java.io.Serializable;

/**
 * 手工对账查询参数：本方组织、对方组织、期间和对账方案，以 autoParam 传给手工对账界面
 */
public class ManualRelQueryParam implements Serializable {
    /**
     * Fixed so that strings serialized earlier still deserialize into this class.
     */
    private static final long serialVersionUID = 1L;

    private long ownorgId;
    private long oppoorgId;
    private long periodId;
    private long schemeId;

    public long getOwnorgId() {
        return ownorgId;
    }

    public void setOwnorgId(long ownorgId) {
        this.ownorgId = ownorgId;
    }

    public long getOppoorgId() {
        return oppoorgId;
    }

    public void setOppoorgId(long oppoorgId) {
        this.oppoorgId = oppoorgId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(long schemeId) {
        this.schemeId = schemeId;
    }
}
