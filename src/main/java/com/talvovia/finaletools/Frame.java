package com.talvovia.finaletools;

/**
 * The {@code Frame} class is the host record that holds the entries of one
 * layer of a staff in a measure: the first and the last entry of the
 * chain of entries, keyed by the frame number a {@code Gfhold} gives.
 */

final class Frame extends OtherNoInci
{
    Frame(final Pdk fx)
    {
        super(fx , Extag.OT_FRAME);
    }

    int getStartEntry()
    {
        return startEntry;
    }

    void setStartEntry(final int startEntry)
    {
        this.startEntry = startEntry;
    }

    int getEndEntry()
    {
        return endEntry;
    }

    void setEndEntry(final int endEntry)
    {
        this.endEntry = endEntry;
    }

    private int startEntry = 0;

    private int endEntry = 0;
}
