/*
 * Writes into the pullamt column of ict_acctpuchamt_log; e.g. records of 100 and 50 to one
 * opposite org give 150, whatever is still open.
 */
package kd.fi.ict.pullcheck.acct;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.ict.enums.OperationType;
import kd.fi.ict.pullcheck.AbstractCalculatorPuchAmt;

/**
 * 拉单金额：ict_relacctrecord 本位币金额按对方组织合计
 */
public class AcctCalculatorPullAmt extends AbstractCalculatorPuchAmt {
    public AcctCalculatorPullAmt(OperationType operationType) {
        super(operationType, "ict_relacctrecord", "ict_acctpuchamt_log", "pullamt");
    }

    @Override
    protected BigDecimal amountOf(DynamicObject record) {
        return record.getBigDecimal("localamount");
    }
}
