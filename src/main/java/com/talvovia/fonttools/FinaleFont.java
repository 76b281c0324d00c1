/*
 * Catalogs fonts by name and answers per-font glyph lookups between indices and names. Each
 * instance holds paired maps for general symbols, noteheads, accidentals and chord symbols; this
 * class only reads them, and they are protected so subclasses can fill them. Static sets and maps
 * are built once in the static initializer and sort font names into categories, link music fonts
 * to percussion and generic fonts, and are each locked after filling except standardFonts.
 * findFont uses those categories to choose which getFont factory builds the instance, and the
 * is-predicates test membership, some gated on the Pdk's version.
 */
package com.talvovia.fonttools;

import com.talvovia.finaletools.Pdk;
import com.talvovia.finaletools.Version;
import com.talvovia.util.IntStringHashMap;
import com.talvovia.util.StringHashSet;
import com.talvovia.util.StringIntHashMap;
import com.talvovia.util.StringStringHashMap;

public abstract class FinaleFont
{
	/**
	 * names and parents are both keyed by the same int glyph index, while symbols runs the other
	 * way, from a name to an int.
	 */
	protected final IntStringHashMap			names				= new IntStringHashMap();
	protected final IntStringHashMap			parents			= new IntStringHashMap();
	protected final StringIntHashMap			symbols			= new StringIntHashMap();

	/**
	 * noteheadNames and noteheadFilled map an index to a string; noteheadOpen and noteheadClosed
	 * map a name to an index, and getNotehead picks between those two by its closed flag.
	 */
	protected final IntStringHashMap			noteheadNames		= new IntStringHashMap();
	protected final IntStringHashMap			noteheadFilled		= new IntStringHashMap();
	protected final StringIntHashMap			noteheadOpen		= new StringIntHashMap();
	protected final StringIntHashMap			noteheadClosed		= new StringIntHashMap();

	/**
	 * Accidentals and chord symbols repeat the same pattern: an index-to-name map plus a
	 * name-to-index map that has a matching has-method.
	 */
	protected final IntStringHashMap			acciNames			= new IntStringHashMap();
	protected final StringIntHashMap			acciSymbols		= new StringIntHashMap();

	protected final IntStringHashMap			chordNames			= new IntStringHashMap();
	protected final StringIntHashMap			chordSymbols		= new StringIntHashMap();

	// these are filled in the static block below
	protected static final StringHashSet	musicFonts 		= new StringHashSet();
	protected static final StringHashSet	builtinMusicFonts	= new StringHashSet();
	protected static final StringHashSet	handwrittenFonts	= new StringHashSet();
	protected static final StringHashSet	musicTextFonts		= new StringHashSet();
	protected static final StringHashSet	percussionFonts	= new StringHashSet();
	protected static final StringHashSet	chordFonts			= new StringHashSet();
	protected static final StringHashSet	specialFonts		= new StringHashSet();
	protected static final StringHashSet	textFonts			= new StringHashSet();

	/**
	 * These three feed isAsciiOnlyFont, isStandardFont and genericFont; genericFonts maps a name
	 * to a name rather than testing membership.
	 */
	protected static final StringHashSet	asciiOnlyFonts		= new StringHashSet();
	protected static final StringHashSet	standardFonts		= new StringHashSet();
	protected static final StringStringHashMap	genericFonts		= new StringStringHashMap();
	/**
	 * Left blank here so the static block can build it with the constructor argument strings[3],
	 * which is also a member of percussionFonts and standardFonts and the value for two of the
	 * map's keys.
	 */
	protected static final StringStringHashMap	matchPercFonts;

	public boolean hasName(int index)
	{
		return names.containsKey(index);
	}
	public String getName(int index)
	{
		return names.get(index);
	}
	public String getParent(int index)
	{
		return parents.get(index);
	}

	public boolean hasSymbol(String name)
	{
		return symbols.containsKey(name);
	}
	/**
	 * Pair this with hasSymbol when absence matters, because the int result cannot be null and so
	 * cannot by itself show that the name is missing.
	 */
	public int getSymbol(String name)
	{
		return symbols.get(name);
	}

