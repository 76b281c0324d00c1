/*
 * Holds one chord-suffix record, as an Other tagged OT_CHORD_SUFFIX, and turns it into display
 * text. The accessors choose storage by whether the Version given at construction is at least
 * FIN_2012: separate size and font fields or one packed sizeFont word, and an int symbol or a
 * byte-sized symbolNative. getString builds the text of the record currently held from its flag
 * bits, symbol and font. computeAllInci calls the inherited load for successive inci values of one
 * cmper, joins each record's string and notes whether all records share the first one's font.
 * getAllInciString and isAllFontsMatch rerun that walk on every call.
 */
package com.talvovia.finaletools;

import com.talvovia.fonttools.FinaleFont;

// ---------------------------------------------------------------------------------

final class ChordSuffix extends Other
{
    /**
     * Bit masks tested against the flag field. getString emits at most one prefix character even
     * when several prefix bits are set, and IS_NUMBER makes it return decimal digits instead of a
     * font glyph.
     */
    public interface Flags 
    {
        short IS_NUMBER = 0x0800;
        short PRE_FLAT  = 0x0080; // b
        /**
         * The (byte) casts keep the values unchanged because 0x40, 0x20 and 0x10 fit in a positive
         * byte, and each constant widens back to short.
         */
        short PRE_SHARP = (byte) 0x0040; // #
        short PRE_PLUS  = (byte) 0x0020; // +
        short PRE_MINUS = (byte) 0x0010; // -
    }
    // ----------------------------------------------------------------------
    /// <summary> setFlagBit
    //
    //           </summary>
    // ----------------------------------------------------------------------
    private void setFlagBit ( short bit, boolean val )
    {
        // Changes only the given bit and leaves the others as they were; for example, flag 0x0880
        // with setFlagBit(PRE_FLAT, false) becomes 0x0800. The compound assignments narrow the int
        // result back to short implicitly.
        if ( val )
        {
            flag |= bit;
        }
        else
        {
            // ~bit is computed as an int, so ~0x0080 is 0xFFFFFF7F; the AND clears just that bit
            // before the value narrows back to short.
            flag &= ~bit;
        }
    }

    /**
     * Byte-sized symbol, used only for versions before FIN_2012; getString keeps just its low 8
     * bits.
     */
    private short symbolNative = 0;
    /**
     * Symbol for FIN_2012 and later; getString passes it to Character.toChars as a Unicode code
     * point or prints it as a decimal number.
     */
    private int symbol = 0;
    private short xdisp = 0;
    private short ydisp = 0;
    /**
     * Packed size-and-font word, read and written through SizeFont for versions before FIN_2012;
     * later versions use the separate font and size fields instead.
     */
    private short sizeFont = 0;
    private short font = 0;
    private short size = 0;
    private short efx = 0;
    /**
     * Holds the Flags bits; setFlagBit and setFlag both write it, and getString reads it through
     * the is... helpers.
     */
    private short flag = 0;

    /**
     * Filled by computeAllInci; allFontsMatch is reset to true at the start of each walk and stays
     * true when zero or one record loads.
     */
    private boolean allFontsMatch = false;
    private String allInciString = "";
    private boolean allInciComputed = false;

    private final Pdk fx;
    private final Version version;

    // ----------------------------------------------------------------------
    /// <summary> Constructor
    //
    //           </summary>
    // ----------------------------------------------------------------------
    ChordSuffix (
            final Pdk             fx,
            final Version         version )
    {
        // The fixed tag OT_CHORD_SUFFIX, passed together with fx and version to the superclass,
        // selects the record kind used by the inherited load and save.
        super    ( fx, Extag.OT_CHORD_SUFFIX, version );
        this.fx      = fx;
        this.version = version;
    }

    // ----------------------------------------------------------------------
    /// <summary> getSymbolNative
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public short getSymbolNative ()
    {
        return symbolNative;
    }

    // ----------------------------------------------------------------------
    /// <summary> setSymbolNative
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setSymbolNative ( final short val )
    {
        symbolNative = val;
    }

    // ----------------------------------------------------------------------
    /// <summary> getSymbol
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public int getSymbol ()
    {
        return symbol;
    }

    // ----------------------------------------------------------------------
    /// <summary> setSymbol
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setSymbol ( final int val )
    {
        symbol = val;
    }

    // ----------------------------------------------------------------------
    /// <summary> getXdisp
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public short getXdisp ()
    {
        return xdisp;
    }

