// Stand-in of the form platform (kd.bos), not the platform: a grid over an entry, with paging, a filter and ticked rows.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final List<Control> items = new ArrayList<>();
    private final List<SelectRowsEventListener> selectRowsListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
    private String entryKey;
    private int pageRow = 100;
    private int pageIndex = 1;
    private boolean splitPage;
    private int[] selectRows = new int[0];
    private List<DynamicObject> shownRows;

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public List<Control> getItems() {
        return items;
    }

    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    /** The user changes the page size. */
    public void setPageRows(int rows) {
        pageRow = rows;
    }

    /** The user changes the page. */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isSplitPage() {
        return splitPage;
    }

    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }

    public void addSelectRowsListener(SelectRowsEventListener listener) {
        selectRowsListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
        packageDataListeners.add(listener);
    }

    /** Ticks the rows, positions in the whole entry. */
    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** The user ticks exactly these rows; when they differ, the listeners hear the new and the formerly ticked rows. */
    public void userSelectRows(int... rows) {
        List<Integer> oldRows = Arrays.stream(selectRows).boxed().collect(Collectors.toList());
        List<Integer> newRows = Arrays.stream(rows).boxed().collect(Collectors.toList());
        if (new HashSet<>(oldRows).equals(new HashSet<>(newRows))) {
            return;
        }
        selectRows = rows.clone();
        SelectRowsEvent event = new SelectRowsEvent(this, newRows, oldRows);
        selectRowsListeners.forEach(listener -> listener.selectRowsChange(event));
    }

    /** The user clicks the link of a field in a row, which becomes the entry's current row. */
    public void hyperLinkClick(String fieldName, int row) {
        getModel().setEntryCurrentRowIndex(getKey(), row);
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, fieldName, row);
        hyperClickListeners.forEach(listener -> listener.hyperLinkClick(event));
    }

    /** Packs the rows of the current page for the client, each through the package-data listeners. */
    public List<PackageDataEvent> packageRows() {
        List<DynamicObject> rows = rows();
        List<PackageDataEvent> events = new ArrayList<>();
        int from = splitPage ? (pageIndex - 1) * pageRow : 0;
        for (int i = from; i < rows.size() && (!splitPage || i < pageIndex * pageRow); i++) {
            PackageDataEvent event = new PackageDataEvent(this, rows.get(i));
            packageDataListeners.forEach(listener -> listener.accept(event));
            events.add(event);
        }
        return events;
    }

    /** Each map names fields and the values a shown row may hold in them. */
    public void getGridDataByFilter(List<Map<String, List<Object>>> filter) {
        shownRows = getModel().getEntryEntity(entryKey).stream()
                .filter(row -> filter.stream().allMatch(condition -> condition.entrySet().stream()
                        .allMatch(field -> field.getValue().stream().anyMatch(
                                value -> String.valueOf(value).equals(String.valueOf(row.get(field.getKey())))))))
                .collect(Collectors.toList());
    }

    /** The shown rows from start, at most count of them. */
    public DynamicObject[] getEntryDataEntities(int start, int count) {
        List<DynamicObject> rows = rows();
        return rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size())).toArray(new DynamicObject[0]);
    }

    private List<DynamicObject> rows() {
        return shownRows != null ? shownRows : getModel().getEntryEntity(entryKey);
    }
}
