package com.talvovia.finaletools;

import org.w3c.dom.Document;

/**
 * Class {@code MusicText} converts text set in music and special fonts:
 * static helpers strip the characters a font cannot show, and an instance
 * names the music character of a custom line's end text.
 */

final class MusicText
{
    private final Pdk fx;

    private final Version version;

    private String name = "";

    MusicText(final Pdk fx , final Version version)
    {
        this.fx = fx;
        this.version = version;
    }

    /**
     * Returns the name found by the last {@code createXml}.
     *
     * @return The music character's name, or empty if there is none.
     */

    String getName()
    {
        return name;
    }

    /**
     * Names the music character of a custom line's left start text or right
     * end text. The text gives a name when it is one character of a font
     * that names it.
     *
     * @param document
     *            The document that the music character's elements are made in.
     * @param lineDef
     *            The custom line.
     * @param isRight
     *            The right end text if true, else the left start text.
     */

    void createXml(final Document document , final CustomLineDefinition lineDef , final boolean isRight)
    {
        try {
            name = "";
            final RawText rawText = new RawText(fx , version , Extag.TX_SMART_SHAPE);
            if(!rawText.load(isRight ? lineDef.getRightEndTextID() : lineDef.getLeftStartTextID())) {
                return;
            }
            final String text = rawText.toString().trim();
            if(text.length() == 0 || text.codePointCount(0 , text.length()) != 1) {
                return;
            }
            final String fontName = fx.fontNumToName(rawText.getFont());
            name = MusicChar.create(fx , document , text.codePointAt(0) , fontName , version).getName();
        }
        catch(final Exception e) {
            throw new DoletRuntimeException(e , "MusicText.createXml");
        }
    }

    /**
     * Strips the characters that an ASCII-only font cannot show: those
     * outside the ASCII range.
     *
     * @param text
     *            The text.
     * @param fontName
     *            The ASCII-only font that the text is set in.
     * @return The text without its characters outside the ASCII range.
     */

    static String stripAsciiOnlyFont(final String text , final String fontName)
    {
        try {
            final StringBuffer buffer = new StringBuffer(text.length());
            for(int i = 0 , length = text.length() ; i < length ; ++i) {
                final char ch = text.charAt(i);
                if(ch < 0x80) {
                    buffer.append(ch);
                }
            }
            return buffer.toString();
        }
        catch(final Exception e) {
            throw new DoletRuntimeException(e , "MusicText.stripAsciiOnlyFont");
        }
    }

    /**
     * Strips the characters of the jazz chord text.
     *
     * @param text
     *            The text.
     * @return The text without the jazz chord characters; unchanged if it
     *         holds none.
     */

    static String stripJazzText(final String text)
    {
        return strip(text , strings[0]);
    }

    /**
     * Strips the characters of the extended jazz chord text, which are the
     * jazz chord characters and further ones.
     *
     * @param text
     *            The text.
     * @return The text without those characters; unchanged if it holds none.
     */

    static String stripJazzTextExtended(final String text)
    {
        return strip(strip(text , strings[0]) , strings[1]);
    }

    private static String strip(final String text , final String characters)
    {
        try {
            final StringBuffer buffer = new StringBuffer(text.length());
            for(int i = 0 , length = text.length() ; i < length ; ++i) {
                final char ch = text.charAt(i);
                if(characters.indexOf(ch) < 0) {
                    buffer.append(ch);
                }
            }
            return buffer.toString();
        }
        catch(final Exception e) {
            throw new DoletRuntimeException(e , "MusicText.strip");
        }
    }

    // 0: the jazz chord characters, 1: the further characters of the
    // extended jazz text, blank as the fonts' hidden tables keep them
    private static final String[] strings = {
        "" ,
        "" ,
    };
}
