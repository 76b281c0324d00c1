package com.talvovia.finaletools;

/**
 * Encapsulates the 76th settings extension (XOT_SETTINGS_76): the
 * length of the back hook of ending brackets and the system scaling of
 * the score. Its values are read after the base load.
 */

final class Settings76 extends Settings
{
    Settings76(final Pdk fx)
    {
        super(fx , Extag.XOT_SETTINGS_76);
    }

    short getBackHookLength()
    {
        return getValues(0);
    }

    short getScoreSystemScaling()
    {
        return getValues(1);
    }
}
