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
     * Creates a raw text of a kind holding a text (in an encoding before
     * 2012, unless null), and a new block naming it.
     *
     * @return the cmper of the new block, 0 when either could not be created.
     */
    static short create(final Pdk fx , final Version version , final Extag tag , final String text , final String encoding)
    {
        final RawText rawText = new RawText(fx , version , tag);
        rawText.setText(text);
        if(encoding != null && version.LT(Version.FIN_2012)) {
            rawText.setEncoding(encoding);
        }
        if(!rawText.create((short)-1)) {
            return 0;
        }
        final TextBlock textBlock = new TextBlock(fx , version);
        textBlock.textID = rawText.getRawTextNumber();
        textBlock.textTag = (short)(tag.getValue() & 0xFFFF);
        return textBlock.create((short)-1) ? textBlock.getCmper() : 0;
    }

    /**
     * @return the number of the raw text of this block.
     */
    public short getTextID()
    {
        return textID;
    }

    /**
     * @return the tag number of the kind of the raw text of this block.
     */
    public short getTextTag()
    {
        return textTag;
    }

    private short textID = 0;

    private short textTag = 0;
}
