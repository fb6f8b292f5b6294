/*
 * Implemented by AbstractCalculatorPuchAmt, which rewrites one amount column per call.
 */
package kd.fi.ict.pullcheck;

/**
 * 按组织、账簿类型和期间重算金额
 */
public interface ICalculatorPuchAmt {
    void reCalculate(long orgId, long bookTypeId, long periodId);
}
