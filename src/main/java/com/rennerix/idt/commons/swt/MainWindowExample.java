/*
 * Example main window kept as a singleton: a composite fills the shell, with a separator and a
 * status line docked at the bottom.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

public class MainWindowExample extends SWTWindow
{
    public static MainWindowExample INSTANCE = new MainWindowExample();

    public StatusLineManager statusLineManager;

    private MainWindowExample()
    {
        super( null, "MainWindow Example" );
        // Relies on SWTWindow having given the shell an AlignmentLayout. The margins are zeroed so
        // the status line reaches the window edges.
        AlignmentLayout layout = ( AlignmentLayout )shell.getLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
    }

    protected void addContents()
    {
        SWTBuilder shellBuilder = new SWTBuilder( shell );
        SWTComposite composite = shellBuilder.addComposite();

        statusLineManager = new StatusLineManager();
        statusLineManager.createControl( shell );
        statusLineManager.setMessage( "Dit is een test message" );

        // The status line's control only exists after createControl, so it can be aligned only
        // from here on.
        shellBuilder.alignBottom( statusLineManager.getControl() );

        shellBuilder.alignBottom( new Label( shell, SWT.SEPARATOR | SWT.HORIZONTAL ) );
        shellBuilder.alignFill( composite, 200 );
    }

}
