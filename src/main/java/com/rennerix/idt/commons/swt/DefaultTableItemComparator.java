/*
 * Compares table rows by their text in one column, using String ordering.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.swt.widgets.TableItem;

public class DefaultTableItemComparator extends TableItemComparator
{
    public DefaultTableItemComparator( int columnIndex, int sortDirection )
    {
        this.columnIndex = columnIndex;
        this.sortDirection = sortDirection;
    }

    public int compare( TableItem tableItem1, TableItem tableItem2 )
    {
        String string1 = tableItem1.getText( columnIndex );
        String string2 = tableItem2.getText( columnIndex );
        // The comparison is case-sensitive and goes by character code, so "Zeta" sorts before
        // "alpha".
        return string1.compareTo( string2 );
    }
}