	// these get notehead glyphs
	public String getNoteheadName(int index)
	{
		return noteheadNames.get(index);
	}
	public String getNoteheadFilled(int index)
	{
		return noteheadFilled.get(index);
	}
	public int getNoteheadClosed(String name)
	{
		return noteheadClosed.get(name);
	}
	public int getNoteheadOpen(String name)
	{
		return noteheadOpen.get(name);
	}
	/**
	 * Both maps are keyed by the same parent name, so getNotehead(p, true) gives the same result
	 * as getNoteheadClosed(p), and getNotehead(p, false) the same as getNoteheadOpen(p).
	 */
	public int getNotehead(String parent, boolean closed)
	{
		return !closed ? noteheadOpen.get(parent) : noteheadClosed.get(parent);
	}
	public String getAcciName(int index)
	{
		return acciNames.get(index);
	}
	public boolean hasAcciSymbol(String name)
	{
		return acciSymbols.containsKey(name);
	}
	public int getAcciSymbol(String name)
	{
		return acciSymbols.get(name);
	}
	public String getChordName(int index)
	{
		return chordNames.get(index);
	}
	public boolean hasChordSymbol(String name)
	{
		return chordSymbols.containsKey(name);
	}
	public int getChordSymbol(String name)
	{
		return chordSymbols.get(name);
	}

	/**
	*	Find a font by name.
	*	@param pdk the pdk
	*	@param name the font name
	*	@param unknownIsNull return null if unknown, otherwise fall back to MusicFont or TextFont
	*	@param preferMusic prefer MusicFont if true, else prefer TextFont
	*	@return the font, or null if unknown and unknownIsNull is true
	*/
	public static FinaleFont findFont(Pdk pdk, String name, boolean unknownIsNull, boolean preferMusic)
	{
		// The tests run in a fixed order, so a name that sits in several sets goes to the first
		// matching factory; strings[0], for example, is in musicFonts and so always reaches
		// MusicFont.getFont. Any exception from a factory is rethrown wrapped in
		// FinaleFontRuntimeException together with strings[1].
		try
		{
			// attempt a specific font type
			if(musicFonts.contains(name)) return MusicFont.getFont(pdk, name);
			if(musicTextFonts.contains(name)) return MusicTextFont.getFont(pdk, name);
			if(percussionFonts.contains(name)) return PercussionFont.getFont(pdk, name);
			if(textFonts.contains(name)) return TextFont.getFont(pdk, name);
			if(chordFonts.contains(name)) return ChordFont.getFont(pdk, name);
			if(specialFonts.contains(name)) return SpecialFont.getFont(pdk, name);

			// unknownIsNull wins over preferMusic: with both true an unknown name still gives
			// null, and the fallback factories are reached only when unknownIsNull is false.
			if(unknownIsNull) return null; // unknown
			if(preferMusic) return MusicFont.getFont(pdk, name); // assume MusicFont
			return TextFont.getFont(pdk, name); // otherwise assume TextFont
		}
		catch (Exception ex) { throw new FinaleFontRuntimeException(ex, strings[1]); }
	}
	/**
	*	Test a font for ASCII-only. 
	*	@param name the font name
	*	@return true if ASCII-only, or false if other or unknown
	*/
	public static boolean isAsciiOnlyFont(Pdk pdk, String name)
	{
		if(asciiOnlyFonts.contains(name)) return true;
		return false;
	}
	/**
	*	Test a font for built-in music fonts.
	*	@param name the font name
	*	@return true if built-in for the Pdk's version, or false if other or unknown
	*/
	public static boolean isBuiltinMusicFont(Pdk pdk, String name)
	{
		// Every member of builtinMusicFonts counts as built-in except strings[0], whose answer
		// instead comes from pdk.getVersion().GE(Version.FIN_2010).
		if(builtinMusicFonts.contains(name))
		{
			// This is an exact match, unlike isStandardFont, which tests prefixes.
			if(name.equals(strings[0]))
			{
				return pdk.getVersion().GE(Version.FIN_2010);
			}
			return true;
		}
		return false;
	}
	public static boolean isChordFont(String name)
	{
		return chordFonts.contains(name);
	}
	/**
	*	Test a font for handwriting fonts.
	*	@param name the font name
	*	@return true if handwriting, or false if other or unknown
	*/
	public static boolean isHandwrittenFont(Pdk pdk, String name)
	{
		if(handwrittenFonts.contains(name)) return true;
		return false;
	}
	public static boolean isMusicFont(Pdk pdk, String name)
	{
		if(musicFonts.contains(name)) return true;
		return false;
	}
	public static boolean isMusicTextFont(String name)
	{
		return musicTextFonts.contains(name);
	}
	public static boolean isPercussionFont(Pdk pdk, String name)
	{
		if(percussionFonts.contains(name)) return true;
		return false;
	}
	public static boolean isSpecialFont(String name)
	{
		return specialFonts.contains(name);
	}
	/**
	*	Test a font for core (factory default) fonts.
	*	Some of them only count as standard from a given Pdk version on.
	*	@param name the font name
	*	@return true if standard, or false if non-standard or unknown
	*/
	public static boolean isStandardFont(Pdk pdk, String name)
	{
		// A member passes unconditionally unless it begins with one of two prefixes; then the
		// answer comes from the Pdk version test for that prefix instead.
		if(standardFonts.contains(name))
		{
			// startsWith, not equals, so every member that begins with strings[0] falls under the
			// FIN_2010 check, and the strings[0] test runs first, so a name matching both prefixes
			// is judged against FIN_2010 only.
			if(name.startsWith(strings[0]))
			{
				return pdk.getVersion().GE(Version.FIN_2010);
			}
			if(name.startsWith(strings[2]))
			{
				return pdk.getVersion().GE(Version.FIN_2011);
			}
			return true;
		}
		return false;
	}
	/**
	*	Test a font for standard text fonts.
	*	@param name the font name
	*	@return true if text, or false if other or unknown
	*/
	public static boolean isTextFont(Pdk pdk, String name)
	{
		if(textFonts.contains(name)) return true;
		return false;
	}
	/**
	*	Get the matching percussion font, given a music font.
	*	@param name the music font
	*	@return the percussion font, or the map's default if unknown
	*/
	public static String matchingPercussionFont(Pdk pdk, String name)
	{
		// Names with no key fall to whatever the map was constructed with, strings[3], per the doc
		// comment above.
		return matchPercFonts.get(name);
	}
	/**
	*	Get the generic font, given a Finale font name.
	*	@param name the font name
	*	@return the generic font, or null if unknown
	*/
	public static String genericFont(Pdk pdk, String name)
	{
		// A plain lookup with no version or category check, so any key in genericFonts answers
		// regardless of the other sets.
		return genericFonts.get(name);
	}

