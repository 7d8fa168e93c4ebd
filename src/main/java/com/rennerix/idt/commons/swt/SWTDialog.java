package com.rennerix.idt.commons.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog box consisting of a button bar at the bottom and a
 * main body to be filled by concrete sub-classes.
 * 
 */

public abstract class SWTDialog extends SWTWindow implements ButtonTarget {
	
	public SWTComposite buttonBar;
	protected ButtonClicked buttonClicked;
	
	/**
	 * Create a dialog shell to control a dialog box. Defines two
	 * areas, a main control composite and a button bar at the
	 * bottom. Subclasses add the details to both.
	 * @param parent parent window
	 * @param title dialog box title
	 */
	public SWTDialog(Shell parent, String title) {
		// The shell uses an AlignmentLayout with 10 on both margins.
		super(parent, title, new AlignmentLayout(10,10));
		this.buttonClicked = new ButtonClicked();
	}

	/**
	 * Adds the button bar at the bottom and the dialog contents filling the rest.
	 * @see com.rennerix.idt.commons.swt.SWTWindow#addContents()
	 */
	@Override
	protected void addContents() {
		// The button bar is aligned before the contents so its bottom order value comes first.
		// Buttons are added last, once buttonBar exists.
		SWTBuilder builder = new SWTBuilder(shell);
		buttonBar = builder.addComposite(new AlignmentLayout());
		builder.alignBottom(buttonBar);
		final Composite content = addDialogContents();
		// A subclass may return null, and then nothing fills the body.
		if (content != null) 	builder.alignFill(content);
		addButtons(buttonBar);
	}

	protected abstract Composite addDialogContents();

	@Override
	protected int getShellStyle() { return SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL; }
	
	protected abstract void addButtons(SWTComposite buttons);

	protected class ButtonClicked implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent event) {}

		public void widgetSelected(SelectionEvent event) {
			final Button button = (Button)event.widget;
			// Relies on the Integer style set by addButton. Styles other than OK and CANCEL do
			// nothing.
			final int style = ((Integer)button.getData()).intValue();
			if (style == SWT.OK) {
				doOkClick();
			}
			else if (style == SWT.CANCEL) {
				close();
			}
		}
	}

	public SWTButton addButton(Composite parent, String text, int style, boolean defaultButton) {
		SWTButton button = new SWTButton(parent, text, null);
		button.setData(new Integer(style));
		// Covers calls made before the constructor assigns buttonClicked.
		if (buttonClicked == null) buttonClicked = new ButtonClicked();
		button.addSelectionListener(buttonClicked);
		if (defaultButton) shell.setDefaultButton(button);
		return button;
	}

	public SWTButton addButton(String text, int style, boolean defaultButton) {
		SWTButton button = addButton(buttonBar, text, style, defaultButton);
		SWTBuilder builder = new SWTBuilder(buttonBar);
		// Right-aligned with a minimum width of 80; later buttons get later order values.
		builder.alignRight(button, 80);
		return button;
	}


	/**
	 * Buttons from addButton have a null target, so their clicks go through ButtonClicked, not
	 * here.
	 */
	public void buttonClicked(SelectionEvent event) {
	}

	/**
	 * Closes only when okClicked returns true, which lets subclasses keep the dialog open.
	 */
	public void doOkClick() {
		if (okClicked()) {
			close();
		}
	}
 
	protected boolean okClicked() {
		return true;
	}
}
