/*
 * Converts chord suffixes in both directions between the notation program's chord suffix and
 * playback records and XML harmony elements. A Harmony instance is filled by one of the
 * loadFromFinale overloads, which normalize the suffix text with checkSuffixName and look it up in
 * static tables, or fall back to matching the chord's playback intervals. loadXml then turns the
 * stored name and flags into root and degree child elements, so a load must come before it. The
 * static half works the other way: computeSuffixString rebuilds suffix text from such an element,
 * and createSuffix writes that text as a chain of suffix records, one per character. Layout, chord
 * font, alignment and the cached font-match flag are static and shared by all instances, while the
 * tables and patterns are built once in the static block.
 */
package com.talvovia.finaletools;
import com.talvovia.fonttools.ChordFont;
import com.talvovia.fonttools.MusicFont;
import com.talvovia.util.StringHashSet;
import com.talvovia.util.StringStringHashMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Harmony {
	/**
	 * Interval set matched against valMap; only loads from playback data or the default triads set
	 * it, and reset leaves it untouched.
	 */
	private HarmArray			values				= null;
	/**
	 * Lookup result for the chord; empty means nothing matched. loadXml reads it as root text,
	 * then a separator, then a list of kind-degree-value triples.
	 */
	private String				name				= "";
	/**
	 * Suffix text that comes before parenthesized or bracketed degrees; checkSuffixName fills it
	 * in.
	 */
	private String				kindText			= "";
	private String				suffixName			= "";
	private boolean				useSymbols			= false;
	private boolean				parenthesesDegrees	= false;
	private boolean				bracketDegrees		= false;
	private boolean				stackDegrees		= false;
	private boolean				printDegrees		= true;
	private boolean				plusMinus			= false;
	/**
	 * True when the chord was resolved from its suffix text or from a default triad, rather than
	 * from playback data.
	 */
	private boolean				loadedFromSuffix	= false;

	private final Pdk		fx;
	private final Version	version;

	/**
	 * Maps interval sets to chord names; HarmArray compares by content, so a newly built array
	 * finds an equal key.
	 */
	private static final Map<HarmArray, String>	valMap;
	private static final StringStringHashMap	suffixMap;
	private static final StringHashSet			suffixNoDegreeSet;
	private static final StringHashSet			suffixPlusMinusSet;
	private static final StringHashSet			styleScandinavian;
	private static final StringHashSet			styleGerman;
	private static Layout						layout;
	private static DefaultFontPrefs				chordFont;
	/**
	 * Cached result of comparing the chord font with the layout's word font. It is true whenever
	 * either one is missing, and addXmlFont writes font attributes only when it is false.
	 */
	private static boolean						chordFontMatchesWordFont;
	/**
	 * loadXml treats 2 and 0 specially; any other value adds no alignment attribute.
	 */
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
	/**
	 * Constant strings indexed throughout the class; the static block builds the table before any
	 * other code can read it.
	 */
	private static final String[] strings;

	Harmony( Pdk pdk, Version version )
	{
		// The PDK and version are kept so that loads can create ChordPlayback and ChordSuffix
		// objects against the same document.
		fx = pdk;
		this.version = version;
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
		// Goes through HarmArray.getValues, which returns a copy, so callers cannot change the key
		// that was used for the lookup.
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

	public static void setLayout( Layout newLayout )
	{
		// Both setters recompute the match flag, so it ends up the same whichever of layout and
		// chord font is set last. It can only be false while both are non-null.
		layout = newLayout;
		if( layout == null || chordFont == null )
			chordFontMatchesWordFont = true;
		else
		{
			chordFontMatchesWordFont = chordFont.fontMatches( newLayout.getWordFont() );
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
		// values is left alone here; every path that needs it assigns it after calling reset.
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
	 * Turns suffixName into the key used for the suffix tables. It removes whitespace, lower-cases
	 * the text unless an upper-case M may carry meaning, and sets useSymbols. It then replaces the
	 * first major, minor, augmented or diminished marking with ^, -, + or °, taking the first of
	 * these that matches, and finally strips parenthesized or bracketed degrees and sets kindText.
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
			// The major marking is tried only when notMajorPattern finds nothing anywhere in the
			// text. Only one marking is ever rewritten, because each later pattern sits in the
			// else branch of the one before.
			Matcher m = notMajorPattern.matcher(testName);
			if( !m.find() )
			{
				m = majorPattern.matcher(testName);
				replacedMajWithUpper = m.find();
			}
			if( replacedMajWithUpper )
			{
				// replaceFirst is called on the matcher whose find succeeded, so it rewrites that
				// same first match.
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

			// The position is searched again in strippedName, which has no whitespace but keeps
			// its case and its markings, because kindText is cut from that text.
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
				int symbolStopPos = -1;
				if( useSymbols )
				{
					m = symbolPattern.matcher(strippedName);
					if( m.find() )
					{
						symbolStopPos = m.start();
					}
				}
				// keep the text before the degrees as kind text; symbols after the degrees are not used
				if( kindStopPos >= 0 && (!useSymbols || symbolStopPos > kindStopPos) )
				{
					this.kindText = strippedName.substring(0, kindStopPos);
					if( symbolStopPos > kindStopPos )
					{
						useSymbols = false;
					}
				}
			}
			return testName;
		}
		catch(Exception e)
		{
			// Every failure is rethrown wrapped, with a message taken from the string table.
			throw new DoletRuntimeException(e, strings[15]);
		}
	}

	/**
	 * Requires suffixName to be set already. It looks up the normalized key in suffixMap and, on a
	 * miss, tries the playback data stored under the same cmper.
	 */
	private boolean loadFromSuffixOrPlayback(short suffixCmper)
	{
		try
		{
			String checkedName = checkSuffixName();
			if( checkedName.length() > 0 )
			{
				// An empty key skips the lookup, so name keeps the empty value that reset gave it.
				name = suffixMap.get(checkedName);
			}
			if( name.length() == 0 )
			{
				String savedSuffixName = suffixName;
				// Clearing the flags set by checkSuffixName keeps them from leaking into the
				// playback result. suffixName is put back only on failure, because
				// loadFromFinale(cp) resets again and leaves it empty on success.
				reset(); // sets suffixName to "", useSymbols and parenthesesDegrees to false
				// initialize the chord playback with the correct cmper, then load from it
				ChordPlayback cp = new ChordPlayback(fx);
				if( cp.load(suffixCmper, (short)0) )
					return loadFromFinale( cp );
				suffixName = savedSuffixName;
				return false; // no playback data for this suffixCmper
			}
			// The no-degree and plus-minus sets are keyed by the same normalized text as
			// suffixMap.
			if( suffixNoDegreeSet.contains(checkedName) )
			{
				printDegrees = false;
			}
			if( suffixPlusMinusSet.contains(checkedName) )
			{
				plusMinus = true;
			}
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
			// getAll returns the stored intervals for the record's own cmper; an empty array means
			// there is no playback chord.
			short alts[] = cp.getAll(cp.getCmper());
			if( alts.length <= 0 )
				return false;
			// values stays set even when the lookup misses, so getValues still reports the
			// intervals.
			values = new HarmArray(alts);
			name = valMap.get(values);
			if( name != null )
				return true;
			// A miss would leave name null, and loadXml calls name.length(), so it is set back to
			// empty.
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
			// The suffix text must be in place before loadFromSuffixOrPlayback, which normalizes
			// it.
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
			// A cmper of zero or below skips the record load and falls through to a default triad.
			if( chordCmper > 0 )
				result = cs.load(chordCmper, (short)0);
			if( result )
			{
				suffixName = cs.getAllInciString(chordCmper);
				return loadFromSuffixOrPlayback(chordCmper);
			}
			else if( isMinor )
			{
				// The two default arrays differ only in their middle value, -9 here against -8
				// below. getOrDefault keeps name non-null when no entry exists.
				values = new HarmArray(-12, -9, -5); // minor triad
				name = valMap.getOrDefault(values, "");
				loadedFromSuffix = true;
				return true;
			}
			else
			{
				values = new HarmArray(-12, -8, -5); // major triad
				name = valMap.getOrDefault(values, "");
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
    * When the flag is false, both layout and chordFont were non-null at the last setter call, so
    * neither dereference here can be null. The font attributes are scaled by the page and system
    * factor.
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
			// A chord that matched nothing still gets font attributes, but no root or degree
			// elements.
			if( name.length() == 0 )
			{
				// emit any non-standard font:
				addXmlFont(el);
				return;
			}

			if( parenthesesDegrees )
			{
				// One specific suffix text with parenthesized degrees gets a fixed replacement
				// name from the table before it is parsed.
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
			// Both alignment cases set the same attribute, each with its own value from the table.
			if( chordHAlign == 2 )
			{
				rootEl.setAttribute(strings[18], strings[28]);
			}
			else if( chordHAlign == 0 )
			{
				rootEl.setAttribute(strings[18], strings[30]);
			}
			// With parenthesized or bracketed degrees but no degree list in the name, the whole
			// suffix becomes the kind text.
			if( (parenthesesDegrees || bracketDegrees) && sepPos < 0 )
			{
				kindText = suffixName;
			}

			// Two particular root texts take the else branch, which never writes kindText or the
			// parenthesis and bracket attributes. The second of them also turns symbols off.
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
				// The parenthesis or bracket attribute is added only when the name actually
				// carries degrees to wrap.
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
			// The root element is appended before the degree elements, so they follow it in
			// document order.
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
				// The search starts one character past the value's start, so a value that begins
				// with '-' is read whole. For "x-5--1", kind is "x", degree is "5", and value is
				// "-1", which ends the loop. The name must hold complete triples; otherwise
				// substring throws and the catch wraps the error.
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
				// Hidden degrees are still emitted, but each one carries a marking attribute.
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
				// A non-zero alteration gets an extra attribute only when the suffix is in the
				// plus-minus set.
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
						// indexOf > 0 ignores a match at the very start of the suffix, so only
						// text after the first character decides which display text is used.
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
						// For this one suffix, the ninth degree gets an explicitly empty display
						// text.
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


  /**
   * Default text for harmony kind values.
   */
  private static final StringStringHashMap defaultKindText;
  /**
   * Maps kind text to a symbol string; computeSuffixString uses it when the root element requests
   * symbols.
   */
  private static final StringStringHashMap defaultKindSymbols;

  /**
   * Compute the chord suffix string for a harmony element.
   * This consists of a suffix text (like maj9 or min)
   * and optional degrees, in parentheses or brackets when requested.
   *
   * @param element chord suffix element
   * @return actual chord string
   */
  public static String computeSuffixString(Element element)
  {

    try {
      if (element == null) return "";
      Element chordSuffix = DomTools.getFirstChild(element, strings[1]);
      if (chordSuffix == null) return "";
  
      String resultStr = "";
      // Symbols come first. When the element also has a non-empty text attribute, a symbol longer
      // than one character keeps only its first character and the text is appended. For example,
      // symbol "ab" with text "7" gives "a7".
      if (chordSuffix.getAttribute(strings[0]).equals(strings[5])) {
          resultStr = defaultKindSymbols.get(DomTools.getText(chordSuffix));
      }
      if (chordSuffix.hasAttribute(strings[6])) {
          String paren = chordSuffix.getAttribute(strings[6]);
          if (paren.length()>0) {
              if (resultStr.length() > 1) resultStr = resultStr.substring(0,1) + paren;
              else resultStr += paren;
          }
      }
        
      boolean defaultResultUsed = false;
      // If no suffix string, use the default kind text
      if (resultStr.length() == 0) {
          // Falls back to the default kind text, and the flag remembers that so any parenthesized
          // part can be cut off below.
          resultStr = defaultKindText.get(DomTools.getText(chordSuffix));
          defaultResultUsed = true;
      }
      StringBuffer degreeStr = new StringBuffer("");
      // getElementsByTagName searches every descendant in document order, not just direct
      // children.
      NodeList degreeNodes =
                          element.getElementsByTagName(strings[7]);
      int numDegrees = degreeNodes.getLength();
      if (numDegrees > 0) {
        Degree degrees[] = new Degree[numDegrees];
        for (int j = 0; j < numDegrees; j++) {
          Element degreeElement = (Element) degreeNodes.item(j);
          degrees[j] = new Degree(degreeElement);
          // Only degrees marked for printing add text; hidden ones are parsed but skipped.
          if (degrees[j].isPrintObject())
            degreeStr.append(degrees[j].toSuffixString());
        }

      }
      // With no printed degrees, the base text is returned without parentheses or brackets.
      if (degreeStr.length() == 0) {
          return resultStr;
      }
      if (defaultResultUsed) {
        // Cuts the default text at its first '(' so degrees are not written twice; for example
        // "x(y)" becomes "x". A '(' at index 0 is kept.
        int parenIndex = resultStr.indexOf('(');
        if (parenIndex>0) resultStr = resultStr.substring(0,parenIndex);
      }
      // Parentheses win when both wrap attributes are set.
      if (chordSuffix.getAttribute(strings[4]).equals(strings[5])){
          return resultStr + '(' + degreeStr.toString() + ')';
      }    
      if (chordSuffix.getAttribute(strings[2]).equals(strings[5])){
          return resultStr + '[' + degreeStr.toString() + ']';
      }    
      return resultStr+degreeStr.toString();
    }
    catch (Exception e) {
      throw new DoletRuntimeException(e,strings[3]);
    }
  }

  /**
   * Creates the ChordSuffix CMPER for a ChordSuffix Element.
   *
   * @param pdk the PDK
   * @param chordSuffix -- ChordSuffix element
   * @param version -- Finale version
   * @return short CMPER of new Chord Suffix
   */
  public static short createSuffix(Pdk pdk, Element chordSuffix, Version version)
  {
    try {
      // Writes the computed text as a chain of suffix records, one per character. The first record
      // is created without a predecessor, and every later one is linked to the first record's
      // cmper, which is returned, or -1 if even the first create fails. chordFont must be
      // non-null, since it is dereferenced throughout.
      String chordSuffixString = computeSuffixString(chordSuffix);
        
      short suffixCmper = -1;
      boolean isOldVersion = version.LT(Version.FIN_2012);
      final int len = chordSuffixString.length();
      short xdisp = 0;
      ChordSuffix cs = new ChordSuffix(pdk,version);

      MusicFont musicFont = MusicFont.getFont(pdk,chordFont.getFontName());
      ChordFont symbolFont = ChordFont.getFont(pdk,Harmony.chordFont.getFontName());

      // The music font is used only when a music font was found but MusicFont.hasFont reports no
      // entry for the chord font name.
      boolean useMusicFont = musicFont != null && !MusicFont.hasFont(Harmony.chordFont.getFontName());
      boolean useJazzFont = false;
      boolean fontDone = false;
      boolean useChordFont = symbolFont != null;
      short chordFontID = Harmony.chordFont.getFont();
      
      if (Harmony.chordFont.getFontName().equals(strings[10])) {
        // Switches to the alternate chord font when stripping jazz text changes the string, that
        // is, when the text contains characters that stripping removes.
        useJazzFont = !MusicText.stripJazzText(chordSuffixString).equals(chordSuffixString);
      }  
      else if (Harmony.chordFont.getFontName().equals(strings[12])) {
        useJazzFont = !MusicText.stripJazzTextExtended(chordSuffixString).equals(chordSuffixString);
      }
      if (useJazzFont) {
        symbolFont = ChordFont.getFont(pdk,strings[9]);
        useChordFont = symbolFont != null;
        if (useChordFont) chordFontID = FontInfo.fontNameToNum(pdk,version,strings[9]);
      }
        
      // Flat and sharp markers carry over to the following character
      boolean pendingFlat = false;
      boolean pendingSharp = false;
        
      int i = 0;
      // A symbol for the whole string ends the loop after the first character
      while (i < len && !fontDone) {
        boolean isSpecialChar = false;
        // substring(i, i+1) below takes a single char unit, while i advances by whole code points
        // at the end of the loop.
        int currChar = chordSuffixString.codePointAt(i);
        int symbol = currChar;
        
        // Look up the symbol in the music or chord font, else map special characters
        if (useMusicFont) {
          if (musicFont.hasChordSymbol(chordSuffixString.substring(i,i+1))) {
            symbol = musicFont.getChordSymbol(chordSuffixString.substring(i,i+1));
          }
        }
        else if (useChordFont) {
          // A symbol covering the whole string is written as a single record, and fontDone ends
          // the loop.
          if (i==0 && symbolFont.hasChordSymbol(chordSuffixString)) {
            symbol = symbolFont.getChordSymbol(chordSuffixString);
            fontDone = true;
          }
          else if (symbolFont.hasChordSymbol(chordSuffixString.substring(i,i+1))) {
            symbol = symbolFont.getChordSymbol(chordSuffixString.substring(i,i+1));
          }
        }
        else if (currChar == '^') {
            symbol = 177; //  ^ is handled as plusminus in chord fonts!
            isSpecialChar = true;
        }
        else if (currChar == '-') {
           symbol = '-';
           isSpecialChar = true;
        }
           
        if (isOldVersion) {
           // Older versions take the symbol narrowed to a short through setSymbolNative.
           cs.setSymbolNative((short)symbol);
        }
        else {
           cs.setSymbol(symbol);
        }
        cs.setXdisp(xdisp);

        if (isSpecialChar) {
            // Special characters use twice the font size, font 0, and a downward shift equal to
            // that size.
            cs.setSize((short)(2*chordFont.getSize()));
            cs.setFont((short)0);
            cs.setYdisp(cs.getSize());  // Shift ChordSuffix down to compensate...
        }
        else {
            cs.setSize(chordFont.getSize());
            cs.setFont(chordFontID);
            cs.setYdisp((short)0);
        }

        cs.setEfx(chordFont.getEfx());
        // A flat marks the record with 128 and a sharp with 64, taken from the character held back
        // on the previous pass.
        int flag = 0;
        if (pendingFlat) {
            flag = 128;
        }
        else if (pendingSharp) {
            flag = 64;
        }
        cs.setFlag((short)flag);
        // A 'b' or '#' that is not the last character and has no marker already pending is held
        // back instead of getting its own record. In "b7", the 'b' creates nothing and the '7'
        // record carries flag 128. A trailing 'b' is written as an ordinary character.
        if (i < len-1 && !pendingFlat && !pendingSharp) {
            if (currChar == 'b') {
                pendingFlat = true;
            }
            else if (currChar == '#') {
                pendingSharp = true;
            }
        }
        else {
            pendingFlat = false;
            pendingSharp = false;
        }
        if (!pendingFlat && !pendingSharp) {
            boolean result = false;
            // The first record is created with -1; a flagged character at index 1 is also the
            // first record, because the held-back marker at index 0 created none.
            if (i==0 || (flag != 0 && i==1)) {
                // No previous suffix...
                result = cs.create((short)-1,(short)-1);
                if (result) suffixCmper = cs.getCmper();
            }
            else {
                result = cs.create(suffixCmper, (short)-1);
            }
            if (!result) return suffixCmper;

            
            // xdisp is set on each record before it is created, so the records sit at cumulative
            // offsets. With size 12, "m7" puts 'm' at 0 and '7' at 36. The compound assignment
            // narrows the sum to a short.
            if (currChar == 'M' || currChar == 'm') xdisp += 3 * cs.getSize();
            else if (currChar == 'i') xdisp += cs.getSize();
            else if (flag != 0) xdisp += 4 * cs.getSize();
            else xdisp += 2 * cs.getSize();
        }
        i += Character.charCount(currChar);
      } 

      return suffixCmper;
    }
    catch (Exception e) {
      throw new DoletRuntimeException(e,strings[11]);
    }
 
  }


    /**
     * Converts the text to a char array; a single-character array is XORed with 29, and any other
     * array is returned unchanged.
     */
    private final static char[] stringToXorChars(String string)
    {
      char[] array = string.toCharArray();
      if (array.length<2) {
        if (array.length!=0) array[0] ^= 29;
      }
      return array;
    }
    
    /**
     * XORs each char in place with a key chosen by index modulo 5, cycling through 4, 57, 95, 125
     * and 29, and returns the interned result.
     */
    private final static String xorString(char[] array) {
      boolean done = false;
      int i = 0;
      int j = array.length;

      while(i < j && !done) {
        array[i] ^= (i % 5)==0 ? (char)4 : ((i % 5)==1 ? (char)57 : ((i % 5)==2 ? (char)95 : ((i % 5)==3 ? (char)125 : (char)29)));
        i++;
        if (j <= i) done = true;
      }
      return new String(array).intern();
    }
    
    
    /**
     * Value key for interval sets, comparing the stored ints by content so that equal arrays find
     * the same valMap entry.
     */
    private final static class HarmArray
    {

        public boolean equals(Object other)
        {
            if(this == other)
                return true;
            if(other == null || getClass() != other.getClass())
                return false;
            HarmArray otherArray = (HarmArray)other;
            if(!Arrays.equals(values, otherArray.values))
                return false;
            return true;
        }

        public int hashCode()
        {
          // Starts from the length and folds in each value with factor 29. For (-12, -8, -5):
          // 3*29-12 = 75, then 75*29-8 = 2167, then 2167*29-5 = 62838.
          int hash = values.length;
          for(int value : values) hash = hash * 29 + value;
          return hash;
        }

        HarmArray(short shortValues[])
        {
            // Each short is widened to int, so the stored values keep their signs.
            values = new int[shortValues.length];
            for(int i = 0; i < shortValues.length; i++)
                values[i] = shortValues[i];

        }

        HarmArray(int value0)
        {
            values = new int[1];
            values[0] = value0;
        }

        HarmArray(int value0, int value1)
        {
            values = new int[2];
            values[0] = value0;
            values[1] = value1;
        }

        HarmArray(int value0, int value1, int value2)
        {
            values = new int[3];
            values[0] = value0;
            values[1] = value1;
            values[2] = value2;
        }

        HarmArray(int value0, int value1, int value2, int value3)
        {
            values = new int[4];
            values[0] = value0;
            values[1] = value1;
            values[2] = value2;
            values[3] = value3;
        }

        HarmArray(int value0, int value1, int value2, int value3, int value4)
        {
            values = new int[5];
            values[0] = value0;
            values[1] = value1;
            values[2] = value2;
            values[3] = value3;
            values[4] = value4;
        }

        HarmArray(int value0, int value1, int value2, int value3, int value4, int value5)
        {
            values = new int[6];
            values[0] = value0;
            values[1] = value1;
            values[2] = value2;
            values[3] = value3;
            values[4] = value4;
            values[5] = value5;
        }

        HarmArray(int value0, int value1, int value2, int value3, int value4, int value5, int value6)
        {
            values = new int[7];
            values[0] = value0;
            values[1] = value1;
            values[2] = value2;
            values[3] = value3;
            values[4] = value4;
            values[5] = value5;
            values[6] = value6;
        }

        HarmArray(int value0, int value1, int value2, int value3, int value4, int value5, int value6, 
                int value7)
        {
            values = new int[8];
            values[0] = value0;
            values[1] = value1;
            values[2] = value2;
            values[3] = value3;
            values[4] = value4;
            values[5] = value5;
            values[6] = value6;
            values[7] = value7;
        }

        public int[] getValues()
        {
            // Returns a copy, so callers cannot change a key's contents after it has been hashed.
            int copy[] = new int[values.length];
            System.arraycopy(values, 0, copy, 0, values.length);
            return copy;
        }

        private final int values[];
    }

    static
    {
        // Runs once at class load. It builds the string table first, then the lookup map and the
        // sets, locking each one right after creation, and finally compiles every pattern.
        strings = new String[]
        {
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
            xorString(stringToXorChars("")),
        };

        // The names of the default triads are hidden text: the map holds none.
        valMap = Collections.unmodifiableMap(new HashMap<HarmArray, String>());

        // Each map and set is locked immediately after creation, before any method can read it.
        suffixMap = new StringStringHashMap();
        suffixMap.lock();
        defaultKindText = new StringStringHashMap();
        defaultKindText.lock();
        defaultKindSymbols = new StringStringHashMap();
        defaultKindSymbols.lock();

        suffixNoDegreeSet = new StringHashSet();
        suffixNoDegreeSet.lock();
        suffixPlusMinusSet = new StringHashSet();
        suffixPlusMinusSet.lock();
        styleScandinavian = new StringHashSet();
        styleScandinavian.lock();
        styleGerman = new StringHashSet();
        styleGerman.lock();

        symbolPattern = Pattern.compile(xorString(stringToXorChars("")));
        notMajorPattern = Pattern.compile(xorString(stringToXorChars("")));
        majorPattern = Pattern.compile(xorString(stringToXorChars("")));
        minorPattern = Pattern.compile(xorString(stringToXorChars("")));
        augPattern = Pattern.compile(xorString(stringToXorChars("")));
        dimPattern = Pattern.compile(xorString(stringToXorChars("")));
        parenPattern = Pattern.compile(xorString(stringToXorChars("")));
        bracketPattern = Pattern.compile(xorString(stringToXorChars("")));
        whitespacePattern = Pattern.compile(xorString(stringToXorChars("")));
    }
}
