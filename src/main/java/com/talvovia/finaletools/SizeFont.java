package com.talvovia.finaletools;

/**
 * The {@code SizeFont} class handles a font size and font number packed
 * into one short: the size in the low seven bits, the font above them.
 */

final class SizeFont
{
    private SizeFont()
    {
    }

    static short set(final short size , final short font)
    {
        return setFont(setSize((short)0 , size) , font);
    }

    static short getSize(final short sizeFont)
    {
        return (short)(sizeFont & SIZE_MASK);
    }

    static short setSize(final short sizeFont , final short size)
    {
        return (short)(sizeFont & ~SIZE_MASK | size & SIZE_MASK);
    }

    static short getFont(final short sizeFont)
    {
        return (short)((sizeFont & 0xFFFF) >> FONT_SHIFT);
    }

    static short setFont(final short sizeFont , final short font)
    {
        return (short)(sizeFont & SIZE_MASK | font << FONT_SHIFT);
    }

    /**
     * Returns the caret command that sets this size in a text.
     *
     * @param size
     *            The font size.
     * @return The caret command.
     */
    static String sizeCarets(final short size)
    {
        return strings[0] + '(' + Integer.toString(size) + ')';
    }

    private static final int SIZE_MASK = 0x7F;

    private static final int FONT_SHIFT = 7;

    // the caret command of the size, hidden like the caret commands of FontInfo.carets
    private static final String[] strings = {""};
}
