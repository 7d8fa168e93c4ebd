package com.rennerix.idt.commons.util;

import java.util.Set;

/**
 * Utilities for manipulating sets.
 */
public class SetUtil
{
    /**
     * Determine whether any of a set of objects is in another set.
     * Uses {@link java.util.Set#contains(Object)} to determine the containment.
     * 
     * @param set the set that is tested for the presence of any of the objects
     * in the array.
     * @param objects an array of objects tested for presence in the set.
     * @return true if the set contains at least one element in the array
     * @see java.util.Set#contains(Object)
     */
    public static boolean containsAny(Set set, Object[] objects)
    {
        for (int i = 0; i < objects.length; i++)
        {
            if (set.contains(objects[i]))
            {
                return true;
              }
          }
          return false;
    }
}
