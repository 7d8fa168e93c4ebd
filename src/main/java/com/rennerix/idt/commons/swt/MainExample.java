/*
 * Entry point that sets the application name and opens the single example main window.
 */
package com.rennerix.idt.commons.swt;

import org.eclipse.swt.widgets.Display;

public class MainExample
{
    public MainExample()
    {
        super();
    }

    public static void main( String[] args )
    {
        Display.setAppName( "SWT Example" );
        MainWindowExample.INSTANCE.open();
    }
}
