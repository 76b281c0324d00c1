package com.talvovia.util;

/**
 * A map from {@code int} to {@code int} whose {@code get} of a missing key
 * returns the map's default, and which can be locked against later changes.
 */
public class IntIntHashMap extends LockableHashMap<Integer, Integer>
{
    public IntIntHashMap()
    {
        this(0);
    }

    public IntIntHashMap(final int defaultValue)
    {
        super(defaultValue);
    }

    public int get(final int key)
    {
        return lookUp(key);
    }

    public void put(final int key , final int value)
    {
        store(key , value);
    }

    public boolean containsKey(final int key)
    {
        return has(key);
    }
}
