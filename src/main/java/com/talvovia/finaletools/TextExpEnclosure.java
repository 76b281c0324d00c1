package com.talvovia.finaletools;

/**
 * The {@code TextExpEnclosure} class holds the enclosure of a text
 * expression, keyed by the expression's cmper.
 */

final class TextExpEnclosure extends OtherNoInci
{
    TextExpEnclosure(final Pdk fx)
    {
        super(fx , Extag.OT_TEXT_EXP_ENCLOSURE);
    }

    public Enclosure getEnclosure()
    {
        return enclosure;
    }

    private Enclosure enclosure = new Enclosure();
}
