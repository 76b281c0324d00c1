package com.talvovia.finaletools;

/**
 * The {@code SsEndPt} class is the end point of a smart shape segment:
 * the staff, the measure, and the position in EDUs or the entry number.
 */

final class SsEndPt
{
    public short getInst()
    {
        return inst;
    }

    public void setInst(final short inst)
    {
        this.inst = inst;
    }

    public short getMeas()
    {
        return meas;
    }

    public void setMeas(final short meas)
    {
        this.meas = meas;
    }

    /**
     * @return the position in EDUs, or the entry number for a shape
     *         attached to entries.
     */
    public int getEduOrEntry()
    {
        return eduOrEntry;
    }

    public void setEduOrEntry(final int eduOrEntry)
    {
        this.eduOrEntry = eduOrEntry;
    }

    private short inst = 0;

    private short meas = 0;

    private int eduOrEntry = 0;
}
