package com.talvovia.finaletools;

/**
 * The {@code ClefElement} class holds one clef of a clef list (the clefs
 * that change within a measure), keyed by the list number and the index
 * in the list: the clef, and the position in the measure where it starts.
 */

final class ClefElement extends Other
{
    ClefElement(final Pdk fx)
    {
        super(fx , Extag.OT_CLEF_ELEMENT);
    }

    short getClef()
    {
        return clef;
    }

    void setClef(final short clef)
    {
        this.clef = clef;
    }

    int getClefEdu()
    {
        return clefEdu;
    }

    void setClefEdu(final int clefEdu)
    {
        this.clefEdu = clefEdu;
    }

    private short clef = 0;

    private int clefEdu = 0;
}
