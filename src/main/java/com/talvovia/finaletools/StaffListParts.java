package com.talvovia.finaletools;

/**
 * The {@code StaffListParts} class holds a staff list of the staves a
 * repeat shows on in the parts, keyed by the list number and an inci.
 */

final class StaffListParts extends StaffList
{
    StaffListParts(final Pdk fx)
    {
        super(fx , Extag.OT_STAFF_LIST_PARTS);
    }
}
