/*
 * Describes one ticked row: its grid index, its record id, and the amounts to reconcile this time
 * in taoriamount and tlocalcur. Every value is stored exactly as given.
 */
package kd.fi.ict.entity;

import java.math.BigDecimal;

/**
 * 手工对账勾选的一条记录：行号、记录内码和本次对账金额
 */
public class RecordManualVo {
    /**
     * Boxed types are used, so each field stays null until it is set.
     */
    private Integer index;
    private Long recordId;
    private BigDecimal taoriamount;
    private BigDecimal tlocalcur;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public BigDecimal getTaoriamount() {
        return taoriamount;
    }

    public void setTaoriamount(BigDecimal taoriamount) {
        this.taoriamount = taoriamount;
    }

    public BigDecimal getTlocalcur() {
        return tlocalcur;
    }

    public void setTlocalcur(BigDecimal tlocalcur) {
        this.tlocalcur = tlocalcur;
    }
}
