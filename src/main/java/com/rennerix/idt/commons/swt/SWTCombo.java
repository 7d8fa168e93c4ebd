package com.rennerix.idt.commons.swt;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Editable combo using the parent's font.
 */
public class SWTCombo extends Combo {

	public SWTCombo(Composite parent, int style) {
		super(parent, style);
		setFont(parent.getFont());
	}

	/**
	 * Empty override lets SWT accept a subclass of Combo.
	 */
	protected void checkSubclass() {
	}

}
