package com.talvovia.finaletools;

/**
 * Encapsulates the 39th settings extension (XOT_SETTINGS_39): the page
 * scaling of the score. Its value is read after the base load.
 */

final class Settings39 extends Settings
{
    Settings39(final Pdk fx)
    {
        super(fx , Extag.XOT_SETTINGS_39);
    }

    short getScorePageScaling()
    {
        return getValues(0);
    }
}
