package com.talvovia.finaletools;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@code PartFromXml} class holds the state of the import of one
 * part: its first staff slot, the measure being read, the divisions of
 * a quarter note, and the staff size and lines of each of its staves.
 */

final class PartFromXml
{
    PartFromXml(final short startSlot)
    {
        this.startSlot = startSlot;
    }

    short getFinaleMeasure()
    {
        return finaleMeasure;
    }

    void setFinaleMeasure(final short finaleMeasure)
    {
        this.finaleMeasure = finaleMeasure;
    }

    short getStartSlot()
    {
        return startSlot;
    }

    int getDivisions()
    {
        return divisions;
    }

    void setDivisions(final int divisions)
    {
        this.divisions = divisions;
    }

    /**
     * @return the staff size of an instrument in percent, 100 unless set.
     */
    int getInstStaffPercent(final short inst)
    {
        final Integer percent = instStaffPercents.get(inst);
        return percent == null ? 100 : percent;
    }

    void setInstStaffPercent(final short inst , final int percent)
    {
        instStaffPercents.put(inst , percent);
    }

    /**
     * @return the number of lines of a staff of this part, 5 unless set.
     */
    int getStaffLines(final int staff)
    {
        final Integer lines = staffLines.get(staff);
        return lines == null ? 5 : lines;
    }

    void setStaffLines(final int staff , final int lines)
    {
        staffLines.put(staff , lines);
    }

    private final short startSlot;

    private short finaleMeasure = 1;

    private int divisions = 1;

    private final Map<Short, Integer> instStaffPercents = new HashMap<Short, Integer>();

    private final Map<Integer, Integer> staffLines = new HashMap<Integer, Integer>();
}
