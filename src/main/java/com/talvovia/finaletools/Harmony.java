package com.talvovia.finaletools;
import com.talvovia.util.StringHashSet;
import com.talvovia.util.StringStringHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class Harmony {
	private HarmArray			values				= null;
	private String				name				= "";
	private String				kindText			= "";
	private String				suffixName			= "";
	private boolean				useSymbols			= false;
	private boolean				parenthesesDegrees	= false;
	private boolean				bracketDegrees		= false;
	private boolean				stackDegrees		= false;
	private boolean				printDegrees		= true;
	private boolean				plusMinus			= false;
	private boolean				loadedFromSuffix	= false;

	private final Pdk		fx;
	private final Version	version;

	private static final Map<HarmArray, String>	valMap;
	private static final StringStringHashMap	suffixMap;
	private static final StringHashSet			suffixNoDegreeSet;
	private static final StringHashSet			suffixPlusMinusSet;
	private static final StringHashSet			styleScandinavian;
	private static final StringHashSet			styleGerman;
	private static Layout						layout;
	private static DefaultFontPrefs				chordFont;
	private static boolean						chordFontMatchesWordFont;
	private static short						chordHAlign;
	private static final Pattern symbolPattern;
	private static final Pattern notMajorPattern;
	private static final Pattern majorPattern;
	private static final Pattern minorPattern;
	private static final Pattern augPattern;
	private static final Pattern dimPattern;
	private static final Pattern parenPattern;
	private static final Pattern bracketPattern;
	private static final Pattern whitespacePattern;
	private static final String[] strings;

	Harmony( Pdk pdk, Version v )
	{
		fx = pdk;
		version = v;
	}

	public String getName()
	{
		return name;
	}

	public String getSuffixName()
	{
		return suffixName;
	}

	public int[] getValues()
	{
		return values.getValues();
	}

	public boolean isLoadedFromSuffix()
	{
		return loadedFromSuffix;
	}

	public static Layout getLayout()
	{
		return layout;
	}

	public static void setLayout( Layout l )
	{
		layout = l;
		if( layout == null || chordFont == null )
			chordFontMatchesWordFont = true;
		else
		{
			chordFontMatchesWordFont = chordFont.fontMatches( l.getWordFont() );
		}
	}

	public static DefaultFontPrefs getChordFont()
	{
		return chordFont;
	}

	public static void setChordFont( DefaultFontPrefs font )
	{
		chordFont = font;
		if( layout == null || font == null )
			chordFontMatchesWordFont = true;
		else
		{
			chordFontMatchesWordFont = font.fontMatches( layout.getWordFont() );
		}
	}

	public static short getChordHAlign()
	{
		return chordHAlign;
	}

	public static void setChordHAlign( short align )
	{
		chordHAlign = align;
	}

	public static boolean isGermanStyle( String style )
	{
		return styleGerman.contains(style);
	}

	public static boolean isScandinavianStyle( String style )
	{
		return styleScandinavian.contains(style);
	}

	private void reset()
	{
		name                 = "";
		suffixName           = "";
		kindText             = "";
		useSymbols           = false;
		parenthesesDegrees   = false;
		bracketDegrees       = false;
		stackDegrees         = false;
		printDegrees         = true;
		plusMinus            = false;
		loadedFromSuffix	 = false;
	}

	/**
	 * Works on a copy of suffixName and returns the lookup key; it also sets useSymbols,
	 * parenthesesDegrees, bracketDegrees and possibly kindText as side effects. An empty name
	 * yields an empty key.
	 */
	private String checkSuffixName()
	{
		try
		{
			String testName = this.suffixName;
			// first, remove whitespace
			testName = whitespacePattern.matcher(testName).replaceAll("");
			String strippedName = testName;
			// next, determine if the case matters
			int cp0 = (testName.length() > 0) ? testName.codePointAt(0) : 0;
			int cp1Pos = Character.charCount(cp0);
			int cp1 = (testName.length() > cp1Pos) ? testName.codePointAt(cp1Pos) : 0;
			int cp2Pos = cp1Pos + Character.charCount(cp1);
			int cp2 = (testName.length() > cp2Pos) ? testName.codePointAt(cp2Pos) : 0;
			// lower-case the name unless an upper-case M at the start may be significant
			if( cp0 != 'M' && cp1 != 'M' )
			{
				testName = testName.toLowerCase();
			}
			else if( ( cp0 == 'M' && ( cp1 == 'a' || cp1 == 'A' || cp1 == 'i' || cp1 == 'I' || cp1 == 'j' || cp1 == 'J' ) )
					|| ( cp1 == 'M' && ( cp2 == 'a' || cp2 == 'A' || cp2 == 'i' || cp2 == 'I' ) )
					|| cp1 == 'j' || cp1 == 'J' )
			{
				testName = testName.toLowerCase();
			}
			// determine if symbols should be used
			useSymbols = symbolPattern.matcher(testName).find();
			// a lone ^ is looked up under a fixed name
			if( useSymbols && testName.equals("^") )
			{
				testName = strings[14];
			}

			// normalize the first major, minor, augmented or diminished marking
			int suffixEndPos = -1;
			boolean replacedMajWithUpper = false;
			// Major is considered only when notMajorPattern finds nothing. Then major, minor,
			// augmented and diminished are tried in that order, and only the first match of the
			// first category found is replaced.
			Matcher m = notMajorPattern.matcher(testName);
			if( !m.find() )
			{
				m = majorPattern.matcher(testName);
				replacedMajWithUpper = m.find();
			}
			if( replacedMajWithUpper )
			{
				testName = m.replaceFirst("^");
			}
			else
			{
				m = minorPattern.matcher(testName);
				if( m.find() )
				{
					testName = m.replaceFirst("-");
				}
				else
				{
					m = augPattern.matcher(testName);
					if( m.find() )
					{
						testName = m.replaceFirst("+");
					}
					else
					{
						m = dimPattern.matcher(testName);
						if( m.find() )
						{
							testName = m.replaceFirst("\u00b0");
						}
					}
				}
			}

			// remove degrees in parentheses or brackets, remembering where they started
			m = parenPattern.matcher(testName);
			parenthesesDegrees = m.find();
			if( parenthesesDegrees )
			{
				suffixEndPos = m.start();
				testName = m.replaceAll("");
			}
			else
			{
				m = bracketPattern.matcher(testName);
				bracketDegrees = m.find();
				if( bracketDegrees )
				{
					suffixEndPos = m.start();
					testName = m.replaceAll("");
				}
			}

			// suffixEndPos is measured in the converted name, whose length may differ after the
			// replacements, so the stop positions are found again in strippedName.
			if( suffixEndPos >= 0 )
			{
				// find start of any parens or brackets in the unconverted name
				int kindStopPos = -1;
				m = parenPattern.matcher(strippedName);
				if( m.find() )
				{
					kindStopPos = m.start();
				}
				else
				{
					m = bracketPattern.matcher(strippedName);
					if( m.find() )
					{
						kindStopPos = m.start();
					}
				}

				// find start of symbols
				int miscStopPos = -1;
				if( useSymbols )
				{
					m = symbolPattern.matcher(strippedName);
					if( m.find() )
					{
						miscStopPos = m.start();
					}
				}
				// keep the text before the degrees as kind text; symbols after the degrees are not used
				if( kindStopPos >= 0 && (!useSymbols || miscStopPos > kindStopPos) )
				{
					this.kindText = strippedName.substring(0, kindStopPos);
					if( miscStopPos > kindStopPos )
					{
						useSymbols = false;
					}
				}
			}
			return testName;
		}
		catch(Exception e)
		{
			throw new DoletRuntimeException(e, strings[15]);
		}
	}

	private boolean loadFromSuffixOrPlayback(short suffixCmper)
	{
		try
		{
			String checkedName = checkSuffixName();
			if( checkedName.length() > 0 )
			{
				name = suffixMap.get(checkedName);
			}
			// A suffix with no mapped name falls back to the playback data. reset() clears
			// suffixName, which is restored only when no playback is found; a successful playback
			// load resets again and leaves it empty.
			if( name.length() == 0 )
			{
				String saveSuffixName = suffixName;
				reset(); // sets suffixName to "", useSymbols and parenthesesDegrees to false
				// initialize the chord playback with the correct cmper, then load from it
				ChordPlayback cp = new ChordPlayback(fx);
				if( cp.load(suffixCmper, (short)0) )
					return loadFromFinale( cp );
				suffixName = saveSuffixName;
				return false; // no playback data for this suffixCmper
			}
			if( suffixNoDegreeSet.contains(checkedName) )
			{
				printDegrees = false;
			}
			if( suffixPlusMinusSet.contains(checkedName) )
			{
				plusMinus = true;
			}
			// Only reached when the suffix name itself was found in suffixMap.
			loadedFromSuffix = true;
			return true;
		}
		catch(Exception e)
		{
			throw new DoletRuntimeException(e, strings[13]);
		}
	}

	/**
	 * Load a Harmony object from a chord playback data set.
	 *
	 * @param cp the ChordPlayback object.
	 * @return true if the playback values were found in the value map.
	 */
	public boolean loadFromFinale(ChordPlayback cp)
	{
		try
		{
			reset();
			short alts[] = cp.getAll(cp.getCmper());
			// An empty playback set loads nothing and leaves values unchanged.
			if( alts.length <= 0 )
				return false;
			values = new HarmArray(alts);
			name = valMap.get(values);
			if( name != null )
				return true;
			// A value set that is not in the map leaves name empty rather than null, since later
			// code calls name.length().
			name = "";
			return false;
		}
		catch(Exception e)
		{
			throw new DoletRuntimeException(e, strings[8]);
		}
	}

	/**
	 * Load a Harmony object from a chord suffix record, falling back to its playback data.
	 *
	 * @param cs the ChordSuffix object.
	 * @return true if the chord was loaded from its suffix name or its playback data.
	 */
	public boolean loadFromFinale(ChordSuffix cs)
	{
		try
		{
			reset();
			suffixName = cs.getAllInciString();
			return loadFromSuffixOrPlayback( cs.getCmper() );
		}
		catch(Exception e)
		{
			throw new DoletRuntimeException(e, strings[8]);
		}
	}

	/**
	 * Load a Harmony object from a chord suffix cmper; without a suffix, a minor or major triad is used.
	 * @param chordCmper the Finale chord suffix cmper to load.
	 * @param isMinor whether a missing suffix means a minor triad.
	 * @return true if a chord was loaded.
	 */
   public boolean loadFromFinale( short chordCmper, boolean isMinor )
   {
		try
		{
			reset();
			boolean result = false;
			ChordSuffix cs = new ChordSuffix(fx, version);
			// Cmpers of 0 or less are never looked up and go straight to a default triad.
			if( chordCmper > 0 )
				result = cs.load(chordCmper, (short)0);
			if( result )
			{
				suffixName = cs.getAllInciString(chordCmper);
				return loadFromSuffixOrPlayback(chordCmper);
			}
			else if( isMinor )
			{
				// Relative to -12 the other tones sit 3 and 7 semitones up, a minor third and a
				// fifth. The major triad below uses 4 and 7.
				values = new HarmArray(-12, -9, -5); // minor triad
				name = valMap.get(values);
				// The default triads are flagged as loaded from a suffix even though no suffix
				// record was read.
				loadedFromSuffix = true;
				return true;
			}
			else
			{
				values = new HarmArray(-12, -8, -5); // major triad
				name = valMap.get(values);
				loadedFromSuffix = true;
				return true;
			}
		}
		catch(Exception e)
		{
			throw new DoletRuntimeException(e, strings[16]);
		}
   }

   /**
    * Emits font attributes only when the chord font differs from the layout's word font. A null
    * layout or chord font counts as a match, so nothing is emitted then.
    */
   public static void addXmlFont(Element el)
   {
	   if( !chordFontMatchesWordFont )
	   {
		   double scalingFactor = Position.getPageAndSystemScalingFactor();
		   layout.getWordFont().addFontAttributes( el, scalingFactor, chordFont );
	   }
   }

   public void loadXml(Element el)
   {
		try
		{
			// Nothing was loaded, so only the font is written.
			if( name.length() == 0 )
			{
				// emit any non-standard font:
				addXmlFont(el);
				return;
			}

			if( parenthesesDegrees )
			{
				if( suffixName.equals(strings[26]) )
				{
					name = strings[34];
				}
			}

			// find the separator between the root text and the degrees
			int sepPos = name.indexOf(strings[21]);
			Document doc = el.getOwnerDocument();
			String rootText;
			if( sepPos < 0 )
				rootText = name;
			else if( sepPos == 0 )
			{
				addXmlFont(el);
				return;
			}
			else
				rootText = name.substring(0, sepPos);

			Element rootEl = DomTools.createTextElement(doc, strings[1], rootText);
			// Values other than 2 and 0 leave the alignment attribute unset.
			if( chordHAlign == 2 )
			{
				rootEl.setAttribute(strings[18], strings[28]);
			}
			else if( chordHAlign == 0 )
			{
				rootEl.setAttribute(strings[18], strings[30]);
			}
			// With degrees in parentheses or brackets but no separator, the whole suffix becomes
			// the kind text.
			if( (parenthesesDegrees || bracketDegrees) && sepPos < 0 )
			{
				kindText = suffixName;
			}

			if( !rootText.equals(strings[29]) && !rootText.equals(strings[37]) )
			{
				if( useSymbols )
				{
					rootEl.setAttribute(strings[0], strings[5]);
				}
				// print either the kind text if present, or the suffix if no degrees are printed
				if( kindText.length() > 0 )
				{
					DomTools.setTextAttribute(rootEl, strings[6], kindText, false);
				}
				else if( (sepPos < 0 || !printDegrees) && !useSymbols )
				{
					DomTools.setTextAttribute(rootEl, strings[6], suffixName, true);
				}
				if( parenthesesDegrees && sepPos >= 0 )
				{
					rootEl.setAttribute(strings[4], strings[5]);
				}
				else if( bracketDegrees && sepPos >= 0 )
				{
					rootEl.setAttribute(strings[2], strings[5]);
				}
			}
			else
			{
				if( rootText.equals(strings[37]) )
				{
					useSymbols = false;
				}
				if( !useSymbols && (sepPos < 0 || !printDegrees) && suffixName.length() > 0 )
				{
					DomTools.setTextAttribute(rootEl, strings[6], suffixName, true);
				}
			}
			el.appendChild(rootEl);

			// emit any non-standard font
			addXmlFont(el);

			if( sepPos < 0 )
				return;
			// the degrees start 9 characters after the separator
			sepPos += 9;
			boolean foundAllDegrees;
			for( foundAllDegrees = false; !foundAllDegrees; )
			{
				// each degree is written as kind-degree-value, separated by '-'
				int nextPos = this.name.indexOf("-", sepPos);
				String kind = this.name.substring(sepPos, nextPos);
				sepPos = nextPos + 1;
				nextPos = this.name.indexOf("-", sepPos);
				String degree = this.name.substring(sepPos, nextPos);
				sepPos = nextPos + 1;
				// Searching from one past sepPos lets a value that starts with '-' stay whole, for
				// example "-1". With no later '-', the rest of the name is the last value.
				nextPos = this.name.indexOf("-", sepPos + 1);
				String value;
				if( nextPos < 0 )
				{
					value = this.name.substring(sepPos);
					foundAllDegrees = true;
				}
				else
				{
					value = this.name.substring(sepPos, nextPos);
					sepPos = nextPos + 1;
				}
				Element degreeNode = doc.createElement(strings[7]);
				if( !printDegrees )
				{
					degreeNode.setAttribute(strings[17], strings[35]);
				}
				Element degValNode = DomTools.createTextElement(doc, strings[25], degree);
				if( printDegrees && degree.equals("3") && kind.equals(strings[27]) && suffixName.contains(strings[24]) )
				{
					degValNode.setAttribute(strings[6], strings[24]);
				}
				degreeNode.appendChild( degValNode );
				Element degAltNode = DomTools.createTextElement(doc, strings[20], value);
				// The plus-minus attribute is set only for printed degrees whose value is not "0".
				if( printDegrees && !value.equals("0") && plusMinus )
				{
					degAltNode.setAttribute(strings[22], strings[5]);
				}
				degreeNode.appendChild( degAltNode );
				Element degKindNode = DomTools.createTextElement(doc, strings[33], kind);
				// manage explicit text for degree kind display
				if( printDegrees )
				{
					if( degree.equals("3") && kind.equals(strings[27]) && suffixName.contains(strings[35]) )
					{
						if( suffixName.indexOf(strings[36]) > 0 )
						{
							degKindNode.setAttribute(strings[6], strings[23]);
						}
						else if( suffixName.indexOf(strings[31]) > 0 )
						{
							degKindNode.setAttribute(strings[6], strings[35]);
						}
					}
					else if( degree.equals("9") && kind.equals(strings[19]) && suffixName.equals(strings[26]) )
					{
						degKindNode.setAttribute(strings[6], "");
					}
				}
				degreeNode.appendChild( degKindNode );
				el.appendChild( degreeNode );
			}
		}
		catch(Exception e)
		{
			throw new DoletRuntimeException(e, strings[32]);
		}
	}
}
