/*
 * Reads font records of a document by number through the OtherNoInci base, sorts each into music,
 * music-text, utility or text font through FinaleFont, and derives an encoding name from its
 * packed charsetAndOS value. load, previous and next clear the cached result, read the record and
 * call checkFont, which sets the flags and then calls checkEncoding; the flag getters redo this
 * when needed. Static caches map names to font numbers and numbers to encodings. resetStatics
 * clears them and rebuilds the name table, so name lookups see only fonts registered there, by
 * fontNameToNum or by createNewFont. Other helpers pick names from family lists and test installed
 * fonts.
 */
package com.talvovia.finaletools;

import com.talvovia.fonttools.FinaleFont;
import com.talvovia.util.IntStringHashMap;
import com.talvovia.util.StringHashSet;
import com.talvovia.util.StringIntHashMap;
import com.talvovia.util.StringStringHashMap;

import java.awt.Font;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
	This class holds data about a font used by Finale.
	*/
final class FontInfo extends OtherNoInci
{	
	/**
	 * Packs the charset bank in the top four bits (mask 0xF000) and the charset value in the low
	 * twelve (mask 0xFFF); for example 8194 is 0x2002, which is bank CHARSETBANK_WIN with value 2.
	 */
	private short charsetAndOS = 0;
	private short pitchAndFamily = 0;
	private String fontName = "";
	
	/**
	 * Classification flags, valid only while fontChecked is true; checkFont always sets all six
	 * together.
	 */
	private boolean musicFont = false;
	private boolean musicTextFont = false;
	private boolean textFont = false;
	private boolean standardTextFont = false;
	private boolean builtInTextFont = false;
	private boolean asciiOnlyFont = false;
	
	/**
	 * Encoding name chosen by checkEncoding; load, previous and next reset it before reading a
	 * record.
	 */
	private String encoding = "";
	
	/**
	 * Shared by every instance; when a standard text font has charset value 0 and this is true,
	 * checkEncoding picks the encoding from textEncodingMac instead of the bank tables.
	 */
	private static boolean textEncodingKnown = false;
	private static boolean textEncodingMac = false;
	
	/**
	 * canUseAwtFont computes awtFontUseOK on its first call and afterwards only returns the cached
	 * value.
	 */
	private static boolean awtFontUseChecked = false;
	private static boolean awtFontUseOK = true;
	
	private final Pdk fx;
	private final Version version;
	/**
	 * Cleared by create, load, previous and next, so the next getter reruns checkFont for the
	 * record just read.
	 */
	private boolean fontChecked = false;
	
	/**
	 * -2 means not looked up yet, -1 means the document has no such font, and any other value is
	 * the font number found; resetStatics puts it back to -2.
	 */
	private static short engraverFontSet = (short)-2;
	
	/**
	 * Set by the first checkMacEncoding call; stays true on any platform other than strings[13].
	 */
	private static boolean macEncodingOK = true;
	private static boolean macEncodingChecked = false;
	
// The default music font
	private static String defaultMusicFontName;
	
// Encoding tables, filled in the static block at the end of the class
	private static final IntStringHashMap winEncodings 
		= new IntStringHashMap();
	/**
	 * winEncodings is keyed by the charset value of the WIN bank and macEncodings by that of the
	 * MAC bank; checkEncoding picks one of them from the bank bits.
	 */
	private static final IntStringHashMap macEncodings 
		= new IntStringHashMap();
	/**
	 * Keyed by encoding name and read only through getXmlLang and getDir.
	 */
	private static final StringStringHashMap encodingsToXmlLang 
		= new StringStringHashMap();
	private static final StringStringHashMap encodingsToDir 
		= new StringStringHashMap();
	/**
	 * Masks for splitting charsetAndOS; the two bank constants are the values getCharsetBank
	 * yields for the WIN and MAC banks.
	 */
	private interface Flags
		{
		public final static short CHARSETVAL_MASK = (short)0xFFF;
		public final static short CHARSETBANK_MASK = (short)0xF000;
		public final static short CHARSETBANK_MAC = (short)0x1000;
		public final static short CHARSETBANK_WIN = (short)0x2000;
		}
	/**
	 * Maps an encoding name to the full packed charsetAndOS value, the reverse of the two bank
	 * tables; 8430 is 0x20EE, the WIN bank with value 238, which is a winEncodings key. Callers
	 * treat -1, the value given to its constructor, as not found.
	 */
	private static final StringIntHashMap allCharsetAndOS 
		= new StringIntHashMap(-1);

// Used to resolve generic font family names to real font names
	private static final StringStringHashMap genericWinTextFontFamilies 
		= new StringStringHashMap();
	/**
	 * newTextFontName picks one of these by platform and replaces a generic family with its entry
	 * only when desperate is true.
	 */
	private static final StringStringHashMap genericMacTextFontFamilies 
		= new StringStringHashMap();
	private static final StringStringHashMap genericMusicFontFamilies 
		= new StringStringHashMap();

	
// Generic MusicXML font family names, which give no usable font name
	private static final StringHashSet genericMusicXMLFamilies 
		= new StringHashSet();
	
	
// Font name (optionally followed by the charset) to font number in the document
	private static final StringIntHashMap documentFonts 
		= new StringIntHashMap(-1);
	
	
	/**
	 * Sentinel given to the fontEncodings constructor; findEncoding compares a cache lookup with
	 * it to detect a miss.
	 */
	private static final String UNKNOWN_ENCODING = unscramble(scramble(""));
	
	
// Cache of font number to encoding
	private static final IntStringHashMap fontEncodings 
		= new IntStringHashMap(UNKNOWN_ENCODING);
	/**
	 * Font numbers that findEncoding could not load; read by isUnknownEncoding and emptied by
	 * resetStatics.
	 */
	private static final Set<Short> unknownEncodings 
		= new HashSet<Short>();
	
	
	/** Creates a new instance of FontInfo */
	FontInfo(Pdk fx, Version version)
		{
		super(fx,Extag.OT_FONT_INFO,version);


		this.fx = fx;
		this.version = version;
		
		// Runs on each construction but probes only once per class loading, guarded by
		// macEncodingChecked.
		checkMacEncoding();

		}
		
	
	public short getCharsetAndOS ()
		{
		return charsetAndOS;
		}
	
