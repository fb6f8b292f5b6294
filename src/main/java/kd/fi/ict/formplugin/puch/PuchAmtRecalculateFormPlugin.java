/*
 * Recomputes pull and check amounts for the selected organizations, either for one chosen period
 * or for every period from it up to the latest one found in the record table. Each button click is
 * validated by checkInput and then routed with an entity name. That name picks the account or
 * cash-flow variant, which decides the calculators, the lock key and the record table scanned.
 * Each organization-period run holds a distributed lock and runs the pull recalculation, then the
 * check recalculation, each in its own new transaction. The outcome is reported as a notification.
 */
package kd.fi.ict.formplugin.puch;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ict.enums.OperationType;
import kd.fi.ict.lock.LockKey;
import kd.fi.ict.pullcheck.ICalculatorPuchAmt;
import kd.fi.ict.pullcheck.acct.AcctCalculatorCheckAmt;
import kd.fi.ict.pullcheck.acct.AcctCalculatorPullAmt;
import kd.fi.ict.pullcheck.cf.CfCalculatorCheckAmt;
import kd.fi.ict.pullcheck.cf.CfCalculatorPullAmt;

/**
 * 拉单及勾稽金额重算界面插件
 */
public class PuchAmtRecalculateFormPlugin extends AbstractFormPlugin {

