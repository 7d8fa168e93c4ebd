/*
 * Docks child controls one by one to the top, bottom, left or right of a composite, or lets one
 * fill what remains, in the order given by each child's AlignmentData. One worker routine both
 * measures and places: with move false it only accumulates the size needed, with move true it also
 * sets bounds. Each docked child shrinks the remaining inner rectangle by its size plus spacing,
 * so later children get only what is left. Preferred child sizes are cached in AlignmentData until
 * a flush is requested.
 */
package com.rennerix.idt.commons.swt;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class AlignmentLayout extends Layout
{
    /**
     * marginWidth and marginHeight apply on both opposite sides, and the one-sided left, top,
     * right and bottom margins are added on top of them.
     */
    public int marginWidth = 5;
    public int marginHeight = 5;
    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginRight = 0;
    public int marginBottom = 0;

    public int horizontalSpacing = 5;
    public int verticalSpacing = 5;

    public int orderCache;

    public AlignmentLayout()
    {
        super();
    }

    public AlignmentLayout( int marginWidth, int marginHeight )
    {
        super();
        this.marginWidth = marginWidth;
        this.marginHeight = marginHeight;
    }

    public AlignmentLayout( int marginWidth, int marginHeight, int horizontalSpacing, int verticalSpacing )
    {
        super();
        this.marginWidth = marginWidth;
        this.marginHeight = marginHeight;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * Measures by running the worker without moving anything. A hint that is not SWT.DEFAULT
     * overrides the measured value in that dimension.
     */
    protected Point computeSize( Composite composite, int wHint, int hHint, boolean flushCache )
    {
        Point size = layout( composite, false, 0, 0, wHint, hHint, flushCache );
        if ( wHint != SWT.DEFAULT )
        {
            size.x = wHint;
        }
        if ( hHint != SWT.DEFAULT )
        {
            size.y = hHint;
        }
        return size;
    }

    protected void layout( Composite composite, boolean flushCache )
    {
        // Uses the client area, which excludes the trim, so the origin may not be zero.
        Rectangle rect = composite.getClientArea();
        layout( composite, true, rect.x, rect.y, rect.width, rect.height, flushCache );
    }

    /**
     * With width or height set to SWT.DEFAULT, that dimension becomes elastic: it starts from the
     * margins alone and grows whenever a child needs more than remains. Returns the final width
     * and height.
     */
    Point layout( Composite composite, boolean move, int x, int y, int width, int height, boolean flushCache )
    {
        boolean elasticWidth = false;
        boolean elasticHeight = false;
        if ( width == SWT.DEFAULT )
        {
            if ( move )
                throw new RuntimeException( "Can't use default width or height while moving controls" );
            // For example, with marginWidth 5 and no one-sided margins, the elastic width starts
            // at 10.
            width = marginLeft + 2 * marginWidth + marginRight;
            elasticWidth = true;
        }
        if ( height == SWT.DEFAULT )
        {
            if ( move )
                throw new RuntimeException( "Can't use default width or height while moving controls" );
            height = marginTop + 2 * marginHeight + marginBottom;
            elasticHeight = true;
        }
        if ( width < 0 || height < 0 )
            throw new RuntimeException( "Width or height can't be < 0" );

        int innerX = x + marginLeft + marginWidth;
        int innerY = y + marginTop + marginHeight;
        // Example: with x 0, width 200, marginWidth 5 and no one-sided margins, innerX is 5 and
        // innerWidth is 190.
        int innerWidth = width - ( marginLeft + 2 * marginWidth + marginRight );
        int innerHeight = height - ( marginTop + 2 * marginHeight + marginBottom );

        Control children[] = composite.getChildren();
        // Optimize: cache on the parent?
        // Controls without layout data are sorted last
        Arrays.sort( children, new Comparator()
        {
            // Sorts by ascending order value and puts controls without AlignmentData after all
            // others.
            public int compare( Object control1, Object control2 )
            {
                // The cast throws ClassCastException if a child carries layout data of another
                // type.
                AlignmentData data1 = ( AlignmentData )( ( Control )control1 ).getLayoutData();
                AlignmentData data2 = ( AlignmentData )( ( Control )control2 ).getLayoutData();
                if ( data1 == null )
                {
                    if ( data2 == null )
                        return 0;
                    return 1;
                }
                if ( data2 == null )
                {
                    return -1;
                }
                return data1.order - data2.order;
            }
        } );
        for ( int i = 0; i < children.length; i++ )
        {
            Control child = children[ i ];
            AlignmentData data = ( AlignmentData )child.getLayoutData();
            // Children without AlignmentData take no space and are never moved.
            if ( data != null )
            {
                Point size;
                // Reuses the cached size only when no flush is requested and both cached fields
                // are set.
                if ( !flushCache && data.cacheWidth != -1 && data.cacheHeight != -1 )
                {
                    size = new Point( data.cacheWidth, data.cacheHeight );
                }
                else
                {
                    size = child.computeSize( SWT.DEFAULT, SWT.DEFAULT );
                    data.cacheWidth = size.x;
                    data.cacheHeight = size.y;
                }
                // minSize applies in the docking direction only: height for top and bottom, width
                // for left and right, and both for FILL.
                if ( data.alignment == SWT.TOP || data.alignment == SWT.BOTTOM )
                {
                    if ( size.y < data.minSize )
                        size.y = data.minSize;
                }
                else if ( data.alignment == SWT.LEFT || data.alignment == SWT.RIGHT )
                {
                    if ( size.x < data.minSize )
                        size.x = data.minSize;
                }
                else if ( data.alignment == SWT.FILL )
                {
                    if ( size.x < data.minSize )
                        size.x = data.minSize;
                    if ( size.y < data.minSize )
                        size.y = data.minSize;
                }
                if ( move )
                {
                    if ( data.alignment == SWT.TOP )
                    {
                        // Top and bottom children span the whole remaining inner width at their
                        // own height. Left and right children span the remaining inner height.
                        child.setBounds( innerX, innerY, innerWidth, size.y );
                    }
                    else if ( data.alignment == SWT.BOTTOM )
                    {
                        // Example: innerY 5, innerHeight 100 and a child height of 20 place the
                        // child at y 85.
                        child.setBounds( innerX, innerY + innerHeight - size.y, innerWidth, size.y );
                    }
                    else if ( data.alignment == SWT.LEFT )
                    {
                        child.setBounds( innerX, innerY, size.x, innerHeight );

                    }
                    else if ( data.alignment == SWT.RIGHT )
                    {
                        child.setBounds( innerX + innerWidth - size.x, innerY, size.x, innerHeight );
                    }
                    else if ( data.alignment == SWT.FILL )
                    {
                        // FILL takes the whole remaining rectangle, whatever its preferred size.
                        child.setBounds( innerX, innerY, innerWidth, innerHeight );
                    }
                }
                // When measuring, a child taller than the remaining inner height makes the total
                // grow by the shortfall. For example, innerHeight 0 and a child 30 high raise
                // height by 30. This applies to every alignment.
                if ( elasticHeight )
                {
                    if ( innerHeight < size.y )
                    {
                        height += size.y - innerHeight;
                        innerHeight = size.y;
                    }
                }
                if ( elasticWidth )
                {
                    if ( innerWidth < size.x )
                    {
                        width += size.x - innerWidth;
                        innerWidth = size.x;
                    }
                }
                // Uses up the docked space. Top and left move the origin past the child, while
                // bottom and right only shrink the size, because their space lies at the far edge.
                if ( data.alignment == SWT.TOP )
                {
                    innerHeight -= size.y + verticalSpacing;
                    innerY += size.y + verticalSpacing;
                }
                else if ( data.alignment == SWT.BOTTOM )
                {
                    innerHeight -= size.y + verticalSpacing;
                }
                else if ( data.alignment == SWT.LEFT )
                {
                    innerWidth -= size.x + horizontalSpacing;
                    innerX += size.x + horizontalSpacing;
                }
                else if ( data.alignment == SWT.RIGHT )
                {
                    innerWidth -= size.x + horizontalSpacing;
                }
                else if ( data.alignment == SWT.FILL )
                {
                    // After FILL nothing is left, so each later child gets zero inner space and,
                    // when measuring, grows the elastic size by its full size.
                    innerWidth = 0;
                    innerHeight = 0;
                }
            }
        }
        return new Point( width, height );
    }

}
