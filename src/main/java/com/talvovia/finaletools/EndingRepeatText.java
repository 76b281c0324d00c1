package com.talvovia.finaletools;

/**
 * The {@code EndingRepeatText} class holds the text shown on the
 * bracket of a repeat ending, keyed by the measure number.
 */

final class EndingRepeatText extends OtherString
{
    EndingRepeatText(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_ENDING_REPEAT_TEXT , version);
    }

    String getText()
    {
        return text;
    }

    void setText(final String text)
    {
        this.text = text;
    }

    private String text = "";
}
