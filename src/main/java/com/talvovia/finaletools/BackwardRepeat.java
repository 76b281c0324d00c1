/*
 * Holds one backward-repeat record as plain fields. The constructor ties it to the document and
 * file version under the backward-repeat tag, and the inherited base-class calls key and move the
 * record. Some fields have both a getter and a setter; others only have a setter.
 */
package com.talvovia.finaletools;

/**
 * The {@code BackwardRepeat} class holds the backward repeat of a
 * measure, keyed by the measure number: how often it is taken, where it
 * jumps to, and the staves it shows on.
 */

final class BackwardRepeat extends OtherNoInci
{
    BackwardRepeat(final Pdk fx , final Version version)
    {
        // Passes the backward-repeat tag, so the base class keys every instance under that record
        // kind, along with the caller's file version.
        super(fx , Extag.OT_BACKWARD_REPEAT , version);
    }

    short getActuate()
    {
        return actuate;
    }

    void setActuate(final short actuate)
    {
        this.actuate = actuate;
    }

    short getStaffList()
    {
        return staffList;
    }

    void setStaffList(final short staffList)
    {
        this.staffList = staffList;
    }

    boolean isRepUntilAct()
    {
        return repUntilAct;
    }

    void setRepUntilAct(final boolean repUntilAct)
    {
        this.repUntilAct = repUntilAct;
    }

    boolean isTopStaffOnly()
    {
        return topStaffOnly;
    }

    void setTopStaffOnly(final boolean topStaffOnly)
    {
        this.topStaffOnly = topStaffOnly;
    }

    void setIndivPlac(final boolean indivPlac)
    {
        this.indivPlac = indivPlac;
    }

    void setJumpAlways(final boolean jumpAlways)
    {
        this.jumpAlways = jumpAlways;
    }

    void setJumpRelative(final boolean jumpRelative)
    {
        this.jumpRelative = jumpRelative;
    }

    void setRepeatAction(final short repeatAction)
    {
        this.repeatAction = repeatAction;
    }

    void setTarget(final short target)
    {
        this.target = target;
    }

    /**
     * Every field starts at zero or false until a setter changes it.
     */
    private short actuate = 0;

    private short staffList = 0;

    private boolean repUntilAct = false;

    private boolean topStaffOnly = false;

    private boolean indivPlac = false;

    private boolean jumpAlways = false;

    private boolean jumpRelative = false;

    private short repeatAction = 0;

    private short target = 0;
}
