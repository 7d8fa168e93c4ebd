/*
 * Layout data read by AlignmentLayout: the edge a control docks to, its place in the docking
 * order, a minimum size and a cached preferred size.
 */
package com.rennerix.idt.commons.swt;

public class AlignmentData
{
    public int alignment;
    public int order;
    public int minSize;
    /**
     * A value of -1 in either cache field means no size is cached, so the layout computes it
     * again.
     */
    protected int cacheWidth = -1;
    protected int cacheHeight = -1;

    public AlignmentData( int alignment, int order, int minSize )
    {
        super();
        this.alignment = alignment;
        this.order = order;
        this.minSize = minSize;
    }

}
