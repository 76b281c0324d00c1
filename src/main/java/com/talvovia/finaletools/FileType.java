/*
 * Translates between MIME type strings and the short graphics file-type codes in Value, in both
 * directions, through two lookup tables that the static initializer fills with the same eight
 * pairs. getGraphicsValue looks a MIME type up, then clears to NONE a code the given media cannot
 * use: METAFILE for one media string and PICT for every other. Both directions hide codes above
 * MAX_2009 from versions before FIN_2010. Every string literal is stored encoded and decoded once
 * at class load by decodeChars and then decodeString.
 */
package com.talvovia.finaletools;

import com.talvovia.util.IntStringHashMap;
import com.talvovia.util.StringIntHashMap;

/**
 * Class representing the file types. Translation between MIME type and binary file type.
 **/
final class FileType
{
	private FileType()
	{
		//block instantiation.
	}
	
	/**
	 * Any failure inside, such as a null mime, media or version, surfaces as a
	 * DoletRuntimeException carrying MESSAGES[1]. The looked-up int is cast to short, so it is
	 * only exact for codes that fit in a short, which every Value constant does.
	 */
	static short getGraphicsValue( String mime, Version version, String media )
	{
		try
		{
			short answer = (short) MIME_TO_VALUE.get( mime );
			// MESSAGES[2] is the one media string for which METAFILE is dropped; for any other
			// media, PICT is dropped instead, so at most one of the two can come back for a given
			// media.
			if( media.equals( MESSAGES[2] ) )
			{
				if( answer == Value.METAFILE )
				{
					answer = Value.NONE;
				}
			}
			else
			{
				if( answer == Value.PICT )
				{
					answer = Value.NONE;
				}
			}
			// For example JPEG (66) on a pre-2010 version gives NONE because 66 > 63, while TIFF
			// (13), EPS (14), METAFILE (15) and PICT (17) pass this check.
			if( version.LT( Version.FIN_2010 ) && answer > Value.MAX_2009 )
			{
				return Value.NONE;
			}
			return answer;
		}
		catch( Exception e )
		{
			throw new DoletRuntimeException( e, MESSAGES[1] );
		}
	}
	
	/**
	 * Reverse of getGraphicsValue with the same version cut-off, and failures are wrapped with
	 * MESSAGES[0]; no media filtering is applied in this direction.
	 */
	static String getGraphicsMimeType( short value, Version version )
	{
		try
		{
			if( version.LT( Version.FIN_2010 ) && value > Value.MAX_2009 )
			{
				// Codes 64 to 67 (BMP, GIF, JPEG, PNG) give an empty string rather than a table
				// lookup on versions before FIN_2010.
				return "";
			}
			return VALUE_TO_MIME.get( value );
		}
		catch( Exception e )
		{
			throw new DoletRuntimeException( e, MESSAGES[0] );
		}
	}
	
	/**
	 * Index 0 is the failure message for getGraphicsMimeType, index 1 for getGraphicsValue, and
	 * index 2 is the media string compared against in getGraphicsValue.
	 */
	private static final String[] MESSAGES =
	{
		decodeString( decodeChars( "" ) ),
		decodeString( decodeChars( "" ) ),
		decodeString( decodeChars( "" ) )
	};
	
	private static final StringIntHashMap MIME_TO_VALUE = new StringIntHashMap( 0 );
	private static final IntStringHashMap VALUE_TO_MIME = new IntStringHashMap();
	
