package com.talvovia.finaletools;

import org.w3c.dom.Document;

/**
 * The {@code GroupSpec} class holds a group of staves, keyed by cmper1
 * (0 for the groups of the score) and cmper2 (the group): the first and
 * the last staff of the group and the measure where it starts.
 */

final class GroupSpec extends DetailNoInci
{
    GroupSpec(final Pdk fx , final Version version)
    {
        super(fx , Extag.DT_GROUP_SPEC , version);
    }

    /**
     * Takes the document the group is written to; the group keeps nothing of it.
     */
    void setDocument(final Document document)
    {
    }

    short getStartInst()
    {
        return startInst;
    }

    short getEndInst()
    {
        return endInst;
    }

    short getStartMeas()
    {
        return startMeas;
    }

    /**
     * Says whether this group and another would be written the same: a
     * part group spans staves, not measures, so two groups of the same
     * first and last staff are the same, wherever they start.
     *
     * @param other - The group to compare with.
     * @return True if both groups span the same staves.
     */

    boolean sameForXml(final GroupSpec other)
    {
        return startInst == other.startInst && endInst == other.endInst;
    }

    private short startInst = 0;

    private short endInst = 0;

    private short startMeas = 0;
}
