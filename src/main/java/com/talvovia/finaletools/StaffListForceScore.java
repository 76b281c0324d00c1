package com.talvovia.finaletools;

/**
 * The {@code StaffListForceScore} class holds a staff list of the staves
 * a repeat is forced to show on in the score, keyed by the list number
 * and an inci.
 */

final class StaffListForceScore extends StaffList
{
    StaffListForceScore(final Pdk fx)
    {
        super(fx , Extag.OT_STAFF_LIST_FORCE_SCORE);
    }
}
