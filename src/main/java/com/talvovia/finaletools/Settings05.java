package com.talvovia.finaletools;

/**
 * Encapsulates the 5th settings extension (XOT_SETTINGS_05): the height
 * of the ending brackets. Its value is read after the base load.
 */

final class Settings05 extends Settings
{
    Settings05(final Pdk fx)
    {
        super(fx , Extag.XOT_SETTINGS_05);
    }

    short getEndingBracketHeight()
    {
        return getValues(0);
    }
}
