/*
 * Opens an SWTBrowser in a shell and follows it as it loads a local page, moves to a second page
 * and goes home, checking the location field, the status text and the back button. Loading happens
 * asynchronously, so each step waits on a condition for up to 20 seconds. The shell is disposed in
 * finally even when an assertion fails.
 */
package com.rennerix.idt.commons.swt;

import static com.rennerix.idt.commons.swt.SwtTestSupport.*;
import static org.junit.Assert.*;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class SWTBrowserTest {

    @Test
    public void browse() throws Exception {
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        final SWTBrowser browser = new SWTBrowser(shell);
        shell.setSize(800, 600);
        shell.open();
        // The URL is rewritten to three slashes so it can be compared directly with the location
        // field's text.
        String page1 = getClass().getResource("page1.html").toString().replace("file:/", "file:///");
        final String page2 = page1.replace("page1", "page2");
        try {
            browser.setUrl(page1);
            waitFor(new Condition() {
                public boolean holds() {
                    return "One".equals(browser.getBrowser().evaluate("return document.title"));
                }
            }, 20000);
            // Lets pending events run so the status text settles on "Done".
            dispatch(300);
            assertEquals("Done", browser.getStatusText());
            assertEquals(page1, browser.locationText.getText());
            assertFalse(browser.backButton.isEnabled());
            // This navigates the inner browser directly, not through SWTBrowser.setUrl, and the
            // back button is still expected to become enabled.
            browser.getBrowser().setUrl(page2);
            waitFor(new Condition() {
                public boolean holds() {
                    return browser.backButton.isEnabled();
                }
            }, 20000);
            assertEquals(page2, browser.locationText.getText());
            browser.setHome(page1);
            browser.home();
            waitFor(new Condition() {
                public boolean holds() {
                    return "One".equals(browser.getBrowser().evaluate("return document.title"));
                }
            }, 20000);
            assertEquals(page1, browser.locationText.getText());
        } finally {
            shell.dispose();
        }
    }
}
