package com.rennerix.idt.commons.swt;

import com.rennerix.idt.commons.util.Assert;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabItem;

/**
 * Tab whose initialize() runs once, at the first paint of its content.
 */
public abstract class SWTTab extends TabItem implements Listener {

	public SWTTabFolder tabFolder;

	protected boolean initialized;

	public SWTTab(SWTTabFolder tabFolder, String text) {
		super(tabFolder, SWT.NONE);
		this.tabFolder = tabFolder;
		
		setText(text);
		
		// createContents runs in this constructor, before the subclass's field initializers, so it
		// must not rely on them.
		Control content = createContents(tabFolder);
		Assert.notNull(content, "Need contents");
		
		setControl(content);
		
		// Every later paint still reaches handleEvent, but the flag makes it do nothing.
		content.addListener(SWT.Paint, this);
	}

	/** Create the contents for this tab */
	public abstract Composite createContents(SWTTabFolder tabFolder);

	protected void checkSubclass() {
	}

	public void handleEvent(Event event) {
		if (!initialized) {
			// The flag is set before initialize() so a paint during initialization does not run it
			// again.
			initialized = true;
			initialize();
		}
	}

	/** Override this method to implement initialization which should only
	 * occur when the tab is activated for the first time. */
	protected void initialize() {
	}

}