    // ----------------------------------------------------------------------
    /// <summary> setXdisp
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setXdisp ( final short val )
    {
        xdisp = val;
    }

    // ----------------------------------------------------------------------
    /// <summary> getYdisp
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public short getYdisp ()
    {
        return ydisp;
    }

    // ----------------------------------------------------------------------
    /// <summary> setYdisp
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setYdisp ( final short val )
    {
        ydisp = val;
    }

    // ----------------------------------------------------------------------
    /// <summary> getSize
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public short getSize ()
    {
        // From FIN_2012 on, the size has its own field; older versions extract it from the packed
        // sizeFont word.
        if ( version.GE ( Version.FIN_2012 ))
            return size;
        else
            return SizeFont.getSize ( sizeFont );
    }

    // ----------------------------------------------------------------------
    /// <summary> setSize
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setSize ( final short val )
    {
        // Before FIN_2012 the new size goes into sizeFont through SizeFont.setSize, which gets the
        // current word as well as the value, and the separate size field is not touched; later
        // versions do the reverse.
        if ( version.GE ( Version.FIN_2012 ))
            size = val;
        else
            sizeFont = SizeFont.setSize ( sizeFont, val );
    }

    // ----------------------------------------------------------------------
    /// <summary> getFont
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public short getFont ()
    {
        // Uses the same version split as getSize, so getString, which calls this, sees the font
        // that matches the record layout.
        if ( version.GE ( Version.FIN_2012 ))
            return font;
        else
            return SizeFont.getFont ( sizeFont );
    }

    // ----------------------------------------------------------------------
    /// <summary> setFont
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setFont ( final short val )
    {
        // Writes only the storage that matches the version, so a value set under one version is
        // not seen by getFont under the other.
        if ( version.GE ( Version.FIN_2012 ))
            font = val;
        else
            sizeFont = SizeFont.setFont ( sizeFont, val );
    }

    // ----------------------------------------------------------------------
    /// <summary> getEfx
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public short getEfx ()
    {
        return efx;
    }

    // ----------------------------------------------------------------------
    /// <summary> setEfx
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setEfx ( final short val )
    {
        efx = val;
    }

    // ----------------------------------------------------------------------
    /// <summary> getFlag
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public short getFlag ()
    {
        return flag;
    }

    // ----------------------------------------------------------------------
    /// <summary> setFlag
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setFlag ( final short val )
    {
        flag = val;
    }

    // ----------------------------------------------------------------------
    /// <summary> isNumber
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public boolean isNumber ()
    {
        // True whenever bit 0x0800 is set, whatever the prefix bits are; for example, flag 0x0880
        // is both a number and a flat prefix.
        return (( flag & Flags.IS_NUMBER ) != 0 );
    }

    // ----------------------------------------------------------------------
    /// <summary> setNumber
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setNumber ( final boolean val )
    {
        setFlagBit ( Flags.IS_NUMBER, val );
    }

    // ----------------------------------------------------------------------
    /// <summary> isPreFlat
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public boolean isPreFlat ()
    {
        return (( flag & Flags.PRE_FLAT ) != 0 );
    }

    // ----------------------------------------------------------------------
    /// <summary> setPreFlat
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setPreFlat ( final boolean val )
    {
        setFlagBit ( Flags.PRE_FLAT, val );
    }

    // ----------------------------------------------------------------------
    /// <summary> isPreSharp
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public boolean isPreSharp ()
    {
        return (( flag & Flags.PRE_SHARP ) != 0 );
    }

    // ----------------------------------------------------------------------
    /// <summary> setPreSharp
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setPreSharp ( final boolean val )
    {
        setFlagBit ( Flags.PRE_SHARP, val );
    }

    // ----------------------------------------------------------------------
    /// <summary> isPrePlus
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public boolean isPrePlus ()
    {
        return (( flag & Flags.PRE_PLUS ) != 0 );
    }

    // ----------------------------------------------------------------------
    /// <summary> setPrePlus
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setPrePlus ( final boolean val )
    {
        setFlagBit ( Flags.PRE_PLUS, val );
    }

    // ----------------------------------------------------------------------
    /// <summary> isPreMinus
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public boolean isPreMinus ()
    {
        return (( flag & Flags.PRE_MINUS ) != 0 );
    }

    // ----------------------------------------------------------------------
    /// <summary> setPreMinus
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void setPreMinus ( final boolean val )
    {
        setFlagBit ( Flags.PRE_MINUS, val );
    }

