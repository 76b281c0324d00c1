package com.talvovia.finaletools;

/**
 * Encapsulates the 70th settings extension (XOT_SETTINGS_70): the style
 * of back-to-back repeats. Its value is read after the base load.
 */

final class Settings70 extends Settings
{
    Settings70(final Pdk fx)
    {
        super(fx , Extag.XOT_SETTINGS_70);
    }

    short getRepeatBackToBackStyle()
    {
        return getValues(0);
    }

    void setRepeatBackToBackStyle(final short style)
    {
        setValues(0 , style);
    }
}
