package com.talvovia.util;

import java.util.HashSet;

/**
 * A set of strings which can be locked against later changes.
 */
public class StringHashSet
{
    private final HashSet<String> set = new HashSet<String>();

    private boolean locked = false;

    public void add(final String value)
    {
        if(locked) {
            throw new UnsupportedOperationException(getClass().getName());
        }
        set.add(value);
    }

    public boolean contains(final String value)
    {
        return set.contains(value);
    }

    /**
     * Makes every later change throw.
     */
    public void lock()
    {
        locked = true;
    }
}
