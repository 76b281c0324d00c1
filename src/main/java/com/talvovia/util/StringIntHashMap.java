package com.talvovia.util;

/**
 * A map from {@code String} to {@code int} whose {@code get} of a missing key
 * returns the map's default, and which can be locked against later changes.
 */
public class StringIntHashMap extends LockableHashMap<String, Integer>
{
    public StringIntHashMap()
    {
        this(0);
    }

    public StringIntHashMap(final int defaultValue)
    {
        super(defaultValue);
    }

    public int get(final String key)
    {
        return lookUp(key);
    }

    public void put(final String key , final int value)
    {
        store(key , value);
    }

    public boolean containsKey(final String key)
    {
        return has(key);
    }
}
