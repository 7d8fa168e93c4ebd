/*
 * AlignmentLayout that prints each size computation and layout pass to standard output and returns
 * the same results as its parent.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class LoggingAlignmentLayout extends AlignmentLayout
{
    public LoggingAlignmentLayout()
    {
        super();
    }

    public LoggingAlignmentLayout( int marginWidth, int marginHeight, int horizontalSpacing, int verticalSpacing )
    {
        super( marginWidth, marginHeight, horizontalSpacing, verticalSpacing );
    }

    public LoggingAlignmentLayout( int marginWidth, int marginHeight )
    {
        super( marginWidth, marginHeight );
    }

    protected Point computeSize( Composite composite, int wHint, int hHint, boolean flushCache )
    {
        // A hint printed as -1 is SWT.DEFAULT, meaning that dimension is unconstrained.
        System.out.println( "computeSize " + wHint + " " + hHint + " " + flushCache );
        Point result = super.computeSize( composite, wHint, hHint, flushCache );
        System.out.println( "<-- computeSize " + result.x + " " + result.y );
        return result;
    }

    /**
     * Passes straight through without logging; the measuring and placing passes are logged in
     * computeSize and layout instead.
     */
    Point layout( Composite composite, boolean move, int x, int y, int width, int height, boolean flushCache )
    {
        return super.layout( composite, move, x, y, width, height, flushCache );
    }

    protected void layout( Composite composite, boolean flushCache )
    {
        Rectangle area = composite.getClientArea();
        // Logs the client area size before the parent places the children.
        System.out.println( "layout " + area.width + " " + area.height + " " + flushCache );
        super.layout( composite, flushCache );
    }
}
