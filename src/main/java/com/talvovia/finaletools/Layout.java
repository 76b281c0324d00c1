package com.talvovia.finaletools;

/**
 * The {@code Layout} class holds the document-wide layout that the
 * conversions read: the default word and music fonts, and the page size.
 */

final class Layout
{
    Layout(final DefaultFontPrefs wordFont , final DefaultFontPrefs musicFont , final int pageWidth , final int pageHeight)
    {
        this.wordFont = wordFont;
        this.musicFont = musicFont;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    DefaultFontPrefs getWordFont()
    {
        return wordFont;
    }

    DefaultFontPrefs getMusicFont()
    {
        return musicFont;
    }

    int getPageWidth()
    {
        return pageWidth;
    }

    int getPageHeight()
    {
        return pageHeight;
    }

    private final DefaultFontPrefs wordFont;

    private final DefaultFontPrefs musicFont;

    private final int pageWidth;

    private final int pageHeight;
}
