/*
 * Holds the per-note settings of one notehead modification entry as plain fields with getters and
 * setters, registered with its superclass under the ED_NOTEHEAD_MODS_2002 tag and a version. Two
 * boolean settings are separate bits of one flag word, so setFlag and the bit setters overwrite
 * each other's state.
 */
package com.talvovia.finaletools;

final class NoteheadMods extends EntryDetail {

    /**
     * Bit masks within flag: 0x0001 marks a custom font and 0x0002 a vertical position.
     */
    private interface Flags {

        short VERTICAL_POS = 0x0002;
        short CUSTOM_FONT = 0x0001;
    }
    private short noteID = 0;
    private short resizePercent = 0;
    private short vertPos = 0;
    private short horizPos = 0;
    /**
     * Stored apart from fontChar, which is an int; setting either one leaves the other unchanged.
     */
    private short fontCharNative = 0;
    private int fontChar = 0;
    private short fontID = 0;
    private short fontSize = 0;
    private short efx = 0;
    private short flag = 0;
    private short axdisp = 0;

    NoteheadMods(Pdk pdk, Version version) {
        super(pdk, Extag.ED_NOTEHEAD_MODS_2002, version);
    }

    /**
     * Sets or clears one bit and leaves the others alone. Example: flag 0x0001 becomes 0x0003
     * after setVerticalPos(true), and setCustomFont(false) then leaves 0x0002; the compound
     * assignments narrow the int result back to short.
     */
    private void setFlagBit(short bit, boolean on) {
        if (on) {
            flag |= bit;
        } else {
            flag &= ~bit;
        }
    }

    public short getNoteID() {
        return noteID;
    }

    public void setNoteID(short val) {
        noteID = val;
    }

    public short getResizePercent() {
        return resizePercent;
    }

    public void setResizePercent(short val) {
        resizePercent = val;
    }

    public short getVertPos() {
        return vertPos;
    }

    public void setVertPos(short val) {
        vertPos = val;
    }

    public short getHorizPos() {
        return horizPos;
    }

    public void setHorizPos(short val) {
        horizPos = val;
    }

    public short getFontCharNative() {
        return fontCharNative;
    }

    public void setFontCharNative(short val) {
        fontCharNative = val;
    }

    public int getFontChar() {
        return fontChar;
    }

    public void setFontChar(int val) {
        fontChar = val;
    }

    public short getFontID() {
        return fontID;
    }

    public void setFontID(short val) {
        fontID = val;
    }

    public short getFontSize() {
        return fontSize;
    }

    public void setFontSize(short val) {
        fontSize = val;
    }

    public short getEfx() {
        return efx;
    }

    public void setEfx(short val) {
        efx = val;
    }

    public short getFlag() {
        return flag;
    }

    /**
     * Replaces the whole word, including both bits read by isVerticalPos and isCustomFont.
     */
    public void setFlag(short val) {
        flag = val;
    }

    public boolean isVerticalPos() {
        return (flag & Flags.VERTICAL_POS) != 0;
    }

    public void setVerticalPos(boolean on) {
        setFlagBit(Flags.VERTICAL_POS, on);
    }

    public boolean isCustomFont() {
        return (flag & Flags.CUSTOM_FONT) != 0;
    }

    public void setCustomFont(boolean on) {
        setFlagBit(Flags.CUSTOM_FONT, on);
    }
}
