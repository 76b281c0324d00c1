package com.talvovia.finaletools;

/**
 * The {@code SmartShapeEntMark} class marks an entry to which a smart shape
 * is attached, keyed by the entry number and an inci.
 */

final class SmartShapeEntMark extends EntryDetail
{
    SmartShapeEntMark(final Pdk fx)
    {
        super(fx , Extag.ED_SMART_SHAPE_ENT_MARK);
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
