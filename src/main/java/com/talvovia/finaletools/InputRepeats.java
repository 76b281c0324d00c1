package com.talvovia.finaletools;

import java.util.Map;
import java.util.TreeMap;

/**
 * The {@code InputRepeats} class gathers, over all parts of an import,
 * the endings and backward repeats created in each measure and the
 * staves whose parts show them; at the end it assigns each repeat the
 * staff list of those staves.
 */

final class InputRepeats
{
    InputRepeats(final Pdk fx , final Version version , final int instruments)
    {
        this.fx = fx;
        this.version = version;
        this.instruments = instruments;
    }

    /**
     * Sets the staves of the part being read.
     */
    void setPart(final int startSlot , final int staves)
    {
        this.startSlot = startSlot;
        this.staves = staves;
    }

    /**
     * Notes an ending (or a backward repeat) in a measure of the part
     * being read.
     */
    void addEndingData(final short measure , final boolean ending)
    {
        try {
            final Map<Short, InputStaffListAssign> assigns = ending ? endings : backwardRepeats;
            InputStaffListAssign assign = assigns.get(measure);
            if(assign == null) {
                assign = new InputStaffListAssign(fx , version , ending ? "ending" : "backward" , measure , (short)0 , instruments);
                assigns.put(measure , assign);
            }
            for(int slot = startSlot ; slot < startSlot + staves ; ++slot) {
                assign.setDisplayOn(slot , true);
            }
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , "InputRepeats.addEndingData");
        }
    }

    /**
     * Assigns every repeat noted its staff list.
     */
    void assignStaffLists()
    {
        for(final InputStaffListAssign assign : endings.values()) {
            assign.assignStaffList();
        }
        for(final InputStaffListAssign assign : backwardRepeats.values()) {
            assign.assignStaffList();
        }
    }

    private final Pdk fx;

    private final Version version;

    private final int instruments;

    private int startSlot = 1;

    private int staves = 0;

    private final Map<Short, InputStaffListAssign> endings = new TreeMap<Short, InputStaffListAssign>();

    private final Map<Short, InputStaffListAssign> backwardRepeats = new TreeMap<Short, InputStaffListAssign>();
}
