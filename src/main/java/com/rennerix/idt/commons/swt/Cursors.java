/*
 * Provides the default display's system wait cursor, fetched once when the class is loaded.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class Cursors
{
    public static final Cursor CURSOR_WAIT;

    static
    {
        Display display = Display.getDefault();
        // System cursors belong to the display, so callers must not dispose this one.
        CURSOR_WAIT = display.getSystemCursor( SWT.CURSOR_WAIT );
    }
}
