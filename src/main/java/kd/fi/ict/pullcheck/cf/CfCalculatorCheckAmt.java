/*
 * Writes into the checkamt column of ict_cfpuchamt_log; e.g. a record of 20 with 5 still open
 * contributes 15 to its opposite org.
 */
package kd.fi.ict.pullcheck.cf;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.ict.enums.OperationType;
import kd.fi.ict.pullcheck.AbstractCalculatorPuchAmt;

/**
 * 勾稽金额：ict_relcfrecord 已勾稽部分（本位币金额减未勾稽金额）按对方组织合计
 */
public class CfCalculatorCheckAmt extends AbstractCalculatorPuchAmt {
    public CfCalculatorCheckAmt(OperationType operationType) {
        super(operationType, "ict_relcfrecord", "ict_cfpuchamt_log", "checkamt");
    }

    @Override
    protected BigDecimal amountOf(DynamicObject record) {
        return record.getBigDecimal("localamount").subtract(record.getBigDecimal("nlocalcur"));
    }
}
