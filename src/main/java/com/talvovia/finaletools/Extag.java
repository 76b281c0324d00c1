package com.talvovia.finaletools;

/**
 * The {@code Extag} class lists the tags of the host's records: each
 * kind of record is kept under its tag.
 */

enum Extag
{
    DT_CHORD_2010 ,
    DT_GFHOLD ,
    DT_GROUP_SPEC ,
    DT_MEASURE_TEXT ,
    ED_CROSS_STAFF ,
    ED_LYRIC_ENTRY_INFO ,
    ED_NOTEHEAD_MODS_2002 ,
    ED_SMART_SHAPE_ENT_MARK ,
    ED_SMART_SHAPE_LYR_MARK ,
    ED_STAFF_EXPRESSION ,
    GB_CLEF_DEF ,
    OT_BACKWARD_REPEAT ,
    OT_CHORD_SUFFIX ,
    OT_CLEF_ELEMENT ,
    OT_COMPOSITE_TIME_LOWER ,
    OT_COMPOSITE_TIME_UPPER ,
    OT_CUSTOM_LINE_DEFINITION_2012 ,
    OT_ENDING_REPEAT ,
    OT_ENDING_REPEAT_PLACEMENT ,
    OT_ENDING_REPEAT_TEXT ,
    OT_ENDING_REPEAT_TEXT_PLACEMENT ,
    OT_FONT_INFO ,
    OT_FRAME ,
    OT_INST_DEFINITION_NAME ,
    OT_MARKING_CATEGORY ,
    OT_MEASURE_SPEC ,
    OT_MEAS_NUMBER_REGION ,
    OT_MULTIMEASURE_REST ,
    OT_MULTI_STAFF_INST_GROUP ,
    OT_PAGE_GRAPHIC ,
    OT_PAGE_SPEC ,
    OT_PAGE_TEXT ,
    OT_SCORE_EXPRESSION ,
    OT_SMART_SHAPE ,
    OT_SMART_SHAPE_MEAS_MARK ,
    OT_STAFF_LIST_FORCE_PARTS ,
    OT_STAFF_LIST_FORCE_SCORE ,
    OT_STAFF_LIST_PARTS ,
    OT_STAFF_LIST_SCORE ,
    OT_STAFF_SPEC ,
    OT_STAFF_STYLE ,
    OT_STAFF_STYLE_ASSIGN ,
    OT_STAFF_SYSTEM_SPEC ,
    OT_TEXT_BLOCK ,
    OT_TEXT_EXPRESSION ,
    OT_TEXT_EXP_ENCLOSURE ,
    OT_TEXT_REPEAT ,
    OT_VIRTUAL_INSTRUMENT ,
    PF_DEFAULT_FONT ,
    TX_CHORUS_LYRIC(Etag.TEXT , 7) ,
    TX_FILE_INFO(Etag.TEXT , 4) ,
    TX_SECTION_LYRIC(Etag.TEXT , 6) ,
    TX_SMART_SHAPE(Etag.TEXT , 3) ,
    TX_TEXT_BLOCK(Etag.TEXT , 1) ,
    TX_TEXT_EXPRESSION(Etag.TEXT , 2) ,
    TX_VERSE_LYRIC(Etag.TEXT , 5) ,
    XOT_CHANNEL_PLAY_DATA ,
    XOT_CHORD_PLAYBACK ,
    XOT_FIN_PATCH ,
    XOT_FRET_STYLE ,
    XOT_PAGE_OSSIA_ASSIGN ,
    XOT_SETTINGS_05 ,
    XOT_SETTINGS_25 ,
    XOT_SETTINGS_39 ,
    XOT_SETTINGS_41 ,
    XOT_SETTINGS_52 ,
    XOT_SETTINGS_58 ,
    XOT_SETTINGS_67 ,
    XOT_SETTINGS_70 ,
    XOT_SETTINGS_71 ,
    XOT_SETTINGS_72 ,
    XOT_SETTINGS_76 ,
    XOT_SETTINGS_77 ,
    XOT_SETTINGS_87 ,
    XOT_SETTINGS_93 ,
    ENTRY ,
    HEADER ,
    MEASURE_METRICS ,
    NOTE;

    private final int value;

    Extag()
    {
        this.value = ordinal() + 1;
    }

    /**
     * A text tag: its number holds the text kind above the text's own number.
     */
    Extag(final Etag kind , final int number)
    {
        this.value = kind.getValue() << 16 | number;
    }

    /**
     * @return the number of this tag.
     */
    int getValue()
    {
        return value;
    }

    /**
     * @return the code of this tag, as a document names it.
     */
    String getCode()
    {
        return name();
    }
}
