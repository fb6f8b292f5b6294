/*
 * Keeps running debit and credit totals of the rows a user ticks in two reconciliation grids, one
 * per side ("b_" and "d_"), and opens the linked voucher from a row link. Each grid is replaced at
 * control creation by a ReEntryGridControl that reports selection and link clicks back to this
 * plugin. On every selection change flushTotalLocal recomputes amounts for the visible selection,
 * merges them with the selection stored in the page cache, writes the totals to the header fields
 * and stores the merged selection again. The cache key built here must match the one
 * ReEntryGridControl builds, because that class reads and rewrites the same entry.
 */
package kd.fi.ict.formplugin.manualrelverigy;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ict.business.opservice.manualrelverigy.autoclick.ManualRelQueryParam;
import kd.fi.ict.entity.ManualReconciliationVo;
import kd.fi.ict.entity.RecordManualVo;
import kd.fi.ict.util.ICTUtils;

public class EntryOperatorPlugin extends AbstractFormPlugin implements SelectRowsEventListener, HyperLinkClickListener {
    private static final Log LOG = LogFactory.getLog(EntryOperatorPlugin.class);


    @Override
    public void initialize() {
        super.initialize();
        // Both grids are registered as custom controls so that onGetControl is called for them and
        // can swap in the custom grid.
        addListener("b_");
        addListener("d_");

    }

    public void addListener(String prefix) {
        this.getView().addCustomControls(new String[]{getEntryentityName(prefix)});
    }

