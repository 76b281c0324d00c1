package com.talvovia.finaletools;

/**
 * The {@code SsTermSeg} class is a terminating segment of a smart shape:
 * its end point, the adjustment of the end point, and the adjustment of
 * the control points.
 */

final class SsTermSeg
{
    SsTermSeg()
    {
    }

    public SsEndPt getEndPt()
    {
        return endPt;
    }

    public SsEndPtAdj getEndPtAdj()
    {
        return endPtAdj;
    }

    public SsCtlPtAdj getCtlPtAdj()
    {
        return ctlPtAdj;
    }

    private SsEndPt endPt = new SsEndPt();

    private SsEndPtAdj endPtAdj = new SsEndPtAdj();

    private SsCtlPtAdj ctlPtAdj = new SsCtlPtAdj();
}
