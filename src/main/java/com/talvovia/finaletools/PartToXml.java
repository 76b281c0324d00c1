package com.talvovia.finaletools;

/**
 * The {@code PartToXml} class holds the state of the export of one part:
 * its first staff slot, its number of staves, and whether any element
 * of it was written with an offset.
 */

final class PartToXml
{
    PartToXml(final short startSlot , final int staves)
    {
        this.startSlot = startSlot;
        this.staves = staves;
    }

    short getStartSlot()
    {
        return startSlot;
    }

    int getStaves()
    {
        return staves;
    }

    void setAnyOffset(final boolean anyOffset)
    {
        this.anyOffset = anyOffset;
    }

    private final short startSlot;

    private final int staves;

    private boolean anyOffset = false;
}
