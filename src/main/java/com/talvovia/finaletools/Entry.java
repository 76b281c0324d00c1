package com.talvovia.finaletools;

/**
 * The {@code Entry} class is an entry of the host document (a note, a
 * chord or a rest), keyed by its entry number: its duration and the flags
 * that say which details it has.
 */

final class Entry
{
    Entry(final Pdk fx)
    {
        this.fx = fx;
    }

    public int getEntnum()
    {
        return entnum;
    }

    /**
     * @return the duration in EDUs.
     */
    public int getElldur()
    {
        return elldur;
    }

    void setElldur(final int elldur)
    {
        this.elldur = elldur;
    }

    /**
     * @return the number of the next entry in the frame's chain, 0 after the last.
     */
    public int getNext()
    {
        return next;
    }

    void setNext(final int next)
    {
        this.next = next;
    }

    public void setSecondaryBeam(final boolean secondaryBeam)
    {
        this.secondaryBeam = secondaryBeam;
    }

    public void setCrossStaff(final boolean crossStaff)
    {
        this.crossStaff = crossStaff;
    }

    public void setStaffExprDetail(final boolean staffExprDetail)
    {
        this.staffExprDetail = staffExprDetail;
    }

    boolean create(final int entnum)
    {
        return fx.createEntry(this , entnum);
    }

    boolean load(final int entnum)
    {
        return fx.loadEntry(this , entnum);
    }

    boolean save()
    {
        return fx.saveEntry(this , entnum);
    }

    private final Pdk fx;

    private int entnum = 0;

    private int elldur = 0;

    private int next = 0;

    private boolean secondaryBeam = false;

    private boolean crossStaff = false;

    private boolean staffExprDetail = false;
}
