package com.talvovia.finaletools;

/**
 * The {@code Efx} class handles the effect bits of a font (bold, italic,
 * and so on) as the host packs them into one short, and their caret text.
 */

final class Efx
{
    private Efx()
    {
    }

    static boolean isAbsolute(final short efx)
    {
        return (efx & Bits.ABSOLUTE) != 0;
    }

    static short setAbsolute(final short efx , final boolean on)
    {
        return setBit(efx , Bits.ABSOLUTE , on);
    }

    /**
     * Clears every style bit when {@code on}; the size and visibility bits stay.
     */
    static short setPlain(final short efx , final boolean on)
    {
        return on ? (short)(efx & ~Bits.STYLES) : efx;
    }

    static short setBold(final short efx , final boolean on)
    {
        return setBit(efx , Bits.BOLD , on);
    }

    static short setItalic(final short efx , final boolean on)
    {
        return setBit(efx , Bits.ITALIC , on);
    }

    static short setUnderline(final short efx , final boolean on)
    {
        return setBit(efx , Bits.UNDERLINE , on);
    }

    static short setStrikeout(final short efx , final boolean on)
    {
        return setBit(efx , Bits.STRIKEOUT , on);
    }

    static short setHidden(final short efx , final boolean on)
    {
        return setBit(efx , Bits.HIDDEN , on);
    }

    /**
     * Returns the caret command that sets these effects in a text.
     *
     * @param efx
     *            The effect bits.
     * @param version
     *            The file version; the hidden bit is written from 2003 on.
     * @return The caret command.
     */
    static String carets(final short efx , final Version version)
    {
        try {
            final int mask = version.GE(Version.FIN_2K3) ? 0xFFFF : ~Bits.HIDDEN & 0xFFFF;
            return strings[0] + '(' + Integer.toString(efx & mask) + ')';
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , "Efx.carets");
        }
    }

    private static short setBit(final short efx , final int bit , final boolean on)
    {
        return (short)(on ? efx | bit : efx & ~bit);
    }

    private interface Bits
    {
        int BOLD = 0x0001;
        int ITALIC = 0x0002;
        int UNDERLINE = 0x0004;
        int STRIKEOUT = 0x0020;
        int STYLES = BOLD | ITALIC | UNDERLINE | STRIKEOUT;
        int ABSOLUTE = 0x0040;
        int HIDDEN = 0x0080;
    }

    // the caret command of the effects, kept blank like the other caret commands (FontInfo.carets)
    private static final String[] strings = {""};
}
