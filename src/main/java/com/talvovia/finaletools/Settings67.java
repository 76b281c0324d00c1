package com.talvovia.finaletools;

/**
 * Encapsulates the 67th settings extension (XOT_SETTINGS_67): the
 * spaces of double and final barlines and the thickness of heavy
 * barlines. Its values are read after the base load.
 */

final class Settings67 extends Settings
{
    Settings67(final Pdk fx)
    {
        super(fx , Extag.XOT_SETTINGS_67);
    }

    short getBarlineDblSpace()
    {
        return getValues(0);
    }

    short getBarlineFinalSpace()
    {
        return getValues(1);
    }

    short getBarlineHeavyThickness()
    {
        return getValues(2);
    }
}
