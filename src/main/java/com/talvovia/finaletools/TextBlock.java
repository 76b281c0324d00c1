package com.talvovia.finaletools;

/**
 * The {@code TextBlock} class is a block of text placed in the score, keyed
 * by its cmper: it names the raw text that holds its characters, by the
 * raw text's number and the tag number of its kind.
 */

final class TextBlock extends OtherNoInci
{
    TextBlock(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_TEXT_BLOCK , version);
    }

    /**
     * @return the number of the raw text of this block.
     */
    public short getTextID()
    {
        return textID;
    }

    public void setTextID(final short textID)
    {
        this.textID = textID;
    }

    /**
     * @return the tag number of the kind of the raw text of this block.
     */
    public short getTextTag()
    {
        return textTag;
    }

    public void setTextTag(final short textTag)
    {
        this.textTag = textTag;
    }

    private short textID = 0;

    private short textTag = 0;
}
