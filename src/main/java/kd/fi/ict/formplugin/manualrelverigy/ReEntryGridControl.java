/*
 * Entry grid that keeps a cross-page row selection in step with the page cache that
 * EntryOperatorPlugin writes. After a page change, a page size change or a filter it reads the
 * cached record ids, finds the rows that carry them and ticks those rows again. After a filter it
 * also shrinks the cached selection to the rows that are still shown, recomputes the debit and
 * credit totals from the row data and rewrites the cache before ticking again. Its cache key has
 * to be built exactly as the plugin builds it, swapping the orgs for the "d_" grid.
 */
package kd.fi.ict.formplugin.manualrelverigy;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.ict.business.opservice.manualrelverigy.autoclick.ManualRelQueryParam;
import kd.fi.ict.entity.ManualReconciliationVo;
import kd.fi.ict.entity.RecordManualVo;
import kd.fi.ict.util.ICTUtils;

public class ReEntryGridControl extends EntryGrid {
    private static final Log LOG = LogFactory.getLog(ReEntryGridControl.class);

    @Override
    public void setPageIndex(int pageIndex) {
        // The page index is changed first so that ticking afterwards applies to the new page.
        super.setPageIndex(pageIndex);
        setSelectRowsCache();
    }

    private void setSelectRowsCache() {
        Optional<ManualReconciliationVo> manualVO = getManualReconciliationVo();
        if (manualVO.isPresent()) {
            // The side is taken from this grid's key and used to find the grid and its fields.
            String prefix = this.getKey().startsWith("b_") ? "b_" : "d_";
            setSelectRowsCache(manualVO.get(), prefix);
        }

    }

    private void setSelectRowsCache(ManualReconciliationVo reconciliationVo, String prefix) {
        // A cached selection without a record list gives an empty id set, so no rows are ticked.
        Set<Long> recordIds = new HashSet<>(0);
        if (null != reconciliationVo.getRecordManualList()) {
            recordIds = reconciliationVo.getRecordManualList().stream().map(RecordManualVo::getRecordId).collect(Collectors.toSet());
        }
        int[] indexs = getSelectRows(recordIds, prefix);
        EntryGrid entryGrid = this.getView().getControl(prefix + "entryentity");
        if (indexs.length > 0) {
            // The grid is looked up through the view instead of using this instance directly; row
            // positions count across the whole entry collection, not within the page.
            entryGrid.selectRows(indexs, 0);
        }
    }

