/*
 * Builds a small browser view: a top bar of navigation buttons and an address field, a bottom
 * status bar with a progress bar, and an SWT Browser filling the rest of an AlignmentLayout
 * composite. The buttons and the address field drive the Browser directly. Three listener classes
 * feed Browser events back into the widgets: progress toggles the stop button and the bar, status
 * text updates the label, and a pending location is copied into the address field. The url field
 * is shared by setUrl, setHome and home, so home navigates to whichever of the first two wrote it
 * last.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

/**
 * A simple web browser implemented with the SWT control
 */
public class SWTBrowser {

	protected Browser browser;
	protected Text locationText;
	protected ProgressBar progressBar;
	protected Button stopButton;
	protected Button backButton;
	protected Button forwardButton;
	protected Label statusText;
	/**
	 * Target of home(); both setUrl and setHome overwrite it.
	 */
	protected String url;
	/**
	 * Root widget returned by getComposite; it holds the button bar, the status bar and the
	 * browser.
	 */
	protected Composite composite;

	public SWTBrowser(final Composite parent) {
		// The align calls below do not use the builder's own composite. Each reads the layout of
		// the control's parent, so every AlignmentLayout keeps its own order counter.
		SWTBuilder builder = new SWTBuilder(parent);
		composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayout(new AlignmentLayout());
		{
			Composite buttons = new Composite(composite, SWT.NONE);
			buttons.setLayout(new AlignmentLayout(0, 0));
			builder.alignTop(buttons);
			{
				backButton = new Button(buttons, SWT.NONE);
				backButton.setText("&Vorige");
				// Back, forward and stop start disabled; the progress listener enables them once
				// the Browser reports history or a load in progress.
				backButton.setEnabled(false);
				backButton
				.setToolTipText("Navigate back to the previous page");
				backButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						browser.back();
					}
				});
				forwardButton = new Button(buttons, SWT.NONE);
				forwardButton.setText("Volge&nde");
				forwardButton.setEnabled(false);
				forwardButton.setToolTipText("Navigate forward to the next page");
				forwardButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						browser.forward();
					}
				});
				Button refreshButton = new Button(buttons, SWT.NONE);
				refreshButton.setText("Refresh");
				refreshButton.setToolTipText("Refresh the current page");
				refreshButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						browser.refresh();
					}
				});
				stopButton = new Button(buttons, SWT.NONE);
				stopButton.setText("Stop");
				stopButton.setEnabled(false);
				stopButton.setToolTipText("Stop the loading of the current page");
				stopButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						browser.stop();
					}
				});
				Button homeButton = new Button(buttons, SWT.NONE);
				homeButton.setText("Home");
				homeButton.setToolTipText("Return to home page");
				homeButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						home();
					}
				});
				// label bar with text field
				locationText = new SWTText(buttons, SWT.BORDER);
				locationText.setToolTipText("Enter a web address");
				locationText.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent key) {
						if (key.character == SWT.CR || key.character == SWT.LF) {
							// Cancelling the key stops the text field from handling Enter any
							// further before the typed address is loaded.
							key.doit = false;
							browser.setUrl(locationText.getText());
						}
					}
				});
				Button goButton = new Button(buttons, SWT.NONE);
				goButton.setText("Go!");
				goButton.setToolTipText("Navigate to the selected web address");
				goButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						browser.setUrl(locationText.getText());
					}
				});
				// Order numbers come from the buttons composite's layout in call order, not
				// creation order: back 0, forward 1, refresh 2, stop 3, home 4, go 5, address
				// field 6. The address field gets 6 even though it was created before the go
				// button.
				builder.alignLeft(backButton);
				builder.alignLeft(forwardButton);
				builder.alignLeft(refreshButton);
				builder.alignLeft(stopButton);
				builder.alignLeft(homeButton);
				builder.alignRight(goButton);
				builder.alignFill(locationText);
			}
			// progress bar with status text
			Composite status = new Composite(composite, SWT.NONE);
			status.setLayout(new AlignmentLayout(0, 0));
			// In the root layout the button bar took order 0, so the status bar gets 1 and the
			// browser 2.
			builder.alignBottom(status);
			{
				progressBar = new ProgressBar(status, SWT.BORDER);
				builder.alignRight(progressBar);
				// The bar stays hidden and at zero until a progress event reports a partial load.
				progressBar.setEnabled(false);
				progressBar.setSelection(0);
				progressBar.setVisible(false);
				statusText = new Label(status, SWT.NONE);
				builder.alignFill(statusText);
				statusText.setText("Done");
			}
			// Created last, so its listeners are attached only after every widget they update
			// already exists.
			browser = new Browser(composite, SWT.BORDER);
			builder.alignFill(browser);
			browser.addProgressListener(new ProgressListener());
			browser.addStatusTextListener(new StatusTextListener());
			browser.addLocationListener(new LocationListener());
		}
	}
	public Browser getBrowser() {
		return browser;
	}
	public String getStatusText() {
		return statusText.getText();
	}
	public void setUrl(String url) {
		this.url = url;
		browser.setUrl(url);
	}
	protected class ProgressListener implements
			org.eclipse.swt.browser.ProgressListener {
		/**
		 * While loading, total differs from current. For total 100 and current 40 the stop button
		 * is enabled and the bar shows 40 of 100; once current reaches total, both are turned off.
		 */
		public void changed(ProgressEvent progress) {
			stopButton.setEnabled(progress.total != progress.current);
			progressBar.setVisible(progress.total != progress.current);
			progressBar.setMaximum(progress.total);
			progressBar.setSelection(progress.current);
		}
		public void completed(ProgressEvent progress) {
			stopButton.setEnabled(false);
			// History buttons are refreshed only here, once a load completes.
			backButton.setEnabled(browser.isBackEnabled());
			forwardButton.setEnabled(browser.isForwardEnabled());
			progressBar.setSelection(0);
			progressBar.setVisible(false);
		}
	}
	protected class StatusTextListener implements
			org.eclipse.swt.browser.StatusTextListener {
		public void changed(StatusTextEvent statusText) {
			// The parameter shadows the field, so the outer label is reached through
			// SWTBrowser.this.
			SWTBrowser.this.statusText.setText(statusText.text);
		}
	}
	protected class LocationListener implements
	org.eclipse.swt.browser.LocationListener {
		public void changed(LocationEvent e) {
		}
		public void changing(LocationEvent e) {
			// Copies the target address into the field as navigation begins, whether it came from
			// typing, a link or history.
			locationText.setText(e.location);
		}
	}
	public void setHome(String url) {
		this.url = url;
	}
	/**
	 * Loads the last address given to setUrl or setHome.
	 */
	public void home() {
		browser.setUrl(url);
	}
	public Composite getComposite() {
		return composite;
	}
}
