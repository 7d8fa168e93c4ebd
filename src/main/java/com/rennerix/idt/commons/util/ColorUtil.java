package com.rennerix.idt.commons.util;

/**
 * Utilities for manipulating colors. Also has
 * some conversions between integer and hex string.
 */
public class ColorUtil
{
    /**
     * Create a darker shade of a color.
     * 
     * @param color the color from which a darker
     * version should be created. 
     * @param per256 the fraction/256 of the brightness
     * that is kept (e.g. 192 means 192/256 == 25% darker,
     * 128 means 128/256 == 50% darker, etc)
     * @return the darker color 
     */
    public static int darker(int color, int per256)
    {
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = (color) & 0xff;
        
        float fred = red, fgreen = green, fblue = blue;
        
        fred *= per256;
        fred /= 256;
        fgreen *= per256;
        fgreen /= 256;
        fblue *= per256;
        fblue /= 256;

        red = (int) fred;
        green = (int) fgreen;
        blue = (int) fblue;
        
        return (red << 16) | (green << 8) | blue;
    }
    
    /**
     * Darkens a color.
     *
     * @param color the color to darken
     * @param per256 the darkness
     * @return the darker color as String with a hash, as used in HTML
     * @see #darker(int, int)
     */
    public static String darker(String color, int per256)
    {
        return toHex(darker(fromHex(color), per256));
    }
    
    public static int moveTo(int firstcolor, int lastcolor, int per256)
    {
        int red1 = (firstcolor >> 16) & 0xff;
        int green1 = (firstcolor >> 8) & 0xff;
        int blue1 = (firstcolor) & 0xff;

        int red2 = (lastcolor >> 16) & 0xff;
        int green2 = (lastcolor >> 8) & 0xff;
        int blue2 = (lastcolor) & 0xff;

        int reddiff = red2 - red1;
        int greendiff = green2 - green1;
        int bluediff = blue2 - blue1;
        
        reddiff *= per256; reddiff /= 256;
        greendiff *= per256; greendiff /= 256;
        bluediff *= per256; bluediff /= 256;

        red1 += reddiff;
        green1 += greendiff;
        blue1 += bluediff;
        return (red1 << 16) | (green1 << 8) | blue1;
    }
    
    public static int fromHex(String color)
    {
        color = color.substring(1);
        return Integer.parseInt(color, 16);
    }
    
    public static String toHex(int color)
    {
        String s = Integer.toHexString(color);
        return "#" + StringUtil.right("000000" + s, 6);
    }
}
