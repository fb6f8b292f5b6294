/*
 * Abstract list-page plugin for pulled intercompany data. A filter-panel search gathers the chosen
 * orgs (expanded through the org structure and trimmed to pull permission), book types and a
 * month-aligned booked-date range into a FilterParam. That FilterParam is stored as JSON in the
 * page cache. Later operations read it back through getFilterValue, which falls back to the
 * current or default org and the current month when no search has run. Pull and init operations
 * open a batch-progress form, and its close callback reports per org and book type failures left
 * in a distributed cache. Next-period and convert operations open dialogs whose callbacks pass the
 * selected bill ids on, and subclasses supply the form key used for queries, permissions and
 * callbacks.
 */
package kd.fi.ict.formplugin.pulldata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.ict.accsys.AccSysUtil;
import kd.fi.ict.business.handle.impl.DataPullHandelIProgress;
import kd.fi.ict.business.intertrans.syndata.FilterParam;
import kd.fi.ict.cache.CacheHelper;
import kd.fi.ict.cache.CacheKey;
import kd.fi.ict.cache.CacheModule;
import kd.fi.ict.cache.DistributeCache;
import kd.fi.ict.formplugin.AlertFromUtils;
import kd.fi.ict.util.ICTUtils;
import kd.fi.ict.util.PermissonType;
import kd.fi.ict.util.VoucherUtils;

public abstract class IctPullDataListPlugin extends AbstractListPlugin {
    protected final static Log LOGGER = LogFactory.getLog(IctPullDataListPlugin.class);

    /**
     * Distributed cache shared with the pull job: closedCallBack looks for a marker under each org
     * and book type user key, and reads the error text under the same key plus "_error".
     */
    private DistributeCache cache = CacheHelper.getDistributeCache(CacheModule.PUCHDATA);
    /**
     * 单据组织内码
     */
    protected static final String ORG_ID = "org.id";

    /**
     * Operation keys after which afterDoOperation refreshes the list.
     */
    protected static final Set<String> nextPeriodOp = new LinkedHashSet<>(Arrays.asList(new String[]{"nextperiod", "rejectnextperiod", "cfrnextperiod", "cannextperiod","relieve","revoke"}));
    protected static final String ICT_CONVERT = "convert";
    /**
     * Operations that open the batch pull form in beforeDoOperation; the key is reused as the
     * callback action id, so closedCallBack switches on these same values.
     */
    protected final static Set<String> OP_KEY = new LinkedHashSet<>(Arrays.asList("initacct", "pullacct", "initcf", "pullcf"));

    /**
     * Page cache key of the JSON FilterParam, written by filterContainerSearchClick and read by
     * getFilterValue.
     */
    protected final static String CACHE_QUERY_VALUE = "chche_query_value";

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        List<QFilter> qFilters = args.getFilterParameter().getQFilters();
        /**获取当前选中的公司的下级公司，并选中*/
        Set<Long> selectOrg;
        // Main orgs picked in the filter container are used as given, with no permission trimming;
        // only when none are picked are the org conditions gathered from the filter rows.
        if (!Objects.isNull(args.getSelectMainOrgIds()) && args.getSelectMainOrgIds().size() != 0){
            selectOrg = new HashSet<Long>(args.getSelectMainOrgIds());
        }else{
            List<QFilter> orgFilter = new ArrayList<>(1);
            for (QFilter qFilter : qFilters) {
                if (Objects.nonNull(qFilter)) {
                    // recombine splits a compound filter into its parts, so an org condition
                    // joined with other conditions is still found.
                    QFilter[] reFilter = qFilter.recombine();
                    for (QFilter filter : reFilter) {
                        if (Objects.nonNull(filter.getProperty()) && filter.getProperty().startsWith("org.")) {
                            orgFilter.add(filter);
                        }
                    }
                }
            }
            // getSelectOrg appends its structure-view conditions to orgFilter itself before
            // querying.
            selectOrg = getSelectOrg(orgFilter);
            /**权限控制*/
            HasPermOrgResult permOrgResult = AccSysUtil.getAllPermOrgs(getFormKey(), PermissonType.JTNBJYPULL.getPermId());
            // Without full org permission the set keeps only orgs the user may pull; e.g. found
            // {1,2,3} with permitted {2,3,4} leaves {2,3}.
            if (!permOrgResult.hasAllOrgPerm()) {
                selectOrg.retainAll(permOrgResult.getHasPermOrgs());
            }
        }
        final FilterParam filterParam = new FilterParam();
        filterParam.setOrgIdLst(new ArrayList<Long>(selectOrg));

