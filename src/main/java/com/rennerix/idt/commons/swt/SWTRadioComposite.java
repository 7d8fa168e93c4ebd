/*
 * Builds one radio button per choice label inside a composite and pairs each button, by array
 * position, with a key string, so a selection can be set or read either by index or by key. The
 * constructor fills both arrays in the same order, and every select and getter method walks the
 * buttons in that order.
 */
package com.rennerix.idt.commons.swt;

import com.rennerix.idt.commons.util.Assert;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class SWTRadioComposite extends SWTComposite {
	protected Button[] buttons;

	protected String[] keys;

	public SWTRadioComposite(Composite parent, Layout layout, String[] choices, String[] keys) {
		super(parent, layout);

		// Buttons and keys are matched only by index, so unequal lengths would leave a button
		// without a key or a key without a button.
		Assert.isTrue(choices.length == keys.length, "choices array and keys array should be equal length");

		this.keys = keys;
		buttons = new Button[choices.length];

		for (int i = 0; i < choices.length; i++) {
			String choice = choices[i];

			Button button = new Button(this, SWT.RADIO);
			button.setFont(getFont());
			button.setText(choice);
			button.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
			buttons[i] = button;
		}
	}

	public void select(int index) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setSelection(i == index);
		}
	}

	public void select(String value) {
		for (int i = 0; i < buttons.length; i++) {
			// The value must be non-null because equals is called on it. A key that matches no
			// entry leaves every button unchecked.
			buttons[i].setSelection(value.equals(keys[i]));
		}
	}

	public int getSelectionIndex() {
		for (int i = 0; i < buttons.length; i++) {
			Button button = buttons[i];
			if (button.getSelection()) {
				return i;
			}
		}
		// No checked button gives -1, which getSelectionValue turns into null.
		return -1;
	}

	public String getSelectionValue() {
		int index = getSelectionIndex();
		if (index < 0) {
			return null;
		} else {
			return keys[index];
		}
	}

	public void setEditable(boolean editable) {
		for (int i = 0; i < buttons.length; i++) {
			Button button = buttons[i];
			button.setEnabled(editable);
		}
	}
}
