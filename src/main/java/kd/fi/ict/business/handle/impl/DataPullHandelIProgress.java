/*
 * showOpBatchForm walks every org and book type pair in a FilterParam and runs pull for each in
 * its own new transaction. Only after the last pair does it open the batch form modally with the
 * caller's close callback. pull derives the record entity and date range from the operation key
 * and takes the org's lock. It then deletes earlier records of the same range and init flag,
 * rebuilds records from the matching vouchers' entries and saves them in one call. A failing pair
 * is rolled back alone and noted in the PUCHDATA cache under the user, org and book type key,
 * while later pairs still run.
 */
package kd.fi.ict.business.handle.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DeleteServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.fi.ict.business.intertrans.syndata.FilterParam;
import kd.fi.ict.cache.CacheHelper;
import kd.fi.ict.cache.CacheKey;
import kd.fi.ict.cache.CacheModule;
import kd.fi.ict.cache.DistributeCache;
import kd.fi.ict.lock.LockKey;

/**
 * 按组织和账簿类型逐对抽取总账凭证分录为内部交易记录，每对一个事务；失败的一对在模块缓存中留下标记和错误信息，
 * 其余照常抽取，最后打开批量执行界面
 */
public class DataPullHandelIProgress {
    /**
     * Form id of the modal batch form opened once all pairs are done.
     */
    public static final String BATCH_FORM = "ict_pullbatchprogress";

    public static void showOpBatchForm(IFormView view, FilterParam filter, String operateKey, CloseCallBack closeCallBack) {
        DistributeCache cache = CacheHelper.getDistributeCache(CacheModule.PUCHDATA);
        // Orgs are the outer loop: two orgs and one book type give two pulls, first org then
        // second. An empty list in either gives no pulls, yet the form still opens.
        for (Long orgId : filter.getOrgIdLst()) {
            for (Long bookTypeId : filter.getBooktypeIdLst()) {
                // The handle is closed as each pair ends, so one pair's work is finished before
                // the next pair starts.
                try (TXHandle txh = TX.requiresNew()) {
                    try {
                        pull(operateKey, orgId, bookTypeId, filter);
                    } catch (RuntimeException ex) {
                        txh.markRollback();
                        // For user 1, org 5 and book type 7 the key is "1_5_7": the operation key
                        // is stored under it and the exception message under "1_5_7_error".
                        String key = CacheKey.getUserKey(orgId, bookTypeId);
                        cache.put(key, operateKey);
                        cache.put(key + "_error", ex.getMessage());
                    }
                }
            }
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(BATCH_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * initacct/initcf 取开始记账日期之前的分录作为期初记录，pullacct/pullcf 取日期范围内的分录，替换上次同范围抽取的记录；
     * 现金流量只取带现金流量项目的分录。抽取时持有组织的对账锁，与金额重算互斥。
     */
    private static void pull(String operateKey, long orgId, long bookTypeId, FilterParam filter) {
        // The key's ending picks the entity and its start picks the range. "pullcf" gives the
        // cash-flow entity with a date range; "initacct" gives the account entity with everything
        // before the begin date.
        boolean cf = operateKey.endsWith("cf");
        boolean init = operateKey.startsWith("init");
        String entity = cf ? "ict_relcfrecord" : "ict_relacctrecord";
        // These filters serve both the delete on the record entity and the voucher load, so org,
        // booktype and bookeddate must name fields on both.
        List<QFilter> range = new ArrayList<>();
        range.add(new QFilter("org", "=", orgId));
        range.add(new QFilter("booktype", "=", bookTypeId));
        Date begin = filter.getBeginBookDate();
        if (init) {
            range.add(new QFilter("bookeddate", "<", begin));
        } else {
            // A missing bound adds a null entry to the list in place of its filter.
            range.add(begin == null ? null : new QFilter("bookeddate", ">=", begin));
            range.add(filter.getEndBookDate() == null ? null : new QFilter("bookeddate", "<=", filter.getEndBookDate()));
        }
        // The lock key joins the org id to the cash-flow or account reconciliation key, so holders
        // of that key for the same org exclude each other. try-with-resources releases the lock
        // when the block ends or throws.
        try (DLock lock = DLock.create(orgId + "_" + (cf ? LockKey.CfItemRec : LockKey.AccountRec)).fastMode()) {
            if (!lock.tryLock()) {
                throw new IllegalStateException(ResManager.loadKDString("获取“锁”失败，请稍后再试。", "DataPullHandelIProgress_0", "fi-ict-business"));
            }
            String isInit = init ? "1" : "0";
            // Adding the init flag keeps an init pull from deleting ordinary records of the same
            // range, and the reverse.
            List<QFilter> replaced = new ArrayList<>(range);
            replaced.add(new QFilter("isinitrecord", "=", isInit));
            // Old records are deleted before new ones are built, so rerunning over the same range
            // replaces them rather than adding duplicates.
            DeleteServiceHelper.delete(entity, replaced.toArray(new QFilter[0]));
            List<DynamicObject> records = new ArrayList<>();
            for (DynamicObject voucher : BusinessDataServiceHelper.load("gl_voucher", "*", range.toArray(new QFilter[0]))) {
                for (DynamicObject entry : voucher.getDynamicObjectCollection("entries")) {
                    // && binds tighter than ||: an entry with no opposite org is always skipped,
                    // while one with no cash-flow item is skipped only in a cash-flow pull.
                    if (entry.get("oporg") == null || cf && entry.get("cashflowitem") == null) {
                        continue;
                    }
                    DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
                    for (String field : new String[]{"org", "booktype", "period", "bookeddate", "billno", "sourcesys"}) {
                        record.set(field, voucher.get(field));
                    }
                    // ori_period keeps the voucher's period; AlertFromUtils.closedCallBack later
                    // changes only period.
                    record.set("ori_period", voucher.get("period"));
                    record.set("isinitrecord", isInit);
                    record.set("voucherid", voucher.getLong("id"));
                    for (String field : new String[]{"oporg", "currency", "oriamount", "localamount", "entrydc"}) {
                        record.set(field, entry.get(field));
                    }
                    // noriamount and nlocalcur start equal to the entry's full oriamount and
                    // localamount.
                    record.set("noriamount", entry.getBigDecimal("oriamount"));
                    record.set("nlocalcur", entry.getBigDecimal("localamount"));
                    if (cf) {
                        record.set("cashflowitem", entry.get("cashflowitem"));
                        record.set("entry_cash_dc", entry.get("entry_cash_dc"));
                    }
                    records.add(record);
                }
            }
            // Every record of the pair is saved in one call, which may be an empty array.
            SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
        }
    }
}
