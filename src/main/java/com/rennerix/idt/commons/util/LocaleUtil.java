package com.rennerix.idt.commons.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Wrapper around some utilities that do not need context information specifically but do
 * need to deal with construction of Locales.
 */
public class LocaleUtil
{
    private Locale locale;
    private DateFormat shortDateFormat;
    private DateFormat shortTimeFormat;
    private DateFormat mediumDateFormat;
    private DateFormat longDateFormat;
    private NumberFormat numberFormat;
    private NumberFormat currencyFormat;

    /**
     * Construct a LocaleUtil with the specified language
     * and country codes.
     * @param language Language code for the locale of this object (e.g. "nl")
     * @param country Country code for the locale of this object (e.g. "NL")
     */
    public LocaleUtil(String language, String country)
    {
        locale = new Locale(language, country);
    }

    /**
     * Construct a LocaleUtil with the specified locale.
     * @param locale the locale of this object
     */
    public LocaleUtil(Locale locale)
    {
        this.locale = locale;
    }

    /**
     * Format a date to the locale's short date format.
     * @param date the date to format
     * @return formated date as a String
     */
    public String formatDate(Date date)
    {
        if (date == null)
        {
            return "";
          }
        if (shortDateFormat == null)
        {
            shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
          }
        return shortDateFormat.format(date);
    }

    public String formatDateMedium(Date date)
    {
        if (date == null)
        {
            return "";
        }
        if (mediumDateFormat == null)
        {
            mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        }
        return mediumDateFormat.format(date);
    }

    public String formatDateLong(Date date)
    {
        if (date == null)
        {
            return "";
        }
        if (longDateFormat == null)
        {
            longDateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
        }
        return longDateFormat.format(date);
    }

    /**
     * Format a date to the locale's short time format.
     * @param date the date value to format
     * @return formatted time as a String
     */
    public String formatTime(Date date)
    {
        if (date == null)
        {
            return "";
          }
        if (shortTimeFormat == null)
        {
            shortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
          }
        return shortTimeFormat.format(date);
    }

    /**
     * Parse an input line as time. The value will be parsed using the locale's short time format.
     * The date part of the result is set to 0.
     * @param time the time to parse
     * @return the parsed date.
     * @throws ParseException
     */
    public Date parseTime(String time) throws ParseException
    {
        if (time == null || time.length() == 0)
        {
            return null;
        }
        if (shortTimeFormat == null)
        {
            shortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        }
        return shortTimeFormat.parse(time);
    }

    /**
     * Format a number using the locale's number format.
     * @param doubleValue the value to format
     * @param precision the number of fraction digits
     * @param isGrouped if true shows grouping separators
     * @return formated number
     */
    public String formatNumber(double doubleValue, int precision, boolean isGrouped)
    {
        if (numberFormat == null)
        {
            numberFormat = NumberFormat.getNumberInstance(locale);
          }
          numberFormat.setMinimumFractionDigits(precision);
          numberFormat.setMaximumFractionDigits(precision);
          numberFormat.setGroupingUsed(isGrouped);
          return numberFormat.format(doubleValue);
    }

    /**
     * Format a number using the locale's number format and two decimals.
     * @param doubleValue the value to format
     * @return formatted number
     */
    public String formatNumber(double doubleValue)
    {
        return formatNumber(doubleValue, 2, true);
    }

    /**
     * Format a number using the locale's short number format. Returns
     * the empty string when number is null.
     * @param number the value to format
     * @param precision the number of fraction digits
     * @param isGrouped if true shows grouping separators
     * @return formated number
     */
    public String formatNumber(Number number, int precision, boolean isGrouped)
    {
        if (number == null)
        {
            return "";
          }
        if (numberFormat == null)
        {
            numberFormat = NumberFormat.getNumberInstance(locale);
        }
        numberFormat.setMinimumFractionDigits(precision);
        numberFormat.setMaximumFractionDigits(precision);
        numberFormat.setGroupingUsed(isGrouped);
        return numberFormat.format(number);
    }

    /**
     * Format a number using the locale's number format and grouping.
     * @param number the value to format
     * @param precision the number of fraction digits
     */
    public String formatNumber(Number number, int precision)
    {
        return formatNumber(number, precision, true);
    }

    public String formatNumber(Number number)
    {
        return formatNumber(number, 2, true);
    }

    /**
     * Format a number using the locale's currency format.
     * @param doubleValue the value to format
     * @param precision the number of fraction digits
     * @param isGrouped if true shows grouping separators
     * @return formated number
     */
    public String formatCurrency(double doubleValue, int precision, boolean isGrouped)
    {
        if (currencyFormat == null)
        {
            currencyFormat = NumberFormat.getCurrencyInstance(locale);
          }
          currencyFormat.setMinimumFractionDigits(precision);
          currencyFormat.setMaximumFractionDigits(precision);
          currencyFormat.setGroupingUsed(isGrouped);
          return currencyFormat.format(doubleValue);
    }

}
