package com.talvovia.finaletools;

/**
 * The {@code Settings} class is the base class for the settings records:
 * each holds six values per inci, which the {@code Pdk} loads and saves
 * one inci at a time.
 */

abstract class Settings
{
    Settings(final Pdk fx , final Extag tag)
    {
        this.fx = fx;
        this.tag = tag;
    }

    Settings(final Pdk fx , final Extag tag , final Version version)
    {
        this(fx , tag);
    }

    final short getValues(final int index)
    {
        return values[index];
    }

    final void setValues(final int index , final short value)
    {
        values[index] = value;
    }

    static short toShort(final boolean value)
    {
        return (short)(value ? 1 : 0);
    }

    /**
     * Loads the values of the first inci.
     */
    boolean load()
    {
        return fx.loadSettings(this , (short)0);
    }

    /**
     * Saves the values of the first inci.
     */
    boolean save()
    {
        return fx.saveSettings(this , (short)0);
    }

    private final Pdk fx;

    private short inci = 0;

    private final short[] values = new short[6];

    private final Extag tag;
}