    // ----------------------------------------------------------------------
    /// <summary> getAllInciString
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public String getAllInciString ( final short cmper )
    {
        // Recomputes for the given cmper rather than this record's own cmper, then returns the
        // newly built string; nothing is cached between calls.
        computeAllInci ( cmper );

        return allInciString;
    }

    // ----------------------------------------------------------------------
    /// <summary> getAllInciString
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public String getAllInciString ()
    {
        // Same as the overload above, using getCmper() as the cmper.
        computeAllInci ( getCmper () );

        return allInciString;
    }

    // ----------------------------------------------------------------------
    /// <summary> isAllFontsMatch
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public boolean isAllFontsMatch ()
    {
        // Runs the full walk before answering, so the result matches the current saved records and
        // not an earlier call.
        computeAllInci ( getCmper () );

        return allFontsMatch;
    }
    
    // ----------------------------------------------------------------------
    /// <summary> getString
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public String getString ()
    {
        try
        {
            // The buffer collects an optional one-character prefix, followed by either a decimal
            // number or a glyph mapped from the font.
            final StringBuffer buffer = new StringBuffer();
        
            // A zero flag skips both the prefix and the number checks and goes straight to the
            // font lookup.
            if ( flag != 0 )
            {
                // check for the prefix characters
                if ( isPreFlat  () )
                {
                    // The else-if chain gives flat priority over sharp, then minus, then plus, so
                    // flag 0x00C0 (flat and sharp bits both set) yields only "b".
                    buffer.append ( 'b' );
                }

                else
                if ( isPreSharp  () )
                {
                    buffer.append ( '#' );
                }

                else
                if ( isPreMinus  () )
                {
                    buffer.append ( '-' );
                }

                else
                if ( isPrePlus  () )
                {
                    buffer.append ( '+' );
                }
            
                // check for number
                if ( isNumber () )
                {
                    // In number mode the digits come from symbol on FIN_2012 and later, and from
                    // symbolNative before that; for example, flag 0x0840 with symbol 7 gives "#7".
                    if ( version.GE ( Version.FIN_2012 ))
                    {
                        buffer.append ( Integer.toString ( symbol ));
                    }
                    else
                    {
                        buffer.append ( Short.toString ( symbolNative ));
                    }

                    // Returns before any font lookup, so font and size have no effect on number
                    // suffixes.
                    return buffer.toString ();
                }
            }
            // Reached when flag is zero or lacks IS_NUMBER; any prefix already appended stays in
            // front of the glyph text.
            final FontInfo info = new FontInfo ( fx, getVersion () );

            // If the font record does not load, the method returns only the prefix, or an empty
            // string when there is none.
            if ( info.load ( getFont () ))
            {
                if ( version.GE ( Version.FIN_2012 ))
                {
                    if ( info.isStandardTextFont () )
                    {
                        // Character.toChars throws IllegalArgumentException for a symbol outside
                        // the Unicode code-point range; the catch at the end wraps that exception.
                        buffer.append ( Character.toChars ( symbol ));
                    }

                    else
                    if ( info.isAsciiOnlyFont () )
                    {
                        // For ASCII-only fonts the glyph is converted to a one-code-point String
                        // and passed to stripAsciiOnlyFont together with the font name, and its
                        // result is appended.
                        buffer.append ( MusicText.stripAsciiOnlyFont ( new String(Character.toChars ( symbol )), info.getFontName () ));
                    }

                    else
                    {
                        // For any other font, ChordChar.fromFont maps the code point by font name;
                        // an empty result means the mapping found nothing.
                        final String chords = ChordChar.fromFont ( fx, symbol, info.getFontName () );
                    
                        if ( chords.length () > 0 )
                        {
                            buffer.append ( chords );
                        }

                        // If this is a "pure" chord character, we return an empty string
                        // because we are not going to attempt to "fix" it here.  Otherwise,
                        // we must not know what it is, so just return it unchanged...

                        else
                        if ( !FinaleFont.isChordFont ( info.getFontName () ))
                            buffer.append ( Character.toChars ( symbol ));
                    }
                }

                else
                {
                    // downconvert the byte-size char ( in symbolNative ) to a (UTF-16) character

                    final char nativeChar = (char)(symbolNative & 0xFF);
                    
                    // nativeChar is only the low byte of symbolNative, so a sign-extended value
                    // such as (short)0xFFC1 becomes 0xC1 before any font check.
                    if ( info.isStandardTextFont () )
                    {
                        buffer.append ( nativeChar );
                    }        

                    else
                    if ( info.isAsciiOnlyFont () )
                    {
                        // Same ASCII-only handling as the FIN_2012 branch, applied to the single
                        // byte-derived character.
                        buffer.append ( MusicText.stripAsciiOnlyFont ( Character.toString ( nativeChar ), info.getFontName () ));
                    }

                    else
                    {
                        // look the character up in the known chord fonts

                        final String chars =  ChordChar.fromFont ( fx, nativeChar, info.getFontName () );

                        // As in the FIN_2012 branch, an empty lookup adds nothing for chord fonts,
                        // and for other fonts the raw character is appended unchanged.
                        if ( chars.length () > 0 )
                        {
                            buffer.append ( chars );
                        }

                        // If this is a "pure" chord character, we return an empty string
                        // because we are not going to attempt to "fix" it here.  Otherwise,
                        // we must not know what it is, so just return it unchanged...

                        else
                        if ( !FinaleFont.isChordFont ( info.getFontName () ))
                            buffer.append ( nativeChar );
                    }
                }

            }
            // Also reached when flag has prefix bits but no IS_NUMBER, so the result is the prefix
            // followed by the glyph text.
            return buffer.toString ();
        }
        catch ( Exception e )
        {
            // Any exception, from FontInfo, ChordChar, MusicText or toChars, is rethrown as
            // DoletRuntimeException with entry 1 of the strings table as its message.
            throw new DoletRuntimeException ( e, strings [ 1 ] );
        }
    }

