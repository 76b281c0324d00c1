package com.talvovia.finaletools;

/**
 * The {@code EndingRepeatTextPlacement} class holds the placement of a
 * repeat ending's text on one staff, keyed by the measure number and an
 * inci: the staff, and the vertical shift.
 */

final class EndingRepeatTextPlacement extends Other
{
    EndingRepeatTextPlacement(final Pdk fx)
    {
        super(fx , Extag.OT_ENDING_REPEAT_TEXT_PLACEMENT);
    }

    short getInstno()
    {
        return instno;
    }

    short getY2add()
    {
        return y2add;
    }

    private short instno = 0;

    private short y2add = 0;
}
