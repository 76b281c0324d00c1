package com.talvovia.finaletools;

/**
 * The {@code Note} class is a note of an entry, keyed by the entry number
 * and the note's ID within the entry.
 */

final class Note
{
    Note(final Pdk fx)
    {
        this.fx = fx;
    }

    public short getNoteID()
    {
        return noteID;
    }

    public void setCrossStaff(final boolean crossStaff)
    {
        this.crossStaff = crossStaff;
    }

    boolean create(final int entnum , final short noteID)
    {
        return fx.createNote(this , entnum , noteID);
    }

    boolean load(final int entnum , final short noteID)
    {
        return fx.loadNote(this , entnum , noteID);
    }

    boolean save()
    {
        return fx.saveNote(this , entnum , noteID);
    }

    private final Pdk fx;

    private int entnum = 0;

    private short noteID = 0;

    private boolean crossStaff = false;
}
