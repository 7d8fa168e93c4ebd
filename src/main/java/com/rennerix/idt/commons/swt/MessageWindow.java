/*
 * Window that shows a wrapped text label with an optional system icon and no buttons; it also
 * keeps a duration in milliseconds.
 */
package com.rennerix.idt.commons.swt;

import com.rennerix.idt.commons.util.Assert;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class MessageWindow extends SWTWindow
{
    protected int millis;

    public MessageWindow( Shell parent, String title, int iconType, String text, int millis )
    {
        super( parent, title, new AlignmentLayout( 15, 15, 15, 15 ) );
        // A null text fails here, before any content is built.
        Assert.notNull( text, "text should not be null" );
        SWTBuilder builder = new SWTBuilder( shell );
        // Docks the icon column on the left, as MessageDialog does; an iconType of zero or below
        // skips it.
        if ( iconType > 0 )
        {
            SWTComposite composite = builder.addComposite();
            builder.alignLeft( composite );
            SWTBuilder builder2 = new SWTBuilder( composite );
            SWTLabel icon = builder2.addSystemImage( iconType );
            builder2.alignTop( icon );
        }
        // SWT.WRAP lets long text break over several lines within the fill area.
        SWTLabel label = new SWTLabel( shell, text, SWT.WRAP );
        builder.alignFill( label );
        this.millis = millis;
    }

    protected int getShellStyle()
    {
        // Title bar and border only, without the modal flag that MessageDialog adds, so other
        // windows stay usable.
        return SWT.DIALOG_TRIM;
    }

    protected void addContents()
    {
    }

}
