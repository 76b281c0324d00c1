package com.talvovia.finaletools;

/**
 * The {@code StaffListForceParts} class holds a staff list of the staves
 * a repeat is forced to show on in the parts, keyed by the list number
 * and an inci.
 */

final class StaffListForceParts extends StaffList
{
    StaffListForceParts(final Pdk fx)
    {
        super(fx , Extag.OT_STAFF_LIST_FORCE_PARTS);
    }
}
