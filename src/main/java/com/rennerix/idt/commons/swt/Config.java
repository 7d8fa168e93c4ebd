/*
 * Holds one process-wide ExceptionHandler in a static field; it starts as a default instance and
 * setExceptionHandler replaces it.
 */
package com.rennerix.idt.commons.swt;

public class Config
{
    protected static ExceptionHandler exceptionHandler = new ExceptionHandler();

    public static void setExceptionHandler( ExceptionHandler exceptionHandler )
    {
        Config.exceptionHandler = exceptionHandler;
    }

}
