package com.talvovia.util;

import java.util.HashMap;

/**
 * A map from {@code int} to {@code int} whose {@code get} of a missing key
 * returns the map's default, and which can be locked against later changes.
 */
public class IntIntHashMap
{
    private final HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

    private final int defaultValue;

    private boolean locked = false;

    public IntIntHashMap()
    {
        this(0);
    }

    public IntIntHashMap(final int defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public int get(final int key)
    {
        final Integer value = map.get(key);
        return value == null ? defaultValue : value;
    }

    public void put(final int key , final int value)
    {
        checkLocked();
        map.put(key , value);
    }

    public boolean containsKey(final int key)
    {
        return map.containsKey(key);
    }

    public void clear()
    {
        checkLocked();
        map.clear();
    }

    /**
     * Makes every later change throw.
     */
    public void lock()
    {
        locked = true;
    }

    private void checkLocked()
    {
        if(locked) {
            throw new UnsupportedOperationException(getClass().getName());
        }
    }
}
