/*
 * Callback that a button's owner implements to react when that button is selected.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.swt.events.SelectionEvent;

public interface ButtonTarget
{
    void buttonClicked( SelectionEvent e );
}
