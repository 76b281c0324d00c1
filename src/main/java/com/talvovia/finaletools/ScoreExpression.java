package com.talvovia.finaletools;

/**
 * The {@code ScoreExpression} class is the assignment of an expression to
 * a measure, keyed by the measure and an inci: which expression, on which
 * staves, where it is placed and where its playback starts.
 */

final class ScoreExpression extends Other
{
    ScoreExpression(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_SCORE_EXPRESSION , version);
    }

    /**
     * @return the cmper of the expression assigned.
     */
    public short getDynumber()
    {
        return dynumber;
    }

    public short getStaffAssign()
    {
        return staffAssign;
    }

    public int getHorzEduOff()
    {
        return horzEduOff;
    }

    public short getVertOff()
    {
        return vertOff;
    }

    public short getRehearsalMarkOffset()
    {
        return rehearsalMarkOffset;
    }

    /**
     * @param dynumber
     *            The cmper of the expression assigned.
     */
    public void setDynumber(final short dynumber)
    {
        this.dynumber = dynumber;
    }

    /**
     * @param shapeObject
     *            Whether the expression is a shape expression rather than a
     *            text expression.
     */
    public void setShapeObject(final boolean shapeObject)
    {
        this.shapeObject = shapeObject;
    }

    /**
     * @param listInst
     *            Whether the list number names a single staff.
     */
    public void setListInst(final boolean listInst)
    {
        this.listInst = listInst;
    }

    public void setListNum(final short listNum)
    {
        this.listNum = listNum;
    }

    public void setStaffAssign(final short staffAssign)
    {
        this.staffAssign = staffAssign;
    }

    public void setPlaybackAtMeaspos(final boolean playbackAtMeaspos)
    {
        this.playbackAtMeaspos = playbackAtMeaspos;
    }

    public void setPlaybackAtAttach(final boolean playbackAtAttach)
    {
        this.playbackAtAttach = playbackAtAttach;
    }

    public void setHorzEduOff(final int horzEduOff)
    {
        this.horzEduOff = horzEduOff;
    }

    public void setHorzEvpuOff(final short horzEvpuOff)
    {
        this.horzEvpuOff = horzEvpuOff;
    }

    public void setVertOff(final short vertOff)
    {
        this.vertOff = vertOff;
    }

    public void setPosadd(final short posadd)
    {
        this.posadd = posadd;
    }

    public void setLineadd(final short lineadd)
    {
        this.lineadd = lineadd;
    }

    private short dynumber = 0;

    private boolean shapeObject = false;

    private boolean listInst = false;

    private short listNum = 0;

    private short staffAssign = 0;

    private boolean playbackAtMeaspos = false;

    private boolean playbackAtAttach = false;

    private int horzEduOff = 0;

    private short horzEvpuOff = 0;

    private short vertOff = 0;

    private short posadd = 0;

    private short lineadd = 0;

    private short rehearsalMarkOffset = 0;
}
