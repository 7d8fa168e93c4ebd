package com.rennerix.idt.commons.util;

/**
 * An runtime exception thrown when assertion checks do not pass.
 * @see Assert
 */
public class AssertionFailedException extends RuntimeException
{
    /**
     * Construct an assertion failed exception with the
     * specified message.
     * 
     * @param message the message describing the exception
     */
    public AssertionFailedException(String message)
    {
        super(message);
    }
}
