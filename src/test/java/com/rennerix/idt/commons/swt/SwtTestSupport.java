package com.rennerix.idt.commons.swt;

import static org.junit.Assert.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * The display (under Xvfb in the tests) and bounded event loops, for the SWT tests.
 */
public class SwtTestSupport {

    public static final Display display = Display.getDefault();

    public interface Condition {
        boolean holds();
    }

    /** Runs the event loop until the condition holds, at most millis; fails when it never does. */
    public static void waitFor(Condition condition, int millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void dispatch(int millis) {
        final long end = System.currentTimeMillis() + millis;
        waitFor(new Condition() {
            public boolean holds() {
                return System.currentTimeMillis() >= end;
            }
        }, millis + 1000);
    }

    public static void notify(Widget widget, int type) {
        widget.notifyListeners(type, new Event());
    }

    /** The open shell with this title, or null. */
    public static Shell shell(String title) {
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
                return shell;
            }
        }
        return null;
    }

    /** Selects the button with this text below the composite, as a click does. */
    public static boolean click(Composite composite, String text) {
        for (Control control : composite.getChildren()) {
            if (control instanceof Button && text.equals(((Button) control).getText())) {
                notify(control, SWT.Selection);
                return true;
            } else if (control instanceof Composite && click((Composite) control, text)) {
                return true;
            }
        }
        return false;
    }
}
