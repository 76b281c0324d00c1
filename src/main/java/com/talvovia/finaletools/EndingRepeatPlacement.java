package com.talvovia.finaletools;

/**
 * The {@code EndingRepeatPlacement} class holds the placement of a
 * repeat ending's bracket on one staff, keyed by the measure number and
 * an inci: the staff, and the shifts of the bracket's hook and line.
 */

final class EndingRepeatPlacement extends Other
{
    EndingRepeatPlacement(final Pdk fx)
    {
        super(fx , Extag.OT_ENDING_REPEAT_PLACEMENT);
    }

    short getInstno()
    {
        return instno;
    }

    short getY1add()
    {
        return y1add;
    }

    short getY2add()
    {
        return y2add;
    }

    private short instno = 0;

    private short y1add = 0;

    private short y2add = 0;
}
