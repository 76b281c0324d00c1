package com.talvovia.finaletools;

/**
 * The {@code EntryDetailNoInci} class is the base class for the details
 * of an entry keyed by the entry number alone; their inci is always 0.
 */

abstract class EntryDetailNoInci extends EntryDetail
{
    EntryDetailNoInci(final Pdk fx , final Extag tag)
    {
        super(fx , tag);
    }

    boolean load(final int entnum)
    {
        return load(entnum , (short)0);
    }
}
