package com.talvovia.util;

/**
 * A map from {@code String} to {@code String} whose {@code get} of a missing key
 * returns the map's default, and which can be locked against later changes.
 */
public class StringStringHashMap extends LockableHashMap<String, String>
{
    public StringStringHashMap()
    {
        this("");
    }

    public StringStringHashMap(final String defaultValue)
    {
        super(defaultValue);
    }

    public String get(final String key)
    {
        return lookUp(key);
    }

    public void put(final String key , final String value)
    {
        store(key , value);
    }

    public boolean containsKey(final String key)
    {
        return has(key);
    }
}
