package com.talvovia.finaletools;

/**
 * The {@code Expression} class is the base class for the expression
 * definitions, keyed by a cmper: each has a playback value and an
 * auxiliary value.
 */

abstract class Expression extends OtherNoInci
{
    Expression(final Pdk fx , final Extag tag , final Version version)
    {
        super(fx , tag , version);
    }

    short getValue()
    {
        return value;
    }

    void setValue(final short value)
    {
        this.value = value;
    }

    short getAuxdata1()
    {
        return auxdata1;
    }

    void setAuxdata1(final short auxdata1)
    {
        this.auxdata1 = auxdata1;
    }

    private short value = 0;

    private short auxdata1 = 0;
}