    // ----------------------------------------------------------------------
    /// <summary> computeAllInci
    //
    //           </summary>
    // ----------------------------------------------------------------------
    public void computeAllInci ( final short cmper )
    {
        // Each call rebuilds the string from scratch, starting at inci 0 for the given cmper.
        try
        {
            final StringBuffer buffer = new StringBuffer ();
        
            boolean success = true;
            // inci goes up by one after each successful load, so records are read in order 0, 1, 2
            // and so on.
            short   inci       = 0;
            short   firstFont  = 0;
            // Reset on every call so a result from an earlier cmper cannot carry over.
            allFontsMatch = true;

            while ( success )
            {
                // The walk stops at the first inci whose load fails, so records after a gap in the
                // sequence are never read.
                success = load ( cmper, inci );

                if ( !success )
                {
                    // continue re-tests success, which is now false, so this exits the loop
                    // without using the failed record.
                    continue;
                }
                // getString and getFont are called right after each successful load, once per
                // record, which ties their results to that inci.
                buffer.append ( getString () );

                // The first record's font is the reference; for example, fonts 3, 3, 5 across
                // three records set allFontsMatch to false at inci 2.
                if ( inci == 0 )
                {
                    firstFont = getFont    ();
                } 
                else
                if ( getFont () != firstFont )
                {
                    allFontsMatch = false;
                }
                inci++;
            }
            // If inci 0 already fails, allInciString becomes empty and allFontsMatch stays true.
            allInciString   = buffer.toString ();
            allInciComputed = true;
        }
        catch ( Exception e )
        {
            // Failures are wrapped with entry 0 of the strings table, which is different from the
            // getString message.
            throw new DoletRuntimeException ( e, strings [ 0 ] );
        }
    }

    // ----------------------------------------------------------------------
    /// <summary> decodeString
    //
    //           </summary>
    // ----------------------------------------------------------------------
    private static String decodeString ( final char [] key )
    {
        // Each char is XORed in place with one of five masks chosen by its index modulo 5, so the
        // array passed in is changed; running the same pass a second time restores the original.
        int mask = 0;

        for ( int i = 0; i < key.length; i++ )
        {
            switch ( i % 5 )
            {
                case 0: mask = 0x04; break;
                case 1: mask = 0x33; break;
                case 2: mask = 0x4d; break;
                case 3: mask = 0x3d; break;
                case 4: default: mask = 0x4a; break;
            }
            key [ i ] ^= mask;
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String ( key ).intern ();
    }

// ----------------------------------------------------------------------
/// <summary> static constants
//
//           </summary>
// ----------------------------------------------------------------------
private static final String[]
    strings = new String[]
    {
        decodeString ( "".toCharArray () ), //$NON-NLS-1$
        decodeString ( "".toCharArray () ), //$NON-NLS-1$
    };

}
