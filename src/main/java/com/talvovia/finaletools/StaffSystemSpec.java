package com.talvovia.finaletools;

/**
 * The {@code StaffSystemSpec} class holds the record of a staff system,
 * keyed by the system number: the space above it, its lower edge (below
 * the top line of its first staff, so negative), its staff height and
 * its scaling percent. Its statics hold the values shared by all the
 * systems of the document, worked out by {@code computeStatics}.
 */

final class StaffSystemSpec extends OtherNoInci
{
    StaffSystemSpec(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_STAFF_SYSTEM_SPEC , version);
    }

    /**
     * @return the number of the last system, as found by computeStatics.
     */

    static int getCount()
    {
        return count;
    }

    /**
     * @return the staff height shared by all the systems, or 0 if they differ.
     */

    static short getAllEvpuStaffHeight()
    {
        return allEvpuStaffHeight;
    }

    /**
     * @return the scaling percent shared by all the systems, or 0 if they differ.
     */

    static short getAllPercent()
    {
        return allPercent;
    }

    /**
     * Returns the height the system takes on its page: the space above it
     * and its extent below the top line of its first staff.
     *
     * @return The total height of the system.
     */

    int computeTotalHeight()
    {
        return top - bottom;
    }

    short getTop()
    {
        return top;
    }

    void setTop(final short top)
    {
        this.top = top;
    }

    short getStaffHeight()
    {
        return staffHeight;
    }

    short getBottom()
    {
        return bottom;
    }

    void setBottom(final short bottom)
    {
        this.bottom = bottom;
    }

    /**
     * Walks all the systems of the document and sets the statics: the
     * number of the last system, and the staff height and the scaling
     * percent when every system has the same (0 otherwise).
     *
     * @param fx - Pdk object
     * @param version - Version object
     */

    static void computeStatics(final Pdk fx , final Version version)
    {
        try {
            final StaffSystemSpec spec = new StaffSystemSpec(fx , version);
            short last = 0;
            short sharedHeight = 0;
            short sharedPercent = 0;
            while (spec.next(last)) {
                if (last == 0) {
                    sharedHeight = spec.staffHeight;
                    sharedPercent = spec.percent;
                } else {
                    if (sharedHeight != spec.staffHeight) {
                        sharedHeight = 0;
                    }
                    if (sharedPercent != spec.percent) {
                        sharedPercent = 0;
                    }
                }
                last = spec.getCmper();
            }
            count = last;
            allEvpuStaffHeight = sharedHeight;
            allPercent = sharedPercent;
        } catch (Exception e) {
            throw new DoletRuntimeException(e , "StaffSystemSpec.computeStatics");
        }
    }

    private short top = 0;

    private short bottom = 0;

    private short staffHeight = 0;

    private short percent = 0;

    private static int count = 0;

    private static short allEvpuStaffHeight = 0;

    private static short allPercent = 0;
}
