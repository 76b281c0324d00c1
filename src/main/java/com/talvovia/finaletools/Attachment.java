package com.talvovia.finaletools;

/**
 * The {@code Attachment} class holds one item attached to a measure, as
 * the host fills them into the measure's metrics: the tag of the
 * attached record, its number, and for a smart shape whether the shape
 * ends here.
 */

final class Attachment
{
    /**
     * The tag values of the attached items.
     */

    interface Tags
    {
        int EXPRESSION = Extag.OT_SCORE_EXPRESSION.getValue();
        int SMART_SHAPE = Extag.OT_SMART_SHAPE.getValue();
    }

    int getTagValue()
    {
        return tagValue;
    }

    short getId()
    {
        return id;
    }

    boolean isStopShape()
    {
        return stopShape;
    }

    private int tagValue = 0;

    private short id = 0;

    private boolean stopShape = false;
}