	public void setCharsetAndOS (short charsetAndOS)
		{
		this.charsetAndOS = charsetAndOS;
		}
	
	public short getCharsetBank ()
		{
		// Example: charsetAndOS 0x1FFF (8191) gives 0x1000, which is CHARSETBANK_MAC.
		return (short)(charsetAndOS & Flags.CHARSETBANK_MASK);
		}
	
	public void setCharsetBank (short bank)
		{
		// Clears the old bank before the OR so bits of two banks cannot mix; bits of bank outside
		// the top four are dropped by the mask.
		charsetAndOS &= Flags.CHARSETVAL_MASK;
		charsetAndOS |= (bank & Flags.CHARSETBANK_MASK);
		}
	
	public short getCharsetVal ()
		{
		// Example: 0x1FFF gives 0xFFF, that is 4095, the macEncodings key that maps to strings[2].
		return (short)(charsetAndOS & Flags.CHARSETVAL_MASK);
		}
	
	public void setCharsetVal (short val)
		{
		// Keeps the bank and drops the old value; bits of val above the low twelve are discarded,
		// so a val of 0x1005 is stored as 5.
		charsetAndOS &= Flags.CHARSETBANK_MASK;
		charsetAndOS |= (val & Flags.CHARSETVAL_MASK);
		}
	
	public short getPitchAndFamily ()
		{
		return pitchAndFamily;
		}
	public void setPitchAndFamily (short pitchAndFamily)
		{
		this.pitchAndFamily = pitchAndFamily;
		}
	public String getFontName ()
		{
		return fontName;
		}
	
	/**
	 * Computes the encoding lazily when no classification has been made since the last read.
	 */
	public String getEncoding ()
		{
		if( !fontChecked )
			{
			checkFont();
			}
		
		return encoding;
		}
	
	public static boolean isTextEncodingKnown ()
		{
		return textEncodingKnown;
		}
	
	/**
	 * Static, so it changes the encoding chosen by every instance that runs checkEncoding
	 * afterwards; instances already checked keep their encoding.
	 */
	public static void setTextEncodingKnown (boolean textEncodingKnown)
		{
		FontInfo.textEncodingKnown = textEncodingKnown;
		}
	
	public static boolean isTextEncodingMac ()
		{
		return textEncodingMac;
		}
	
	public static void setTextEncodingMac (boolean textEncodingMac)
		{
		FontInfo.textEncodingMac = textEncodingMac;
		}
	
	public static String getDefaultMusicFontName ()
		{
		return defaultMusicFontName;
		}
	
	/**
	 * Changes which name the static isMusicFont always counts as music; resetStatics restores
	 * strings[44].
	 */
	public static void setDefaultMusicFontName (String defaultMusicFontName)
		{
		FontInfo.defaultMusicFontName = defaultMusicFontName;
		}
	
	/**
	 * The key is either a bare font name or a name followed by its decimal charsetAndOS, as stored
	 * by initializeDocumentFonts, fontNameToNum and createNewFont; the stored number is cast to
	 * short, and an unregistered key yields the map's -1.
	 */
	public static short getDocumentFont (String fontKey)
		{
		return (short)documentFonts.get( fontKey );
		}
	
// Here for convenience of others: 	
	public static String getXmlLang (String encoding)
		{
		return encodingsToXmlLang.get( encoding );
		}
	
// Ditto... 
	public static String getDir (String encoding)
		{
		return encodingsToDir.get( encoding );
		}
	
	private void checkMacEncoding ()
		{
// Checks once whether this VM supports the Mac encoding
		try
			{
			if( !macEncodingChecked )
				{
				macEncodingOK = true;
				// Only the platform named by strings[13] needs the probe; on any other platform
				// macEncodingOK stays true.
				if( fx.finalePlatform().equals( strings[ 13 ] ) )
					{
					byte[] testByte = new byte[ 1 ];
					testByte[ 0 ] = 32;
					try
						{
						// Decoding one byte with charset strings[15] is only a probe; the string
						// is discarded and only the exception matters.
						String s = new String( testByte, strings[ 15 ] );
						}
					catch (UnsupportedEncodingException e)
						{
						macEncodingOK = false;
						}
					}
				// Set after the probe so that later constructions skip it.
				macEncodingChecked = true;
				}
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 14 ] );
			}
		}
	
// Override for fonts
	boolean create (short cmper, short inci)
		{
		// Clears the cached classification because the base will hold a different record; the
		// flags are worked out again on the next access.
		fontChecked = false;
		
		return super.create( cmper, inci );
		}
	

	boolean create (short cmper)
		{
		return create( cmper, (short)0 );
		}
	