    /**
     * Returns the positions of all rows whose relacctrecordid is in keyList; an empty result means
     * no row matched, and the caller then skips ticking.
     */
    private int[] getSelectRows(Set<Long> keyList, String prefix) {
        IDataModel model = this.getModel();
        DynamicObjectCollection entries = model.getEntryEntity(prefix + "entryentity");
        List<Integer> selectRowList = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            DynamicObject dyn = entries.get(i);
            Long key = (Long) dyn.get(prefix + "relacctrecordid");
            if (keyList.contains(key)) {
                selectRowList.add(i);
            }
        }
        if (selectRowList.size() == 0) {
            return new int[]{};
        }
        // The measured time covers only the list-to-array conversion, which is then logged.
        long startTime = System.currentTimeMillis();
        int[] indexs = selectRowList.stream().mapToInt(Integer::intValue).toArray();
        long endTime = System.currentTimeMillis();
        LOG.info("设置getSelectRows勾选的记录耗时：{}ms;", endTime - startTime);
        return indexs;
    }

    @Override
    public void getGridDataByFilter(List<Map<String, List<Object>>> filter) {
        // The base filter runs first, so the grid reports only the rows that pass the new filter.
        super.getGridDataByFilter(filter);
        String prefix = this.getEntryKey().startsWith("b_") ? "b_" : "d_";
        IDataModel model = this.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity(getEntryKey());
        // The data entities are requested from position 0 up to the full entry size, and their
        // record ids form the set of rows left by the filter.
        DynamicObject[] filterDataEntities = getEntryDataEntities(0, entryEntity.size());
        Set<Long> filterRowId = Arrays.stream(filterDataEntities).map(x -> x.getLong(prefix + "relacctrecordid")).collect(Collectors.toSet());
        BigDecimal debitTotal = BigDecimal.ZERO;
        BigDecimal creditTotal = BigDecimal.ZERO;
        Optional<ManualReconciliationVo> manualVo = getManualReconciliationVo();
        if (manualVo.isPresent()) {
            // The cached selection is cut down to the ids that survived the filter, so selected
            // rows hidden by the filter fall out of both the totals and the cache; a selection
            // without a record list counts as empty, as it does after a page change.
            List<RecordManualVo> cachedRecords = manualVo.get().getRecordManualList();
            Set<Long> selectRows = null == cachedRecords ? new HashSet<>(0) : cachedRecords.stream().map(RecordManualVo::getRecordId).collect(Collectors.toSet());
            filterRowId.retainAll(selectRows);
            ManualReconciliationVo manualVoNew = new ManualReconciliationVo();
            List<RecordManualVo> recordList = new ArrayList<>(10);
            for (DynamicObject dynObj : entryEntity) {
                if (filterRowId.contains(dynObj.getLong(prefix + "relacctrecordid"))) {
                    RecordManualVo vo = new RecordManualVo();
                    vo.setTaoriamount(dynObj.getBigDecimal(prefix + "taoriamount"));
                    vo.setTlocalcur(dynObj.getBigDecimal(prefix + "tlocalcur"));
                    Long relRecordid = dynObj.getLong(prefix + "relacctrecordid");
                    vo.setRecordId(relRecordid);
                    // Unlike the plugin, which stores the row position, the index here is taken
                    // from the seq field.
                    vo.setIndex(dynObj.getInt("seq"));
                    recordList.add(vo);
                    //实体和科目显示借贷列
                    if ("type_acc".equals(model.getValue("showtype"))) {
                        String entryDc = dynObj.getString(prefix + "entrydc");
                        if ("1".equals(entryDc)) {
                            debitTotal = debitTotal.add(dynObj.getBigDecimal(prefix + "taoriamount"));
                        } else if ("-1".equals(entryDc)) {
                            creditTotal = creditTotal.add(dynObj.getBigDecimal(prefix + "taoriamount"));
                        }
                    } else {
                        String entryCashDc = dynObj.getString(prefix + "entry_cash_dc");
                        if ("i".equals(entryCashDc)) {
                            debitTotal = debitTotal.add(dynObj.getBigDecimal(prefix + "taoriamount"));
                        } else if ("o".equals(entryCashDc)) {
                            creditTotal = creditTotal.add(dynObj.getBigDecimal(prefix + "taoriamount"));
                        }
                    }
                }
            }

            manualVoNew.setRecordManualList(recordList);
            manualVoNew.setDebitTotal(debitTotal);
            manualVoNew.setCreditTotal(creditTotal);
            model.setValue(prefix + "totaldebitlocal", manualVoNew.getDebitTotal());
            model.setValue(prefix + "totalcreditlocal", manualVoNew.getCreditTotal());
            // The rebuilt selection replaces the cache entry completely, so the plugin's next
            // merge starts from the filtered state.
            cacheManualReconciliationVo(manualVoNew);
            this.setSelectRowsCache();
        }
    }

    @Override
    public void setPageRows(int rows) {
        // Changing the page size moves rows between pages, so the cached selection is ticked again
        // afterwards.
        super.setPageRows(rows);
        setSelectRowsCache();
    }

    /**
     * An empty Optional means no selection has been cached yet for this org pair, period and
     * scheme.
     */
    private Optional<ManualReconciliationVo> getManualReconciliationVo() {
        String cacheKey = getManualSelectCacheKey();
        String cacheManual = getView().getPageCache().get(cacheKey);
        if (null == cacheManual) {
            return Optional.empty();
        }
        return Optional.of(JSON.parseObject(cacheManual, ManualReconciliationVo.class));
    }

    private void cacheManualReconciliationVo(ManualReconciliationVo manualVo) {
        getView().getPageCache().put(getManualSelectCacheKey(), SerializationUtils.toJsonString(manualVo));
    }

    private String getManualSelectCacheKey() {
        // The parameter is parsed again on every call, so swapping the orgs for the "d_" grid
        // affects only this copy and not the form parameter.
        String customParamStr = (String) getView().getFormShowParameter().getCustomParam("autoParam");
        ManualRelQueryParam autoParam = (ManualRelQueryParam) ICTUtils.fromSerializedString(customParamStr);
        if (this.getKey().startsWith("d_")) {
            long oppoorgId = autoParam.getOppoorgId();
            long ownorgId = autoParam.getOwnorgId();
            autoParam.setOwnorgId(oppoorgId);
            autoParam.setOppoorgId(ownorgId);
        }
        return "IctManualReconciliation_" + autoParam.getOwnorgId() + "_" + autoParam.getOppoorgId() + "_" + autoParam.getPeriodId() + "_" + autoParam.getSchemeId();
    }
}
