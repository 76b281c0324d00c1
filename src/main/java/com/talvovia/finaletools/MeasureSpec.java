package com.talvovia.finaletools;

/**
 * The {@code MeasureSpec} class holds the record of a measure, keyed by
 * the measure number: its barline and repeat bits, the barline style
 * read from a score, and the flags for repeats, endings and breaks.
 */

final class MeasureSpec extends OtherNoInci
{
    MeasureSpec(final Pdk fx)
    {
        super(fx , Extag.OT_MEASURE_SPEC);
    }

    MeasureSpec(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_MEASURE_SPEC , version);
    }

    short getBarlineBits()
    {
        return barlineBits;
    }

    void setBarlineBits(final short barlineBits)
    {
        this.barlineBits = barlineBits;
    }

    /**
     * @return the key signature: sharps (positive) or flats (negative).
     */
    short getKeySig()
    {
        return keySig;
    }

    void setKeySig(final short keySig)
    {
        this.keySig = keySig;
    }

    short getReptBits()
    {
        return reptBits;
    }

    void setReptBits(final short reptBits)
    {
        this.reptBits = reptBits;
    }

    String getXmlBarline()
    {
        return xmlBarline;
    }

    void setXmlBarline(final String xmlBarline)
    {
        this.xmlBarline = xmlBarline;
    }

    boolean isBackRepBar()
    {
        return backRepBar;
    }

    void setBackRepBar(final boolean backRepBar)
    {
        this.backRepBar = backRepBar;
    }

    boolean isForRepBar()
    {
        return forRepBar;
    }

    void setForRepBar(final boolean forRepBar)
    {
        this.forRepBar = forRepBar;
    }

    boolean isBarEnding()
    {
        return barEnding;
    }

    void setBarEnding(final boolean barEnding)
    {
        this.barEnding = barEnding;
    }

    void setBreakRest(final boolean breakRest)
    {
        this.breakRest = breakRest;
    }

    void setDynam(final boolean dynam)
    {
        this.dynam = dynam;
    }

    void setPageBreak(final boolean pageBreak)
    {
        this.pageBreak = pageBreak;
    }

    private short barlineBits = 0;

    private short reptBits = 0;

    private short keySig = 0;

    private String xmlBarline = "";

    private boolean backRepBar = false;

    private boolean forRepBar = false;

    private boolean barEnding = false;

    private boolean breakRest = false;

    private boolean dynam = false;

    private boolean pageBreak = false;
}
