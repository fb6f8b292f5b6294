/*
 * Tests that the pull-log list plugin shows its historylog toolbar item only when rows exist in
 * ict_cfpuchamtlog, and that clicking it opens that entity's list in a new main tab. Each test
 * resets Host and saves its rows before Host.open, because the plugin decides visibility when the
 * view opens.
 */
package kd.fi.ict.formplugin.pulldata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.Host;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

class PullLogShowHistoryPluginTest {
    private ListView view;
    private Toolbar historyLog;

    @BeforeEach
    void setUp() {
        Host.reset();
        view = new ListView("ict_cfpuchamt_log");
        historyLog = view.addControl("historylog", new Toolbar());
    }

    @Test
    void historyShownWithOldRowsAndOpensOldLogList() {
        Host.save("ict_cfpuchamtlog");
        // Registers the list form for the old log entity, which the opened parameter must report
        // as its form id.
        FormMetadataCache.LIST_FORMS.put("ict_cfpuchamtlog", "ict_cfpuchamtlog_list");
        Host.open(view, new PullLogShowHistoryPlugin());
        assertTrue(view.visible.get("historylog"));

        historyLog.itemClick("historylog");
        ListShowParameter shown = (ListShowParameter) view.shownForms.get(0);
        assertEquals("ict_cfpuchamtlog", shown.getBillFormId());
        assertEquals("ict_cfpuchamtlog_list", shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
    }

    @Test
    void historyHiddenWithoutOldRows() {
        // A row in the current log entity does not count as history, so the item stays hidden.
        Host.save("ict_cfpuchamt_log");
        Host.open(view, new PullLogShowHistoryPlugin());
        assertFalse(view.visible.get("historylog"));
    }
}