        // Book types are taken only when the value is a list made entirely of Long values, or a
        // single Long wrapped as a one-element list; otherwise the list keeps whatever FilterParam
        // starts with, and getFilterValue later replaces an empty list with the main book type.
        qFilters.forEach(filter -> {
            String property = filter.getProperty();
            if (property.startsWith("booktype.")) {
                if (filter.getValue() instanceof List) {
                    List<Long> bookTypeIds = (List<Long>) filter.getValue();
                    if (bookTypeIds.stream().allMatch(item -> item instanceof Long)) {
                        filterParam.setBooktypeIdLst(bookTypeIds);
                    }
                } else if (filter.getValue() instanceof Long) {
                    filterParam.setBooktypeIdLst(Collections.singletonList((Long) filter.getValue()));
                }
            }

            if ("bookeddate".equals(property)) {
                setBookDate(filterParam, filter);
                // The second bound of a date range can arrive as a nested filter, so the first
                // nested filter is applied as well.
                if (filter.getNests(false).size() > 0) {
                    setBookDate(filterParam, filter.getNests(false).get(0).getFilter());
                }
            }
        });

        // Every search overwrites the cached value, so later operations always use the latest
        // search.
        this.getView().getPageCache().put(CACHE_QUERY_VALUE, SerializationUtils.toJsonString(filterParam));
    }


    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);

        if (args.getFieldName().startsWith("org.")) {
            String entityId = ((ListView) getView()).getListModel().getEntityId();
            args.addCustomQFilter(AccSysUtil.getAccountingOrgFilter(entityId, false, PermissonType.VIEW));
        }
    }

    /**
     * Widens each bound to whole months and keeps the tighter bound when both kinds appear: a ">"
     * or ">=" bound becomes the first day of its month and replaces the begin date only if later;
     * a "<" or "<=" bound becomes the last day of its month and replaces the end date only if
     * earlier. E.g. bounds inside March and inside May give March's first day to May's last day.
     */
    private void setBookDate(FilterParam filterParam, QFilter filter) {
        if (filter.getCP().contains(">")) {
            Date monthFirstCurDate = ICTUtils.getMonthFirstCurDate((Date) filter.getValue());
            if (Objects.isNull(filterParam.getBeginBookDate())
                    || monthFirstCurDate.compareTo(filterParam.getBeginBookDate()) > 0) {
                filterParam.setBeginBookDate(monthFirstCurDate);
            }
        }

        if (filter.getCP().contains("<")) {
            Date monthLastCurDate = ICTUtils.getMonthLastCurDate((Date) filter.getValue());
            if (Objects.isNull(filterParam.getEndBookDate())
                    || monthLastCurDate.compareTo(filterParam.getEndBookDate()) < 0) {
                filterParam.setEndBookDate(monthLastCurDate);
            }
        }
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);

        final String key = args.getFieldName();
        final HyperLinkClickEvent evt = args.getHyperLinkClickEvent();
        final BillList billList = (BillList) evt.getSource();

        // Only billno links act, opening the voucher stored in the row's voucherid field under the
        // row's org; every link click is cancelled so the default link handling never runs.
        if ("billno".equals(key)) {
            final ListSelectedRow curRow = billList.getCurrentSelectedRowInfo();
            final DynamicObject dyn = BusinessDataServiceHelper.loadSingle(curRow.getPrimaryKeyValue(), billList.getBillFormId());

            openVoucher(dyn.getLong(ORG_ID), this.getView(), dyn.getLong("voucherid"));
        }
        args.setCancel(true);
    }

    /**
     * Handles three kinds of operations. Batch pull keys open the progress form. Next period
     * confirms through a dialog unless the selection is locked. Convert needs a selection and its
     * own dialog.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        //抽取初始化总账期初，发生额数据，抽取初始化现金流量期初，发生额数据
        if (OP_KEY.contains(operateKey)) {
            /**
             * 校验数据：取数的会计期间在已抽取数据之前，不允许重新初始化拉取数据
             * */
            if ("initacct".equals(operateKey) || "initcf".equals(operateKey)) {
                // initCheckData returns an empty string when all checks pass, otherwise the
                // message to show; any message cancels the operation.
                String strMsg = initCheckData(getFormKey());
                if (strMsg.length() > 0) {
                    this.getView().showTipNotification(strMsg);
                    args.setCancel(true);
                    return;
                }
            }

            // The operation key doubles as the callback action id so closedCallBack can pick the
            // completion message.
            CloseCallBack closeCallBack = new CloseCallBack(this, operateKey);

            // The pull runs from the progress form using the cached filter; args is not cancelled
            // here.
            DataPullHandelIProgress.showOpBatchForm(this.getView(), getFilterValue(), operateKey, closeCallBack);
            return;
        }
        Object[] recordObj = operate.getListSelectedData().getPrimaryKeyValues(); // 获取选中行内码

        // If any selected id has a row in bos_datalock, the method returns with no dialog and
        // without cancelling; otherwise the alert opens, the operation is cancelled, and the work
        // continues in closedCallBack under call_back_nextperiod.
        if ("nextperiod".equals(operateKey)) {
            Set<String> recordSet = new HashSet<>(3);
            for (Object obj : recordObj) {
                recordSet.add(obj.toString());
            }
            QFilter filter = new QFilter("objectid", "in", recordSet);
            DynamicObjectCollection dataLocks = QueryServiceHelper.query("bos_datalock", "id", new QFilter[]{filter});
            Map<String, String> acctMap = new HashMap();
            for (DynamicObject data : dataLocks) {
                acctMap.put("id", data.getString("id"));
            }
            if (acctMap.size() != 0) {
                return;
            }
            AlertFromUtils.openAlertFrom(this.getView(), new CloseCallBack(this, "call_back_nextperiod"));
            args.setCancel(true);
            return;
        }

        if (ICT_CONVERT.equals(operateKey)) {
            // Convert needs at least one selected row; with none, a tip is shown and the operation
            // is cancelled.
            if (recordObj == null || recordObj.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请勾选需要折算的现金流量数据。", "IctPullDataListPlugin_4", "fi-ict-formplugin"));
                args.setCancel(true);
                return;
            }

            // The convert operation itself is always cancelled here; the work happens in
            // convertCheck once the dialog closes.
            AlertFromUtils.openConvert(this.getView(), new CloseCallBack(this, ICT_CONVERT));
            args.setCancel(true);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);

        // Rows whose sourcesys differs from the fixed id in this line, or is empty, lose the
        // billno hyperlink, so only matching rows can open a voucher.
        if (!"83bfebc8000017ac".equals(e.getRowData().get("sourcesys"))) {
            e.getNoLinkKey().add("billno");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        AbstractOperate op = (AbstractOperate) args.getSource();
        // Refreshing after these operations reloads the list so changed period states appear.
        if (nextPeriodOp.contains(op.getOperateKey())) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The child form returns a string map; null means it was closed without confirming, and
        // both callbacks then do nothing.
        Map<String, String> returnMap = (Map<String, String>) closedCallBackEvent.getReturnData();//子窗口返回的参数信息
        if ("call_back_nextperiod".equals(actionId)) {
            if (returnMap == null) {
                return;
            }
            // Selected rows are read from the billlistap control at callback time, so the
            // selection must still be in place when the dialog closes.
            ListSelectedRowCollection selectedRows = ((BillList) this.getControl("billlistap")).getSelectedRows();
            List<Long> billIds = new ArrayList<>(selectedRows.size());
            for (ListSelectedRow selectedRow : selectedRows) {
                long primaryKey = (long) selectedRow.getPrimaryKeyValue();
                billIds.add(primaryKey);
            }
            AlertFromUtils.closedCallBack(this.getView(), getFormKey(), billIds, returnMap);
        }

        // Each org and book type pair in the cached filter is checked. A cache marker means a
        // failure: an error carrying the stored "_error" text is added, and the marker is removed
        // so it is reported once. Otherwise the org id counts as a success, once per clean pair.
        // E.g. 2 orgs by 2 book types with one failed pair give 1 error and 3 success entries,
        // while the bill count is 2.
        if (OP_KEY.contains(actionId)) {
            String msg = null;
            switch (actionId) {
                case "initacct":
                    msg = ResManager.loadKDString("初始化科目数据已执行。", "IctPullDataListPlugin_0", "fi-ict-formplugin");
                    break;
                case "pullacct":
                    msg = ResManager.loadKDString("抽取发生数据已执行。", "IctPullDataListPlugin_1", "fi-ict-formplugin");
                    break;
                case "initcf":
                    msg = ResManager.loadKDString("初始化现金流量数据已执行。", "IctPullDataListPlugin_2", "fi-ict-formplugin");
                    break;
                case "pullcf":
                    msg = ResManager.loadKDString("抽取发生数据已执行。", "IctPullDataListPlugin_3", "fi-ict-formplugin");
                    break;

                default:
                    break;
            }
            OperationResult result = new OperationResult();
            FilterParam filterValue = getFilterValue();
            int orgCount = filterValue.getOrgIdLst().size();
            List<Object> succOrgIds = new ArrayList(orgCount);
            for (Long orgId : filterValue.getOrgIdLst()) {
                for (Long bookTypeId : filterValue.getBooktypeIdLst()) {
                    String value = CacheKey.getUserKey(orgId, bookTypeId);

                    if (Objects.nonNull(cache.get(value))) {
                        OperateErrorInfo errorInfo = new OperateErrorInfo("", ErrorLevel.FatalError, orgId);
                        errorInfo.setMessage(cache.get(value + "_error"));
                        errorInfo.setLevel(ErrorLevel.Error);
                        errorInfo.setTitle(msg);
                        result.setSuccess(false);
                        result.addErrorInfo(errorInfo);
                        cache.remove(value);
                    } else {
                        succOrgIds.add(orgId);
                    }
                }
            }

            // With no failures only the message is shown; any failure shows the full result dialog
            // instead.
            if (result.isSuccess()) {
                this.getView().showSuccessNotification(msg);
            } else {
                result.setBillCount(orgCount);
                result.setSuccessPkIds(succOrgIds);
                this.getView().showOperationResult(result);
            }

            this.getView().invokeOperation("refresh");
        }

        if (ICT_CONVERT.equals(actionId)) {
            convertCheck(returnMap);
        }

    }

    /**
     * Passes the ids selected when the convert dialog closed, together with its return map, to
     * AlertFromUtils.closedConvertBack; a null map means the dialog was dismissed.
     */
    private void convertCheck(Map<String, String> returnMap) {
        if (returnMap == null) {
            return;
        }
        ListSelectedRowCollection selectedRows = ((BillList) this.getControl("billlistap")).getSelectedRows();
        List<Long> billIds = new ArrayList<>(selectedRows.size());

        for (ListSelectedRow selectedRow : selectedRows) {
            long primaryKey = (long) selectedRow.getPrimaryKeyValue();
            billIds.add(primaryKey);
        }
        AlertFromUtils.closedConvertBack(this.getView(), getFormKey(), billIds, returnMap);
    }

    /**
     * Public static so other plugins can open a single voucher; it only delegates to VoucherUtils.
     */
    public static void openVoucher(final long orgId, final IFormView view, final long voucherid) {
        VoucherUtils.hyperLinkSingleVoucher(orgId, voucherid, view);
    }


    /**
     * Returns the last searched filter, or when no search has run, builds one for a single org,
     * the configured or default book types and the current month from the first to the last day.
     */
    protected FilterParam getFilterValue() {
        String queryValue = this.getView().getPageCache().get(CACHE_QUERY_VALUE);

        FilterParam param;
        if (Objects.isNull(queryValue)) {
            param = new FilterParam();

            Date now = TimeServiceHelper.now();
            String defaultOrg = getView().getPageCache().get("defaultOrg");
            //默认当前登陆组织
            long orgId = StringUtils.isEmpty(defaultOrg) ? RequestContext.get().getOrgId() : Long.parseLong(defaultOrg);

            param.setOrgIdLst(Collections.singletonList(orgId));
            param.setBooktypeIdLst(ICTUtils.getAcctBooksTypesOrDefaultByConfig());
            param.setBeginBookDate(ICTUtils.getMonthFirstCurDate(now));
            param.setEndBookDate(ICTUtils.getMonthLastCurDate(now));
        } else {
            param = SerializationUtils.fromJsonString(queryValue, FilterParam.class);
        }

        //账簿类型默认主账簿
        if(param.getBooktypeIdLst().isEmpty()){
            // Runs for both the fresh and the cached value, so a search that yielded no book types
            // also gets the main one.
            param.setBooktypeIdLst(Collections.singletonList(ICTUtils.getMainBookTypeId()));
        }

        LOGGER.info("- IctPullDataListPlugin param:{}", SerializationUtils.toJsonString(param));

        return param;
    }

    /**
     * 获取过滤后选中的组织下级组织
     */
    private static Set<Long> getSelectOrg(List<QFilter> filter) {
        // Limits the org structure query to the view whose treetype and number both equal "10";
        // these conditions are appended to the caller's list.
        filter.add(new QFilter("view.treetype", "=", "10"));
        filter.add(new QFilter("view.number", "=", "10"));
        DynamicObjectCollection idColl = QueryServiceHelper.query("GLUtil.getParentOrgId",
                "bos_org_structure",
                "org.id",
                filter.toArray(new QFilter[0]),
                null);
        // Collecting into a set drops orgs returned more than once.
        List<Long> selOrgIds = idColl.stream().map(v -> v.getLong("org.id")).collect(Collectors.toList());
        return new HashSet<>(selOrgIds);
    }

    /**
     * Runs three checks in order against formKey: a begin booked date must be set; no init record
     * may exist for the chosen orgs and book types; no record for them may be booked before the
     * begin date.
     */
    protected String initCheckData(String formKey) {
        FilterParam filterValue = getFilterValue();
        if (Objects.isNull(filterValue.getBeginBookDate())) {
            return ResManager.loadKDString("抽取初始化数据开始记账日期不能为空。", "IctPullVchEntryAcctData_0", "fi-ict-formplugin", new Object[0]);
        }

        List<Long> orgIds = filterValue.getOrgIdLst();
        List<Long> booktypeIdLst = filterValue.getBooktypeIdLst();
        QFilter filter = new QFilter("org", "in", orgIds);
        filter.and(new QFilter("booktype", "in", booktypeIdLst));
        QFilter fisinit = new QFilter("isinitrecord", "=", "1");
        boolean exists = QueryServiceHelper.exists(formKey, new QFilter[]{filter, fisinit});
        if (exists) {
            return ResManager.loadKDString("所选组织或下级组织已进行过初始化，如需重新初始化，请删除之前初始化数据后，再重新抽取。", "IctPullVchEntryAcctData_2", "fi-ict-formplugin", new Object[0]);
        }

        // and changes filter in place, so this check keeps the org and book type conditions but
        // not isinitrecord; any such record booked earlier than the begin date, init or not,
        // blocks the init.
        filter.and(new QFilter("bookeddate", "<", filterValue.getBeginBookDate()));
        exists = QueryServiceHelper.exists(formKey, filter.toArray());
        if (exists) {
            return ResManager.loadKDString("已抽取过总账业务数据，初始化记账日期不能大于总账业务日期。", "IctPullVchEntryAcctData_1", "fi-ict-formplugin", new Object[0]);
        }

        return "";
    }

    /**
     * Entity form key that subclasses supply; it drives the permission lookup, the init checks and
     * the next-period and convert callbacks.
     */
    protected abstract String getFormKey();

}
