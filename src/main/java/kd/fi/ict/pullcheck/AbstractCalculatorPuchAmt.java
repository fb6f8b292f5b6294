/*
 * Rebuilds one amount column of a result entity whose rows are keyed by org, book type, period and
 * opposite org. reCalculate loads the matching records and sums amountOf per opposite org. It
 * writes each sum onto the existing result row for that opposite org and sets zero on existing
 * rows whose opposite org has no records left. It then creates rows for the opposite orgs still
 * unmatched and saves all rows in one call. Subclasses choose the entities, the column and
 * amountOf, so the pull and check subclasses fill different columns of the same result entity.
 */
package kd.fi.ict.pullcheck;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.fi.ict.enums.OperationType;

/**
 * 按对方组织汇总一个组织、账簿类型和期间的记录金额，写入重算结果实体的一个金额字段，替换上次的结果
 */
public abstract class AbstractCalculatorPuchAmt implements ICalculatorPuchAmt {
    protected final OperationType operationType;
    private final String recordEntity;
    private final String amountEntity;
    private final String amountField;

    protected AbstractCalculatorPuchAmt(OperationType operationType, String recordEntity, String amountEntity, String amountField) {
        this.operationType = operationType;
        this.recordEntity = recordEntity;
        this.amountEntity = amountEntity;
        this.amountField = amountField;
    }

    /**
     * 一条记录计入其对方组织的金额
     */
    protected abstract BigDecimal amountOf(DynamicObject record);

    @Override
    public void reCalculate(long orgId, long bookTypeId, long periodId) {
        // The same three filters select both the records and the result rows, so only that org,
        // book type and period are touched.
        QFilter[] filters = {new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId), new QFilter("period", "=", periodId)};
        Map<Long, BigDecimal> amounts = new LinkedHashMap<>();
        Map<Long, DynamicObject> sources = new LinkedHashMap<>();
        for (DynamicObject record : BusinessDataServiceHelper.load(recordEntity, "org,booktype,period,oporg,localamount,nlocalcur", filters)) {
            // Amounts for the same opposite org add up, e.g. records of 100 and 50 to B give B
            // 150.
            amounts.merge(record.getLong("oporg"), amountOf(record), BigDecimal::add);
            // The first record seen for each opposite org supplies the key fields of a result row
            // that does not exist yet.
            sources.putIfAbsent(record.getLong("oporg"), record);
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(amountEntity, "oporg," + amountField, filters)) {
            Long opOrgId = row.getLong("oporg");
            // Removing the entry leaves in amounts only opposite orgs without a result row; a row
            // whose opposite org has no records gets zero instead of keeping its old sum.
            row.set(amountField, amounts.containsKey(opOrgId) ? amounts.remove(opOrgId) : BigDecimal.ZERO);
            rows.add(row);
        }
        amounts.forEach((opOrgId, amount) -> {
            DynamicObject source = sources.get(opOrgId);
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(amountEntity);
            for (String field : new String[]{"org", "booktype", "period", "oporg"}) {
                row.set(field, source.get(field));
            }
            row.set(amountField, amount);
            rows.add(row);
        });
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }
}
