package com.talvovia.finaletools;

/**
 * The {@code StaffStyleAssign} class holds a staff style assigned to a
 * stretch of a staff, keyed by the staff and an inci: the style, and
 * where the stretch starts and ends (measure and position).
 */

final class StaffStyleAssign extends Other
{
    StaffStyleAssign(final Pdk fx)
    {
        super(fx , Extag.OT_STAFF_STYLE_ASSIGN);
    }

    void setStyle(final short style)
    {
        this.style = style;
    }

    void setStartMeas(final short startMeas)
    {
        this.startMeas = startMeas;
    }

    void setStartEdu(final int startEdu)
    {
        this.startEdu = startEdu;
    }

    void setEndMeas(final short endMeas)
    {
        this.endMeas = endMeas;
    }

    void setEndEdu(final int endEdu)
    {
        this.endEdu = endEdu;
    }

    private short style = 0;

    private short startMeas = 0;

    private int startEdu = 0;

    private short endMeas = 0;

    private int endEdu = 0;
}
