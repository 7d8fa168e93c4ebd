package com.rennerix.idt.commons.util;

import com.rennerix.idt.commons.SystemException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Locale;

/**
 * Simple string utilities. Also has some conversion utils.
 */
public class StringUtil
{
    /**
     * Returns the empty string if the passed string is null.
     * @param s string to return if not null
     * @return the passed string or empty string if it is null.
     */
    public static String nullToEmpty(String s)
    {
        if (s == null)
        {
            return "";
          }
          return s;
    }

    public static String emptyToNull(String s)
    {
        if (s != null && s.trim().equals(""))
        {
            return null;
        }
        return s;
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Converts a string to an int. If the string is null,
     * returns zero.
     * @param s string to convert
     * @return integer value of the string or zero if the string is null.
     * @see java.lang.Integer#parseInt(java.lang.String)
     */
    public static int parseInt(String s)
    {
        if (s == null)
        {
            return 0;
        }
        return Integer.parseInt(s);
    }

    /**
     * Returns an Integer wrapper from a String.
     * @param s string to convert
     * @return Integer with numeric value of the string or null if the string is null or blank.
     * @see Integer#parseInt(String)
     */
    public static Integer parseInteger(String s)
    {
        if (s == null || s.trim().equals(""))
        {
            return null;
          }
          return new Integer(s);
    }

    /**
     * Returns a the right part of a string. (e.g. "testString", 4) returns "ring".
     * @param s the string to cut up
     * @param length the number of characters at the right end
     * of the string to retrieve.
     * @return the rightmost length characters of the string.
     */
    public static String right(String s, int length)
    {
        return s.substring(s.length() - length);
    }

    /**
     * Returns a string with the first occurrence of a substring replaced by some other substring.
     * @param s the string whose substring is to be replaced.
     * @param find the substring to be replaced.
     * @param replace the substring to replace the other substring.
     * @return the new String
     * @throws IllegalArgumentException if find is null.
     */
    public static String replace(String s, String find, String replace)
    {

        if (s == null)
        {
            return null;
          }
          if (find == null)
          {
            throw new IllegalArgumentException("find == null");
          }
          if (replace == null)
          {
            replace = "";
          }
          final int index = s.indexOf(find);
          if (index >= 0)
          {
            return s.substring(0, index) + replace + s.substring(index + find.length());
          }
          else
          {
            return s;
          }
    }

    /**
     * Appends a string to a string builder, with separator.
     * @param sb the string builder to append to.
     * @param s the string to append.
     * @param separator the separator to separate previous and next strings.
     */
    public static void append(StringBuilder sb, String s, String separator)
    {
        if (sb.length() > 0)
        {
            sb.append(separator);
        }
        sb.append(s);
    }

    /**
     * Converts a string to uppercase, using the ENGLISH locale.
     * @param s string to convert
     * @return uppercase version of the string, or null if s is null.
     */
    public static String toUpper(String s)
    {
        if (s == null)
        {
            return null;
          }
          return s.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Converts a string to lowercase, using the ENGLISH locale.
     * @param s string to convert
     * @return lowercase version of the string, or null if s is null.
     */
    public static String toLower(String s)
    {
        if (s == null)
        {
            return null;
          }
          return s.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Returns the Base64-encoded SHA-1 digest of a string.
     * @param s the string to hash
     * @return the encoded hash
     */
    public static String hashEncrypt( String s )
    {
        MessageDigest sha;
        try
        {
            sha = MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new SystemException( e );
        }
        sha.reset();
        return Base64.getEncoder().encodeToString( sha.digest(s.getBytes()));
    }

    /**
     * Join an array of objects to a string seperated by the seperator. When the object
     * is null it will be displayed as &lt;null&gt;
     *
     * @param objects
     * @param seperator
     * @return joined string
     */
    public static String join(Object[] objects, String seperator)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < objects.length; i++)
        {
            if (i > 0)
                builder.append(seperator);
            Object object = objects[i];
            if (object == null)
            {
                builder.append("<null>");
            }
            else
            {
                builder.append(objects[i].toString());
            }
        }
        return builder.toString();
    }
}
