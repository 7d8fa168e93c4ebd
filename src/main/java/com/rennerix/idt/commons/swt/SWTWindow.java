/*
 * Base class for windows that wrap an SWT shell. The constructor creates the shell with
 * getShellStyle, sets its title and layout, takes the parent's font, and calls addContents before
 * registering itself as the shell listener. open sizes and centres the shell, then either opens it
 * directly or hands it to WindowManager to run a blocking event loop. The first activation calls
 * opened.
 */
package com.rennerix.idt.commons.swt;

import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.util.Assert;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

public abstract class SWTWindow implements ShellListener {

	public final Shell shell;

	protected int waitCursorCount;

	protected boolean openedEventCalled;

	public SWTWindow(Shell parent, String text) {
		this(parent, text, new AlignmentLayout());
	}

	public SWTWindow(Shell parent, String text, Layout layout) {
		// getShellStyle and addContents run from this constructor, so subclass overrides execute
		// before the subclass's own field initializers.
		shell = new Shell(parent, getShellStyle());
		shell.setText(text);
		shell.setLayout(layout);

		if (parent != null) {
			shell.setFont(parent.getFont());
		}

		addContents();
		shell.addShellListener(this);
	}

	public void setImage(String imageFileName) {
		// The lookup is relative to SWTBuilder's class, so names without a leading slash resolve
		// in that package. A missing resource fails the assertion, and a read error becomes a
		// SystemException.
		try (InputStream stream = SWTBuilder.class.getResourceAsStream(imageFileName)) {
			Assert.notNull(stream, "Resource [" + imageFileName + "] not found");

			final Image image = new Image(shell.getDisplay(), stream);
			shell.setImage(image);
			// The image lives as long as the window.
			shell.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		} catch (IOException e) {
			throw new SystemException(e);
		}
	}

	protected abstract void addContents();

	protected int getShellStyle() {
		return SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.MIN | SWT.MAX;
	}

	protected void determineBounds() {
		// Takes the preferred size, clamps it to the display bounds, and centres the shell on the
		// parent or, without a parent, on the display. For example, a parent at x 100 with width
		// 800 and a window of width 400 gives x = 100 + (800 - 400) / 2 = 300.
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);

		Rectangle bounds = shell.getDisplay().getBounds();
		if (size.x > bounds.width - bounds.x) {
			size.x = bounds.width - bounds.x;
		}
		if (size.y > bounds.height - bounds.y) {
			size.y = bounds.height - bounds.y;
		}

		shell.setSize(size);

		Composite parent = shell.getParent();
		if (parent != null) {
			bounds = parent.getBounds();
		}

		shell.setLocation(bounds.x + (bounds.width - size.x) / 2, bounds.y
				+ (bounds.height - size.y) / 2);
	}

	public void open() {
		determineBounds();
		// A non-modal window opens at once when another window is already active, because that
		// window's loop dispatches its events. A modal window, or the first window, runs its own
		// loop in openAndExecute, which returns only once the shell is disposed.
		if ((shell.getStyle() & SWT.APPLICATION_MODAL) == 0
				&& WindowManager.activeWindow != null) {
			shell.open();
		} else {
			WindowManager.openAndExecute(this);
		}
	}

	public void opened() {
	}

	public void close() {
		shell.close();
	}

	public void shellActivated(ShellEvent e) {
		// The flag makes opened run on the first activation only.
		if (!openedEventCalled) {
			openedEventCalled = true;
			opened();
		}
	}

	public void shellClosed(ShellEvent e) {
	}

	public void shellDeactivated(ShellEvent e) {
	}

	public void shellDeiconified(ShellEvent e) {
	}

	public void shellIconified(ShellEvent e) {
	}

	public void showWaitCursor() {
		// Sets the wait cursor once. Further calls do nothing until resetCursor clears the count,
		// which WindowManager's event loop does whenever it goes idle.
		if (waitCursorCount == 0) {
			shell.setCursor(Cursors.CURSOR_WAIT);
			waitCursorCount++;
		}
	}

	protected void resetCursor() {
		if (waitCursorCount != 0) {
			shell.setCursor(null);
			waitCursorCount = 0;
		}
	}

}
