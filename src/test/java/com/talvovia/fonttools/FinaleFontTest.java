package com.talvovia.fonttools;

import org.junit.Test;

public class FinaleFontTest
{
    @Test(expected = UnsupportedOperationException.class)
    public void musicTextFontsLockedAfterClassInit()
    {
        FinaleFont.musicTextFonts.add("");
    }
}
