package com.talvovia.finaletools;

/**
 * Encapsulates the 93rd settings extension (XOT_SETTINGS_93): the staff
 * height of the score. Its value is read after the base load.
 */

final class Settings93 extends Settings
{
    Settings93(final Pdk fx)
    {
        super(fx , Extag.XOT_SETTINGS_93);
    }

    short getScoreEvpuStaffHeight()
    {
        return getValues(0);
    }
}
