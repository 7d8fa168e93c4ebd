package com.rennerix.idt.commons.util;

/**
 * Generates a series of colors starting with one color and ending with another.
 */
public class ColorIterator
{
    /**
     * Construct iterator.
     */
    public ColorIterator(int firstcolor, int lastcolor, int colors)
    {
        firstColor = firstcolor;
        lastColor = lastcolor;
        steps = colors - 1;
        currentStep = -1;
    }

    /**
     * Compute next step.
     * 
     * @return next color in iteration.
     */
    public int next()
    {
        currentStep++;
        if (currentStep == 0)
        {
            return firstColor;
          }
        return ColorUtil.moveTo(firstColor, lastColor, 256 * currentStep / steps);
    }

    private int firstColor;
    private int lastColor;
    private int steps;
    private int currentStep;
}
