package com.talvovia.finaletools;

/**
 * The {@code OtherNoInci} class is the base class for the "other" records
 * keyed by a cmper alone; their inci is always 0.
 */

abstract class OtherNoInci extends Other
{
    OtherNoInci(final Pdk fx , final Extag tag)
    {
        super(fx , tag);
    }

    OtherNoInci(final Pdk fx , final Extag tag , final Version version)
    {
        super(fx , tag , version);
    }

    boolean create(final short cmper)
    {
        return create(cmper , (short)0);
    }

    boolean load(final short cmper)
    {
        return load(cmper , (short)0);
    }

    boolean next(final short cmper)
    {
        return next(cmper , (short)0);
    }
}
