package com.talvovia.util;

import java.util.HashMap;

/**
 * A hash map whose look-up of a missing key returns the map's default,
 * and which can be locked against later changes: the base of the typed
 * maps of this package.
 */
abstract class LockableHashMap<K, V>
{
    private final HashMap<K, V> map = new HashMap<K, V>();

    private final V defaultValue;

    private boolean locked = false;

    LockableHashMap(final V defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    final V lookUp(final K key)
    {
        final V value = map.get(key);
        return value == null ? defaultValue : value;
    }

    final void store(final K key , final V value)
    {
        checkLocked();
        map.put(key , value);
    }

    final boolean has(final K key)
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