// Loads the font, and if its encoding method is not ascii, loads it again.
	boolean load (short cmper, short inci)
		{
		try
			{
			fontChecked = false;
			// Reset before the read so that the test below never sees the previous record's
			// encoding.
			encoding = "";
			boolean retVal = super.load( cmper, inci );
			
			checkFont();
			
			// When checkFont found a non-empty encoding other than strings[2], the record is read
			// a second time and classified again, and the result of that second read is returned.
			// Music, utility and ASCII-only fonts always get strings[2] and are read once.
			// Example: a standard text font with charsetAndOS 8192 and textEncodingKnown false
			// gets winEncodings key 0, strings[35], so it is read again.
			if( (encoding.length() != 0) && !(encoding.equals( strings[ 2 ] )) )
				{
		// Load it again
				retVal = super.load( cmper, inci );
				checkFont();
				}
		
			return retVal;
			}
		
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 38 ] );
			}
		}
	

	boolean load (short cmper)
		{
		return load( cmper, (short)0 );
		}

	boolean previous (short cmper, short inci)
		{
		try
			{
			fontChecked = false;
			encoding = "";
			boolean retVal = super.previous( cmper, inci );
			
			checkFont();
			
			// Same rule as load, but the second read uses the cmper and inci that the step landed
			// on, not the arguments.
			if( (encoding.length() != 0) && !(encoding.equals( strings[ 2 ] )) )
				{
		// Load it again
				retVal = super.load( getCmper(), getInci() );
				checkFont();
				}
		
			return retVal;
			}
		
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 25 ] );
			}
		}
	

	boolean previous (short cmper)
		{
		return previous( cmper, (short)0 );
		}
	
	boolean next (short cmper, short inci)
		{
		try
			{
			fontChecked = false;
			encoding = "";
			boolean retVal = super.next( cmper, inci);
			
			checkFont();
			
			// Rereads the record the step landed on, by the same rule as previous.
			if( (encoding.length() != 0) && !(encoding.equals( strings[ 2 ] )) )
				{
		// Load it again
				retVal = super.load( getCmper(), getInci() );
				checkFont();
				}
		
			return retVal;
			}
		
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 3 ] );
			}
		}
	

	boolean next (short cmper)
		{
		return next( cmper, (short)0 );
		}
	
	public boolean isAsciiOnlyFont ()
		{
		if( !fontChecked )
			{
			checkFont();
			}
		
		return asciiOnlyFont;
		}
	
	public boolean isMusicFont ()
		{
		if( !fontChecked )
			{
			checkFont();
			}
		
		return musicFont;
		}
	
	public boolean isMusicTextFont ()
		{
		if( !fontChecked )
			{
			checkFont();
			}
		
		return musicTextFont;
		}
	
	public boolean isStandardTextFont ()
		{
		if( !fontChecked )
			{
			checkFont();
			}
		
		return standardTextFont;
		}
	
	public boolean isTextFont ()
		{
		if( !fontChecked )
			{
			checkFont();
			}
		
		return textFont;
		}
	
	
	/**
	 * Creates a font record named fontName and returns its number, or -1 if creation fails. Its
	 * charsetAndOS comes from newEncoding when allCharsetAndOS knows that encoding, otherwise from
	 * the reference font refCmper, whose pitchAndFamily is also copied when it loads. The new
	 * number is registered in documentFonts under the name plus its charset, and under the bare
	 * name when newEncoding is empty or that name is not yet registered.
	 */
	public static short createNewFont( Pdk fx, Version version, String fontName, String newEncoding, short refCmper ){
    try {
    short newCmper = (short)-1;
	FontInfo refFont = new FontInfo( fx, version );
	
	FontInfo newFont = new FontInfo( fx, version );
	
	newFont.encoding = newEncoding;
	newFont.fontName = fontName;
	newFont.charsetAndOS = findCharsetAndOS( newEncoding );
	if( refFont.load( refCmper ) ){
	    // Only when the encoding gave no charset: if the reference font is ASCII-only and the new
	    // one is not, the platform's charset is used instead of the reference's, which is
	    // strings[15] on the strings[28] platform and strings[35] on any other.
	    if( newFont.charsetAndOS < 0 ){
	    	if( FinaleFont.isAsciiOnlyFont( fx, refFont.fontName ) && !FinaleFont.isAsciiOnlyFont( fx ,newFont.fontName ) ){
	    		if( fx.finalePlatform().equals( strings[ 28 ] ) ){
	    			newFont.charsetAndOS = findCharsetAndOS( strings[ 15 ] );		    			
	    		 }
	    		 else{
	    			newFont.charsetAndOS = findCharsetAndOS( strings[ 35 ] );
	    		 }
	    		}
	    		else{
	        		newFont.charsetAndOS = refFont.charsetAndOS;
	    		}
	 
	 }
	 
	    newFont.pitchAndFamily = refFont.pitchAndFamily;
	}
	 // Still negative when newEncoding is unknown and refCmper did not load; 0 is stored then, so
	 // an unknown encoding with no reference ends as 0 instead of -1.
	 if( newFont.charsetAndOS < 0 ){
	    	newFont.charsetAndOS = 0;
	 }
	 
	 if( newFont.create( (short)-1 ) ){
		// Example: a name N with charsetAndOS 8192 is registered under the key N8192; the number
		// read back through getCmper is both registered and returned.
		documentFonts.put( newFont.fontName +  newFont.charsetAndOS, newFont.getCmper() );
		if( (newEncoding.length() == 0) || (documentFonts.get( newFont.fontName ) == -1 ) ){
			documentFonts.put( newFont.fontName,  newFont.getCmper() );
		 }
     
		newCmper = newFont.getCmper();
	}
    return( newCmper );
	
  }
   catch (Exception e)
    {
    throw new DoletRuntimeException( e, strings[ 36 ] );
    }
}
	
	/**
	 * Sets encoding from the packed charset of a standard text font, and gives every other font
	 * strings[2]. A charset value of 0 with textEncodingKnown uses the two static text flags;
	 * otherwise the bank picks winEncodings or macEncodings by value, and any other bank leaves
	 * the encoding empty.
	 */
	private void checkEncoding ()
		{
		try
			{
			short charsetVal = getCharsetVal();
			if( standardTextFont )
				{
				if( (charsetVal == 0) && textEncodingKnown )
					{
					// Example: value 0 with textEncodingKnown and textEncodingMac both true gives
					// strings[15] when the probe succeeded and strings[35] when it failed.
					encoding = textEncodingMac && macEncodingOK ? strings[ 15 ] : strings[ 35 ];   
					}
				else
					{
					if( getCharsetBank() == Flags.CHARSETBANK_WIN )
						{
						encoding = winEncodings.get( charsetVal );
						}
					else if( getCharsetBank() == Flags.CHARSETBANK_MAC )
						{
						encoding = macEncodings.get( charsetVal );
						// Without support for the MAC charset, MAC-bank value 0 falls back to
						// strings[35], which is the same encoding as winEncodings key 0.
						if( !macEncodingOK && (charsetVal == 0) )
							{
							encoding = strings[ 35 ];
							}
						}
					else
						{
						encoding = "";
						}
					}
				
				// Built-in text fonts get the encoding from the platform and the charset bank
				if( encoding.equals( strings[ 2 ] ) && builtInTextFont )
					{
					// On the strings[28] platform a built-in text font in the MAC bank gets no
					// encoding and any other bank gets strings[35]; on other platforms the WIN
					// bank gets none and any other bank gets strings[15], or strings[35] without
					// support for the MAC charset.
					if( fx.finalePlatform().equals( strings[ 28 ] ) )
						{
						if( getCharsetBank() == Flags.CHARSETBANK_MAC )
							{
							encoding = "";
							}
						else
							{
							encoding = strings[ 35 ];
							}
						}
					else
						{
						if( getCharsetBank() == Flags.CHARSETBANK_WIN )
							{
							encoding = "";
							}
						else
							{
							encoding = macEncodingOK ? strings[ 15 ] : strings[ 35 ];
							}
						}
					}
				
			}
		else
			{
			// Music, utility and ASCII-only fonts end up here, because checkFont clears
			// standardTextFont for each of them.
			encoding = strings[ 2 ];	
			}
		
						
		}
	
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 41 ] );
			}
		}
	
	
	
	
	
	/**
	 * Sets the six classification flags for the record now loaded, then computes encoding and
	 * marks the result valid, in that order, since checkEncoding reads standardTextFont and
	 * builtInTextFont.
	 */
	private void checkFont ()
		{
		
		try
			{
			// Font number 0 is always classed as the music font, whatever its name.
			if( getCmper() == 0 )
				{
				musicFont = true;
				musicTextFont = false;
				textFont = false;
				standardTextFont = false;
				builtInTextFont = false;
				asciiOnlyFont = false;
				checkEncoding();
				fontChecked = true;
				}
			else
				{
				// A record without a name is classed as a standard text font, so checkEncoding
				// decodes its charset.
				if( fontName.length() == 0 )
					{
					musicFont = false;
					musicTextFont = false;
					textFont = true;
					standardTextFont = true;
					builtInTextFont = false;
					asciiOnlyFont = false;
					checkEncoding();
					fontChecked = true;
					}
				else
					{
					musicFont = FinaleFont.isMusicFont( fx, fontName );
					musicTextFont = FinaleFont.isMusicTextFont( fontName );
					builtInTextFont = FinaleFont.isTextFont( fx, fontName );
					
					// Percussion, chord and special fonts count as neither music fonts nor text
					// fonts; together with musicFont and musicTextFont they make textFont false.
					boolean builtInUtilFont = FinaleFont.isPercussionFont( fx, fontName ) || 
									FinaleFont.isChordFont( fontName ) ||
									FinaleFont.isSpecialFont( fontName );
					// Cleared first so that a non-text font never keeps the values of an earlier
					// record.
					asciiOnlyFont = standardTextFont = false; // set again below for a text font
					textFont = !(musicFont || musicTextFont || builtInUtilFont);
					if( textFont )
						{
						// Only text fonts are tested for ASCII-only; a text font that is not
						// ASCII-only is a standard text font.
						asciiOnlyFont = FinaleFont.isAsciiOnlyFont( fx, fontName );
						standardTextFont = !asciiOnlyFont;
						}
					checkEncoding();  
					fontChecked = true;
				
					}
				
				}
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 43 ] );
			}
		}
	
	/**
	 * Builds a description: prefix strings[22], an optional kind tag, then the font in
	 * parentheses. The tag reads the musicFont field directly, so it reflects the last checkFont
	 * instead of triggering one.
	 */
	public String carets( boolean showFlavor )
		{
		try
			{
			StringBuffer buf = new StringBuffer(strings[ 22 ] );
			
			// The kind tag is written only from FIN_2K9 on: strings[21] for a music font and
			// strings[24] for any other.
			if ( (showFlavor == true) && getVersion().GE( Version.FIN_2K9 ) )
				{
				if ( musicFont )
					{
					buf.append( strings[ 21 ] );
					}
					else
					{
					buf.append( strings[ 24 ] );
					}
				}
			
			buf.append( '(' );
			
			// From FIN_2K4 on, font 0 is written as strings[20]; otherwise the name, a comma and
			// the decimal charsetAndOS are written, as in (N,8192).
			if( (getCmper() == 0) && getVersion().GE( Version.FIN_2K4 ) ){
				buf.append( strings[ 20 ] );
				}
				else{
					buf.append( getFontName() );
					buf.append( ',' );
					buf.append( Integer.toString( getCharsetAndOS() ) );
				}			
			buf.append( ')' );
			
			return buf.toString();
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 23 ] );
			}
		}
	
	/**
	 * Appends strings[31], the id in decimal and the text of Efx.carets for efx after the
	 * single-font description.
	 */
	public String carets (boolean showFlavor, short id, short efx)
		{
		try
			{
			StringBuffer buf = new StringBuffer( carets( showFlavor ) );
			buf.append( strings[ 31 ] );
			buf.append( id );
			buf.append( "" );
			buf.append( Efx.carets( efx, getVersion() ) );
			return buf.toString();
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 32 ] );
			}
		}
	
