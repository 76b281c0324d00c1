package com.talvovia.finaletools;

/**
 * The {@code VirtualInstrument} class holds a playback device (bank) of
 * the document, keyed by its number: its name.
 */

final class VirtualInstrument extends OtherNoInci
{
    VirtualInstrument(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_VIRTUAL_INSTRUMENT , version);
    }

    String getName()
    {
        return name;
    }

    private String name = "";
}
