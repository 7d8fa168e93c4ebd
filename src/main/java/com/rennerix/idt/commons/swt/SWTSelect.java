/*
 * A read-only drop-down that keeps a keys list parallel to its visible items, so each shown label
 * carries its own key object. The add, remove and removeAll methods update the combo and the list
 * at the same index. add(String) and addItems(Collection) use the label itself as the key, while
 * addItem and addItems(Map) store a separate key. A selection can then be set or read by key as
 * well as by index.
 */
package com.rennerix.idt.commons.swt;

import com.rennerix.idt.commons.NotImplementedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class SWTSelect extends Combo {
	/**
	 * Entry i is the key of combo item i, so it must stay in step with the items.
	 */
	protected ArrayList keys;

	public SWTSelect(Composite parent, int style) {
		// READ_ONLY is always added, whatever style the caller passes.
		super(parent, style | SWT.READ_ONLY);
		setFont(parent.getFont());

		keys = new ArrayList();
	}

	/**
	 * The empty override lets this class extend an SWT widget, which checkSubclass otherwise
	 * refuses.
	 */
	protected void checkSubclass() {
	}

	public void setText(String text) {
		// A null text is turned into the empty string instead of being passed to the widget.
		if (text == null) {
			super.setText("");
		} else {
			super.setText(text);
		}
	}

	public void setText(String text, boolean editable) {
		setText(text);
		setEnabled(editable);
	}

	public void add(String text, int index) {
		super.add(text, index);
		keys.add(index, text);
	}

	public void add(String text) {
		super.add(text, getItemCount());
		keys.add(text);
	}

	public void remove(int start, int end) {
		throw new NotImplementedException();
	}

	public void remove(int index) {
		super.remove(index);
		keys.remove(index);
	}

	public void remove(String text) {
		throw new NotImplementedException();
	}

	public void removeAll() {
		super.removeAll();
		keys.clear();
	}

	public void setItem(int index, String text) {
		throw new UnsupportedOperationException();
	}

	public void setItems(String[] items) {
		throw new UnsupportedOperationException();
	}

	public void addItem(Object key, String value) {
		super.add(value, getItemCount());
		keys.add(key);
	}

	public void addItems(Map items) {
		Iterator iter = items.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Map values must be Strings to serve as labels, while the map keys are stored
			// unchanged. Items follow the map's iteration order.
			addItem(entry.getKey(), (String) entry.getValue());
		}
	}

	public void addItems(Collection items) {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			add((String)iter.next());
		}
	}
		
	public void setItems(Map items) {
		removeAll();
		addItems(items);
	}

	public void setItems(Collection items) {
		removeAll();
		addItems(items);
	}

	/**
	 * Selects the first item whose key equals the given one. previousIndex is the index of the
	 * element that next just returned. With no match the selection stays as it was. The key must
	 * be non-null.
	 */
	public void select(Object key) {
		ListIterator iter = keys.listIterator();
		while (iter.hasNext()) {
			Object key2 = iter.next();
			if (key.equals(key2)) {
				select(iter.previousIndex());
				break;
			}
		}
	}

	public Object getItemKey(int index) {
		return keys.get(index);
	}

	public Object getSelectionKey() {
		int index = getSelectionIndex();
		if (index < 0) {
			return null;
		} else {
			return getItemKey(index);
		}
	}

	public String getSelectionValue() {
		int index = getSelectionIndex();
		if (index < 0) {
			return null;
		} else {
			return getItem(index);
		}
	}
}
