package com.talvovia.finaletools;

/**
 * The {@code StaffListScore} class holds a staff list of the staves a
 * repeat shows on in the score, keyed by the list number and an inci.
 */

final class StaffListScore extends StaffList
{
    StaffListScore(final Pdk fx)
    {
        super(fx , Extag.OT_STAFF_LIST_SCORE);
    }
}
