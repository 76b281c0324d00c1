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

    /**
     * Makes the layout of a document from its default font prefs and the
     * page size {@code PageSpec.computeStatics} found.
     */
    static Layout load(final Pdk fx , final Version version)
    {
        final DefaultFontPrefs wordFont = new DefaultFontPrefs(fx , version);
        wordFont.load(FontPrefs.WORD);
        final DefaultFontPrefs musicFont = new DefaultFontPrefs(fx , version);
        musicFont.load(FontPrefs.MUSIC);
        return new Layout(wordFont , musicFont , PageSpec.getAllWidth() , PageSpec.getAllHeight());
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

    /**
     * The numbers of the default font prefs.
     */
    private interface FontPrefs
    {
        short MUSIC = 0;
        short WORD = 1;
    }

    private final DefaultFontPrefs wordFont;

    private final DefaultFontPrefs musicFont;

    private final int pageWidth;

    private final int pageHeight;
}
