package com.talvovia.finaletools;

/**
 * Entry detail info of a lyric entry.
 */
final class LyricEntryInfo
        extends EntryDetailNoInci {
    private short flag = 0;

    /**
     * Creates a LyricEntryInfo.
     *
     * @param pdk used to connect to the Finale database.
     */
    LyricEntryInfo(final Pdk pdk) {
        super(pdk, Extag.ED_LYRIC_ENTRY_INFO);
    }

    /**
     * @return flags.
     */
    public short getFlag() {
        return flag;
    }

    /**
     * Sets flags.
     *
     * @param toFlag flags.
     */
    public void setFlag(final short toFlag) {
        flag = toFlag;
    }

    private interface Flags {
        /**
         * Justify flags.
         */
        short JUSTIFY_BITS = ((1 << 2) - 1);

        /**
         * Align flags.
         */
        short ALIGN_BITS = (((1 << 2) - 1) << 8);
    }

    private void setFlagBits(final short bits, final short toFlags) {
        flag &= ~bits;
        flag |= toFlags & bits;
    }

    /**
     * @return justify which is one of Position.DEFAULT, Position.CENTER, Position.LEFT or Position.RIGHT.
     */
    public short getJustify() {
        return (short) (flag & Flags.JUSTIFY_BITS);
    }

    /**
     * @param toPosition justify which is one of Position.DEFAULT, Position.CENTER, Position.LEFT or Position.RIGHT.
     */
    public void setJustify(final short toPosition) {
        setFlagBits(Flags.JUSTIFY_BITS, toPosition);
    }

    /**
     * @return align which is one of Position.DEFAULT, Position.CENTER, Position.LEFT or Position.RIGHT.
     */
    public short getAlign() {
        return (short) ((flag & Flags.ALIGN_BITS) >> 8);
    }

    /**
     * @param toPosition align which is one of Position.DEFAULT, Position.CENTER, Position.LEFT or Position.RIGHT.
     */
    public void setAlign(final short toPosition) {
        setFlagBits(Flags.ALIGN_BITS, (short) (toPosition << 8));
    }

    /**
     * Used with setJustify and getJustify, setAlign and getAlign.
     */
    interface Position {
        /**
         * Default position.
         */
        short DEFAULT = 0;

        /**
         * Center position.
         */
        short CENTER = 1;

        /**
         * Left position.
         */
        short LEFT = 2;

        /**
         * Right position
         */
        short RIGHT = 3;
    }

    /**
     * Used in {@link #positionString(short)}.
     */
    private static final String[] positionStrings = {
        "",
        "",
        "",
    };

    /**
     * @param position one of Position.DEFAULT, Position.CENTER, Position.LEFT or Position.RIGHT.
     *
     * @return string representation of position.
     */
    public static String positionString(final short position) {
        switch (position) {
            case Position.CENTER:
                return positionStrings[2];
            case Position.LEFT:
                return positionStrings[1];
            case Position.RIGHT:
                return positionStrings[0];
            default:
                return "";
        }
    }


}
