package com.rennerix.idt.commons.util;

import org.apache.commons.lang.StringUtils;

/**
 * Assertion utilities. 
 * 
 * <p>
 * <b>IMPLEMENTATION NOTE:</b>
 * Methods do not use autoboxing and are not varargs.
 */
public class Assert
{
    /**
     * Asserts the specified boolean is true.
     * 
     * @param test value asserted to be true.
     */
    public static void isTrue(boolean test)
    {
        if (!test)
        {
            throwAssertionFailure(null, 2);
          }
    }

    /**
     * Asserts the specified boolean is true.
     * 
     * @param test value asserted to be true.
     * @param errorMessage the error message if the assertion fails
     */
    public static void isTrue(boolean test, String errorMessage)
    {
        if (!test)
        {
            throwAssertionFailure(errorMessage, 2);
          }
    }

    /**
     * Asserts the specified boolean is false.
     * 
     * @param test value asserted to be false.
     */
    public static void isFalse(boolean test)
    {
        if (test)
        {
            throwAssertionFailure(null, 2);
          }
    }

    /**
     * Asserts the specified boolean is false.
     * 
     * @param test value asserted to be false.
     * @param errorMessage the error message if the assertion fails
     */
    public static void isFalse(boolean test, String errorMessage)
    {
        if (test)
        {
            throwAssertionFailure(errorMessage, 2);
          }
    }

    protected static void throwAssertionFailure(String errorMessage, int pop)
    {
        AssertionFailedException e = new AssertionFailedException(errorMessage);
        // Remove a number of stacktrace elements from the front,
        // so this class isn't directly visible.
        StackTraceElement[] oldElements = e.getStackTrace();
        StackTraceElement[] newElements = new StackTraceElement[oldElements.length - pop];
        for (int i = 0; i < newElements.length; i++)
        {
            newElements[i] = oldElements[i + pop];
          }
          e.setStackTrace(newElements);
          throw e;
    }

    /**
     * Asserts that this point in the logic is never reached. That is, 
     * if it is reached, something is wrong.
     * 
     * @param errorMessage the error message if the assertion fails
     */
    public static void fail(String errorMessage)
    {
        throwAssertionFailure(errorMessage, 2);
    }

    /**
     * Asserts that the specified String is not null and not empty.
     * 
     * @param test the String asserted not to be null nor empty.
     */
    public static void notEmpty(String test)
    {
        notEmpty(test, null);
    }

    /**
     * Asserts that the specified String is not null and not empty.
     * 
     * @param test the String asserted not to be null nor empty.
     * @param errorMessage the error message if the assertion fails
     */
    public static void notEmpty(String test, String errorMessage)
    {
        if (StringUtils.isEmpty(test))
        {
            throwAssertionFailure(errorMessage, 2);
          }
    }

    /**
     * Asserts that the specified String is not blank. A blank String
     * is a String with nothing but whitespace or a String with no characters at all.
     * 
     * @param test the String asserted not to be blank.
     */
    public static void notBlank(String test)
    {
        notBlank(test, null);
    }

    /**
     * Asserts that the specified String is not blank. A blank String
     * is a String with nothing but whitespace or a String with no characters at all.
     * 
     * @param test the String asserted not to be blank.
     * @param errorMessage the error message if the assertion fails
     */
    public static void notBlank(String test, String errorMessage)
    {
        if (StringUtils.isBlank(test))
        {
            throwAssertionFailure(errorMessage, 2);
          }
    }

    /**
     * Asserts that the specified value is not null.
     * 
     * @param test the value asserted not to be null.
     */
    public static void notNull(Object test)
    {
        if (test == null)
        {
            throwAssertionFailure(null, 2);
          }
    }

    /**
     * Asserts that the specified value is not null.
     *  
     * @param test the value asserted not to be null.               
     * @param errorMessage the error message if the assertion fails
     */
    public static void notNull(Object test, String errorMessage)
    {
        if (test == null)
        {
            throwAssertionFailure(errorMessage, 2);
          }
    }

    /**
     * Asserts that the specified value is null.
     * 
     * @param test the value asserted to be null.
     */
    public static void isNull(Object test)
    {
        if (test != null)
        {
            throwAssertionFailure(null, 2);
          }
    }

    /**
     * Asserts that the specified value is null.
     *  
     * @param test the value asserted to be null               
     * @param errorMessage the error message if the assertion fails
     */
    public static void isNull(Object test, String errorMessage)
    {
        if (test != null)
        {
            throwAssertionFailure(errorMessage, 2);
          }
    }
}
