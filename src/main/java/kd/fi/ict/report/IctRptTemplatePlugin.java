/*
 * Runs the filter panel shared by the intercompany reconciliation reports. On new data it picks a
 * default own organization the user may view, then fills in the book type and period type from it
 * and builds the currency combo. F7 pickers are narrowed by what is already chosen: period type by
 * the organization's account books, period by period type, and reconciliation scheme by enabled
 * state, report form and book type. Property changes keep dependent fields consistent. verifyQuery
 * rejects a query whose own org, period type, period, scheme or currency is unset.
 * afterSetModelValue restores book type and schemes from a saved scheme.
 */
package kd.fi.ict.report;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ict.accsys.AccSysUtil;
import kd.fi.ict.business.utils.AccountBooksTypes;
import kd.fi.ict.constant.GLField;
import kd.fi.ict.util.ICTUtils;
import kd.fi.ict.util.ListFilterUtils;
import kd.fi.ict.util.PermissonType;

/** 
 * 往来报表查询条件插件类
 */
public class IctRptTemplatePlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {
    /**
     * Key of the currency combo. It is protected and non-final, unlike the other field keys.
     */
    protected static String CURRENCYFIELD = "currencyfield";

    private static final String OWNORGFIELD = "ownorgfield";

    private static final String BOOKTYPE = "booktype";

    private static final String OPPORGFIELD = "opporgfield";

    private static final String PERIODFIELD = "periodfield";

    private static final String PERIODTYPE = "periodtype";

    private static final String RECONSCHEMEFIELD = "reconschemefield";

    protected static LocaleString getAllCurrency() {
        // Caption for the allcurrency entry, which getCurrencyItems always places first in the
        // currency combo.
        return new LocaleString(ResManager
            .loadKDString("所有币种", "IctRptTemplatePlugin_0", "fi-ict-formplugin"));
    }
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Default own org: the current org if the user may view it as an accounting org, otherwise
        // the first permitted org. With no permitted org, only the currency combo is initialized.
        List<Long> orgIds = AccSysUtil.getAcctOrgPkList(this.getView().getEntityId(),true, PermissonType.VIEW);
        if(!orgIds.isEmpty()){
            Long orgid = RequestContext.get().getOrgId();
            if(!orgIds.contains(orgid)){
                orgid = orgIds.get(0);
            }
            // The own-org field holds multiple values, so it is set with an array.
            this.getModel().setValue(OWNORGFIELD,new Object[]{orgid});
            // The book type is set before the period type because setPeriodTypeDefValue reads
            // booktype_id and does nothing while it is null.
            setBookTypeDefValue();
            setPeriodTypeDefValue(orgid);
        }
        initCurrency();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // This plugin handles toolbar clicks and all six F7 pickers; beforeF7Select tells the
        // pickers apart by control key.
        addItemClickListeners(new String[]{"toolbarap"});
        BasedataEdit ownorgBase = this.getView().getControl(OWNORGFIELD);
        ownorgBase.addBeforeF7SelectListener(this);
        BasedataEdit bookType = this.getView().getControl(BOOKTYPE);
        bookType.addBeforeF7SelectListener(this);
        BasedataEdit opporgBase = this.getView().getControl(OPPORGFIELD);
        opporgBase.addBeforeF7SelectListener(this);
        BasedataEdit periodBase = this.getView().getControl(PERIODFIELD);
        periodBase.addBeforeF7SelectListener(this);
        BasedataEdit periodtypeBase = this.getView().getControl(PERIODTYPE);
        periodtypeBase.addBeforeF7SelectListener(this);

