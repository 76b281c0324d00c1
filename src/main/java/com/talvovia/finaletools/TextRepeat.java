package com.talvovia.finaletools;

/**
 * The {@code TextRepeat} class holds a text repeat placed in a measure,
 * keyed by the measure number and an inci: the staves it shows on.
 */

final class TextRepeat extends Other
{
    TextRepeat(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_TEXT_REPEAT , version);
    }

    void setStaffList(final short staffList)
    {
        this.staffList = staffList;
    }

    void setTopStaffOnly(final boolean topStaffOnly)
    {
        this.topStaffOnly = topStaffOnly;
    }

    private short staffList = 0;

    private boolean topStaffOnly = false;
}
