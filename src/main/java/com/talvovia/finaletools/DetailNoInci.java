package com.talvovia.finaletools;

/**
 * The {@code DetailNoInci} class is the base class for the details keyed
 * by cmper1 and cmper2 alone; their inci is always 0.
 */

abstract class DetailNoInci extends Detail
{
    DetailNoInci(final Pdk fx , final Extag tag)
    {
        super(fx , tag);
    }

    DetailNoInci(final Pdk fx , final Extag tag , final Version version)
    {
        super(fx , tag , version);
    }

    boolean create(final short cmper1 , final short cmper2)
    {
        return create(cmper1 , cmper2 , (short)0);
    }

    boolean load(final short cmper1 , final short cmper2)
    {
        return load(cmper1 , cmper2 , (short)0);
    }

    boolean previous(final short cmper1 , final short cmper2)
    {
        return previous(cmper1 , cmper2 , (short)0);
    }

    boolean next(final short cmper1 , final short cmper2)
    {
        return next(cmper1 , cmper2 , (short)0);
    }
}
