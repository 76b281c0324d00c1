package com.talvovia.finaletools;

/**
 * Encapsulates the 72nd settings extension (XOT_SETTINGS_72): the
 * length of the front hook of ending brackets. Its value is read after
 * the base load.
 */

final class Settings72 extends Settings
{
    Settings72(final Pdk fx)
    {
        super(fx , Extag.XOT_SETTINGS_72);
    }

    short getFrontHookLength()
    {
        return getValues(0);
    }
}