    /**
     * The grid key tells which side fired the event, and every field name used afterwards is that
     * prefix plus a suffix.
     */
    public void selectRowsChange(SelectRowsEvent evt) {
        String field_prefix = ((EntryGrid) evt.getSource()).getEntryKey().startsWith("b_") ? "b_" : "d_";
        flushTotalLocal(field_prefix, evt.getNewRows(), evt.getOldRows());
        // Ticking rows writes amount fields, so the dirty flag is cleared afterwards; selecting
        // rows alone never counts as an unsaved edit.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Only a positive voucher id leads to a lookup; a null or zero id is ignored without a
        // message.
        String field_prefix = evt.getFieldName().startsWith("b_") ? "b_" : "d_";
        Long vchId = (Long) this.getModel().getValue(field_prefix + "voucherid", evt.getRowIndex());
        if (null != vchId && vchId > 0L) {
            boolean exists = QueryServiceHelper.exists("gl_voucher", vchId);
            if (exists) {
                showVchEdit(vchId);
            } else {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("您要读取的凭证数据在系统中不存在，可能已经被删除。", "EntryOperatorPlugin_0", "fi-ict-formplugin", new Object[0]));
            }
        }
    }


    @Override
    public void onGetControl(OnGetControlArgs e) {
        if (StringUtils.equals(e.getKey(), "b_entryentity")) {
            initControl("b_", e);
        }
        if (StringUtils.equals(e.getKey(), "d_entryentity")) {
            initControl("d_", e);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Both grids are refreshed after binding so that the custom controls built in onGetControl
        // redraw with the bound rows.
        super.afterBindData(e);
        this.getView().updateView("b_entryentity");
        this.getView().updateView("d_entryentity");
    }

    private void showVchEdit(Long vchId) {
        // The voucher opens read-only in a new main tab.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("gl_voucher");
        parameter.setPkId(vchId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(parameter);
    }

    /**
     * Walks every row of one grid, sums the selected rows and the previously selected rows
     * separately, and merges the difference into the cached selection. rows and oldRows are row
     * positions from the select event; a position in neither list is simply zeroed. The cached
     * taoriamount of a record is used for the old sum, so an amount edited after caching still
     * subtracts exactly what was added before.
     */
    private void flushTotalLocal(String prefix, List<Integer> rows, List<Integer> oldRows) {
        IDataModel model = this.getModel();
        BigDecimal debitTotal = BigDecimal.ZERO;
        BigDecimal creditTotal = BigDecimal.ZERO;

        String entryentityName = getEntryentityName(prefix);
        // 当前选择行
        ManualReconciliationVo manualReconciliationRows = new ManualReconciliationVo();
        List<RecordManualVo> recordList = new ArrayList<>(10);
        ManualReconciliationVo manualReconciliationOldRows = new ManualReconciliationVo();
        List<RecordManualVo> recordOldList = new ArrayList<>(10);
        BigDecimal oldDebitTotal = BigDecimal.ZERO;
        BigDecimal oldCreditTotal = BigDecimal.ZERO;
        // 关联参数
        ManualRelQueryParam manualField = getManualRelParam(entryentityName);
        // The key is made of own org, opposite org, period and scheme; for the "d_" side the orgs
        // arrive swapped, so each side has its own cache entry.
        String cacheKey = "IctManualReconciliation_" + manualField.getOwnorgId() + "_"
                + manualField.getOppoorgId() + "_" + manualField.getPeriodId() + "_"
                + manualField.getSchemeId();
        String cacheManual = getView().getPageCache().get(cacheKey);
        LOG.info("Page cache cacheManual:{}", cacheManual);

        DynamicObjectCollection entryEntity = model.getEntryEntity(entryentityName);
        for (int index = 0; index < entryEntity.size(); index++) {
            Long relRecordid = (Long) model.getValue(prefix + "relacctrecordid", index);
            // A selected row whose taoriamount is zero is first filled from noriamount and
            // nlocalcur, so a fresh tick counts the full open amount, while a partial amount typed
            // earlier is kept.
            if (this.checkContainsIndex(index, rows)) {
                // 所选中行
                BigDecimal taoriamount = (BigDecimal) model.getValue(prefix + "taoriamount", index);
                RecordManualVo vo = new RecordManualVo();
                if (BigDecimal.ZERO.compareTo(taoriamount) == 0) {
                    model.setValue(prefix + "taoriamount", model.getValue(prefix + "noriamount", index), index);
                    model.setValue(prefix + "tlocalcur", model.getValue(prefix + "nlocalcur", index), index);
                }
                vo.setTaoriamount((BigDecimal) model.getValue(prefix + "taoriamount", index));
                vo.setTlocalcur((BigDecimal) model.getValue(prefix + "tlocalcur", index));
                vo.setRecordId(relRecordid);
                // 行号
                vo.setIndex(index);
                recordList.add(vo);
                manualReconciliationRows.setRecordManualList(recordList);
                //实体和科目显示借贷列
                if ("type_acc".equals(model.getValue("showtype"))) {
                    String entryDc = (String) model.getValue(prefix + "entrydc", index);
                    if ("1".equals(entryDc)) {
                        debitTotal = debitTotal.add((BigDecimal) model.getValue(prefix + "taoriamount", index));
                    } else if ("-1".equals(entryDc)) {
                        creditTotal = creditTotal.add((BigDecimal) model.getValue(prefix + "taoriamount", index));
                    }
                } else {
                    String entryCashDc = (String) model.getValue(prefix + "entry_cash_dc", index);
                    if ("i".equals(entryCashDc)) {
                        debitTotal = debitTotal.add((BigDecimal) model.getValue(prefix + "taoriamount", index));
                    } else if ("o".equals(entryCashDc)) {
                        creditTotal = creditTotal.add((BigDecimal) model.getValue(prefix + "taoriamount", index));
                    }
                }

                manualReconciliationRows.setDebitTotal(debitTotal);
                manualReconciliationRows.setCreditTotal(creditTotal);

            } else {
                // Rows that are not selected lose their allocated amounts, so unticking a row
                // always resets it to zero.
                model.setValue(prefix + "taoriamount", BigDecimal.ZERO, index);
                model.setValue(prefix + "tlocalcur", BigDecimal.ZERO, index);
            }
            if (checkContainsIndex(index, oldRows)) {
                // The cached selection is read again for each previously selected row and searched
                // for the matching record id to recover the amount counted before.
                ManualReconciliationVo reconVo = JSON.parseObject(cacheManual, ManualReconciliationVo.class);
                List<RecordManualVo> recordManualList = reconVo.getRecordManualList();
                for (RecordManualVo recordManualVo : recordManualList) {
                    if (Objects.equals(recordManualVo.getRecordId(), relRecordid)) {
                        //实体和科目显示借贷列
                        if ("type_acc".equals(model.getValue("showtype"))) {
                            String entryDc = (String) model.getValue(prefix + "entrydc", index);
                            if ("1".equals(entryDc)) {
                                oldDebitTotal = oldDebitTotal.add(recordManualVo.getTaoriamount());
                            } else if ("-1".equals(entryDc)) {
                                oldCreditTotal = oldCreditTotal.add(recordManualVo.getTaoriamount());
                            }
                        } else {
                            String entryCashDc = (String) model.getValue(prefix + "entry_cash_dc", index);
                            if ("i".equals(entryCashDc)) {
                                oldDebitTotal = oldDebitTotal.add(recordManualVo.getTaoriamount());
                            } else if ("o".equals(entryCashDc)) {
                                oldCreditTotal = oldCreditTotal.add(recordManualVo.getTaoriamount());
                            }
                        }
                    }
                }
                // Only index and record id are needed for old rows, since totalReconciliation uses
                // the ids solely to remove those records from the cache.
                RecordManualVo vo = new RecordManualVo();
                vo.setIndex(index);
                vo.setRecordId(relRecordid);
                recordOldList.add(vo);
                manualReconciliationOldRows.setRecordManualList(recordOldList);
                manualReconciliationOldRows.setDebitTotal(oldDebitTotal);
                manualReconciliationOldRows.setCreditTotal(oldCreditTotal);
            }
        }


        // 缓存
        ManualReconciliationVo manualVo = new ManualReconciliationVo();
        // With no cache entry yet, the current selection becomes the whole cached state unchanged.
        if (cacheManual == null) {
            manualVo = manualReconciliationRows;
        }
        if (cacheManual != null) {
            // 当前缓存
            manualVo = JSON.parseObject(cacheManual, ManualReconciliationVo.class);
            // A cached selection without a record list counts as empty.
            List<RecordManualVo> recordManualVoList = null == manualVo.getRecordManualList() ? new ArrayList<>(10) : manualVo.getRecordManualList();
            manualVo = totalReconciliation(manualReconciliationRows, manualVo, recordManualVoList, manualReconciliationOldRows);
        }

        // The header totals always show the merged cache state, so they include selections made on
        // other pages and not only the rows seen here.
        model.setValue(prefix + "totaldebitlocal", manualVo.getDebitTotal());
        model.setValue(prefix + "totalcreditlocal", manualVo.getCreditTotal());
        getView().getPageCache().put(cacheKey, SerializationUtils.toJsonString(manualVo));
        LOG.info("New page cache cacheManual:{}", SerializationUtils.toJsonString(manualVo));

    }


    /**
     * Reads the "autoParam" custom parameter on every call and, for the "d_" grid, swaps own and
     * opposite org so the key is built from that side's point of view.
     */
    private ManualRelQueryParam getManualRelParam(String entryentityName) {
        String customParamStr = (String) getView().getFormShowParameter().getCustomParam("autoParam");
        ManualRelQueryParam manualField = (ManualRelQueryParam) ICTUtils.fromSerializedString(customParamStr);
        if (entryentityName.startsWith("d_")) {
            long ownorgId = manualField.getOwnorgId();
            long oppoorgId = manualField.getOppoorgId();
            manualField.setOwnorgId(oppoorgId);
            manualField.setOppoorgId(ownorgId);
        }
        return manualField;
    }

    /**
     * Adds the difference between current and old totals to the cached totals. Example: cache
     * debit 500 from A 100 and B 200 on this page plus D 200 elsewhere; the user now ticks A and C
     * 50; current 150 minus old 300 gives −150, so the cached debit becomes 350. Old record ids
     * are removed from the cached list before the current records are added back, which keeps
     * records from other pages.
     */
    private ManualReconciliationVo totalReconciliation(ManualReconciliationVo manualReconciliationRows, ManualReconciliationVo manualVo, List<RecordManualVo> recordManualVoList, ManualReconciliationVo manualReconciliationOldRows) {
        //当前选中数据行
        List<RecordManualVo> recordManualRowsList = manualReconciliationRows.getRecordManualList();
        //缓存选中数据行
        List<RecordManualVo> recordManualOldRowsList = manualReconciliationOldRows.getRecordManualList();
        BigDecimal debitDecimal = manualReconciliationRows.getDebitTotal().subtract(manualReconciliationOldRows.getDebitTotal());
        BigDecimal creditDecimal = manualReconciliationRows.getCreditTotal().subtract(manualReconciliationOldRows.getCreditTotal());
        // A null current list means nothing is selected now, so the old records are only removed
        // and the totals lowered.
        if (recordManualRowsList == null) {
            List<Long> recordIdsOldRows = recordManualOldRowsList.stream().map(RecordManualVo::getRecordId).collect(Collectors.toList());
            return setSelectedRecord(recordManualVoList, recordIdsOldRows, manualVo, debitDecimal, creditDecimal);
        }
        if (recordManualOldRowsList != null) {
            List<Long> recordIdsOldRows = recordManualOldRowsList.stream().map(RecordManualVo::getRecordId).collect(Collectors.toList());
            ManualReconciliationVo manualReconciliationVo = setSelectedRecord(recordManualVoList, recordIdsOldRows, manualVo, debitDecimal, creditDecimal);
            manualReconciliationVo.getRecordManualList().addAll(recordManualRowsList);
            return manualReconciliationVo;
        }
        // With no old rows the current records are appended and deduplicated by record id; the
        // TreeSet keeps the first entry for each id, so a cached record wins over a new one, and
        // the result is ordered by record id.
        recordManualVoList.addAll(recordManualRowsList);
        //根据RecordId去重
        List<RecordManualVo> result = recordManualVoList.stream()
                .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(RecordManualVo::getRecordId))), ArrayList::new));
        manualVo.setRecordManualList(result);
        manualVo.setDebitTotal(manualVo.getDebitTotal().add(debitDecimal));
        manualVo.setCreditTotal(manualVo.getCreditTotal().add(creditDecimal));
        return manualVo;
    }

    /**
     * Removes from the cached list every record whose id is among the old ids, changing both the
     * list and manualVo in place, then applies the total deltas. The comparison is a nested loop,
     * so the cost grows with cached records times old rows.
     */
    private ManualReconciliationVo setSelectedRecord(List<RecordManualVo> recordManualVoList, List<Long> recordIdsOldRows, ManualReconciliationVo manualVo, BigDecimal debitDecimal, BigDecimal creditDecimal) {
        List<RecordManualVo> recordMiddleRowsList = new ArrayList<>(10);
        for (RecordManualVo recordManualVo : recordManualVoList) {
            for (Long recordId : recordIdsOldRows) {
                if (recordManualVo.getRecordId().equals(recordId)) {
                    recordMiddleRowsList.add(recordManualVo);
                }
            }
        }
        recordManualVoList.removeAll(recordMiddleRowsList);
        manualVo.setRecordManualList(recordManualVoList);
        manualVo.setDebitTotal(manualVo.getDebitTotal().add(debitDecimal));
        manualVo.setCreditTotal(manualVo.getCreditTotal().add(creditDecimal));
        return manualVo;
    }

    /**
     * Linear search for a row position; an empty list returns false at once. The loop compares an
     * int with an unboxed Integer, so positions are matched by value.
     */
    private boolean checkContainsIndex(int rowIndex, List<Integer> rows) {
        Iterator<Integer> it = rows.iterator();
        Integer row;
        do {
            if (!it.hasNext()) {
                return false;
            }
            row = it.next();
        } while (rowIndex != row);
        return true;
    }

    private void initControl(String prefix, OnGetControlArgs e) {
        String prefix_entryentity = prefix + "entryentity";
        // The same plugin instance handles selection and link clicks for both grids, and the
        // grid's prefix is recovered from its key inside those handlers.
        ReEntryGridControl entryGrid = new ReEntryGridControl();
        entryGrid.addSelectRowsListener(this);
        entryGrid.addHyperClickListener(this);
        //来源系统不是指定来源时，单号字段不作为超链接
        entryGrid.addPackageDataListener(new Consumer<PackageDataEvent>() {
            // This map lives as long as the listener and records which row indexes have already
            // had their bill number link removed.
            Map<Integer, Boolean> row = new HashMap<>(10);

            @Override
            public void accept(PackageDataEvent packageDataEvent) {
                // The row index is read from position 1 of the row data packed for the client.
                Integer rowIndex = (Integer) packageDataEvent.getRowData().get(1);
                Boolean noLink = row.get(rowIndex);
                if (noLink == null) {
                    row.put(rowIndex, false);
                }
                // Rows whose sourcesys differs from the single fixed source-system id, or is empty,
                // get billno added to the no-link keys, so the bill number shows as plain text; a
                // row index is handled only once while this listener lives.
                if (packageDataEvent.getRowData() != null && !row.get(rowIndex) && !"83bfebc8000017ac".equals(packageDataEvent.getRowData().get(prefix + "sourcesys"))) {
                    row.put(rowIndex, true);
                    packageDataEvent.getNoLinkKey().add(prefix + "billno");
                }
            }
        });
        entryGrid.setView(this.getView());
        entryGrid.setKey(prefix_entryentity);
        entryGrid.setEntryKey(prefix_entryentity);
        // Paging is switched on, and the columns and page size of the grid defined on the form are
        // copied over so the replacement grid looks the same.
        entryGrid.setSplitPage(true);
        Control oldGrid = e.getControl();
        if (oldGrid instanceof EntryGrid) {
            entryGrid.getItems().addAll(((EntryGrid) oldGrid).getItems());
            entryGrid.setPageRow(((EntryGrid) oldGrid).getPageRow());
        }
        e.setControl(entryGrid);
    }

    private String getEntryentityName(String prefix) {
        return prefix + "entryentity";
    }

}
