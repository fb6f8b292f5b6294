/*
 * Writes into the pullamt column of ict_cfpuchamt_log, the full local amount regardless of what is
 * still open.
 */
package kd.fi.ict.pullcheck.cf;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.ict.enums.OperationType;
import kd.fi.ict.pullcheck.AbstractCalculatorPuchAmt;

/**
 * 拉单金额：ict_relcfrecord 本位币金额按对方组织合计
 */
public class CfCalculatorPullAmt extends AbstractCalculatorPuchAmt {
    public CfCalculatorPullAmt(OperationType operationType) {
        super(operationType, "ict_relcfrecord", "ict_cfpuchamt_log", "pullamt");
    }

    @Override
    protected BigDecimal amountOf(DynamicObject record) {
        return record.getBigDecimal("localamount");
    }
}