	/**
	 * Both tables are locked once their eight entries are in, and the two must list the same codes
	 * for the conversions to round-trip.
	 */
	static
	{
		MIME_TO_VALUE.put( decodeString( decodeChars( "" ) ), Value.TIFF );
		MIME_TO_VALUE.put( decodeString( decodeChars( "" ) ), Value.EPS );
		MIME_TO_VALUE.put( decodeString( decodeChars( "" ) ), Value.PICT );
		MIME_TO_VALUE.put( decodeString( decodeChars( "" ) ), Value.METAFILE );

		MIME_TO_VALUE.put( decodeString( decodeChars( "" ) ), Value.BMP );
		MIME_TO_VALUE.put( decodeString( decodeChars( "" ) ), Value.GIF );
		MIME_TO_VALUE.put( decodeString( decodeChars( "" ) ), Value.JPEG );
		MIME_TO_VALUE.put( decodeString( decodeChars( "" ) ), Value.PNG );
		
		MIME_TO_VALUE.lock();

		VALUE_TO_MIME.put( Value.TIFF, decodeString( decodeChars( "" ) ) );
		VALUE_TO_MIME.put( Value.EPS, decodeString( decodeChars( "" ) ) );
		VALUE_TO_MIME.put( Value.PICT, decodeString( decodeChars( "" ) ) );
		VALUE_TO_MIME.put( Value.METAFILE, decodeString( decodeChars( "" ) ) );

		VALUE_TO_MIME.put( Value.BMP, decodeString( decodeChars( "" ) ) );
		VALUE_TO_MIME.put( Value.GIF, decodeString( decodeChars( "" ) ) );
		VALUE_TO_MIME.put( Value.JPEG, decodeString( decodeChars( "" ) ) );
		VALUE_TO_MIME.put( Value.PNG, decodeString( decodeChars( "" ) ) );
		VALUE_TO_MIME.lock();
	}
	
	/**
	 * Codes 16, 18 and 28 are not defined. MAX_2009 aliases EXE (63), so the four graphics codes
	 * 64 to 67 are the ones treated as FIN_2010 and later.
	 */
	interface Value
	{
		short NONE = 0;
		short BINARY = 1;
		short PLAYBACK = 2;
		short CLIP = 3;
		short LIBRARY = 4;
		short ETF = 5;
		short MIDI_SETUP = 6;
		short TRANSCRIBE = 7;
		short TEMPLATE = 8;
		short UNKNOWN = 9;
		short MIDI_FILE = 10;
		short BINARY_OLD = 11;
		short ETF_OLD = 12;
		short TIFF = 13;
		short EPS = 14;
		short METAFILE = 15;
		short PICT = 17;
		short ENCORE = 19;
		short RHAPSODY = 20;
		short MUSICTIME = 21;
		short MIDISCAN = 22;
		short FONT_ANNOTATION = 23;
		short SMARTSCORE = 24;
		short SCORE = 25;
		short LSN = 26;
		short QUIZMAKER = 27;
		short FPA = 29;
		short SMP = 30;
		short SMP_WITH_PA = 31;
		short MUSICXML = 32;
		short WAV = 33;
		short MOV = 34;
		short WMV = 35;
		short WMA = 36;
		short AVI = 37;
		short MPG = 38;
		short M4V = 39;
		short QT = 40;
		short AIF = 41;
		short MPEG = 42;
		short MP3 = 43;
		short AIFC = 44;
		short AIFF = 45;
		short ASF = 46;
		short WAX = 47;
		short WM = 48;
		short WMD = 49;
		short WMP = 50;
		short WMX = 51;
		short WPL = 52;
		short WVX = 53;
		short M1V = 54;
		short MP2 = 55;
		short MPA = 56;
		short MPE = 57;
		short MPV2 = 58;
		short AU = 59;
		short SND = 60;
		short M3U = 61;
		short SWF = 62;
		short EXE = 63;
		short MAX_2009 = EXE;
		short BMP = 64;
		short GIF = 65;
		short JPEG = 66;
		short PNG = 67;
	}
	
	// Single-character strings get their only character flipped before decoding.
	private static char[] decodeChars( String s )
	{
		char[] chars = s.toCharArray();
		// toCharArray returns a fresh array, so the flip changes only this copy and never the
		// literal; arrays of any other length pass through untouched.
		if( chars.length == 1 )
		{
			chars[0] ^= 1;
		}
		return chars;
	}
	
	private static String decodeString( char[] chars )
	{
		// Each character is XORed in place with a key chosen by its position, cycling through five
		// keys (j % 5); the loop runs only when the array has characters.
		boolean go = 0 < chars.length;
		int j = 0;
		// The starting value 1 is never used, because the switch covers all five remainders and
		// sets the key before each XOR.
		char key = 1;
		while( go )
		{
			switch( j % 5 )
			{
				case 0:
					key = ':';
					break;
				case 1:
					key = 'X';
					break;
				case 2:
					key = 'c';
					break;
				case 3:
					key = '[';
					break;
				case 4:
					key = 1;
					break;
			}
			chars[j++] ^= key;
			go = j < chars.length;
		}
		// Interning makes equal decoded strings share one instance.
		return new String( chars ).intern();
	}
}
