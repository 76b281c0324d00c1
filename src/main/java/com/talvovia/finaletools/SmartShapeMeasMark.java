package com.talvovia.finaletools;

/**
 * The {@code SmartShapeMeasMark} class marks a measure that a smart shape
 * crosses, keyed by the measure and an inci.
 */

final class SmartShapeMeasMark extends Other
{
    SmartShapeMeasMark(final Pdk fx)
    {
        super(fx , Extag.OT_SMART_SHAPE_MEAS_MARK);
    }

    /**
     * @return the cmper of the smart shape.
     */
    public short getShapeNum()
    {
        return shapeNum;
    }

    private short shapeNum = 0;
}
