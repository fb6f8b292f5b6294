/*
 * Exercises the manual reconciliation form's two entry grids on a prepared example view: grid
 * replacement, ticking rows, paging, filtering, voucher links and link suppression. Ticking rows
 * fills their amount fields, updates the side's debit and credit totals and stores the ticked
 * record ids as JSON in the page cache under one key per side; paging and filtering read that
 * cache back to restore ticks. Several tests call selectRows directly to clear the grid's own
 * selection without a user event, so the next userSelectRows is compared against an empty grid.
 */
package kd.fi.ict.formplugin.manualrelverigy;

import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import example.IctExample;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.fi.ict.entity.ManualReconciliationVo;
import kd.fi.ict.entity.RecordManualVo;

class EntryOperatorPluginTest {
    /**
     * Page cache key of the b side's selection; the d side's key has its first two segments
     * swapped.
     */
    private static final String B_KEY = "IctManualReconciliation_1_2_3_4";
    private final FormView view = IctExample.manualReconciliationView();
    private final EntryGrid grid = view.getControl("b_entryentity");

    /**
     * Record ids of the cached selection, in stored order.
     */
    private List<Long> cached(String key) {
        return JSON.parseObject(view.getPageCache().get(key), ManualReconciliationVo.class).getRecordManualList()
                .stream().map(RecordManualVo::getRecordId).collect(Collectors.toList());
    }

    private void assertTotals(String prefix, int debit, int credit) {
        assertEquals(debit, ((BigDecimal) view.getModel().getValue(prefix + "totaldebitlocal")).intValue());
        assertEquals(credit, ((BigDecimal) view.getModel().getValue(prefix + "totalcreditlocal")).intValue());
    }

    private int amount(String field, int row) {
        return ((BigDecimal) view.getModel().getValue("b_" + field, row)).intValue();
    }

    @Test
    void openSwapsBothGridsAndUpdatesThem() {
        // Each grid must be replaced once by a ReEntryGridControl that shows billno first, with
        // four rows per page and split paging.
        for (String key : new String[]{"b_entryentity", "d_entryentity"}) {
            EntryGrid swapped = view.getControl(key);
            assertTrue(swapped instanceof ReEntryGridControl);
            assertSame(swapped, view.getControl(key));
            assertEquals(key.substring(0, 2) + "billno", swapped.getItems().get(0).getKey());
            assertEquals(4, swapped.getPageRow());
            assertTrue(swapped.isSplitPage());
        }
        assertEquals(Arrays.asList("b_entryentity", "d_entryentity"), view.updatedViews);
    }

    @Test
    void tickingRowsTotalsAndCachesPerSide() {
        grid.userSelectRows(0, 2);
        assertEquals(100, amount("taoriamount", 0));
        assertEquals(200, amount("tlocalcur", 0));
        assertEquals(30, amount("taoriamount", 2));
        assertTotals("b_", 100, 30);
        assertEquals(Arrays.asList(11L, 13L), cached(B_KEY));
        // Ticking must not mark the model as changed.
        assertFalse(view.getModel().isDataChanged());

        // The new user selection, compared with the grid's previous one, unticks row 0: its amount
        // goes back to 0 and record 11 leaves the cache.
        grid.userSelectRows(2);
        assertTotals("b_", 0, 30);
        assertEquals(0, amount("taoriamount", 0));
        assertEquals(singletonList(13L), cached(B_KEY));

        view.getModel().getDataEntity().set("showtype", "type_cf");
        ((EntryGrid) view.getControl("d_entryentity")).userSelectRows(0, 2);
        // The d side keeps its own totals and its own cache key.
        assertTotals("d_", 30, 100);
        assertEquals(Arrays.asList(11L, 13L), cached("IctManualReconciliation_2_1_3_4"));
    }

