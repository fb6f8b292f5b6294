/*
 * Tests the report filter plugin's defaults, F7 pickers, dependent fields, query checks and saved
 * schemes. The constructor seeds orgs, book types, period types, a period, account books,
 * currencies and reconciliation schemes. open() builds a fresh view whose fields mirror KEYS and
 * ENTITIES, then opens the plugin. The tests read values back as ids through get, or run a
 * picker's filters through pick. RequestContext, PermissionServiceHelper and system properties
 * change what later opens return.
 */
package kd.fi.ict.report;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import example.Host;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class IctRptTemplatePluginTest {
    /**
     * KEYS and ENTITIES pair by index; pick looks up a field's entity this way.
     */
    private static final String[] KEYS = "ownorgfield,booktype,opporgfield,periodtype,periodfield,reconschemefield".split(",");
    private static final String[] ENTITIES = {"bos_org", "bd_accountbookstype", "bos_org", "bd_periodtype", "bd_period", "ict_reconscheme"};
    /**
     * Ids of the seeded rows: accounting orgs a and b, book types main and second, period types t1
     * and t2, period p1, schemes s1 and s2, and currency cny.
     */
    private final Object a, b, main, second, t1, t2, p1, s1, s2, cny;
    private FormView view;
    private FormDataModel model;
    private ComboEdit currency;
    private String formId = "ict_rpt_cfpuch";
    private IctRptTemplatePlugin plugin;

    IctRptTemplatePluginTest() {
        Host.reset();
        a = id("bos_org", "isaccounting", true);
        b = id("bos_org", "isaccounting", true);
        id("bos_org");
        main = id("bd_accountbookstype", "accounttype", "1");
        second = id("bd_accountbookstype");
        t1 = id("bd_periodtype");
        t2 = id("bd_periodtype");
        p1 = id("bd_period", "periodtype", t1);
        // Triples of org, book type and period type: a with main uses t1 but b with main uses t2,
        // which is why the default period type follows the org.
        Object[] books = {a, main, t1, a, second, t2, b, main, t2, b, second, t1};
        for (int i = 0; i < books.length; i += 3) {
            id("gl_accountbook", "org", books[i], "bookstype", books[i + 1], "periodtype", books[i + 2]);
        }
        id("bd_currency", "name", "Dollar");
        cny = id("bd_currency", "name", "Yuan", "number", "cny");
        // s1 is the only enabled type-4 scheme of the main book type; the others are type 1,
        // disabled, or of the second book type.
        s1 = scheme("1", "4", main);
        s2 = scheme("1", "1", main);
        scheme("0", "4", main);
        scheme("1", "4", second);
    }

    private static Object id(String entity, Object... values) {
        return Host.save(entity, values).getPkValue();
    }

    private static Object scheme(String enable, String type, Object bookType) {
        return id("ict_reconscheme", "enable", enable, "transactiontype", type, "booktype", Host.row("b", "id", bookType));
    }

    /**
     * Fields and controls must exist before Host.open, because the plugin fills defaults while
     * opening.
     */
    private void open() {
        FormShowParameter form = new FormShowParameter();
        form.setFormId(formId);
        view = new FormView(form);
        model = view.getModel();
        for (int i = 0; i < KEYS.length; i++) {
            view.addControl(KEYS[i], new BasedataEdit());
            // i % 5 == 0 holds only for ownorgfield and reconschemefield, the two fields that get
            // reads as collections.
            model.addBasedata(KEYS[i], ENTITIES[i], i % 5 == 0);
        }
        view.addControl("toolbarap", new Toolbar());
        currency = view.addControl("currencyfield", new ComboEdit());
        plugin = Host.open(view, new IctRptTemplatePlugin());
    }

    /**
     * A collection field gives the list of its fbasedataid_id values; any other field gives its
     * field_id value.
     */
    private List<Object> get(String... fields) {
        return asList(fields).stream().map(field -> model.getValue(field) instanceof DynamicObjectCollection
                ? ((DynamicObjectCollection) model.getValue(field)).stream().map(row -> row.get("fbasedataid_id")).collect(toList())
                : model.getValue(field + "_id")).collect(toList());
    }

    /**
     * Opens the field's picker and, if the plugin actually shows the list, queries its filters
     * against the field's entity; null means no list was shown.
     */
    private List<Object> pick(String field) {
        ListShowParameter list = (ListShowParameter) ((BasedataEdit) view.getControl(field)).openF7().getFormShowParameter();
        return view.shownForms.contains(list) ? QueryServiceHelper.queryPrimaryKeys(ENTITIES[asList(KEYS).indexOf(field)],
                list.getListFilterParameter().getQFilters().toArray(new QFilter[0]), null, -1) : null;
    }

    @Test
    void defaults() {
        open();
        // With no org in the context the first accounting org a is chosen, and main with t1
        // follows from a's main book.
        assertEquals(asList(asList(a), main, t1), get("ownorgfield", "booktype", "periodtype"));
        assertEquals(asList("所有币种", "Dollar", "Yuan"),
                currency.getComboItems().stream().map(item -> item.getCaption().toString()).collect(toList()));
        // The default currency is Yuan's id as text, after a leading all-currencies item.
        assertEquals(cny.toString(), model.getValue("currencyfield"));
        RequestContext.get().setOrgId((Long) b);
        open();
        assertEquals(asList(asList(b), main, t2), get("ownorgfield", "booktype", "periodtype"));
        // With no granted orgs the book type stays empty, read as 0, yet all three currency items
        // remain.
        PermissionServiceHelper.grantedOrgs = asList();
        open();
        assertEquals(asList(0L, 3), asList(get("booktype").get(0), currency.getComboItems().size()));
    }

    @Test
    void pickers() {
        // The property limits the book-type picker to second; it is cleared again before the form
        // is reopened.
        System.setProperty("ict.acctbookstypes", second.toString());
        open();
        model.setValue("periodfield", p1);
        assertEquals(asList(asList(t1), asList(p1), asList(a, b), asList(second), asList(s1)), asList(pick("periodtype"),
                pick("periodfield"), pick("ownorgfield"), pick("booktype"), pick("reconschemefield")));
        // The period picker opens with the current period p1 preselected.
        assertEquals(p1, ((ListShowParameter) view.shownForms.get(1)).getSelectedRow());
        System.clearProperty("ict.acctbookstypes");
        model.setValue("ownorgfield", null);
        model.setValue("periodtype", null);
        // Without an org the period-type picker opens nothing, and without a period type the
        // period picker opens nothing; each leaves a tip.
        assertEquals(asList(null, null), asList(pick("periodtype"), pick("periodfield")));
        assertEquals(asList("请选择本方组织。", "请选择期间类型。"), view.tips);
        formId = "ict_rpt_acctpuch";
        open();
        // The other report form offers the type-1 scheme s2 instead of s1.
        assertEquals(asList(s2), pick("reconschemefield"));
    }

    @Test
    void dependentFields() {
        open();
        model.setValue("periodfield", p1);
        model.setValue("reconschemefield", new Object[]{s1});
        // Switching to book type second sets period type t2 from a's second book, clears the
        // period to 0 and empties the schemes.
        model.setValue("booktype", second);
        assertEquals(asList(t2, 0L, asList()), get("periodtype", "periodfield", "reconschemefield"));
        model.setValue("periodfield", p1);
        // Org b's second book uses t1, so the period type becomes t1 and p1, set just before, is
        // kept.
        model.setValue("ownorgfield", new Object[]{b});
        assertEquals(asList(t1, p1), get("periodtype", "periodfield"));
    }

    @Test
    void verifyQueryOrder() {
        open();
        ReportQueryParam query = new ReportQueryParam();
        // Pairs applied one at a time: each check before the next pair fails, and an empty
        // collection fails like a missing value, giving the seven tips asserted below in order.
        Object[] fields = {"ownorgfield", Host.rows(), "ownorgfield", Host.rows(Host.row("o")), "periodtype", Host.row("t"),
                "periodfield", Host.row("p"), "reconschemefield", Host.rows(), "reconschemefield", Host.rows(Host.row("r")),
                "currencyfield", "allcurrency"};
        for (int i = 0; i < fields.length; i += 2) {
            assertFalse(plugin.verifyQuery(query));
            query.getFilter().set((String) fields[i], fields[i + 1]);
        }
        assertTrue(plugin.verifyQuery(query));
        assertEquals(asList("请选择本方组织。", "请选择本方组织。", "请选择期间类型。", "请选择“期间”。", "请选择对账方案。", "请选择对账方案。",
                "请选择“币种”。"), view.tips);
    }

    @Test
    void savedScheme() {
        open();
        // A saved scheme row restores its book type and schemes; a row without them falls back to
        // the main book type.
        plugin.afterSetModelValue(Host.row("s", "booktype", Host.row("b", "id", second), "reconschemefield",
                Host.rows(Host.row("r", "fbasedataid", s2))));
        assertEquals(asList(second, asList(s2)), get("booktype", "reconschemefield"));
        plugin.afterSetModelValue(Host.row("s"));
        assertEquals(asList(main), get("booktype"));
    }
}
