package com.talvovia.finaletools;

/**
 * Encapsulates the 71st settings extension (XOT_SETTINGS_71): the style
 * of repeat wings. Its value is read after the base load.
 */

final class Settings71 extends Settings
{
    Settings71(final Pdk fx)
    {
        super(fx , Extag.XOT_SETTINGS_71);
    }

    short getRepeatWingStyle()
    {
        return getValues(0);
    }

    void setRepeatWingStyle(final short style)
    {
        setValues(0 , style);
    }
}
