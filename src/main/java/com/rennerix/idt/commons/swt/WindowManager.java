/*
 * Static manager for the stack of windows run through openAndExecute and for message dialogs shown
 * over the top one. Each openAndExecute call pushes its window, runs a nested event loop until
 * that shell is disposed, then pops it, so activeWindow names the innermost running window. The
 * dialog, focus and async helpers dereference activeWindow, so they need a running window.
 * checkThread pins these calls to the first thread that used them.
 */
package com.rennerix.idt.commons.swt;

import com.rennerix.idt.commons.util.Assert;

import java.text.MessageFormat;
import java.util.Stack;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WindowManager {

	/**
	 * Windows whose loop is currently running, with the innermost on top.
	 */
	protected static Stack windowStack = new Stack();

	/**
	 * Declared volatile because executeAfter's timer thread reads it outside the UI thread.
	 */
	protected static volatile SWTWindow activeWindow;

	protected static Thread swtThread;

	protected static void pushWindow(SWTWindow window) {
		windowStack.push(window);
		activeWindow = window;
	}

	protected static void popWindow() {
		windowStack.pop();

		if (!windowStack.empty()) {
			activeWindow = (SWTWindow) windowStack.peek();
		} else {
			activeWindow = null;
		}
	}

	/**
	 * The first call records its thread, and any later call from another thread fails the
	 * assertion.
	 */
	protected static void checkThread() {
		if (swtThread == null) {
			swtThread = Thread.currentThread();
		} else {
			Assert.isTrue(Thread.currentThread() == swtThread, "Expecting the same thread.");
		}
	}

	/*
	 * Opens a SWTwindow. This method keeps running until the form gets closed.
	 */
	public static void openAndExecute(SWTWindow window) {
		checkThread();
		Shell shell = window.shell;
		Display display = shell.getDisplay();

		pushWindow(window);
		try {
			shell.open();

			while (!shell.isDisposed()) {
				try {
					// dispatch events or sleep thread
					if (!display.readAndDispatch()) {
						window.resetCursor();
						display.sleep();
					}
				} catch (RuntimeException e) {
					// Runtime exceptions from event handlers are caught on each pass, so the loop
					// keeps running. The configured handler gets the first chance, and an
					// ExceptionDialog appears only when it returns false.
					if (!Config.exceptionHandler.processException(shell, e)) {
						(new ExceptionDialog(shell, e)).open();
					}
				}
			}
		} finally {
			// The window is popped even if the loop throws, keeping the stack and activeWindow in
			// step.
			popWindow();
		}
	}

	public static boolean showYesNoQuestion(String message, Object[] objects) {
		// Placeholders such as {0} in the message are filled from objects by MessageFormat.
		return showYesNoQuestion(new MessageFormat(message).format(objects));
	}

	public static boolean showYesNoQuestion(String message, Object object) {
		return showYesNoQuestion(new MessageFormat(message).format(new Object[]{object}));
	}

	public static void showWarning(String message, Object[] objects) {
		showWarning(new MessageFormat(message).format(objects));
	}

	public static void showWarning(String message, Object object) {
		showWarning(new MessageFormat(message).format(new Object[] {object}));
	}

	public static boolean showYesNoQuestion(String message) {
		checkThread();
		MessageDialog dialog = new MessageDialog(activeWindow.shell, SWT.ICON_QUESTION, message, new String[]{"&Ja", "&Nee"}, 0);
		dialog.open();
		// True only when the first button, index 0, was clicked.
		return dialog.buttonClicked == 0;
	}

	public static void showInfo(String message) {
		checkThread();
		new MessageDialog(activeWindow.shell, SWT.ICON_INFORMATION, message).open();
	}

	public static void showTimedInfo(String message, int seconds) {
		checkThread();
		final MessageWindow window = new MessageWindow(activeWindow.shell, "Message", SWT.ICON_INFORMATION, message, 3000);
		window.open();
		// executeAfter closes the window after seconds * 1000 milliseconds. The isDisposed check
		// skips the close if the window is already gone.
		executeAfter(seconds * 1000, new Runnable() {
			public void run() {
				if (!window.shell.isDisposed()) {
					window.close();
				}
			}
		});
	}

	public static void showWarning(String message) {
		checkThread();
		new MessageDialog(activeWindow.shell, SWT.ICON_WARNING, message).open();
	}

	public static void showError(String message) {
		checkThread();
		new MessageDialog(activeWindow.shell, SWT.ICON_ERROR, message).open();
	}

	/** Show a cursor used to indicate "wait". If the wait cursor is already shown, do nothing.
	 * The cursor is reset to default when the event loop becomes idle. */
	public static void showWaitCursor() {
		activeWindow.showWaitCursor();
	}

	public static SWTWindow getActiveWindow() {
		return activeWindow;
	}

	public static void setFocusAsync(final Control control) {
		// The control must belong to the active window's shell, whose display runs the focus
		// change later.
		Assert.isTrue(control.getShell() == activeWindow.shell);
		activeWindow.shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				control.setFocus();
			}
		});
	}

	public static void asyncExec(Runnable runnable) {
		activeWindow.shell.getDisplay().asyncExec(runnable);
	}

	public static void executeAfter(final long millis, final Runnable runnable) {
		// Waits on a separate thread, then hands the work to the UI thread through asyncExec. An
		// interrupt, or no open window left by then, cancels the run.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(millis);
					SWTWindow window = activeWindow;
					if (window != null && !window.shell.isDisposed()) {
						window.shell.getDisplay().asyncExec(runnable);
					}
				} catch (InterruptedException e) {
					// IGNORE
				}
			}
		}.start();
	}

}
