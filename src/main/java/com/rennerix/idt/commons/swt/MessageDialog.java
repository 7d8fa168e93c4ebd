/*
 * Modal dialog that shows a text, an optional system icon and a row of buttons, and reports which
 * button closed it. The buttons are docked right in a bottom bar and each is tagged with its array
 * index. The dialog is their ButtonTarget, so a click records that index and closes the shell.
 * openDialog returns the recorded index once open returns.
 */
package com.rennerix.idt.commons.swt;

import com.rennerix.idt.commons.util.Assert;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class MessageDialog extends SWTWindow implements ButtonTarget
{
    /**
     * Public and final, so subclasses such as ExceptionDialog can change the text after
     * construction but not replace the control.
     */
    public final SWTMulti message;
    /**
     * Index of the clicked button, set by buttonClicked; -1 if no button was clicked.
     */
    public int buttonClicked = -1;

    public MessageDialog( Shell parent, String title, String text, int iconType, final String[] buttons, int defaultButton, int buttonsMinimalWidth )
    {
        super( parent, title, new AlignmentLayout( 15, 15, 15, 15 ) );
        Assert.notNull( text, "text should not be null" );
        SWTBuilder builder = new SWTBuilder( shell );

        SWTComposite buttonBar = builder.addComposite( new AlignmentLayout( 0, 0 ) );
        builder.alignBottom( buttonBar );

        SWTBuilder buttonsBuilder = new SWTBuilder( buttonBar );
        // Buttons left to right are from array zero to n
        // Listener must react on button clicked event

        for ( int i = buttons.length - 1; i >= 0; i-- )
        {
            // Each right-docked button takes the rightmost free space. Adding buttons from last to
            // first therefore leaves index 0 leftmost.
            SWTButton button = buttonsBuilder.addButton( buttons[ i ], this );
            // buttonClicked reads this index back to report which button was pressed.
            button.setData( new Integer( i ) );
            // A defaultButton outside the array range leaves the dialog with no default button and
            // no initial focus.
            if ( i == defaultButton )
            {
                shell.setDefaultButton( button );
                button.setFocus();
            }
            buttonsBuilder.alignRight( button, buttonsMinimalWidth );
        }

        // An iconType of zero or below shows no icon.
        if ( iconType > 0 )
        {
            SWTComposite composite = builder.addComposite();
            builder.alignLeft( composite );
            SWTBuilder builder2 = new SWTBuilder( composite );
            SWTLabel icon = builder2.addSystemImage( iconType );
            builder2.alignTop( icon );
        }
        message = builder.addMulti( true );
        builder.alignFill( message );
        message.setText( text );
    }

    public MessageDialog( Shell parent, int icon, String text )
    {
        this( parent, "Message", text, icon, new String[]
            { "&OK" }, 0, 80 );
    }

    public MessageDialog( Shell parent, int icon, String text, String buttons[], int defaultButton )
    {
        this( parent, "Message", text, icon, buttons, defaultButton, 80 );
    }

    protected int getShellStyle()
    {
        // Replaces the inherited style rather than extending it: the dialog gets a title bar and
        // border and blocks input to the application's other windows.
        return SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
    }

    public int openDialog()
    {
        super.open();
        // Stays -1 when the window is closed without a button, for example through the title bar.
        return buttonClicked;
    }

    protected void addContents()
    {
    }

    public void buttonClicked( SelectionEvent e )
    {
        // The cast assumes that only buttons built in the constructor report to this target.
        Button button = ( Button )e.widget;
        buttonClicked = ( ( Integer )button.getData() ).intValue();
        shell.close();
    }
}
