/*
 * A bordered, full-row-select table with headers and grid lines that sorts itself when a column
 * header is clicked. It reports selection changes through the overridable hooks itemSelected,
 * itemDefaultSelected and itemDeselected. A header click runs columnSelected, which picks the
 * direction and takes a comparator from the column's data or a default one. It then calls sort,
 * which rebuilds every row in the new order. The remove, removeAll, deselectAll and select
 * overrides also call the hooks, so subclasses see selection changes made from code.
 */
package com.rennerix.idt.commons.swt;

import com.rennerix.idt.commons.util.Assert;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SWTTable extends Table {

	public SWTTable(Composite parent) {
		super(parent, SWT.BORDER | SWT.FULL_SELECTION);
		setFont(parent.getFont());
		setHeaderVisible(true);
		setLinesVisible(true);

		addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
				// The hooks fire only for single-selection tables, because getSelectedItem asserts
				// that at most one row is selected.
				if ((getStyle() & SWT.MULTI) == 0) {
					TableItem item = getSelectedItem();
					if (item != null) {
						itemDefaultSelected(item);
					}
				}
			}

			public void widgetSelected(SelectionEvent event) {
				if ((getStyle() & SWT.MULTI) == 0) {
					// getSelectedItem returns null when no row is selected, so itemSelected can
					// receive null.
					itemSelected(getSelectedItem());
				}
			}
		});
	}

	protected void checkSubclass() {
	}

	public TableColumn addColumn(String text, int width, Comparator comparator) {
		TableColumn column = addColumn(text, width);
		// The comparator is stored as the column's data. columnSelected uses it only when it is a
		// TableItemComparator and otherwise falls back to the default comparator.
		column.setData(comparator);
		return column;
	}

	public TableColumn addColumn(String text, int width) {
		TableColumn column = new TableColumn(this, SWT.DEFAULT);
		column.setText(text);
		column.setWidth(width);
		column.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				columnSelected(event);
			}
		});
		return column;
	}

	public TableItem addItem() {
		return new TableItem(this, SWT.DEFAULT);
	}

	public TableItem addItem(String[] text) {
		TableItem item = new TableItem(this, SWT.DEFAULT);
		item.setText(text);
		return item;
	}

	protected void itemSelected(TableItem item) {
	}

	protected void itemDefaultSelected(TableItem item) {
	}

	protected void itemDeselected() {
	}

	/**
	 * Compares by identity, so the column must belong to this table.
	 */
	protected int getColumnIndex(TableColumn column) {
		TableColumn[] columns = getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] == column) {
				return i;
			}
		}
		Assert.fail("TableColumn not found in Table");
		return 0;
	}

	public void sort(Comparator comparator) {
		// Sorts by appending a copy of every row in comparator order, copying each column's text
		// and the item data, and then removing the originals, which still occupy indexes 0 to n-1
		// ahead of the copies. For example, rows B, A become B, A, A', B', and removing 0..1
		// leaves A', B'. Redraw stays off so the doubled table is never painted, and the finally
		// block turns it back on even if the comparator throws.
		setRedraw(false);
		try {
			TableItem[] items = getItems();
			Arrays.sort(items, comparator);

			int cols = getColumnCount();
			for (int i = 0; i < items.length; i++) {
				TableItem item = items[i];
				TableItem newItem = addItem();
				for (int j = 0; j < cols; j++) {
					newItem.setText(j, item.getText(j));
				}
				newItem.setData(item.getData());
			}

			// Table.remove(int, int) is not overridden here, so no itemDeselected fires.
			// columnSelected has already cleared the selection, but removing the cursor row makes
			// GTK select another row; that is cleared again, silently.
			remove(0, items.length - 1);
			super.deselectAll();
		} finally {
			setRedraw(true);
		}
	}

	/** SortDirection first clicked: SWT.UP <br>
	 * Each next click on the same column: switch SWT.UP <-> SWT.DOWN.
	 */
	protected void columnSelected(SelectionEvent event) {
		deselectAll();
		TableColumn column = (TableColumn) event.widget;

		TableColumn sortColumn = getSortColumn();
		int sortDirection = getSortDirection();

		// A direction of SWT.UP, or no direction yet, on the same column switches to DOWN. Any
		// other column starts at UP whatever direction it had before.
		if (sortColumn == column && sortDirection != SWT.DOWN) {
			sortDirection = SWT.DOWN;
		} else {
			sortDirection = SWT.UP;
		}

		Object object = column.getData();
		if (object instanceof TableItemComparator) {
			TableItemComparator comparator = (TableItemComparator) object;
			// One comparator instance is reused for its column, so its index and direction are
			// reset before every sort.
			comparator.setColumnIndexAndDirection(getColumnIndex(column), sortDirection);
			sort(comparator);
		} else {
			sort(new DefaultTableItemComparator(getColumnIndex(column), sortDirection));
		}

		// The new sort column and direction are stored after sorting, and the next click reads
		// them to decide the toggle.
		setSortColumn(column);
		setSortDirection(sortDirection);
	}

	public TableItem getSelectedItem() {
		TableItem[] items = getSelection();
		Assert.isTrue(items.length <= 1, "Expecting only 1 item");
		if (items.length > 0) {
			return items[0];
		} else {
			return null;
		}
	}

	/**
	 * Copies the texts of the first columns columns, a count the caller supplies, and then the
	 * item data.
	 */
	public void copyItem(TableItem from, TableItem to, int columns) {
		for (int i = 0; i < columns; i++) {
			to.setText(i, from.getText(i));
		}
		to.setData(from.getData());
	}

	public void remove(int index) {
		// The selection count is read before removal because removing a row can change the
		// selection. If anything was selected, the whole selection is cleared and itemDeselected
		// fires once, even when the removed row was not a selected one.
		int count = getSelectionCount();
		super.remove(index);
		if (count > 0) {
			super.deselectAll();
			itemDeselected();
		}
	}

	public void removeAll() {
		int count = getSelectionCount();
		super.removeAll();
		if (count > 0) {
			itemDeselected();
		}
	}

	public void deselectAll() {
		// itemDeselected fires only when a selection existed, so repeated calls do not repeat the
		// hook.
		if (getSelectionCount() > 0) {
			super.deselectAll();
			itemDeselected();
		}
	}

	public void select(int index) {
		// Unlike the click path, this calls itemSelected whatever the table's style.
		super.select(index);
		itemSelected(getItem(index));		
	}

}
