package com.talvovia.util;

/**
 * A map from {@code int} to {@code String} whose {@code get} of a missing key
 * returns the map's default, and which can be locked against later changes.
 */
public class IntStringHashMap extends LockableHashMap<Integer, String>
{
    public IntStringHashMap()
    {
        this("");
    }

    public IntStringHashMap(final String defaultValue)
    {
        super(defaultValue);
    }

    public String get(final int key)
    {
        return lookUp(key);
    }

    public void put(final int key , final String value)
    {
        store(key , value);
    }

    public boolean containsKey(final int key)
    {
        return has(key);
    }
}
