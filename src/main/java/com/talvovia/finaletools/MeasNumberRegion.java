package com.talvovia.finaletools;

/**
 * The {@code MeasNumberRegion} class holds a measure number region,
 * keyed by the region number and an inci: the measures it covers, the
 * number its first measure shows, and how the numbers are shown. The
 * score and the parts each have their own set of display values (a flag
 * word, an incidence and a start). Files before 2010 have one set: the
 * plain accessors act on the set of what is being shown, the score's, or
 * from 2008 on the part's when the current part is not the score, as
 * {@code MeasureNumbering} works it out.
 */

final class MeasNumberRegion extends Other
{
    private interface Flags
    {
        short SHOW_ON_TOP = 0x0001;
        short SHOW_ON_BOTTOM = 0x0002;
        short EXCLUDE_OTHERS = 0x0004;
        short START_OF_LINE = 0x0008;
        short MULTIPLE_OF = 0x0010;
        short EXCEPT_FIRST_MEAS = 0x0020;
    }

    MeasNumberRegion(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_MEAS_NUMBER_REGION , version);
        this.fx = fx;
    }

    short getBase()
    {
        return base;
    }

    short getOffset()
    {
        return offset;
    }

    short getStartMeas()
    {
        return startMeas;
    }

    short getEndMeas()
    {
        return endMeas;
    }

    /**
     * @return true if each measure of the region shows its own measure
     * number: the region's first measure shows its own number.
     */

    boolean isOneToOne()
    {
        return offset + 1 == startMeas;
    }

    /**
     * Returns the text for how the measure numbers are shown: on every
     * measure when they are shown on multiples that fall in the piece, on
     * each system when they are shown at the start of lines, else none.
     *
     * @param score - True for the score's set of values, false for the part's.
     * @param measureCount - The number of measures of the piece.
     * @return One of the three texts.
     */

    String measureNumberingText(final boolean score , final int measureCount)
    {
        final short flag = score ? scoreFlag : partFlag;
        final short incidence = score ? scoreIncidence : partIncidence;
        final short startWith = score ? scoreStartWith : partStartWith;
        if ((flag & Flags.MULTIPLE_OF) != 0 && incidence > 0 && startWith < measureCount) {
            return "measure";
        }
        if ((flag & Flags.START_OF_LINE) != 0) {
            return "system";
        }
        return "none";
    }

    boolean isShowOnTop()
    {
        return isFlag(usingScore() , Flags.SHOW_ON_TOP);
    }

    void setShowOnTop(final boolean value)
    {
        setFlag(usingScore() , Flags.SHOW_ON_TOP , value);
    }

    boolean isShowOnBottom()
    {
        return isFlag(usingScore() , Flags.SHOW_ON_BOTTOM);
    }

    void setShowOnBottom(final boolean value)
    {
        setFlag(usingScore() , Flags.SHOW_ON_BOTTOM , value);
    }

    boolean isExcludeOthers()
    {
        return isFlag(usingScore() , Flags.EXCLUDE_OTHERS);
    }

    void setExcludeOthers(final boolean value)
    {
        setFlag(usingScore() , Flags.EXCLUDE_OTHERS , value);
    }

    void setStartOfLine(final boolean value)
    {
        setFlag(usingScore() , Flags.START_OF_LINE , value);
    }

    void setMultipleOf(final boolean value)
    {
        setFlag(usingScore() , Flags.MULTIPLE_OF , value);
    }

    void setExceptFirstMeas(final boolean value)
    {
        setFlag(usingScore() , Flags.EXCEPT_FIRST_MEAS , value);
    }

    void setIncidence(final short incidence)
    {
        if (usingScore()) {
            scoreIncidence = incidence;
        } else {
            partIncidence = incidence;
        }
    }

    void setStartWith(final short startWith)
    {
        if (usingScore()) {
            scoreStartWith = startWith;
        } else {
            partStartWith = startWith;
        }
    }

    boolean isScoreShowOnTop()
    {
        return isFlag(true , Flags.SHOW_ON_TOP);
    }

    void setScoreShowOnTop(final boolean value)
    {
        setFlag(true , Flags.SHOW_ON_TOP , value);
    }

    boolean isScoreShowOnBottom()
    {
        return isFlag(true , Flags.SHOW_ON_BOTTOM);
    }

    void setScoreShowOnBottom(final boolean value)
    {
        setFlag(true , Flags.SHOW_ON_BOTTOM , value);
    }

    boolean isScoreExcludeOthers()
    {
        return isFlag(true , Flags.EXCLUDE_OTHERS);
    }

    void setScoreExcludeOthers(final boolean value)
    {
        setFlag(true , Flags.EXCLUDE_OTHERS , value);
    }

    void setScoreStartOfLine(final boolean value)
    {
        setFlag(true , Flags.START_OF_LINE , value);
    }

    void setScoreMultipleOf(final boolean value)
    {
        setFlag(true , Flags.MULTIPLE_OF , value);
    }

    void setScoreExceptFirstMeas(final boolean value)
    {
        setFlag(true , Flags.EXCEPT_FIRST_MEAS , value);
    }

    void setScoreIncidence(final short incidence)
    {
        scoreIncidence = incidence;
    }

    void setScoreStartWith(final short startWith)
    {
        scoreStartWith = startWith;
    }

    boolean isPartShowOnTop()
    {
        return isFlag(false , Flags.SHOW_ON_TOP);
    }

    void setPartShowOnTop(final boolean value)
    {
        setFlag(false , Flags.SHOW_ON_TOP , value);
    }

    boolean isPartShowOnBottom()
    {
        return isFlag(false , Flags.SHOW_ON_BOTTOM);
    }

    void setPartShowOnBottom(final boolean value)
    {
        setFlag(false , Flags.SHOW_ON_BOTTOM , value);
    }

    boolean isPartExcludeOthers()
    {
        return isFlag(false , Flags.EXCLUDE_OTHERS);
    }

    void setPartExcludeOthers(final boolean value)
    {
        setFlag(false , Flags.EXCLUDE_OTHERS , value);
    }

    void setPartStartOfLine(final boolean value)
    {
        setFlag(false , Flags.START_OF_LINE , value);
    }

    void setPartMultipleOf(final boolean value)
    {
        setFlag(false , Flags.MULTIPLE_OF , value);
    }

    void setPartExceptFirstMeas(final boolean value)
    {
        setFlag(false , Flags.EXCEPT_FIRST_MEAS , value);
    }

    void setPartIncidence(final short incidence)
    {
        partIncidence = incidence;
    }

    void setPartStartWith(final short startWith)
    {
        partStartWith = startWith;
    }

    /**
     * @return true if the plain accessors act on the score's set: before
     * 2008 always, from then on when the current part is the score.
     */

    private boolean usingScore()
    {
        return getVersion().LT(Version.FIN_2K8) || fx.getCurrentPartID() == 0;
    }

    private boolean isFlag(final boolean score , final short bit)
    {
        return ((score ? scoreFlag : partFlag) & bit) != 0;
    }

    private void setFlag(final boolean score , final short bit , final boolean value)
    {
        short flag = score ? scoreFlag : partFlag;
        if (value) {
            flag |= bit;
        } else {
            flag &= ~bit;
        }
        if (score) {
            scoreFlag = flag;
        } else {
            partFlag = flag;
        }
    }

    private final Pdk fx;

    private short base = 0;

    private short offset = 0;

    private short startMeas = 0;

    private short endMeas = 0;

    private short scoreFlag = 0;

    private short scoreIncidence = 0;

    private short scoreStartWith = 0;

    private short partFlag = 0;

    private short partIncidence = 0;

    private short partStartWith = 0;
}
