/*
 * Converts between a numeric clef code and a sign, line and octave-change triple, and between that
 * triple and an XML clef element. setFromFinale takes one byte of a packed short and fills the
 * triple from parallel 18-entry static tables indexed by clef code, and createXml writes the
 * triple as child elements. createFinale goes the other way: it reads the child elements and picks
 * a code using rules gated by Version, and for one case it rewrites a clef definition through
 * ClefDef and caches the slot used in subBassClef. staffStepReference builds a Pitch from two more
 * tables for the current code.
 */
package com.talvovia.finaletools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//-----------------------------------------------------------------------------

final class Clef
{

    /**
     * These codes are also the indexes into every static table, so the tables and this list must
     * stay the same length and in the same order.
     */
    interface Type
    {
	short  TREBLE        = 0;
	short  ALTO          = 1;
	short  TENOR         = 2;
	short  BASS          = 3;
	short  PERCUSSION    = 4;
	short  TREBLE_8VB    = 5;
	short  BASS_8VB      = 6;
	short  BARITONE      = 7;
	short  FRENCH_VIOLIN = 8;
	short  BARITONE_C    = 9;
	short  MEZZO_SOPRANO = 10;
	short  SOPRANO       = 11;
	short  PERCUSSION_2  = 12;
	short  TREBLE_8VA    = 13;
	short  BASS_8VA      = 14;
	short  NONE          = 15;
	short  TAB_1         = 16;
	short  TAB_2         = 17;

	/**
	 * Equals the highest code, TAB_2, and is used as the inclusive upper bound in setFromFinale
	 * and staffStepReference.
	 */
	short  MAX_CLEF      = 17;
    }

    /**
     * Also the index into the static tables; setFromFinale keeps it as an unsigned byte from 0 to
     * 255, while createFinale can store -1 here.
     */
    private short  finaleValue     = 0;      // Finale Clef member #
    private String sign            = ""; //$NON-NLS-1$
    private int    line            = 0;
    /**
     * -1, 0 or 1 in the table entries; createFinale parses any integer from XML.
     */
    private int    clefOctaveChange  = 0;
    private final Pdk fx;

    /**
     * Used by createFinale on FIN_2K1 and later; loadSubBassClef takes whichever of the two
     * percussion slots is not this default.
     */
    private short percussionDefault = Type.PERCUSSION_2;
    /**
     * Used by createFinale for the tab sign on FIN_2K3 and later.
     */
    private short tabDefault        =  Type.TAB_1;
    
    // negative until a sub-bass clef definition has been set up
    private short subBassClef       = -1;
  
    // ---------------------------------------------------------------------------------
    private final static String[] signs;

    //---------------------------------------------------------------------------------
    private final static int[] lines;

    //---------------------------------------------------------------------------------
    private final static int[] changes;

    // ---------------------------------------------------------------------------------
    // CONSTANTS when using staffStepReference method
    //
    private final static String[] staffStepPitch;
    /**
     * Per-code octave given to Pitch by staffStepReference, paired with staffStepPitch at the same
     * index.
     */
    private final static short[]  staffStepOctave;

    /**
     * Messages and element names, built once at class load by passing each literal through
     * decodeChars and then decodeString; the rest of the class refers to them only by index.
     */
    private final static String[]
        strings = new String[]
    {
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
        decodeString ( decodeChars ( "" )), //$NON-NLS-1$
    };