	// obfuscation support
	public static int key = 0;
	/**
	 * Four names shared by several catalogs and by the version checks: index 0 is gated on
	 * FIN_2010, index 1 goes into the findFont exception, index 2 is a prefix gated on FIN_2011,
	 * and index 3 is the percussion default. The array must stay above the static block, because
	 * static initializers run in textual order and the block reads it.
	 */
	private static final String[] strings =
	{
		xorToString(xorToChars("")),
		xorToString(xorToChars("")),
		xorToString(xorToChars("")),
		xorToString(xorToChars("")),
	};

	static
	{
		// Built first because the put calls below need the instance; it cannot be created at its
		// declaration since it takes strings[3] as its argument.
		matchPercFonts = new StringStringHashMap(strings[3]);

		// Each name passes through xorToChars and then xorToString; strings[0] is reused from the
		// shared array so it is the same interned string the version checks compare against.
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(strings[0]);
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		musicFonts.add(xorToString(xorToChars("")));
		// Each set is locked right after its last add, so all entries must be added above its own
		// lock call.
		musicFonts.lock();
		builtinMusicFonts.add(xorToString(xorToChars("")));
		builtinMusicFonts.add(xorToString(xorToChars("")));
		builtinMusicFonts.add(xorToString(xorToChars("")));
		builtinMusicFonts.add(xorToString(xorToChars("")));
		builtinMusicFonts.add(xorToString(xorToChars("")));
		builtinMusicFonts.add(xorToString(xorToChars("")));
		builtinMusicFonts.add(strings[0]);
		builtinMusicFonts.lock();
		handwrittenFonts.add(xorToString(xorToChars("")));
		handwrittenFonts.add(strings[0]);
		handwrittenFonts.lock();
		musicTextFonts.add(xorToString(xorToChars("")));
		musicTextFonts.add(xorToString(xorToChars("")));
		musicTextFonts.add(xorToString(xorToChars("")));
		musicTextFonts.add(xorToString(xorToChars("")));
		musicTextFonts.add(xorToString(xorToChars("")));
		musicTextFonts.add(xorToString(xorToChars("")));
		musicTextFonts.lock();
		textFonts.add(xorToString(xorToChars("")));
		textFonts.add(xorToString(xorToChars("")));
		textFonts.add(xorToString(xorToChars("")));
		textFonts.add(xorToString(xorToChars("")));
		textFonts.add(xorToString(xorToChars("")));
		textFonts.add(xorToString(xorToChars("")));
		textFonts.add(xorToString(xorToChars("")));
		textFonts.add(xorToString(xorToChars("")));
		textFonts.add(xorToString(xorToChars("")));
		textFonts.lock();
		asciiOnlyFonts.add(xorToString(xorToChars("")));
		asciiOnlyFonts.add(xorToString(xorToChars("")));
		asciiOnlyFonts.add(xorToString(xorToChars("")));
		asciiOnlyFonts.lock();
		percussionFonts.add(xorToString(xorToChars("")));
		percussionFonts.add(xorToString(xorToChars("")));
		percussionFonts.add(strings[3]);
		percussionFonts.add(xorToString(xorToChars("")));
		percussionFonts.add(xorToString(xorToChars("")));
		percussionFonts.add(xorToString(xorToChars("")));
		percussionFonts.add(xorToString(xorToChars("")));
		percussionFonts.add(xorToString(xorToChars("")));
		percussionFonts.add(xorToString(xorToChars("")));
		percussionFonts.lock();
		chordFonts.add(xorToString(xorToChars("")));
		chordFonts.add(xorToString(xorToChars("")));
		chordFonts.add(xorToString(xorToChars("")));
		chordFonts.add(xorToString(xorToChars("")));
		chordFonts.add(xorToString(xorToChars("")));
		chordFonts.lock();
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.add(xorToString(xorToChars("")));
		specialFonts.lock();

		// Includes strings[0] and strings[3]; whether strings[0] and any member starting with
		// strings[2] count as standard is decided per call by isStandardFont's version checks, not
		// here.
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
							standardFonts.add(xorToString(xorToChars("")));
							standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
							standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(strings[3]);
		standardFonts.add(xorToString(xorToChars("")));
							standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(strings[0]);
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));
		standardFonts.add(xorToString(xorToChars("")));

		// Keys are music font names and values percussion font names; two keys map to strings[3],
		// and strings[0] appears here as a key.
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), strings[3]);
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(strings[0], xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), strings[3]);
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		matchPercFonts.lock();
		// Maps a font name to a generic name for genericFont; strings[0] is one of the keys.
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(strings[0], xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.put(xorToString(xorToChars("")), xorToString(xorToChars("")));
		genericFonts.lock();
	}

	// obfuscation support

	private static char[] xorToChars(String str)
	{
		// toCharArray returns a new array, so the masking below never alters str. A one-character
		// input is XORed with 0x25 first; xorToString then XORs index 0 with 82, so that single
		// char is flipped by 82 ^ 37 = 119 in all.
		char[] chars = str.toCharArray();
		// a single character gets an extra mask
		if(chars.length == 1) chars[0] ^= 0x25;
		return chars;
	}

	/**
	 * The array is changed in place and then copied into the new String, so the caller's char[]
	 * ends up transformed as well.
	 */
	private static String xorToString(char[] chars)
	{
		int len = chars.length;
		// The mask cycles with period 5 by position: 82, 14, 123, 125, 37. For example, index 7
		// gives 7 % 5 = 2, so it is XORed with 123, and index 10 starts the cycle again at 82.
		for(int k = 0; k < len; k++)
		{ chars[k] ^= (char)((k % 5) == 0 ? 82 : ((k % 5) == 1 ? 14 : ((k % 5) == 2 ? 123 : ((k % 5) == 3 ? 125 : 37)))); }
		String newStr = new String(chars);
		// Interning returns the pooled instance, so every equal name built here is the same
		// object, strings[0] included wherever it is reused.
		return newStr.intern();
	}

}
