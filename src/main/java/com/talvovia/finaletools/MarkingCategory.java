package com.talvovia.finaletools;

import com.talvovia.util.IntIntHashMap;

/**
 * Music marking category settings.
 */
final class MarkingCategory
        extends OtherNoInci {

    private short catID = 0;
    private String name = "";
    private short categoryType = 0;
    private short textFont = 0;
    private short textFontSize = 0;
    private short textFontEfx = 0;
    private short musicFont = 0;
    private short musicFontSize = 0;
    private short musicFontEfx = 0;
    private short numberFont = 0;
    private short numberFontSize = 0;
    private short numberFontEfx = 0;
    private short justification = 0;
    private short horzAlign = 0;
    private short horzOffset = 0;
    private short vertAlign = 0;
    private short vertOffsetEntry = 0;
    private short vertOffsetBaseline = 0;
    private short enclosureDef = 0;
    private short staffList = 0;
    private short flags = 0;

    /**
     * Creates a MarkingCategory.
     *
     * @param pdk used to connect to the Finale database.
     * @param version the version of the Finale database to use.
     */
    MarkingCategory(final Pdk pdk, final Version version) {
        super(pdk, Extag.OT_MARKING_CATEGORY, version);
    }

    /**
     * @return Cmper
     */
    public short getCatID() {
        return catID;
    }

    /**
     * Sets Cmper
     *
     * @param toID Cmper
     */
    public void setCatID(final short toID) {
        catID = toID;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name.
     *
     * @param toName name
     */
    public void setName(final String toName) {
        name = toName;
    }

    /**
     * @return category type (one of Predefined interface values) or zero if this is a custom category.
     */
    public short getCategoryType() {
        return categoryType;
    }

    /**
     * Sets category type
     *
     * @param toType category type (one of Predefined interface values) or zero if this is a custom category.
     */
    public void setCategoryType(final short toType) {
        categoryType = toType;
    }

    /**
     * @return font Cmper used by text portion of markings.
     */
    public short getTextFont() {
        return textFont;
    }

    /**
     * Sets font Cmper used by text portion of markings.
     *
     * @param toFont font Cmper used by text portion of markings.
     */
    public void setTextFont(final short toFont) {
        textFont = toFont;
    }

    /**
     * @return size in points of text portion of markings using this category.
     */
    public short getTextFontSize() {
        return textFontSize;
    }

    /**
     * @param toSize size in points of text portion of markings using this category.
     */
    public void setTextFontSize(final short toSize) {
        textFontSize = toSize;
    }

    /**
     * @return style efx for font of text portion of markings using this category.
     */
    public short getTextFontEfx() {
        return textFontEfx;
    }

    /**
     * @param toEfx style efx for font of text portion of markings using this category.
     */
    public void setTextFontEfx(final short toEfx) {
        textFontEfx = toEfx;
    }

    /**
     * @return music font Cmper for music character if markings using this category
     */
    public short getMusicFont() {
        return musicFont;
    }

    /**
     * @param toFont music font Cmper for markings using this category
     */
    public void setMusicFont(final short toFont) {
        musicFont = toFont;
    }

    /**
     * @return size in points of music character of markings using this category.
     */
    public short getMusicFontSize() {
        return musicFontSize;
    }

    /**
     * @param toSize size in points of music character of markings using this category.
     */
    public void setMusicFontSize(final short toSize) {
        musicFontSize = toSize;
    }

    /**
     * @return style efx for music character of markings using this category.
     */
    public short getMusicFontEfx() {
        return musicFontEfx;
    }

    /**
     * @param toEfx style efx for music character of markings using this category.
     */
    public void setMusicFontEfx(final short toEfx) {
        musicFontEfx = toEfx;
    }

    /**
     * @return number font Cmper for numeric part of markings using this category.
     */
    public short getNumberFont() {
        return numberFont;
    }

    /**
     * @param toFont number font Cmper for numeric part of markings using this category.
     */
    public void setNumberFont(final short toFont) {
        numberFont = toFont;
    }

    /**
     * @return size in points for numeric part of markings using this category.
     */
    public short getNumberFontSize() {
        return numberFontSize;
    }

    /**
     * @param toSize size in points for numeric part of markings using this category.
     */
    public void setNumberFontSize(final short toSize) {
        numberFontSize = toSize;
    }

    /**
     * @return style efx for numeric part of markings using this category.
     */
    public short getNumberFontEfx() {
        return numberFontEfx;
    }

    /**
     * @param toEfx style efx for numeric part of markings using this category.
     */
    public void setNumberFontEfx(final short toEfx) {
        numberFontEfx = toEfx;
    }

    /**
     * @return justification of markings using this category.
     */
    public short getJustification() {
        return justification;
    }

    /**
     * @param toType justification of markings using this category.
     */
    public void setJustification(final short toType) {
        justification = toType;
    }

    /**
     * @return horizontal measure alignment (HorzMeasAlign interface value) of markings using this category.
     */
    public short getHorzAlign() {
        return horzAlign;
    }

    /**
     * @param toType horizontal measure alignment (HorzMeasAlign interface value) of markings using this category.
     */
    public void setHorzAlign(final short toType) {
        horzAlign = toType;
    }

    /**
     * @return interpropriate offset for HorzMeasAlign manual.
     */
    public short getHorzOffset() {
        return horzOffset;
    }

    /**
     * @param toOffset interpropriate offset for HorzMeasAlign manual.
     */
    public void setHorzOffset(final short toOffset) {
        horzOffset = toOffset;
    }

    /**
     * @return vertical measure alignment (VertMeasAlign interface value) of measures using this category.
     */
    public short getVertAlign() {
        return vertAlign;
    }

    /**
     * @param toType vertical measure alignment (VertMeasAlign interface value) of measures using this category.
     */
    public void setVertAlign(final short toType) {
        vertAlign = toType;
    }

    /**
     * @return measure vertical offset if MANUAL alignment is used.
     */
    public short getVertOffsetEntry() {
        return vertOffsetEntry;
    }

    /**
     * @param toOffset vertical offset if MANUAL alignment is used.
     */
    public void setVertOffsetEntry(final short toOffset) {
        vertOffsetEntry = toOffset;
    }

    /**
     * @return measure vertical offset from the baseline if MANUAL alignment is used.
     */
    public short getVertOffsetBaseline() {
        return vertOffsetBaseline;
    }

    /**
     * @param toOffset measure vertical offset from the baseline if MANUAL alignment is used.
     */
    public void setVertOffsetBaseline(final short toOffset) {
        vertOffsetBaseline = toOffset;
    }

    /**
     * @return default enclosure style applied applied to items of this category if enclosures are used.
     */
    public short getEnclosureDef() {
        return enclosureDef;
    }

    /**
     * @param toEnclosureDef default enclosure style applied applied to items of this category if enclosures are used.
     */
    public void setEnclosureDef(final short toEnclosureDef) {
        enclosureDef = toEnclosureDef;
    }

    /**
     * @return if staffs: list Cmper items of this category apply to.
     */
    public short getStaffList() {
        return staffList;
    }

    /**
     * @param toStaffList if staffs: list Cmper items of this category apply to.
     */
    public void setStaffList(final short toStaffList) {
        staffList = toStaffList;
    }

    /**
     * @return flags.
     */
    public short getFlags() {
        return flags;
    }

    /**
     * @param toFlags flags.
     */
    public void setFlags(final short toFlags) {
        flags = toFlags;
    }

    private void setFlagBit(final short bit, final boolean to) {
        if (to) {
            flags |= bit;
        } else {
            flags &= ~bit;
        }
    }

    /**
     * @return whether the text font is used.
     */
    public final boolean isUseTextFont() {
        return (flags & Flags.USE_TEXT_FONT) != 0;
    }

    /**
     * @param toUse whether to use the text font
     */
    public final void setUseTextFont(final boolean toUse) {
        setFlagBit(Flags.USE_TEXT_FONT, toUse);
    }

    /**
     * @return whether the music font is used.
     */
    public final boolean isUseMusicFont() {
        return (flags & Flags.USE_MUSIC_FONT) != 0;
    }

    /**
     * @param toUse whether to use the music font
     */
    public final void setUseMusicFont(final boolean toUse) {
        setFlagBit(Flags.USE_MUSIC_FONT, toUse);
    }

    /**
     * @return whether the number font is used.
     */
    public final boolean isUseNumberFont() {
        return (flags & Flags.USE_NUMBER_FONT) != 0;
    }

    /**
     * @param toUse whether to use the number font
     */
    public final void setUseNumberFont(final boolean toUse) {
        setFlagBit(Flags.USE_NUMBER_FONT, toUse);
    }

    /**
     * @return whether custom positioning is used.
     */
    public final boolean isUsePositioning() {
        return (flags & Flags.USE_POSITIONING) != 0;
    }

    /**
     * @param toUse whether to use custom positioning.
     */
    public final void setUsePositioning(final boolean toUse) {
        setFlagBit(Flags.USE_POSITIONING, toUse);
    }

    /**
     * @return whether the staff list is used.
     */
    public final boolean isUseStaffList() {
        return (flags & Flags.USE_STAFF_LIST) != 0;
    }

    /**
     * @param toUse whether the staff list is used.
     */
    public final void setUseStaffList(final boolean toUse) {
        setFlagBit(Flags.USE_STAFF_LIST, toUse);
    }

    /**
     * @return whether the enclosure defs is used.
     */
    public final boolean isUseEnclosureDefs() {
        return (flags & Flags.USE_ENCLOSURE_DEFS) != 0;
    }

    /**
     * @param toUse whether the enclosure defs is used.
     */
    public final void setUseEnclosureDefs(final boolean toUse) {
        setFlagBit(Flags.USE_ENCLOSURE_DEFS, toUse);
    }

    /**
     * @return whether to break accross multimeasure rests.
     */
    public final boolean isUseBreakMmRests() {
        return (flags & Flags.USE_BREAK_MM_RESTS) != 0;
    }

    /**
     * @param toUse whether to break accross multimeasure rests.
     */
    public final void setUseBreakMmRests(final boolean toUse) {
        setFlagBit(Flags.USE_BREAK_MM_RESTS, toUse);
    }

    /**
     * @return whether the cateory was created by the user.
     */
    public final boolean isUserCreated() {
        return (flags & Flags.USER_CREATED) != 0;
    }

    /**
     * @param toUse whether the cateory was created by the user.
     */
    public final void setUserCreated(final boolean toUse) {
        setFlagBit(Flags.USER_CREATED, toUse);
    }

    /**
     * @return staff list.
     */
    public final boolean isStaffList() {
        return (flags & Flags.STAFF_LIST) != 0;
    }

    /**
     * @param toUse staff list.
     */
    public final void setStaffList(final boolean toUse) {
        setFlagBit(Flags.STAFF_LIST, toUse);
    }

    /**
     * @return enclosure def.
     */
    public final boolean isEnclosureDef() {
        return (flags & Flags.ENCLOSURE_DEF) != 0;
    }

    /**
     * @param toUse enclosure def.
     */
    public final void setEnclosureDef(final boolean toUse) {
        setFlagBit(Flags.ENCLOSURE_DEF, toUse);
    }

    /**
     * @return whether marks of this category break across multimeasure rests.
     */
    public final boolean isBreakMmRests() {
        return (flags & Flags.BREAK_MM_RESTS) != 0;
    }

    /**
     * @param toUse whether marks of this category should break across multimeasure rests.
     */
    public final void setBreakMmRests(final boolean toUse) {
        setFlagBit(Flags.BREAK_MM_RESTS, toUse);
    }

    private static final IntIntHashMap fromNoteAlign = new IntIntHashMap(3);
    private static final IntIntHashMap fromVertNoteAlign = new IntIntHashMap(2);

    static {
        // keys are note style positions
        fromNoteAlign.put(4, (int) HorzMeasAlign.CENTER_ALL_NOTEHEADS);
        fromNoteAlign.put(3, (int) HorzMeasAlign.CENTER_PRIMARY_NOTEHEAD);
        fromNoteAlign.put(1, (int) HorzMeasAlign.MANUAL);
        fromNoteAlign.put(0, (int) HorzMeasAlign.LEFT_OF_ALL_NOTEHEADS);
        fromNoteAlign.put(6, (int) HorzMeasAlign.LEFT_OF_PRIMARY_NOTEHEAD);
        fromNoteAlign.put(5, (int) HorzMeasAlign.RIGHT_OF_ALL_NOTEHEADS);
        fromNoteAlign.put(2, (int) HorzMeasAlign.STEM);
        fromNoteAlign.lock();

        fromVertNoteAlign.put(1, (int) VertMeasAlign.ABOVE_STAFF);
        fromVertNoteAlign.put(7, (int) VertMeasAlign.ABOVE_STAFF_OR_ENTRY);
        fromVertNoteAlign.put(5, (int) VertMeasAlign.ABOVE_ENTRY);
        fromVertNoteAlign.put(2, (int) VertMeasAlign.BELOW_STAFF);
        fromVertNoteAlign.put(8, (int) VertMeasAlign.BELOW_STAFF_OR_ENTRY);
        fromVertNoteAlign.put(6, (int) VertMeasAlign.BELOW_ENTRY);
        fromVertNoteAlign.put(4, (int) VertMeasAlign.BOTTOM_NOTE);
        fromVertNoteAlign.put(0, (int) VertMeasAlign.MANUAL);
        fromVertNoteAlign.put(3, (int) VertMeasAlign.TOP_NOTE);
        fromVertNoteAlign.lock();
    }

    /**
     * Note style position.
     *
     * @param noteAlign note position
     * @return HorzMeasAlign (horzAlign) setting.
     */
    public static short getFromNoteAlign(final short noteAlign) {
        return (short) fromNoteAlign.get(noteAlign);
    }

    /**
     * Note style position.
     *
     * @param vertNoteAlign note position.
     * @return VertMeasAlign (vertAlign) setting.
     */
    public static short getFromVertNoteAlign(final short vertNoteAlign) {
        return (short) fromVertNoteAlign.get(vertNoteAlign);
    }

    /**
     * Predefined category Cmpers.
     */
    interface Predefined {

        /**
         * Anything else.
         */
        short MISCELLANEOUS = 0;
        /**
         * p, mp, mf, f, ff, crescendo, decrescendo, accent, etc.
         */
        short DYNAMICS = 1;
        /**
         * Tempo Marks: Allegro, Presto, Adagio, etc.
         */
        short TEMPO_MARKS = 2;
        /**
         * accelerando, ritard, allargando etc.
         */
        short TEMPO_ALTERATIONS = 3;
        /**
         * dolce, con brio, cantabile, meno mosso, etc.
         */
        short EXPRESSIVE_TEXT = 4;
        /**
         * pizz., arco, legato, tenuto, marcato, etc.
         */
        short TECHNIQUE_TEXT = 5;
        /**
         * A, At, B, Boxed, C, etc.
         */
        short REHEARSAL_MARKS = 6;
    }

    /**
     * Vertical alignment for measure positions.
     */
    interface VertMeasAlign {
        /**
         * Positions it above the staff
         */
        short ABOVE_STAFF = 0;
        /**
         * Positions it below the staff
         */
        short BELOW_STAFF = 1;
        /**
         * Fixed distance from above/below as set in Add Text Block tool
         */
        short MANUAL = 2;
        /**
         * Based on the ref line as set in Add Text Block tool
         */
        short REF_LINE = 3;
        /**
         * Based on top of top note in the measure
         */
        short TOP_NOTE = 4;
        /**
         * Based on bottom of bottom note in measure
         */
        short BOTTOM_NOTE = 5;
        /**
         * Direction above an entry.
         */
        short ABOVE_ENTRY = 6;
        /**
         * Direction below an entry.
         */
        short BELOW_ENTRY = 7;
        /**
         * Directions above the staff, articulations above an entry (but never below staff)
         */
        short ABOVE_STAFF_OR_ENTRY = 8;
        /**
         * Directions below the staff, articulations below an entry (but never above staff)
         */
        short BELOW_STAFF_OR_ENTRY = 9;
    }

    /**
     * Horizontal alignment for measure positions.
     */
    interface HorzMeasAlign {
        /**
         * Aligns it to the left edge of the measure (from barline to barline), includes end barline
         * (default for multimeasure design elements)
         */
        short LEFT_EDGE = 0;
        /**
         * Aligns it to the measure including the time signature (default for single measure design elements)
         */
        short START_TIME_SIG = 1;
        /**
         * Aligns it to the measure after the key, clef and time signatures
         */
        short AFTER_CLEF_KEY_TIME = 2;
        /**
         * Fixed position from left edge as specified in Add Text Block tool
         */
        short MANUAL = 3;
        /**
         * Centers it over the measure including time and key signatures
         */
        short CENTER_OVER_BARLINES = 4;
        /**
         * Centered over the music, after clef and time signature (default for beat design elements)
         */
        short CENTER_OVER_MUSIC = 5;
        /**
         * Aligns it to the right edge of the measure
         */
        short RIGHT_EDGE = 6;
        short START_OF_MUSIC = 7;
        short AFTER_CLEF_KEY_TIME2 = 8;
        /**
         * Aligns it to the left edge of the leftmost note
         */
        short LEFT_OF_ALL_NOTEHEADS = 9;
        /**
         * Aligns it to the left of the primary notehead with Above/Below entry alignment,
         * aligns it to the right of the leftmost notehead with ManualPos alignment,
         * aligns it to the left of the rightmost notehead with other settings
         */
        short STEM = 10;
        /**
         * Aligns it to the center of the primary notehead
         */
        short CENTER_PRIMARY_NOTEHEAD = 11;
        /**
         * Center over the leftmost and rightmost notehead
         */
        short CENTER_ALL_NOTEHEADS = 12;
        /**
         * Aligns it to the leftmost point of the primary notehead
         */
        short LEFT_OF_PRIMARY_NOTEHEAD = 13;
        /**
         * Aligns it to the right point of the rightmost notehead
         */
        short RIGHT_OF_ALL_NOTEHEADS = 14;
    }

    /**
     * Horizontal alignment for expression and articulation marks.
     */
    interface HorzExprAlign {
        /**
         * Sets alignment to the left edge of the expression's default character box.
         */
        short LEFT = 0;
        /**
         * Centers alignment within the expression's default character box.
         */
        short CENTER = 1;
        /**
         * Sets alignment to the right edge of the expression's default character box.
         */
        short RIGHT = 2;
    }

    /**
     * Marking category flags.
     */
    interface Flags {
        /**
         * If true uses markings use the tex font.
         */
        short USE_TEXT_FONT = 0x0001;
        /**
         * If true uses markings use the music font.
         */
        short USE_MUSIC_FONT = 0x0002;
        /**
         * If true uses markings use the number font.
         */
        short USE_NUMBER_FONT = 0x0004;
        /**
         * If true uses markings use explicit positioning.
         */
        short USE_POSITIONING = 0x0008;
        /**
         * If true uses markings use staff list.
         */
        short USE_STAFF_LIST = 0x0010;
        /**
         * If true uses markings use enclosures.
         */
        short USE_ENCLOSURE_DEFS = 0x0020;
        /**
         * If true uses markings break across multimeasure rests.
         */
        short USE_BREAK_MM_RESTS = 0x0040;
        /**
         * If true this category was user created.
         */
        short USER_CREATED = 0x0080;
        /**
         * If true this category is a staff list.
         */
        short STAFF_LIST = 0x0100;
        /**
         * If true this category is an enclosure def.
         */
        short ENCLOSURE_DEF = 0x0200;
        /**
         * If true markings break across multimeasure rests.
         */
        short BREAK_MM_RESTS = 0x0400;
    }
}
