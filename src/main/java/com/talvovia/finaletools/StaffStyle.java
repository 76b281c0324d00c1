package com.talvovia.finaletools;

/**
 * The {@code StaffStyle} class holds a staff style, keyed by its number:
 * what it changes on the stretches of staves it is assigned to, the
 * number of staff lines and the notation of the measures.
 */

final class StaffStyle extends OtherNoInci
{
    StaffStyle(final Pdk fx)
    {
        super(fx , Extag.OT_STAFF_STYLE);
    }

    short getStaffLines()
    {
        return staffLines;
    }

    void setStaffLines(final short staffLines)
    {
        this.staffLines = staffLines;
    }

    /**
     * @return the notation of the measures (see {@code AltNotation}).
     */
    short getAltNotation()
    {
        return altNotation;
    }

    void setAltNotation(final short altNotation)
    {
        this.altNotation = altNotation;
    }

    interface AltNotation
    {
        short NONE = 0;
        short SLASH = 1;
        short BEAT_REPEAT = 2;
        short MEASURE_REPEAT = 3;
    }

    private short staffLines = 5;

    private short altNotation = AltNotation.NONE;
}