    /**
     * Fills the five tables in one static block; each has 18 entries, one per code 0 to 17, so any
     * code that passes the MAX_CLEF check indexes within bounds. Entries 4 and 12 share
     * strings[2], and entry 15 uses strings[4]; createFinale compares the sign against those same
     * entries.
     */
    static
    {
        signs = new String[]
        {
            /* 00 */	"",
            /* 01 */	"",
            /* 02 */	"",
            /* 03 */	"",
            /* 04 */	strings [ 2 ],
            /* 05 */	"",
            /* 06 */	"",
            /* 07 */	"",
            /* 08 */	"",
            /* 09 */	"",
            /* 10 */	"",
            /* 11 */	"",
            /* 12 */	strings [ 2 ],
            /* 13 */	"",
            /* 14 */	"",
            /* 15 */	strings [ 4 ],
            /* 16 */        decodeString ( decodeChars ( "" )),
            /* 17 */        decodeString ( decodeChars ( "" )),
        };           
        
        // Staff line for each code; 0 makes createXml leave out the line element.
        lines = new int[]
        {
            /* 00 */	2, //st 
            /* 01 */	3, //ss 
            /* 02 */	4, //stt 
            /* 03 */	4, //sb 
            /* 04 */	0, //sp 
            /* 05 */	2, //st8vb 
            /* 06 */	4, //sb8vb 
            /* 07 */	3, //sbar 
            /* 08 */	1, //sfviola 
            /* 09 */	5, //sbvcl 
            /* 10 */	2, //smezz 
            /* 11 */	1, //ssopr 
            /* 12 */	0, //sperc 
            /* 13 */	2, //st8va 
            /* 14 */	4, //sb8va 
            /* 15 */	0, //snone 
            /* 16 */	0, //tab1 
            /* 17 */	0, //tab2 
        };
        
        // Octave change per code: -1 for codes 5 and 6, +1 for codes 13 and 14, and 0 for all
        // others.
        changes = new int[]
        {
            /* 00 */	0, //st 
            /* 01 */	0, //ss 
            /* 02 */	0, //stt 
            /* 03 */	0, //sb 
            /* 04 */	0, //sp 
            /* 05 */	-1, //st8vb 
            /* 06 */	-1, //sb8vb 
            /* 07 */	0, //sbar 
            /* 08 */	0, //sfviola 
            /* 09 */	0, //sbvcl 
            /* 10 */	0, //smezz 
            /* 11 */	0, //ssopr 
            /* 12 */	0, //sperc 
            /* 13 */	1, //st8va 
            /* 14 */	1, //sb8va 
            /* 15 */	0, //snone 
            /* 16 */	0, //tab1 
            /* 17 */	0, //tab2 
        };
        
        // ---------------------------------------------------------------------------------
        // CONSTANTS when using staffStepReference method
        //

        staffStepPitch = new String[]
        {
            /* 00 */	"", //st 
            /* 01 */	"", //ss 
            /* 02 */	"", //stt 
            /* 03 */	"", //sb 
            /* 04 */	"", //sp 
            /* 05 */	"", //st8vb 
            /* 06 */	"", //sb8vb 
            /* 07 */	"", //sbar 
            /* 08 */	"", //sfviola 
            /* 09 */	"", //sbvcl 
            /* 10 */	"", //smezz 
            /* 11 */	"", //ssopr 
            /* 12 */	"", //sperc 
            /* 13 */	"", //st8va 
            /* 14 */	"", //sb8va 
            /* 15 */	"", //snone 
            /* 16 */	"", //tab1 
            /* 17 */	"", //tab2 
       };
			    
        // Octaves for staffStepReference; codes 3, 5 and 7 use 3, code 6 uses 2, code 13 uses 5,
        // and the rest use 4.
        staffStepOctave = new short[]
        {
            /* 00 */	4, //st 
            /* 01 */	4, //ss 
            /* 02 */	4, //stt 
            /* 03 */	3, //sb 
            /* 04 */	4, //sp 
            /* 05 */	3, //st8vb 
            /* 06 */	2, //sb8vb 
            /* 07 */	3, //sbar 
            /* 08 */	4, //sfviola 
            /* 09 */	4, //sbvcl 
            /* 10 */	4, //smezz 
            /* 11 */	4, //ssopr 
            /* 12 */	4, //sperc 
            /* 13 */	5, //st8va 
            /* 14 */	4, //sb8va 
            /* 15 */	4, //snone 
            /* 16 */	4, //tab1 
            /* 17 */	4, //tab2 
        };

    }

