package com.talvovia.finaletools;

/**
 * Base class for positioned names: stores the horizontal and vertical
 * adjustment as well as the justification flags.
 */
abstract class NamePos extends OtherNoInci {
    private short horizAdjust = 0;
    private short vertAdjust = 0;
    private short flag = 0;

    protected NamePos(final Pdk pdk, final Extag type) {
        super(pdk, type);
    }

    private void setFlagBit(final short mask, final boolean value) {
        if (value) {
            flag |= mask;
        } else {
            flag &= ~mask;
        }
    }

    public short getHorizAdjust() {
        return horizAdjust;
    }

    public void setHorizAdjust(final short horizAdjust) {
        this.horizAdjust = horizAdjust;
    }

    public short getVertAdjust() {
        return vertAdjust;
    }

    public void setVertAdjust(final short vertAdjust) {
        this.vertAdjust = vertAdjust;
    }

    public short getFlag() {
        return flag;
    }

    public void setFlag(final short flag) {
        this.flag = flag;
    }

    public boolean isExpandSingleWord() {
        return (flag & Flags.EXPAND_SINGLE_WORD) != 0;
    }

    public void setExpandSingleWord(final boolean expandSingleWord) {
        setFlagBit(Flags.EXPAND_SINGLE_WORD, expandSingleWord);
    }

    public short getJustiBits() {
        return (short)(flag & Flags.JUSTI_BITS);
    }

    public void setJustiBits(final short justiBits) {
        // Clear the justification bits
        flag &= ~Flags.JUSTI_BITS;

        // set the justification bits with the mask...
        flag |= justiBits & Flags.JUSTI_BITS;
    }

    /**
     * Interface containing constants for NamePos flags.
     */
    interface Flags {
        short EXPAND_SINGLE_WORD = (short)0x8000;
        short JUSTI_BITS = 0x000F;
        short HALIGN_BITS = 0x00F0;
    }

}
