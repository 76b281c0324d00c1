package com.talvovia.finaletools;

/**
 * The {@code Lyric} class names the kinds of lyric texts: verse, chorus
 * and section.
 */

final class Lyric
{
    private Lyric()
    {
    }

    /**
     * Returns the name of the lyric kind that a lyric tag number stands for.
     *
     * @param lyricTag
     *            The tag number of the lyric's text, as a smart shape keeps it.
     * @return The name of the kind, or an empty string for a number that is
     *         no lyric kind.
     */
    static String lyricType(final short lyricTag)
    {
        final int value = Etag.TEXT.getValue() << 16 | lyricTag;
        if(value == Extag.TX_VERSE_LYRIC.getValue()) {
            return "verse";
        }
        if(value == Extag.TX_CHORUS_LYRIC.getValue()) {
            return "chorus";
        }
        if(value == Extag.TX_SECTION_LYRIC.getValue()) {
            return "section";
        }
        return "";
    }
}