    // ---------------------------------------------------------------------------------
    Clef ( final Pdk fx, final short finaleValue )
    {
        // Reads the low byte of finaleValue through setFromFinale, which also fills sign, line and
        // octave change.
        this.fx = fx;
        setFromFinale ( finaleValue, false );
    }

    Clef ( final Pdk fx, final short finaleValue, final boolean swapFinaleValue )
    {
        // When swapFinaleValue is true, the clef code is read from the high byte of the short
        // instead.
        this.fx = fx;
        setFromFinale ( finaleValue, swapFinaleValue );
    }

    Clef ( final Pdk fx )
    {
        // Leaves finaleValue at 0, sign empty and line and octave change at 0 until setFromFinale
        // or createFinale runs.
        this.fx = fx;
    }

    Clef ( final Clef clef) 
    {
        // Copies the four fields that equals compares, plus both default codes.
        this.fx                 = clef.fx;
        this.finaleValue        = clef.finaleValue;
        this.sign               = clef.sign;
        this.line               = clef.line;
        this.clefOctaveChange     = clef.clefOctaveChange;

        this.percussionDefault  = clef.percussionDefault;
        this.tabDefault         = clef.tabDefault;
    }

    // ---------------------------------------------------------------------------------
    @Override
    public boolean equals ( final Object o )
    {
        // Equality covers finaleValue, clefOctaveChange, line and sign only; fx and the two
        // defaults are ignored, which matches hashCode.
        if ( this == o )
        {
          return true;
        }
        // The exact-class check rejects null and objects of any other type before the cast.
        if ( o == null 
                || getClass () != o.getClass ()
                )
        {
            return false;
        }
        final Clef clef = ( Clef ) o;
        if  ( finaleValue != clef.finaleValue )
        {
            return false;
        }
        if  ( clefOctaveChange != clef.clefOctaveChange )
        {
            return false;
        }
        if  ( line != clef.line )
        {
            return false;
        }
        // sign is compared null-safely even though every path in this class assigns it a non-null
        // value.
        if  ( sign != null 
                ? !sign.equals ( clef.sign )
                : clef.sign != null )
        {
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------------
    @Override
    public int hashCode ()
    {
        int result = ( int ) finaleValue;
        result = 31 * result + ( sign != null ? sign.hashCode () : 0 );
        result = 31 * result + line;
        result = 31 * result + clefOctaveChange;
        return result;
    }

    // ---------------------------------------------------------------------------------
    @Override
    public String toString ()
    {
        // Alternates entries 14, 13, 11 and 12 of the strings table with the four compared fields.
        return strings [ 14 ] + finaleValue +
        strings [  13 ] + sign        +
        strings [  11 ] + line        +
        strings [  12 ] + clefOctaveChange
        ; 
    }

    // ---------------------------------------------------------------------------------
    public int getClefOctaveChange () 
    {
        return clefOctaveChange;
    }

    // ---------------------------------------------------------------------------------
    public short getFinaleValue () 
    {
        return finaleValue;
    }

    // ---------------------------------------------------------------------------------
    public int getLine () 
    {
        return line;
    }

    // ---------------------------------------------------------------------------------
    public String getSign () 
    {
        return sign;
    }

  //---------------------------------------------------------------------------------
    public short getPercussionDefault () 
    {
      return percussionDefault;
    }

    // ---------------------------------------------------------------------------------
    public void setPercussionDefault ( final short val ) 
    {
         percussionDefault = val;
    }

    //---------------------------------------------------------------------------------
    public short getTabDefault        ()
    {
        return tabDefault;
    }

    // ---------------------------------------------------------------------------------
    public void setTabDefault ( final short val ) 
    {
        tabDefault = val;
    }

    // ---------------------------------------------------------------------------------
    private short loadSubBassClef ( 
            final Version version 
            )
    {
        // Picks PERCUSSION (4), or PERCUSSION_2 (12) when percussionDefault already uses 4, so the
        // rewritten definition goes into the percussion slot that is not the default.
        int subBassClefNumber = Type.PERCUSSION;

        if ( percussionDefault == Type.PERCUSSION )
        {
            subBassClefNumber = Type.PERCUSSION_2;
        }
            
        // if no SubBassClef, add it.

        final ClefDef clefDef = new ClefDef ( fx, version );
        
        // The slot must load before it is overwritten; if it does not load, nothing is saved and
        // -1 is returned.
        boolean success = clefDef.load ( (short)subBassClefNumber );

        if ( success )
        {
            // add the definition

            clefDef.setAdjust       ( (short)4 );
            // FIN_2012 and later store the clef character as an int, older versions as a native
            // short; both branches set the same value, 0x3f being 63.
            if ( version.GE ( Version.FIN_2012 ))
            {
                clefDef.setClefChar    ( 63 );
            }
            else
            {
                clefDef.setClefCharNative ( (short)0x3f    );
            }
            clefDef.setClefYdisp    ( (short)0   );
            clefDef.setBaseAdjust   ( (short)0   );
            clefDef.setShapeID      ( (short)0   );
            clefDef.setFont         ( (short)0   );
            clefDef.setSize         ( (short)0   );
            clefDef.setEfx          ( (short)0   );
            clefDef.setFlag         ( (short)0   );
            
            // success becomes the result of save, so a failed save also leads to -1.
            success = clefDef.save ();
        }

        if ( success )
        {
            return (short)subBassClefNumber;
        }
        // -1 means no slot; createFinale stores it as finaleValue and leaves subBassClef negative.
        return (short)-1;
    }

    // ---------------------------------------------------------------------------------
    public short createFinale ( 
            final Element clefElement, 
            final Version version 
            )
    {
        try
        {
            Element element = null;

            // The sign is the text of the first child named by strings[7], trimmed and lowercased,
            // so the branch comparisons below ignore case and surrounding whitespace.
            sign           = DomTools.getText ( DomTools.getFirstChild ( clefElement, strings [ 7 ] )).trim ().toLowerCase ();

            element = DomTools.getFirstChild ( clefElement, strings [ 3 ] );

            if ( element != null )
            {
                final String lineStr = DomTools.getText ( element ).trim ();

                try
                {
                    line = Integer.parseInt ( lineStr );
                }
                catch ( NumberFormatException e )
                {
                    // Text such as "3a" fails Integer.parseInt and lands here as 0.
                    line = 0;
                }                
            }
            else
            {
                line = 0;
            }
            // The octave-change element is handled the same way: missing or non-numeric gives 0.
            element = DomTools.getFirstChild ( clefElement, strings [ 5 ] );

            if ( element != null )
            {
                final String octaveChangeStr = DomTools.getText ( element ).trim ();

                try
                {
                    clefOctaveChange = Integer.parseInt ( octaveChangeStr ) ;
                }
                catch ( NumberFormatException e )
                {
                    clefOctaveChange = 0;
                }                
            }            
            else
            {
                clefOctaveChange = 0;
            }

            // The sign branches are tested in order and the first match wins; inside each branch
            // the line and octave checks also run in order.
            if  ( sign.equals ( "" ))  //$NON-NLS-1$
            {
                if ( line == 1 &&
                     version.GE ( Version.FIN_2K1 ))
                {
                    finaleValue = Type.FRENCH_VIOLIN;
                }
                else if ( clefOctaveChange == -1 )
                {
                    finaleValue = Type.TREBLE_8VB;
                }
                else if ( clefOctaveChange == 1 &&
                     version.GE ( Version.FIN_2K1 ))
                {
                    finaleValue = Type.TREBLE_8VA;
                }
                else
                {
                    finaleValue = Type.TREBLE;
                }
            }

            else if  ( sign.equals ( "" ))  //$NON-NLS-1$
            {
                if ( line == 3 )
                {
                    finaleValue = Type.BARITONE;
                }
                else if ( line == 5 )
                {
                    if ( version.GE ( Version.FIN_2K1 ))
                    {
                        if ( subBassClef >= 0 )
                        {
                            finaleValue = subBassClef;
                        }
                        else
                        {
                            finaleValue = loadSubBassClef ( version );

                            subBassClef = finaleValue;
                        }
                    }
                    else
                    {
                        finaleValue = Type.BASS;
                    }
                }
                else if ( clefOctaveChange == -1 )
                {
                    finaleValue = Type.BASS_8VB;
                }
                else if ( clefOctaveChange == 1 &&
                     version.GE ( Version.FIN_2K1 ))
                {
                    finaleValue = Type.BASS_8VA;
                }
                else
                {
                    finaleValue = Type.BASS;
                }
            }

            else if  ( sign.equals ( "" ))  //$NON-NLS-1$
            {
                if ( version.GE ( Version.FIN_2K1 ))
                {
                    switch ( line )
                    {
                        case 1: 
                            finaleValue = Type.SOPRANO;
                            break;
                            
                        case 2: 
                            finaleValue = Type.MEZZO_SOPRANO;
                            break;
                            
                        case 3: 
                            finaleValue = Type.ALTO;
                            break;
                            
                        case 4: 
                            finaleValue = Type.TENOR;
                            break;

                        case 5: 
                            finaleValue = Type.BARITONE_C;
                            break;
                        
                        default:
                            finaleValue = Type.ALTO;
                            break;
                    }
                }
                else if ( line == 4 )
                {
                    finaleValue = Type.TENOR;
                }
                else
                {
                    finaleValue = Type.ALTO;
                }
            }

            else if  ( sign.equals ( strings [ 2 ] ))  //$NON-NLS-1$
            {
                // Before FIN_2K1 this is always PERCUSSION; from then on it follows
                // percussionDefault.
                if ( version.LT ( Version.FIN_2K1 ))
                {
                    finaleValue = Type.PERCUSSION; 
                }
                else
                {
                    finaleValue = percussionDefault;
                }
            }

            else if  ( sign.equals ( strings [ 6 ] ))  //$NON-NLS-1$
            {
                // Before FIN_2K3 the tab sign becomes TREBLE_8VB; from then on it follows
                // tabDefault.
                if ( version.LT ( Version.FIN_2K3 ))
                {
                    finaleValue = Type.TREBLE_8VB; 
                }
                else
                {
                    finaleValue = tabDefault;
                }
            }

            else if  ( sign.equals ( strings [ 4 ] ))  //$NON-NLS-1$
            {
                // NONE exists only from FIN_2K3 on; older versions get TREBLE.
                if ( version.GE ( Version.FIN_2K3 ))
                {
                    finaleValue = Type.NONE;
                }
                else
                {
                    finaleValue = Type.TREBLE;
                }
            }
            else
            {
                // Any sign not matched above becomes TREBLE.
                finaleValue = Type.TREBLE;
            }
            // Only finaleValue is set from the tables' codes; sign, line and clefOctaveChange keep
            // the values parsed from the element.
            return finaleValue;
        }
        catch ( final Exception ex )
        {
            // Any failure, including a missing sign child, is wrapped with entry 1 of the strings
            // table.
            throw new DoletRuntimeException ( ex, strings [ 1 ] );
        }
    }

    // ---------------------------------------------------------------------------------
    public Element createXml ( final Document document )
    {
        try
        {
            // A blank sign produces no element at all, so callers receive null rather than an
            // empty clef element.
            if ( sign.trim ().length () == 0 )
            {
                return null;
            }

            // The element name comes from strings[9]; the child names reuse entries 7, 3 and 5,
            // which are the same ones createFinale reads.
            final Element clef = document.createElement ( strings [ 9 ] );

            Element element = DomTools.createTextElement ( document, strings [ 7 ], sign );
            clef.appendChild ( element );

            if ( line > 0 )
            {
                element = DomTools.createTextElement ( document, strings [ 3 ], line );
                clef.appendChild ( element );
            }

            // A zero octave change is left out for the same reason; createFinale reads a missing
            // element as 0.
            if ( clefOctaveChange != 0 )
            {
                element = DomTools.createTextElement ( document, strings [ 5 ], clefOctaveChange );
                clef.appendChild ( element );
            }

            return clef;
        }
        catch ( final Exception ex )
        {
            throw new DoletRuntimeException ( ex, strings [ 8 ] );  //$NON-NLS-1$
        }
    }

    // ---------------------------------------------------------------------------------
    public void setFromFinale ( final short clefInfo, final boolean swapFinaleValue )
    {
        try
        {
            // The high byte is shifted down. For example, clefInfo 0x0305 gives 3 (BASS) when
            // swapped and 5 (TREBLE_8VB) when not.
            if ( swapFinaleValue )
            {
                finaleValue  = (short)  (( clefInfo  & 0xFF00 ) >>> 8); 
            }
            else
            {
                finaleValue  = (short)  ( clefInfo  & 0xFF); 
            }
            // Masking limits the code to 0 to 255, so the lower bound always holds. A
            // sign-extended (short)0x8203 swapped gives 0x82, which is 130, above MAX_CLEF.
            if  ( finaleValue >= Type.TREBLE 
                    && finaleValue <= Type.MAX_CLEF )
            {
                sign           = signs        [ finaleValue ];
                line           = lines        [ finaleValue ];
                clefOctaveChange = changes [ finaleValue ];
            }
            else
            {
                // default clef type
                sign           = signs        [ 0 ];
                // Only the three derived fields fall back to row 0; finaleValue keeps the
                // out-of-range byte until staffStepReference replaces it.
                line           = lines        [ 0 ];
                clefOctaveChange = changes [ 0 ];
            }
        }
        catch ( final Exception ex )
        {
            // Wrapped with entry 10 of the strings table.
            throw new DoletRuntimeException ( ex, strings [ 10 ] );
        }
    }

    // ---------------------------------------------------------------------------------
    public Pitch staffStepReference ()
    {
        try
        {
            
            // Replaces an out-of-range code, such as -1 from createFinale or 130 from
            // setFromFinale, with TREBLE in the field itself, so later getFinaleValue, equals and
            // hashCode calls see TREBLE.
            if ( finaleValue < 0 || finaleValue > Type.MAX_CLEF )
            {
                // default clef type
                finaleValue  = Type.TREBLE;
            }

            // return pitch
            return new Pitch ( fx, staffStepPitch [ finaleValue ], staffStepOctave [ finaleValue ] );
        }
        catch ( Exception ex )
        {
            // Wrapped with entry 0 of the strings table, as are failures from the Pitch
            // constructor.
            throw new DoletRuntimeException ( ex, strings [ 0 ] );
        }
    }

    // ---------------------------------------------------------------------------------
    private static char[]
    decodeChars ( final String keyString )
    {
        // toCharArray returns a new array, so the in-place XOR in decodeString never touches the
        // string literal.
        final char [] retVal = keyString.toCharArray ();

        // a single-character string gets an extra mask on its only character
        if ( retVal.length == 1 )
        {
            retVal [0] ^= 0x24;
        }
        return retVal;
    }
    
    private static String
    decodeString ( char [] o )
    {
        // key is the same array as o, so the XOR below changes the caller's array, here the fresh
        // one from decodeChars.
        char [] key = o;
        int     mask = 0;
        int     len = key.length;
        int     i = 0;
        
        while ( i < len )
        {
            // The mask cycles with period 5 by index, with different values from the decoder in
            // the chord-suffix class.
            switch ( i % 5 )
            {
                case 0: mask = 0x31; break; 
                case 1: mask = 0x07; break; 
                case 2: mask = 0x5d; break; 
                case 3: mask = 0x40; break; 
                case 4: default: mask = 0x24; break;
            }
            key [i] ^= mask;
            
            i++;
        }
        // Interned like the chord-suffix decoder's result, so table entries with the same text
        // share one instance.
        return new String ( key ).intern ();
    }
}
