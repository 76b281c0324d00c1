package com.talvovia.finaletools;

/**
 * The {@code SmartShapeLyrMark} class marks an entry whose lyric a smart
 * shape is attached to, keyed by the entry number and an inci.
 */

final class SmartShapeLyrMark extends EntryDetail
{
    SmartShapeLyrMark(final Pdk fx)
    {
        super(fx , Extag.ED_SMART_SHAPE_LYR_MARK);
    }

    /**
     * @return the cmper of the smart shape.
     */
    public short getShapeNum()
    {
        return shapeNum;
    }

    public void setShapeNum(final short shapeNum)
    {
        this.shapeNum = shapeNum;
    }

    private short shapeNum = 0;
}