        BasedataEdit reconSchemeField = this.getView().getControl(RECONSCHEMEFIELD);
        reconSchemeField.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case OWNORGFIELD:
                //根据组织,带出默认期间类型
                ListFilterUtils.setPeriodTypeDefaultValue(this.getView(),OWNORGFIELD);
                break;
            case PERIODTYPE:
                //如果改变了期间类型，则要去查询，当前选择的期间是否还在带出结果中？如果在不用处理，如果不在，则期间要清空
                List<QFilter> filters = Collections.singletonList(new QFilter("periodtype", QCP.equals,getModel().getValue(PERIODTYPE+"_id")));
                // Loads the ids of every bd_period with the new period type (-1 means no row
                // limit). The selected period is kept if its id is among them and cleared
                // otherwise, so the period never belongs to another period type.
                List<Object> pkIds = QueryServiceHelper.queryPrimaryKeys("bd_period", filters.toArray(new QFilter[0]), null, -1);
                DynamicObject period = (DynamicObject) getModel().getValue(PERIODFIELD);
                if(period != null && pkIds.contains(period.getPkValue())){
                   getModel().setValue(PERIODFIELD,period.getPkValue());
                }else{
                    getModel().setValue(PERIODFIELD,null);
                }
                break;
            case BOOKTYPE:
                // A new book type can change the period type, and the schemes chosen before may
                // not match it, so the scheme selection is cleared.
                ListFilterUtils.setPeriodTypeDefaultValue(this.getView(),OWNORGFIELD);
                this.getModel().setValue(RECONSCHEMEFIELD,null);
                break;
            default: break;
        }
    }
    private void setPeriodTypeDefValue(long defId) {
        // Reads the book type's id field, which is assumed to hold a Long. Without a book type the
        // period type is left unchanged.
        Long bookTypeId = (Long)getModel().getValue(GLField.id_(BOOKTYPE));
        if(Objects.nonNull(bookTypeId)){
            Set<Long> periodTypeByOrgs =AccSysUtil.getPeriodTypeByOrgIdAndBookType(Sets.newHashSet(defId),Sets.newHashSet(bookTypeId));
            if(Objects.nonNull(periodTypeByOrgs) && periodTypeByOrgs.size()>0){
                // When the org and book type yield several period types, the one the set's
                // iterator returns first is used.
                getModel().setValue(PERIODTYPE,periodTypeByOrgs.iterator().next());
            }
        }
    }

    private void setBookTypeDefValue() {
        // Stores the value of the default combo item from AccountBooksTypes as the book type.
        getModel().setValue(BOOKTYPE,AccountBooksTypes.getDefaultComboItem().getValue());
    }

    private void initCurrency() {
        // The combo items are built on every new-data event, and getCurrencyItems also picks the
        // default value while building them.
        ComboEdit currency = this.getControl(CURRENCYFIELD);
        currency.setComboItems(this.getCurrencyItems());
    }

    protected List<ComboItem> getCurrencyItems() {
        List<ComboItem> currColl = new ArrayList<ComboItem>();
        ComboItem allCur = new ComboItem();
        // The first item has value allcurrency rather than a currency id, so a query may carry
        // that value for currency.
        allCur.setValue("allcurrency");
        allCur.setCaption(getAllCurrency());
        currColl.add(allCur);
        DynamicObjectCollection coll =
            QueryServiceHelper.query("bd_currency", "id,name,number", null);

        for (DynamicObject obj : coll) {
            ComboItem item = new ComboItem();
            item.setValue(obj.getString("id"));
            item.setCaption(new LocaleString(obj.getString("name")));
            // The currency whose number is CNY, in any letter case, becomes the field's value. If
            // none matches, the field stays as it was; if several match, the last one wins.
            if ("CNY".equalsIgnoreCase(obj.getString("number"))) {
                this.getModel().setValue(CURRENCYFIELD, obj.getString("id"));
            }
            currColl.add(item);
        }
        return currColl;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Every F7 picker registered in registerListener comes here; the key of the source control
        // chooses the filter, and at most one branch matches.
        BasedataEdit baseData = (BasedataEdit) evt.getSource();
        ListShowParameter f7List = (ListShowParameter) evt.getFormShowParameter();
        if(PERIODTYPE.equals(baseData.getKey())){
            DynamicObjectCollection ownorgDyns = (DynamicObjectCollection)this.getModel().getValue(OWNORGFIELD);
            // A period type can only be offered once an own org is chosen; otherwise the picker is
            // cancelled with a tip.
            if(ownorgDyns == null || ownorgDyns.size() == 0 ){
                this.getView().showTipNotification(ResManager
                    .loadKDString("请选择本方组织。", "IctRptTemplatePlugin_1", "fi-ict-report"));
                evt.setCancel(true);
                return;
            }
            // Only the first selected own org is used; the period types offered are those of its
            // account books of the chosen book type.
            long orgId = ownorgDyns.get(0).getDynamicObject("fbasedataid").getLong("id");
            QFilter orgF = new QFilter("org", QCP.in, orgId);
            Long bookTypeId = (Long)getModel().getValue(GLField.id_(BOOKTYPE));
            QFilter typeB = new QFilter("bookstype",QCP.in,bookTypeId);
            DynamicObjectCollection bookDyns = QueryServiceHelper.query("gl_accountbook", "id,periodtype", new QFilter[]{orgF,typeB});
            Set<Long> periodTypes = bookDyns.stream().map(o -> o.getLong("periodtype")).collect(Collectors.toSet());
            List<QFilter> filters = new ArrayList<>();
            // These filters replace the list's existing ones, so only the collected period types
            // appear.
            QFilter qFilter = new QFilter("id", QCP.in, periodTypes);
            filters.add(qFilter);
            f7List.getListFilterParameter().setQFilters(filters);
        }
        if (PERIODFIELD.equals(baseData.getKey())) {
            // The period picker needs a period type; without one it is cancelled with a tip.
            if(getModel().getValue(PERIODTYPE) == null){
                this.getView().showTipNotification(ResManager
                    .loadKDString("请选择期间类型。", "IctRptTemplatePlugin_6", "fi-ict-report"));
                evt.setCancel(true);
                return;
            }
            List<QFilter> filters = new ArrayList<>();
            QFilter qFilter = new QFilter("periodtype", QCP.equals, getModel().getValue(PERIODTYPE+"_id"));
            filters.add(qFilter);
            f7List.getListFilterParameter().setQFilters(filters);
            //默认选中当前期间
            DynamicObject period = (DynamicObject)getModel().getValue(PERIODFIELD);
            if(period != null){
                // The period already chosen is preselected when the list opens.
                f7List.setSelectedRow(period.getPkValue());
            }

        }
        if (OWNORGFIELD.equals(baseData.getKey())) {
            // 过滤范围为核算组织
            List<Long> orgList = AccSysUtil.getAcctOrgPkList(this.getView().getEntityId(),true, PermissonType.VIEW);
            // Own orgs are limited to accounting orgs the user may view. This condition is added
            // to the list's existing filters rather than replacing them, and the book type branch
            // below does the same.
            f7List.getListFilterParameter().getQFilters()
                .add(new QFilter("id", QCP.in, orgList));
        }
        if(BOOKTYPE.equals(baseData.getKey())){
            QFilter filter =new QFilter("id", QCP.in, ICTUtils.getAcctBooksTypesByConfig());
            f7List.getListFilterParameter().getQFilters().add(filter);
        }
        if(RECONSCHEMEFIELD.equals(baseData.getKey())){
            List<QFilter> qFilters=new ArrayList<>(2);
            // Schemes must be enabled. On the ict_rpt_cfpuch form only transactiontype 4 is
            // offered, on ict_rpt_acctpuch every other type, and on other forms any type.
            qFilters.add(new QFilter("enable","=","1"));
            String formId = this.getView().getFormShowParameter().getFormId();
            if("ict_rpt_cfpuch".equals(formId)){
                qFilters.add(new QFilter("transactiontype","=","4"));
            }
            if("ict_rpt_acctpuch".equals(formId)){
                qFilters.add(new QFilter("transactiontype","!=","4"));
            }
            Long bookTypeId=(Long) this.getModel().getValue("booktype_id");
            // Schemes are limited to the chosen book type only when one is set.
            if(Objects.nonNull(bookTypeId)){
                qFilters.add(new QFilter("booktype.id", QCP.in,bookTypeId));
            }
            // setQFilters replaces the list's existing filters with the ones built here.
            f7List.getListFilterParameter().setQFilters(qFilters);
        }
    }
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The checks below run in a fixed order, and the first empty field shows its tip and stops
        // the query.
        super.verifyQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        DynamicObjectCollection org = filterInfo.getDynamicObjectCollection(OWNORGFIELD);
        if (null == org || org.isEmpty()) {
            this.getView().showTipNotification(ResManager
                .loadKDString("请选择本方组织。", "IctRptTemplatePlugin_1", "fi-ict-report"));
            return false;
        }
        DynamicObject periodtype = filterInfo.getDynamicObject(PERIODTYPE);
        if (null == periodtype) {
            this.getView().showTipNotification(ResManager
                .loadKDString("请选择期间类型。", "IctRptTemplatePlugin_6", "fi-ict-report"));
            return false;
        }
        DynamicObject period = filterInfo.getDynamicObject(PERIODFIELD);
        if (null == period) {
            this.getView().showTipNotification(ResManager
                .loadKDString("请选择“期间”。", "IctRptTemplatePlugin_3", "fi-ict-report"));
            return false;
        }
        DynamicObjectCollection reconscheme = filterInfo.getDynamicObjectCollection(RECONSCHEMEFIELD);
        if (null == reconscheme || reconscheme.isEmpty()) {
            this.getView().showTipNotification(ResManager
                .loadKDString("请选择对账方案。", "IctRptTemplatePlugin_4", "fi-ict-report"));
            return false;
        }
        // The allcurrency option is a non-null string, so choosing all currencies passes this
        // check.
        String currency = filterInfo.getString(CURRENCYFIELD);
        if (null == currency) {
            this.getView().showTipNotification(ResManager
                .loadKDString("请选择“币种”。", "IctRptTemplatePlugin_5", "fi-ict-report"));
            return false;
        }
        return true;
    }

    /**用于设值会计账簿类型和对账方案**/
    @Override
    public void afterSetModelValue(DynamicObject scheme) {
        // Restores values from a saved filter scheme; a null scheme changes nothing.
        super.afterSetModelValue(scheme);
        if(scheme != null){
            DynamicObject bookType = scheme.getDynamicObject(BOOKTYPE);
            if(bookType != null){
                getModel().setValue(BOOKTYPE,bookType.getPkValue());
            }else{
                // A scheme without a book type falls back to the id of the main book type.
                getModel().setValue(BOOKTYPE,AccSysUtil.getMainBookType().getLong("id"));
            }
            DynamicObjectCollection reconSchemeField = scheme.getDynamicObjectCollection(RECONSCHEMEFIELD);
            // Reconciliation schemes are restored only when the scheme holds at least one, so an
            // empty entry leaves the current selection in place.
            if(reconSchemeField != null && !reconSchemeField.isEmpty()){
                getModel().setValue(RECONSCHEMEFIELD,reconSchemeField);
            }
        }
    }
}
