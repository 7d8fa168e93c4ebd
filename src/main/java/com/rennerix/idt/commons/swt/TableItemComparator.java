/*
 * Base comparator for table rows that SWTTable gives a column index and direction before sorting.
 * For SWT.DOWN the Object compare swaps its arguments, so subclasses write only the ascending
 * comparison.
 */
package com.rennerix.idt.commons.swt;

import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableItem;

public abstract class TableItemComparator implements Comparator {
	protected int columnIndex;

	protected int sortDirection;

	public void setColumnIndexAndDirection(int columnIndex, int direction) {
		this.columnIndex = columnIndex;
		sortDirection = direction;
	}

	public int compare(Object o1, Object o2) {
		if (sortDirection == SWT.DOWN) {
			return compare((TableItem)o2, (TableItem)o1);
		} else {
			return compare((TableItem)o1, (TableItem)o2);
		}
	}

	public abstract int compare(TableItem item1, TableItem item2);	
}
