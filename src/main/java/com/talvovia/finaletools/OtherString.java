package com.talvovia.finaletools;

/**
 * The {@code OtherString} class is the base class for the "other" records
 * keyed by a cmper alone that hold a string.
 */

abstract class OtherString extends OtherNoInci
{
    OtherString(final Pdk fx , final Extag tag , final Version version)
    {
        super(fx , tag , version);
    }
}
