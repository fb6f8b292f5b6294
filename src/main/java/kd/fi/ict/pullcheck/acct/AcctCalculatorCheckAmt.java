/*
 * Writes into the checkamt column of ict_acctpuchamt_log; e.g. records of 100 with 30 open and 50
 * with 0 open give 70+50=120 for their opposite org.
 */
package kd.fi.ict.pullcheck.acct;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.ict.enums.OperationType;
import kd.fi.ict.pullcheck.AbstractCalculatorPuchAmt;

/**
 * 勾稽金额：ict_relacctrecord 已勾稽部分（本位币金额减未勾稽金额）按对方组织合计
 */
public class AcctCalculatorCheckAmt extends AbstractCalculatorPuchAmt {
    public AcctCalculatorCheckAmt(OperationType operationType) {
        super(operationType, "ict_relacctrecord", "ict_acctpuchamt_log", "checkamt");
    }

    @Override
    protected BigDecimal amountOf(DynamicObject record) {
        return record.getBigDecimal("localamount").subtract(record.getBigDecimal("nlocalcur"));
    }
}
