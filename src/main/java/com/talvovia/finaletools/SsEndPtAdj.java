package com.talvovia.finaletools;

/**
 * The {@code SsEndPtAdj} class is the manual adjustment of a smart shape
 * segment's end point, in EVPUs.
 */

final class SsEndPtAdj
{
    public boolean isOn()
    {
        return on;
    }

    public void setOn(final boolean on)
    {
        this.on = on;
    }

    public short getXoffset()
    {
        return xoffset;
    }

    public short getYoffset()
    {
        return yoffset;
    }

    private boolean on = false;

    private short xoffset = 0;

    private short yoffset = 0;
}
