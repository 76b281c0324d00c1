package com.talvovia.finaletools;

/**
 * The {@code EndingRepeat} class holds the repeat ending that starts in
 * a measure, keyed by the measure number: the passes it is taken on,
 * where it ends, the shape of its bracket, and the staves it shows on.
 */

final class EndingRepeat extends OtherNoInci
{
    EndingRepeat(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_ENDING_REPEAT , version);
    }

    /**
     * Returns the measure after the last one of this ending, as an
     * absolute measure number, or 0 if the ending stops in its own measure.
     * The stored value is relative to this measure when the jump is
     * relative: before 2005 through the jumpRelative flag, from 2005 on
     * when the repeat action is 0.
     *
     * @return The measure after the ending's last measure, or 0.
     */

    short getComputedNextEnd()
    {
        if (nextEnd == 0) {
            return 0;
        }
        final boolean relative = getVersion().GE(Version.FIN_2K5) ? repeatAction == 0 : jumpRelative;
        return relative ? (short)(getCmper() + nextEnd) : nextEnd;
    }

    short getNextEnd()
    {
        return nextEnd;
    }

    void setNextEnd(final short nextEnd)
    {
        this.nextEnd = nextEnd;
    }

    short getLine()
    {
        return line;
    }

    short getLine2()
    {
        return line2;
    }

    short getEndLine()
    {
        return endLine;
    }

    short getPos2()
    {
        return pos2;
    }

    short getNumTotalPasses()
    {
        return numTotalPasses;
    }

    void setNumTotalPasses(final short numTotalPasses)
    {
        this.numTotalPasses = numTotalPasses;
    }

    short getMultiTotalPasses(final int index)
    {
        return multiTotalPasses[index];
    }

    void setMultiTotalPasses(final int index , final short pass)
    {
        multiTotalPasses[index] = pass;
    }

    short getStaffList()
    {
        return staffList;
    }

    void setStaffList(final short staffList)
    {
        this.staffList = staffList;
    }

    boolean isIndivPlac()
    {
        return indivPlac;
    }

    void setIndivPlac(final boolean indivPlac)
    {
        this.indivPlac = indivPlac;
    }

    boolean isTopStaffOnly()
    {
        return topStaffOnly;
    }

    void setTopStaffOnly(final boolean topStaffOnly)
    {
        this.topStaffOnly = topStaffOnly;
    }

    void setJumpOnActu(final boolean jumpOnActu)
    {
        this.jumpOnActu = jumpOnActu;
    }

    void setJumpRelative(final boolean jumpRelative)
    {
        this.jumpRelative = jumpRelative;
    }

    void setMultActuate(final boolean multActuate)
    {
        this.multActuate = multActuate;
    }

    void setRepeatAction(final short repeatAction)
    {
        this.repeatAction = repeatAction;
    }

    void setTextLine(final short textLine)
    {
        this.textLine = textLine;
    }

    void setTextPos(final short textPos)
    {
        this.textPos = textPos;
    }

    private short nextEnd = 0;

    private short line = 0;

    private short line2 = 0;

    private short endLine = 0;

    private short pos2 = 0;

    private short numTotalPasses = 0;

    private final short[] multiTotalPasses = new short[16];

    private short staffList = 0;

    private boolean indivPlac = false;

    private boolean topStaffOnly = false;

    private boolean jumpOnActu = false;

    private boolean jumpRelative = false;

    private boolean multActuate = false;

    private short repeatAction = 0;

    private short textLine = 0;

    private short textPos = 0;
}
