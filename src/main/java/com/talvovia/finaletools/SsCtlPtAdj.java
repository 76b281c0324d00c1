package com.talvovia.finaletools;

/**
 * The {@code SsCtlPtAdj} class is the adjustment of a smart shape's control
 * points. Its flag holds the "on" bit and the direction context, so that
 * copying the flag to another adjustment copies both.
 */

final class SsCtlPtAdj
{
    SsCtlPtAdj()
    {
    }

    public boolean isOn()
    {
        return (flag & Flags.ON) != 0;
    }

    public void setOn(final boolean on)
    {
        flag = (short)(on ? flag | Flags.ON : flag & ~Flags.ON);
    }

    public short getFlag()
    {
        return flag;
    }

    public void setFlag(final short flag)
    {
        this.flag = flag;
    }

    /**
     * @param dirContext
     *            The direction context bits, which replace those of the flag.
     */
    public void setDirContext(final short dirContext)
    {
        flag = (short)(flag & ~Flags.DIR_CONTEXT | dirContext & Flags.DIR_CONTEXT);
    }

    public void setX1offset(final short x1offset)
    {
        this.x1offset = x1offset;
    }

    public void setX2offset(final short x2offset)
    {
        this.x2offset = x2offset;
    }

    public void setY1offset(final short y1offset)
    {
        this.y1offset = y1offset;
    }

    public void setY2offset(final short y2offset)
    {
        this.y2offset = y2offset;
    }

    private interface Flags
    {
        int ON = 0x0001;
        int DIR_CONTEXT = 0x0300;
    }

    private short flag = 0;

    private short x1offset = 0;

    private short x2offset = 0;

    private short y1offset = 0;

    private short y2offset = 0;
}
