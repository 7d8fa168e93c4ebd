/*
 * Push button that registers itself as its own selection listener and forwards each click to a
 * ButtonTarget; with a null target, clicks do nothing.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Push button that forwards its selection to a ButtonTarget.
 */

public class SWTButton extends Button implements SelectionListener {

	protected ButtonTarget target;
	
	public SWTButton(Composite parent, String text, final ButtonTarget target) {
		super(parent, SWT.NONE);
		setFont(parent.getFont());
		this.target = target;
		setText(text);
		addSelectionListener(this);
	}

	/**
	 * The empty override lets SWT accept this Button subclass, which the default check rejects.
	 */
	@Override
	protected void checkSubclass() {
	}

	public void widgetSelected(SelectionEvent event) {
		if (target != null) {
			target.buttonClicked(event);
		}
	}

	/**
	 * Default selection is ignored; only widgetSelected reaches the target.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
