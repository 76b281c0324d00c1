package com.talvovia.util;

import java.util.HashMap;

/**
 * A map from {@code int} to {@code String} whose {@code get} of a missing key
 * returns the map's default, and which can be locked against later changes.
 */
public class IntStringHashMap
{
    private final HashMap<Integer, String> map = new HashMap<Integer, String>();

    private final String defaultValue;

    private boolean locked = false;

    public IntStringHashMap()
    {
        this("");
    }

    public IntStringHashMap(final String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public String get(final int key)
    {
        final String value = map.get(key);
        return value == null ? defaultValue : value;
    }

    public void put(final int key , final String value)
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
