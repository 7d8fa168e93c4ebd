/*
 * Shows a throwable's full stack trace in a resizable error dialog with a single OK button, using
 * MessageDialog's multi-line message control.
 */
package com.rennerix.idt.commons.swt;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class ExceptionDialog extends MessageDialog
{

    public ExceptionDialog( Shell parent, Throwable t )
    {
        super( parent, "Applicatie fout", "", SWT.ICON_ERROR, new String[]
            { "&OK" }, 0, 80 );
        // Renders the stack trace into a string, which then replaces the empty text passed to the
        // superclass.
        StringWriter s = new StringWriter();
        t.printStackTrace( new PrintWriter( s ) );
        message.setText( s.toString() );
    }

    protected int getShellStyle()
    {
        // Make dialogue resizable
        return super.getShellStyle() | SWT.MAX | SWT.RESIZE;
    }

    protected void determineBounds()
    {
        // Runs after the base bounds are computed, so the 50 pixels are added to the size
        // MessageDialog settled on.
        super.determineBounds();

        // Enlarge dialog by 50 in both directions to make a larger dialog for the exception stack:
        Point size = shell.getSize();
        size.x += 50;
        size.y += 50;
        shell.setSize( size );
    }
}