    /**
     * Lock key pattern: the organization id, then the LockKey's string form, so keys differ per
     * organization and variant but not per book type or period.
     */
    protected static final String orgAndLockKey = "%s_%s";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These four keys are the only ones click dispatches; the "cf" keys select the cash-flow
        // variant.
        this.addClickListeners(new String[]{"recal","recalall", "recalcf", "recalallcf"});
        BasedataEdit period = this.getControl("period");
        // Restricts the period picker to the chosen period type and to ids at or above
        // startperiod_id, e.g. with start id 100 only periods with id >= 100 are listed.
        period.addBeforeF7SelectListener(evt->{
            ListShowParameter show = (ListShowParameter)evt.getFormShowParameter();
            long periodType = (long)this.getModel().getValue("periodtype_id");
            long startPeriod = (long)this.getModel().getValue("startperiod_id");
            QFilter ftypeId = new QFilter("periodtype","=",periodType);
            QFilter fid2 = new QFilter("id",">=",startPeriod);
            show.getListFilterParameter().getQFilters().add(fid2.and(ftypeId));
        });
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // Validation runs before any dispatch; on failure only the tips are shown and nothing is
        // recalculated.
        if(!checkInput()){
            return;
        }
        if(key.equals("recal")){
            reCalPuchAmt("ict_acctpuchamt_log");
        }else if(key.equals("recalall")){
            reCalAllPuchAmt("ict_acctpuchamt_log");
        }else if(key.equals("recalcf")){
            reCalPuchAmt("ict_cfpuchamt_log");
        }else if(key.equals("recalallcf")){
            reCalAllPuchAmt("ict_cfpuchamt_log");
        }
    }

    /**
     * Every check runs even after one fails, so each missing field gets its own tip; a zero id
     * means the field is empty.
     */
    private boolean checkInput(){
        long bookTypeId = (long)this.getModel().getValue("booktype_id");
        long periodId = (long)this.getModel().getValue("period_id");
        long periodType = (long)this.getModel().getValue("periodtype_id");
        DynamicObjectCollection orgs =(DynamicObjectCollection) this.getModel().getValue("org");
        boolean isPass = true;
        if(orgs == null || orgs.size()<=0){
            isPass = false;
            this.getView().showTipNotification(ResManager.loadKDString("请选择“组织”。", "PuchAmtRecalculateFormPlugin_1", "fi-ict-formplugin", new Object[0]));
        }
        if(bookTypeId == 0){
            isPass = false;
            this.getView().showTipNotification(ResManager.loadKDString("请选择“账簿类型”。", "PuchAmtRecalculateFormPlugin_2", "fi-ict-formplugin", new Object[0]));
        }
        if(periodType == 0){
            isPass = false;
            this.getView().showTipNotification(ResManager.loadKDString("请选择“期间类型”。", "PuchAmtRecalculateFormPlugin_3", "fi-ict-formplugin", new Object[0]));
        }
        if(periodId == 0){
            isPass = false;
            this.getView().showTipNotification(ResManager.loadKDString("请选择“期间”。", "PuchAmtRecalculateFormPlugin_4", "fi-ict-formplugin", new Object[0]));
        }
        return isPass;
    }

    private void reCalAllPuchAmt(String entityName){
        boolean exec = true;
        //所选组织从所选期间起至最大记录期间逐期重算
        long bookTypeId = (long)this.getModel().getValue("booktype_id");
        long periodId = (long)this.getModel().getValue("period_id");
        long periodType = (long)this.getModel().getValue("periodtype_id");
        DynamicObjectCollection orgs = (DynamicObjectCollection) this.getModel().getValue("org");
        if(orgs != null && orgs.size()>0){
            for(DynamicObject org:orgs){
                long orgId = org.getLong("fbasedataid.id");
                // The end period is the highest period in this organization's records;
                // curperiod_id is passed as the fallback for getMaxVchPeriodId.
                long endperiodid = getMaxVchPeriodId(orgId,bookTypeId,(long)this.getModel().getValue("curperiod_id"),entityName);
                QFilter ftypeId = new QFilter("periodtype","=",periodType);
                QFilter fid1 = new QFilter("id",">=",periodId);
                QFilter fid2 = new QFilter("id","<=",endperiodid);
                // Periods come back sorted by id, so they are recalculated in ascending id order.
                DynamicObjectCollection col = QueryServiceHelper.query("bd_period","id",new QFilter[]{fid1,fid2,ftypeId},"id");
                if(!col.isEmpty()){
                    for(DynamicObject obj:col){
                        // exec stays false once any calculate call fails to get its lock, so the
                        // final message tells of every period that was not recalculated.
                        exec &= calculate(orgId,bookTypeId,obj.getLong("id"),null, entityName);
                    }
                }else{
                    // An empty period range counts as success, so it leaves exec as it is.
                }

            }

        }
        showProcessMsg(exec);
    }

    private void reCalPuchAmt(String entityName){
        DynamicObjectCollection orgs = (DynamicObjectCollection) this.getModel().getValue("org");
        long bookTypeId = (long)this.getModel().getValue("booktype_id");
        long periodId = (long)this.getModel().getValue("period_id");
        boolean exec = true;
        if(orgs != null && orgs.size()>0){
            for(DynamicObject org:orgs){
                long orgId = org.getLong("fbasedataid.id");
                // Only the chosen period is recalculated; exec stays false once any organization
                // fails to get its lock.
                exec &= calculate(orgId,bookTypeId,periodId,null, entityName);
            }

        }
        showProcessMsg(exec);
    }

    private void showProcessMsg(boolean success){
        if (success) {
            this.getView().showSuccessNotification(ResManager.loadKDString("“重算”成功。", "PuchAmtRecalculateFormPlugin_0", "fi-ict-formplugin", new Object[0]));
        } else {
            // The false result comes only from calculate failing to get the lock; exceptions from
            // the calculators propagate instead.
            this.getView().showTipNotification(ResManager.loadKDString("获取“锁”失败，请稍后再试。", "PuchAmtRecalculateFormPlugin_5", "fi-ict-formplugin", new Object[0]));
        }
    }

    private boolean calculate(long orgId, long bookTypeId,
                              long periodId, OperationType operationType, String entityName) {
        // The entity name selects both the lock key here and the calculator classes below, keeping
        // them on the same variant.
        LockKey lockKey = "ict_acctpuchamt_log".equals(entityName)?
                LockKey.AccountRec:LockKey.CfItemRec;
        String key = String.format(orgAndLockKey,orgId, lockKey);
        // tryLock does not wait: if another run holds this organization's lock, the method returns
        // false at once, and try-with-resources releases the lock afterwards.
        try (DLock dLock = DLock.create(key).fastMode()) {
            if (dLock.tryLock()) {
                ICalculatorPuchAmt calculator = "ict_acctpuchamt_log".equals(entityName)?
                        new AcctCalculatorPullAmt(operationType):
                        new CfCalculatorPullAmt(operationType);
                // The pull step gets its own new transaction; on failure it is marked for rollback
                // and the exception is rethrown, so the check step never runs.
                try (TXHandle txh = TX.requiresNew()) {
                    try {
                        calculator.reCalculate(orgId, bookTypeId, periodId);
                    } catch (Exception ex) {
                        txh.markRollback();
                        throw ex;
                    }
                }

                // The pull transaction has already closed, so a failure in this check step rolls
                // back only the check work, not the pull amounts.
                ICalculatorPuchAmt checkCalculator = "ict_acctpuchamt_log".equals(entityName)?
                        new AcctCalculatorCheckAmt(operationType):
                        new CfCalculatorCheckAmt(operationType);
                try (TXHandle txh = TX.requiresNew()) {
                    try {
                        checkCalculator.reCalculate(orgId, bookTypeId, periodId);
                    } catch (Exception ex) {
                        txh.markRollback();
                        throw ex;
                    }
                }
                return true;
            }
            return false;
        }
    }

    public static Long getMaxVchPeriodId(long orgId,long btId,long curPid, String entityName) {
        String tableName = "ict_acctpuchamt_log".equals(entityName)?
                "t_ict_relacctrecord"
                :
                "t_ict_relcfrecord";
        // Runs against the gl route; an aggregate max returns one row, and for no matching records
        // it is SQL NULL, so curPid is used then.
        return DB.query(DBRoute.of("gl"), "select max(fperiodid) endperiod from " + tableName + " where forgid=? and fbooktypeid=?", new Object[]{orgId,btId}, (rs) -> {
            if (rs.next() && rs.getObject("endperiod") != null) {
                return rs.getLong("endperiod");
            }
            return curPid;
        });
    }

}
