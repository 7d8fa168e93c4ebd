package com.rennerix.idt.commons.swt;

import org.eclipse.swt.widgets.Shell;

public class ExceptionHandler
{
    /**
     * Show dialog with exception.
     *
     * @param e RuntimeException
     * @return true if exception is processed, else false if standard exception handling should be used
     */
    public boolean processException( Shell parent, RuntimeException e )
    {
        // Always returns true, so this default never falls back to standard exception handling.
        new ExceptionDialog( parent, e ).open();
        return true;
    }
}