    @Test
    void pagingTicksCachedRowsAgain() {
        grid.userSelectRows(0, 2);
        // Clearing the grid selection without a user event leaves the cache intact, so both paging
        // calls can re-tick rows 0 and 2 from it.
        grid.selectRows(new int[0], 0);
        grid.setPageIndex(2);
        assertArrayEquals(new int[]{0, 2}, grid.getSelectRows());
        grid.selectRows(new int[0], 0);
        grid.setPageRows(2);
        assertArrayEquals(new int[]{0, 2}, grid.getSelectRows());
    }

    @Test
    void filterKeepsOnlyShownTickedRecords() {
        grid.userSelectRows(0, 2);
        grid.selectRows(new int[0], 0);
        // After filtering on source system gl only record 13 stays ticked and cached; record 11
        // and its debit 100 drop out.
        grid.getGridDataByFilter(singletonList(singletonMap("b_sourcesys", singletonList("gl"))));
        assertEquals(singletonList(13L), cached(B_KEY));
        assertTotals("b_", 0, 30);
        assertArrayEquals(new int[]{2}, grid.getSelectRows());
    }

    @Test
    void cachedSelectionWithoutRecordListCountsAsEmpty() {
        // A cached value with no record list must be read as an empty selection, neither failing
        // nor carrying stale ids.
        String noRecords = SerializationUtils.toJsonString(new ManualReconciliationVo());
        view.getPageCache().put(B_KEY, noRecords);
        grid.userSelectRows(0, 2);
        assertTotals("b_", 100, 30);
        assertEquals(Arrays.asList(11L, 13L), cached(B_KEY));
        view.getPageCache().put(B_KEY, noRecords);
        grid.getGridDataByFilter(singletonList(singletonMap("b_sourcesys", singletonList("gl"))));
        assertEquals(emptyList(), cached(B_KEY));
        assertTotals("b_", 0, 0);
    }

    @Test
    void voucherLinkOpensVoucherOrTellsItIsGone() {
        grid.hyperLinkClick("b_billno", 0);
        BillShowParameter shown = (BillShowParameter) view.shownForms.get(0);
        assertEquals("gl_voucher", shown.getFormId());
        assertEquals(view.getModel().getValue("b_voucherid", 0), shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        // Rows 1 and 2 together open no further form and raise exactly one missing-voucher tip.
        grid.hyperLinkClick("b_billno", 1);
        grid.hyperLinkClick("b_billno", 2);
        assertEquals(1, view.shownForms.size());
        assertEquals(singletonList("您要读取的凭证数据在系统中不存在，可能已经被删除。"), view.tips);
    }

    @Test
    void billnoLinksOnlyForFixedSourceSystem() {
        // Clearing row 2's source system must take away its bill number link, just as row 1 has
        // none.
        view.getModel().getEntryEntity("b_entryentity").get(2).set("b_sourcesys", null);
        List<PackageDataEvent> rows = grid.packageRows();
        assertTrue(rows.get(0).getNoLinkKey().isEmpty());
        assertEquals(singletonList("b_billno"), rows.get(1).getNoLinkKey());
        assertEquals(singletonList("b_billno"), rows.get(2).getNoLinkKey());
    }

    @Test
    void reTickMergesDifferenceIntoCachedSelection() {
        // Rows 0, 1, 3 and 4 add 100, 200, 50 and 200 to the debit total, so rows 0, 1 and 4 give
        // 500.
        grid.userSelectRows(0, 1, 4);
        assertTotals("b_", 500, 0);
        grid.selectRows(new int[]{0, 1}, 0);
        // Against grid selection {0,1}, the user's {0,3} unticks row 1 and ticks row 3, while
        // record 15 of row 4 stays cached: 100+50+200 gives 350.
        grid.userSelectRows(0, 3);
        assertTotals("b_", 350, 0);
        assertEquals(Arrays.asList(15L, 11L, 14L), cached(B_KEY));
        grid.selectRows(new int[0], 0);
        // With the grid selection empty, ticking row 1 only adds record 12: 350+200 gives 550.
        grid.userSelectRows(1);
        assertTotals("b_", 550, 0);
        assertEquals(Arrays.asList(11L, 12L, 14L, 15L), cached(B_KEY));
    }
}
