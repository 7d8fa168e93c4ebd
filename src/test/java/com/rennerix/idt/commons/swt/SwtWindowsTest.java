/*
 * Tests the SWT window classes on the shared display. Each test schedules runnables with
 * timerExec, asyncExec or WindowManager.executeAfter before the call that runs the event loop,
 * because those calls return only once the window they show is closed, as the assertions after
 * them expect. The runnables inspect state, press buttons in shells found by title through
 * SwtTestSupport.click, which fires a Selection event, and finally close the window. Results go
 * into arrays, which the test checks after the loop returns.
 */
package com.rennerix.idt.commons.swt;

import static com.rennerix.idt.commons.swt.SwtTestSupport.*;
import static org.junit.Assert.*;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class SwtWindowsTest {

    /**
     * Smallest concrete SWTWindow: no parent, title "Window" and no contents; it serves as the
     * owner of the message dialogs.
     */
    static class Window extends SWTWindow {
        Window() {
            super(null, "Window");
        }

        protected void addContents() {
        }
    }

    /** The caller's part of a dialog: OK closes only when okClicked allows it. */
    static class Dialog extends SWTDialog {
        /**
         * What okClicked returns; while false, pressing OK leaves the dialog open.
         */
        boolean allow;
        /**
         * Counts OK presses that reached okClicked; Cancel must leave it at zero.
         */
        int okCalls;

        Dialog(Shell parent) {
            super(parent, "Dialog");
        }

        /**
         * An empty body, so only the button row matters to the test.
         */
        protected Composite addDialogContents() {
            return new SWTComposite(shell);
        }

        protected void addButtons(SWTComposite buttons) {
            addButton("&OK", SWT.OK, true);
            addButton("&Cancel", SWT.CANCEL, false);
        }

        protected boolean okClicked() {
            okCalls++;
            return allow;
        }
    }

    /**
     * Depth-first search for the first CLabel with non-null text, used to read the status line
     * message; for a nested composite it searches twice, once to test and once to return.
     */
    static String text(Composite composite) {
        for (Control control : composite.getChildren()) {
            if (control instanceof CLabel && ((CLabel) control).getText() != null) {
                return ((CLabel) control).getText();
            } else if (control instanceof Composite && text((Composite) control) != null) {
                return text((Composite) control);
            }
        }
        return null;
    }

    @Test
    public void mainExample() {
        // One-element array, because the anonymous Runnable can only capture final locals but must
        // hand back its result.
        final String[] seen = new String[1];
        display.timerExec(300, new Runnable() {
            public void run() {
                MainWindowExample window = MainWindowExample.INSTANCE;
                StatusLineManager status = window.statusLineManager;
                AlignmentLayout layout = (AlignmentLayout) window.shell.getLayout();
                // The two margins are joined with no separator, so "00" means both are zero.
                seen[0] = text((Composite) status.getControl()) + " " + layout.marginWidth + layout.marginHeight + " "
                        + window.shell.isVisible() + " " + window.shell.getText();
                window.close();
            }
        });
        MainExample.main(new String[0]);
        assertEquals("Dit is een test message 00 true MainWindow Example", seen[0]);
        assertTrue(MainWindowExample.INSTANCE.shell.isDisposed());
    }

    @Test
    public void windowsAndMessages() {
        final Window window = new Window();
        // Slots: 0 and 1 the yes/no answers, 2 and 3 the MessageDialog results, 4 the wait cursor,
        // 5 the handled message, 6 the timed info shell shown, 7 the cleanup seen after 2500 ms.
        final Object[] results = new Object[8];
        ExceptionHandler handler = new ExceptionHandler() {
            public boolean processException(Shell parent, RuntimeException e) {
                // The exception arrives wrapped, so the message of its cause, "handled", is
                // recorded.
                results[5] = e.getCause().getMessage();
                return true;
            }
        };
        Config.setExceptionHandler(handler);
        display.asyncExec(new Runnable() {
            public void run() {
                // Each clicker is scheduled just before the question that blocks; 200 ms later it
                // presses the named button in the "Message" shell.
                display.timerExec(200, clicker("&Ja"));
                results[0] = WindowManager.showYesNoQuestion("Doorgaan met {0}?", "x");
                display.timerExec(200, clicker("&Nee"));
                results[1] = WindowManager.showYesNoQuestion("Doorgaan?");
                display.timerExec(200, new Runnable() {
                    public void run() {
                        shell("Message").close();
                    }
                });
                // Here the shell is closed instead of clicked; the expected -1 is what the dialog
                // returns then.
                results[2] = new MessageDialog(window.shell, SWT.ICON_WARNING, "x", new String[] { "a", "b" }, 1).openDialog();
                display.timerExec(200, clicker("b"));
                // Pressing "b" yields its index, 1.
                results[3] = new MessageDialog(window.shell, SWT.ICON_WARNING, "x", new String[] { "a", "b" }, 0).openDialog();
                WindowManager.showWaitCursor();
                results[4] = window.shell.getCursor() == Cursors.CURSOR_WAIT;
                WindowManager.showTimedInfo("Timed", 1);
                results[6] = shell("Message") != null;
                // Escapes the runnable and reaches the handler installed above.
                throw new IllegalStateException("handled");
            }
        });
        // Runs after the timed info should be gone: it checks that the cursor is reset and no
        // message shell is left, then closes the window so openAndExecute returns.
        WindowManager.executeAfter(2500, new Runnable() {
            public void run() {
                results[7] = window.shell.getCursor() == null && shell("Message") == null;
                window.close();
            }
        });
        WindowManager.openAndExecute(window);
        // Puts back a default handler so later tests do not see this one.
        Config.setExceptionHandler(new ExceptionHandler());
        assertArrayEquals(new Object[] { true, false, -1, 1, true, "handled", true, true }, results);
        assertTrue(window.shell.isDisposed());
        assertNull(WindowManager.getActiveWindow());

        ExceptionDialog dialog = new ExceptionDialog(null, new IllegalArgumentException("broken"));
        assertTrue(dialog.message.getText().startsWith("java.lang.IllegalArgumentException: broken\n\tat "
                + SwtWindowsTest.class.getName()));
        // Disposed directly, since nothing in the test closes it.
        dialog.shell.dispose();
    }

    static Runnable clicker(final String text) {
        return new Runnable() {
            public void run() {
                click(shell("Message"), text);
            }
        };
    }

    @Test
    public void dialog() {
        Dialog dialog = new Dialog(null);
        // With allow false, OK calls okClicked once and the shell stays open.
        click(dialog.shell, "&OK");
        assertEquals(1, dialog.okCalls);
        assertFalse(dialog.shell.isDisposed());
        dialog.allow = true;
        click(dialog.shell, "&OK");
        assertTrue(dialog.shell.isDisposed());
        dialog = new Dialog(null);
        // Cancel disposes the shell without calling okClicked.
        click(dialog.shell, "&Cancel");
        assertEquals(0, dialog.okCalls);
        assertTrue(dialog.shell.isDisposed());
    }
}