// The default music font name counts as a music font too
	public static boolean isMusicFont( Pdk pdk, String fontName ){
		// Checked first, so the current default music font name counts as music even when
		// FinaleFont does not class it so.
		if( fontName.equals( defaultMusicFontName ) ){
			return true;
		 }
		return FinaleFont.isMusicFont( pdk, fontName );
		}
	
	public boolean loadFont( String fontName, boolean numToo )
	/*************************************************************************************************
	 Explanation:
	 This method loads a named font into this FontInfo object. With numToo the font number is also
	 looked up through the Pdk; otherwise only fonts already known in the document are loaded.
	 Returns false if the font could not be loaded.
	 ************************************************************************************************/
		{
		try
			{
			// With numToo the lookup can go through the Pdk and register new names; without it
			// only names already in documentFonts load, and an unknown name returns false before
			// any read.
			if( numToo )
				{
				return load( fontNameToNum( fx, version, fontName ) );
				}
			else
				{
				short fontNum = (short)documentFonts.get( fontName );
				
				if( fontNum < 0 )
					{
					return false;
					}
				
				return load( fontNum );
				}
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 42 ] );
			}
		}
	
	public static FontInfo findFont( Pdk pdk, Version version, String name )
		{
		// Looks only at documentFonts, so it returns null for any name not registered since the
		// last rebuild.
		FontInfo info = new FontInfo( pdk, version );
		
		if( info.loadFont( name, false ) )
			{
			return info;
			}
		else
			{
			return null;
			}
		}
		
	public static short getEngraverFontSet( Pdk fx, Version version )
	/**
	 * If there is an engraver font set, returns the fontNumber, otherwise -1
	 */
		{
		try
			{
			// Only the -2 state triggers a lookup of strings[19]; after that, the cached -1 or
			// font number is returned without reading the document.
			if( engraverFontSet < (short)-1 )
				{
				FontInfo fontInfo = findFont( fx, version, strings[ 19 ] );
				if( fontInfo == null )
					{
					engraverFontSet = (short)-1;
					}
				else
					{
					engraverFontSet = fontInfo.getCmper();
					}
				}
				
			return engraverFontSet;
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 18 ] );
			}
		}
	
	public static void resetStatics( Pdk fx, Version version )
	/*********************************************************************
	 Explanation:
	 Resets the static state and rebuilds the table of document fonts.
	 *********************************************************************/
		{
		try
			{
			// -2 makes the next getEngraverFontSet look the font up again.
			engraverFontSet = (short)-2;
			textEncodingKnown = false;
			textEncodingMac = false;
			defaultMusicFontName = strings[ 44 ];
			fontEncodings.clear();
			unknownEncodings.clear();
			// Runs after the caches are cleared, so the rebuilt table holds only fonts of the
			// current document.
			initializeDocumentFonts( fx, version );
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 45 ] );
			}
		}
	
	/**
	 * Loads a replacement text font by trying strings[4], strings[9] and strings[12] in an order
	 * picked by textFontName, and returns whether any of them loaded.
	 */
	public boolean loadEngraverText( String textFontName, boolean standardTextFont )
		{
		try
			{
			// Names starting with strings[6] or strings[8], or equal to strings[10], try
			// strings[12], then strings[9], then strings[4]; each attempt may go through the Pdk
			// via fontNameToNum.
			if( textFontName.startsWith( strings[ 6 ] ) || 
					textFontName.startsWith( strings[ 8 ] ) ||
									textFontName.equals( strings[ 10 ] ) )
				{
				boolean loadOK =  loadFont( strings[ 12 ], true );
				if( !loadOK )
					{
					loadOK = loadFont( strings[ 9 ], true );
					if( !loadOK )
						{
						loadOK = loadFont( strings[ 4 ], true );
						}
						
					}
				return loadOK;
				}
			else if( textFontName.startsWith( strings[ 5 ] ) )
				{
				// Names starting with strings[5] try strings[9], then strings[4], then
				// strings[12].
				boolean loadOK = loadFont( strings[ 9 ], true );
				if( !loadOK )
					{
					loadOK = loadFont( strings[ 4 ], true );
					if( !loadOK )
						{
						loadOK = loadFont( strings[ 12 ], true );
						}
						
					}
				return loadOK;
				}
			else if( textFontName.startsWith( strings[ 7 ] ) )
				{
				// Names starting with strings[7] try strings[4], then strings[9], then
				// strings[12].
				boolean loadOK = loadFont( strings[ 4 ], true );
				if( !loadOK )
					{
					loadOK = loadFont(  strings[ 9 ], true );
					if( !loadOK )
						{
						loadOK = loadFont( strings[ 12 ], true );
						}
					}
				return loadOK;
				}
			else
				{
	// Try the fonts already in the document first
				boolean loadOK = loadFont( strings[ 9 ], false );
				if( !loadOK )
					{
					loadOK = loadFont( strings[ 12 ], false );
					if( !loadOK )
						{
						loadOK = loadFont( strings[ 4 ], false );
						}
					}
				// Only if none of the three is already registered in the document is strings[9]
				// looked up through the Pdk.
				if( !loadOK )
					{
					loadOK =  loadFont( strings[ 9 ], true );
					}
						
				return loadOK;
				
				}
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 11 ] );
			}
		}
	
	public static String findEncoding (Pdk fx, Version version, short fontCmper)
	/*********************************************************************************************************************
	 Explanation:
	 This method returns the encoding method for a font number. Results are cached; fonts that cannot be loaded are
	 remembered as unknown.
	 *********************************************************************************************************************/
		{
		try
			{
			// Example: the first call for font 3 misses the cache, loads the font and stores its
			// encoding; later calls return the stored name without reading the document.
			String encoding = fontEncodings.get( fontCmper );
			
			if( encoding.equals( UNKNOWN_ENCODING ) )
				{
				FontInfo fontInfo = new FontInfo( fx, version );
				if( fontInfo.load( fontCmper ) )
					{
					encoding = fontInfo.getEncoding();
					fontEncodings.put( fontCmper, encoding );
					}
				else
					{
					// Failures are not stored in fontEncodings, so each later call for that number
					// tries the load again.
					unknownEncodings.add( fontCmper );
					encoding = UNKNOWN_ENCODING;
					}
				}
			
			return encoding;
			
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 34 ] );
			}
		}
	
	public static boolean isUnknownEncoding( short fontCmper )
		{
		return unknownEncodings.contains( fontCmper );
		}
		
	private static void initializeDocumentFonts( Pdk pdk , Version version )
		{
		try
			{
			// Cleared first so that no entries of an earlier table remain.
			documentFonts.clear();
			
			FontInfo fontInfo = new FontInfo( pdk, version );
			
			// Walks font numbers upward from 0 and stops at the first number that fails to load,
			// so a gap in the numbers ends the scan.
			for (short fontCmper = (short)0; fontInfo.load( fontCmper ); fontCmper++)
				{
				// The lowest number wins for each key, so a later font with the same name and
				// charset never replaces it.
				if( !documentFonts.containsKey( fontInfo.fontName ) )
					documentFonts.put( fontInfo.fontName, fontCmper );
				
				if( !documentFonts.containsKey( fontInfo.fontName + fontInfo.charsetAndOS ) )
					documentFonts.put( fontInfo.fontName + fontInfo.charsetAndOS, fontCmper );
				}
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 16 ] );
			}
		}
	
	public static short fontNameToNum( Pdk pdk, Version version, String fontName)
	/******************************************************************************
	 Explanation:
		
		Notice: Earlier results are assumed to be correct.
	 ******************************************************************************/
		{
		try
			{
			// The document table is checked first; once a name is stored, its number is returned
			// without asking the Pdk again.
			short fontCmper = (short)documentFonts.get( fontName );
			if( fontCmper >= 0 )
				{
				return fontCmper;
				}
			
			fontCmper = pdk.fontNameToNum( fontName );
			
			FontInfo fontInfo = new FontInfo( pdk, version );
			// The name is registered only when the number from the Pdk loads; that number is
			// returned either way.
			if( fontInfo.load( fontCmper ) )
				{
				if( !documentFonts.containsKey( fontName ) )
					documentFonts.put( fontName, fontCmper );
				
				if( !documentFonts.containsKey( fontName + fontInfo.charsetAndOS ) )
					documentFonts.put( fontName + fontInfo.charsetAndOS, fontCmper );
				}
			
			return fontCmper;
			}
		catch( Exception e )
			{
			throw new DoletRuntimeException( e, strings[ 37 ] );
			}
		}
	
	public static String newTextFontName( Pdk fx, String fontName, int desiredSize, boolean desperate)
		{
		try
			{
			// Picks which generic family table applies.
			boolean macFinale = fx.finalePlatform().equals( strings[ 28 ] );
			
	// Only the first font family is used; generic names are mapped when desperate.
			
			StringTokenizer st = new StringTokenizer( fontName, "" );
			String retVal = "";
			
			
			int nTokens = st.countTokens();
			// The loop breaks after its first pass, so only the first token is examined; with no
			// tokens the result stays empty.
			for( int nToken = 0; nToken < nTokens; nToken++ )
				{
				retVal = st.nextToken();
				
				if( macFinale )
					{
					if( genericMacTextFontFamilies.containsKey( retVal ) )
						{
						// Without desperate, a generic family is returned unchanged.
						retVal = desperate ? genericMacTextFontFamilies.get( retVal ) : retVal;
						}
					}
				else
					{
					if( genericWinTextFontFamilies.containsKey( retVal ) )
						{
						retVal = desperate ? genericWinTextFontFamilies.get( retVal ) : retVal;
						}
					}
				
				break;  // return the first font family
				}
			
			return retVal;
			
			}
		catch( Exception e )
			{
			throw new DoletRuntimeException( e, strings[ 33 ] );
			}
		}
	
	public static String newMusicFontName( Pdk fx, String fontName )
		{
		try
			{
			StringTokenizer st = new StringTokenizer( fontName, "" );
			String retVal = "";   
			
			int nTokens = st.countTokens();
			// Tokens are scanned in order: the first built-in music font or generic family ends
			// the scan, and otherwise the first plain token is kept. Example: a plain token A
			// followed by a generic token B gives B's mapped name, not A.
			for( int nToken = 0; nToken < nTokens; nToken++ )
				{
				String token = st.nextToken();
				if( FinaleFont.isBuiltinMusicFont( fx, token ) )
					{
					return token;
					}
				else
					{
				if( genericMusicFontFamilies.containsKey( token ) )
					{
					return genericMusicFontFamilies.get( token );
					}
				else 
					{
					if( retVal.length() == 0 )
						{
						retVal = token;
						}
					}
				}
			}
			
// Otherwise just use the first name in the list
			return retVal;
				
			}
		catch( Exception e )
			{
			throw new DoletRuntimeException( e, strings[ 0 ] );
			}
		}
	
	public static String newFontName( String fontName, boolean trueNameCare )
	/*********************************************************************************
	 Explanation:
	 Returns the first font family of the name, or an empty string if that
	 family is a generic MusicXML family.
	 *********************************************************************************/
		{
		try
			{
			StringTokenizer st = new StringTokenizer( fontName, "" );
			
			int nTokens = st.countTokens();
			// Only the first token is looked at; with no tokens, or a first token in
			// genericMusicXMLFamilies, the result is empty.
			if( nTokens > 0 )
				{
				String retVal = st.nextToken();
				if( !genericMusicXMLFamilies.contains( retVal ) )
					{
					return retVal;
					}
				}
			
			return "";
			
			}
		catch( Exception e )
			{
			throw new DoletRuntimeException( e, strings[ 0 ] );
			}
		}
		
	/**
	 * Decides once whether AWT fonts are used: they are not when the system property strings[26]
	 * starts with strings[29] and the property strings[27] starts with strings[28].
	 */
	private static boolean canUseAwtFont ()
		{
		try
			{
			if( awtFontUseChecked )
				{
				return awtFontUseOK;
				}
			else
				{
				Properties props = System.getProperties();
				String javaPlatform = props.getProperty( strings[ 26 ] );
				String osPlatform = props.getProperty( strings[ 27 ] );
				
// AWT fonts are not used for one particular VM and OS combination
				awtFontUseOK = !( javaPlatform.startsWith( strings[ 29 ] ) && osPlatform.startsWith( strings[ 28 ] ) );
				// Cached, so changes to the properties after the first call have no effect.
				awtFontUseChecked = true;
				return awtFontUseOK;
				}
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 30 ] );
			}
		}
	
	public static boolean isFontPresent( Pdk fx, String fontName )
		{
		try
			{
			if( canUseAwtFont() )
				{
				// Font.decode falls back to a default family for an unknown name, so an exact,
				// case-sensitive family match means the font is installed; without AWT,
				// FinaleFont.isStandardFont decides.
				return Font.decode( fontName ).getFamily().equals( fontName );
				}
			else
				{
				return FinaleFont.isStandardFont( fx, fontName );
				}
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 1 ] );
			}
		}
	
	public static boolean isFontPresent( Pdk fx, String fontName, int size )
		{
		try
			{
			if( canUseAwtFont() )
				{
				// Font.decode reads a trailing number after a space as the point size; name N with
				// size 12 gives N 12.
				String fontDescription = fontName + ' ' + size;
				if( size <= 0 )
					{
					// no size in the description
					fontDescription = fontName;
					}
				
				return Font.decode( fontDescription ).getFamily().equals( fontName );
				}
			else
				{
				return FinaleFont.isStandardFont( fx, fontName );
				}
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 17 ] );
			}
		}
	
	public boolean loadFontNameEncoding (String fontName, String encoding)
	/*********************************************************************************************************
	 Explanation:
		
	 Loads the document font matching a MusicXML font name and encoding, creating a new font
	 in the document if there is none yet.
	 
	 ************************************************************************************************/
		{
		try
			{
			String newFontName = newFontName( fontName, true );   
			String charsetEncoding = "";
			
	// Only older versions keep the charset with the font name
			if( version.LT( Version.FIN_2012 ) )
				{
				// Before FIN_2012 the lookup key includes a charset; ASCII-only fonts use
				// strings[39] in place of the given encoding.
				charsetEncoding = encoding;
				if( FinaleFont.isAsciiOnlyFont( fx, fontName ) )
					{
					charsetEncoding = strings[ 39 ] ;
					}
				}
			
			String fontKey = newFontName;
			if( charsetEncoding.length() > 0 ) 
				{
				// Example: an encoding whose packed value is 4096 gives the key N4096, and an
				// encoding missing from allCharsetAndOS appends -1.
				fontKey += findCharsetAndOS( charsetEncoding );
				}
			
			short documentFont = getDocumentFont( fontKey  );
			// Zero counts as not found too, so font 0 is never reused by name; a new record is
			// created with this object's current font as the reference.
			if( documentFont <= (short)0 )
				{
				documentFont = createNewFont( fx, version, newFontName, charsetEncoding, getCmper() );
				}
			if( documentFont < (short)0 )
				{
				return false;
				}
			// This object already holds that font, so no second read is needed.
			if( documentFont == getCmper() )
				{
				return true;
				}
			return load( documentFont );
			}
		catch (Exception e)
			{
			throw new DoletRuntimeException( e, strings[ 40 ] );
			}
		}
	
	public static short findCharsetAndOS (String encoding)
		{
		// Returns the packed value for a known encoding and -1 for any other.
		return (short)allCharsetAndOS.get( encoding );
		}
	
	/**
	 * Returns the characters of s; a single character is XORed with 29, and empty or longer
	 * strings are returned unchanged.
	 */
	private static char[] scramble(String s) {
		char[] c = s.toCharArray();
		if (c.length < 2) {
			if(c.length != 0) {
				// a single char gets its value flipped
				c[0]^=29;
			}
		} 
		return c;
	}
	
	
	private static String unscramble(char[] c) {
		// Each character is XORed with the key entry at its index modulo five, so index 5 reuses
		// 114; the result is interned so that equal results share one instance.
		final int xor[] = {114,114,36,87,29};

		for (int i = 0; i < c.length; i++) {
			char ch = c[i];
			c[i]=(char)(ch ^ xor[i % xor.length]);
		}
		return new String(c).intern();
	}
	
	
	/**
	 * Text table indexed across the class; it must stay declared before the static block that
	 * reads it, because static initializers run in textual order.
	 */
	private static final String strings[] = {
		unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), 
		unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), 
		unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), 
		unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), 
		unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), 
		unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), 
		unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), 
		unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), 
		unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), 
		unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), 
		unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), 
		unscramble(scramble("")), unscramble(scramble(""))
	}; 
	
	/**
	 * Fills every lookup table and locks each one once its entries are in.
	 */
	static
		{
		// The initial default music font name, the same value that resetStatics restores.
		defaultMusicFontName = strings[ 44 ];
		
		winEncodings.put( 0, strings[ 35 ] );
		winEncodings.put( 2, strings[ 2 ] );
		winEncodings.put( 238, unscramble(scramble("")) );
		winEncodings.put( 204, unscramble(scramble("")) );
		winEncodings.put( 161, unscramble(scramble("")) );
		winEncodings.put( 162, unscramble(scramble("")) );
		winEncodings.put( 177, unscramble(scramble("")) );
		winEncodings.put( 178, unscramble(scramble("")) );
		winEncodings.put( 186, unscramble(scramble("")) );
		winEncodings.put( 163, unscramble(scramble("")) );
		winEncodings.put( 222, unscramble(scramble("")) );
		winEncodings.put( 128, unscramble(scramble("")) );
		winEncodings.put( 129, unscramble(scramble("")) );
		winEncodings.put( 134, unscramble(scramble("")) );
		winEncodings.put( 136, unscramble(scramble("")) );
		winEncodings.lock();
		
		// Each WIN value here is 0x2000 plus a winEncodings key, and each MAC value below is
		// 0x1000 plus a macEncodings key; for example 8396 is 8192 plus 204, and 4248 is 4096 plus
		// 152.
		allCharsetAndOS.put( strings[ 35 ], 8192 );
		allCharsetAndOS.put( strings[ 2 ], 8194 );
		allCharsetAndOS.put( unscramble(scramble("")), 8430 );
		allCharsetAndOS.put( unscramble(scramble("")), 8396 );
		allCharsetAndOS.put( unscramble(scramble("")), 8353 );
		allCharsetAndOS.put( unscramble(scramble("")), 8354 );
		allCharsetAndOS.put( unscramble(scramble("")), 8369 );
		allCharsetAndOS.put( unscramble(scramble("")), 8370 );
		allCharsetAndOS.put( unscramble(scramble("")), 8378 );
		allCharsetAndOS.put( unscramble(scramble("")), 8355 );
		allCharsetAndOS.put( unscramble(scramble("")), 8414 );
		allCharsetAndOS.put( unscramble(scramble("")), 8320 );
		allCharsetAndOS.put( unscramble(scramble("")), 8321 );
		allCharsetAndOS.put( unscramble(scramble("")), 8326 );
		allCharsetAndOS.put( unscramble(scramble("")), 8328 );
		
		macEncodings.put( 0, strings[ 15 ] );
		macEncodings.put( 4095, strings[ 2 ] );
		macEncodings.put( 1, unscramble(scramble("")) );
		macEncodings.put( 2, unscramble(scramble("")) );
		macEncodings.put( 3, unscramble(scramble("")) );
		macEncodings.put( 4, unscramble(scramble("")) );
		macEncodings.put( 5, unscramble(scramble("")) );
		macEncodings.put( 6, unscramble(scramble("")) );
		macEncodings.put( 7, unscramble(scramble("")) );
		macEncodings.put( 21, unscramble(scramble("")) );
		macEncodings.put( 25, unscramble(scramble("")) );
		macEncodings.put( 29, unscramble(scramble("")) );
		macEncodings.put( 33, unscramble(scramble("")) );
		macEncodings.put( 34, unscramble(scramble("")) );
		macEncodings.put( 35, unscramble(scramble("")) );
		macEncodings.put( 36, unscramble(scramble("")) );
		macEncodings.put( 37, unscramble(scramble("")) );
		macEncodings.put( 38, unscramble(scramble("")) );
		macEncodings.put( 152, unscramble(scramble("")) );
		macEncodings.lock();
		
		allCharsetAndOS.put( strings[ 15 ], 4096 );
		allCharsetAndOS.put( strings[ 2 ], 8191 );
		allCharsetAndOS.put( unscramble(scramble("")), 4097 );
		allCharsetAndOS.put( unscramble(scramble("")), 4098 );
		allCharsetAndOS.put( unscramble(scramble("")), 4099 );
		allCharsetAndOS.put( unscramble(scramble("")), 4100 );
		allCharsetAndOS.put( unscramble(scramble("")), 4101 );
		allCharsetAndOS.put( unscramble(scramble("")), 4102 );
		allCharsetAndOS.put( unscramble(scramble("")), 4103 );
		allCharsetAndOS.put( unscramble(scramble("")), 4117 );
		allCharsetAndOS.put( unscramble(scramble("")), 4121 );
		allCharsetAndOS.put( unscramble(scramble("")), 4125 );
		allCharsetAndOS.put( unscramble(scramble("")), 4129 );
		allCharsetAndOS.put( unscramble(scramble("")), 4130 );
		allCharsetAndOS.put( unscramble(scramble("")), 4131 );
		allCharsetAndOS.put( unscramble(scramble("")), 4132 );
		allCharsetAndOS.put( unscramble(scramble("")), 4133 );
		allCharsetAndOS.put( unscramble(scramble("")), 4134 );
		allCharsetAndOS.put( unscramble(scramble("")), 4248 );
		// Locked only after both the WIN and MAC entries are in.
		allCharsetAndOS.lock();
		
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToXmlLang.lock();
		
		encodingsToDir.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToDir.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToDir.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToDir.put( unscramble(scramble("")), unscramble(scramble("")) );
		encodingsToDir.lock();
		
		genericWinTextFontFamilies.put( unscramble(scramble("")), unscramble(scramble("")) );
		// Generic family strings[10] maps to strings[6] here and to strings[8] in the MAC table;
		// loadEngraverText treats all three names alike.
		genericWinTextFontFamilies.put( strings[ 10 ], strings[ 6 ] );
		genericWinTextFontFamilies.put( unscramble(scramble("")), "" );
		genericWinTextFontFamilies.put( unscramble(scramble("")), "" );
		genericWinTextFontFamilies.put( unscramble(scramble("")), unscramble(scramble("")) );
		genericWinTextFontFamilies.lock();
		
		genericMacTextFontFamilies.put( unscramble(scramble("")), strings[ 5 ] );
		genericMacTextFontFamilies.put( strings[ 10 ], strings[ 8 ] );
		genericMacTextFontFamilies.put( unscramble(scramble("")), "" );
		genericMacTextFontFamilies.put( unscramble(scramble("")), "" );
		genericMacTextFontFamilies.put( unscramble(scramble("")), unscramble(scramble("")) );
		genericMacTextFontFamilies.lock();
		
		// Two generic music families map to strings[44], the default music font name.
		genericMusicFontFamilies.put( unscramble(scramble("")), strings[ 44 ] );
		genericMusicFontFamilies.put( unscramble(scramble("")), strings[ 44 ] );
		genericMusicFontFamilies.put( unscramble(scramble("")), unscramble(scramble("")) );
		genericMusicFontFamilies.lock();
		
		genericMusicXMLFamilies.add( unscramble(scramble("")) );
		// strings[10] is also in this set, so newFontName returns an empty name for it.
		genericMusicXMLFamilies.add( strings[ 10 ] );
		genericMusicXMLFamilies.add( unscramble(scramble("")) );
		genericMusicXMLFamilies.add( unscramble(scramble("")) );
		genericMusicXMLFamilies.add( unscramble(scramble("")) );
		genericMusicXMLFamilies.add( unscramble(scramble("")) );
		genericMusicXMLFamilies.add( unscramble(scramble("")) );
		genericMusicXMLFamilies.add( unscramble(scramble("")) );
		genericMusicXMLFamilies.lock();
		}
	
	}
