package com.talvovia.finaletools;

import com.talvovia.fonttools.ChordFont;
import com.talvovia.fonttools.MusicFont;
import com.talvovia.util.StringStringHashMap;

import java.util.Arrays;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Harmony
{

  private static final String[] strings;

  /**
   * Default text for harmony kind values.
   */
  private static final StringStringHashMap defaultKindText;
  private static final StringStringHashMap defaultKindSymbols;
  private static DefaultFontPrefs chordFont;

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
      // A null element or a missing chord-suffix child both give an empty suffix rather than an
      // error.
      if (element == null) return "";
      Element chordSuffix = DomTools.getFirstChild(element, strings[1]);
      if (chordSuffix == null) return "";
  
      String resultStr = "";
      if (chordSuffix.getAttribute(strings[0]).equals(strings[5])) {
          resultStr = defaultKindSymbols.get(DomTools.getText(chordSuffix));
      }
      if (chordSuffix.hasAttribute(strings[6])) {
          String paren = chordSuffix.getAttribute(strings[6]);
          if (paren.length()>0) {
              // A symbol string longer than one character keeps only its first character and takes
              // the paren text in place of the rest; a shorter one just has the paren text
              // appended.
              if (resultStr.length() > 1) resultStr = resultStr.substring(0,1) + paren;
              else resultStr += paren;
          }
      }
        
      boolean defaultResultUsed = false;
      // If no suffix string, use the default kind text
      if (resultStr.length() == 0) {
          // The default kind text is used only when neither the symbol lookup nor the paren text
          // produced anything; the flag decides later whether its parenthesised tail is trimmed.
          resultStr = defaultKindText.get(DomTools.getText(chordSuffix));
          defaultResultUsed = true;
      }
      StringBuffer degreeStr = new StringBuffer("");
      NodeList degreeNodes =
                          element.getElementsByTagName(strings[7]);
      int numDegrees = degreeNodes.getLength();
      if (numDegrees > 0) {
        Degree degrees[] = new Degree[numDegrees];
        for (int j = 0; j < numDegrees; j++) {
          Element degreeElement = (Element) degreeNodes.item(j);
          degrees[j] = new Degree(degreeElement);
          // Every degree element is parsed, but only those marked for printing add to the degree
          // text.
          if (degrees[j].isPrintObject())
            degreeStr.append(degrees[j].toSuffixString());
        }

      }
      // With no printed degrees the suffix is returned untouched, so default text keeps any
      // parenthesised part it has.
      if (degreeStr.length() == 0) {
          return resultStr;
      }
      if (defaultResultUsed) {
        // Default text is cut at its first '(' before degrees are appended; a '(' at index 0
        // leaves it whole.
        int parenIndex = resultStr.indexOf('(');
        if (parenIndex>0) resultStr = resultStr.substring(0,parenIndex);
      }
      // Parentheses are checked before brackets, so if both attributes match, parentheses win.
      if (chordSuffix.getAttribute(strings[4]).equals(strings[5])){
          return resultStr + '(' + degreeStr.toString() + ')';
      }    
      if (chordSuffix.getAttribute(strings[2]).equals(strings[5])){
          return resultStr + '[' + degreeStr.toString() + ']';
      }    
      return resultStr+degreeStr.toString();
    }
    catch (Exception e) {
      // Every failure, including lookup results that are unusable, leaves as a
      // DoletRuntimeException.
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
      String chordSuffixString = computeSuffixString(chordSuffix);
        
      // Stays -1 if the first entry is never created, and that is what the caller receives.
      short suffixCmper = -1;
      boolean isOldVersion = version.LT(Version.FIN_2012);
      final int len = chordSuffixString.length();
      short xdisp = 0;
      ChordSuffix cs = new ChordSuffix(pdk,version);

      MusicFont musicFont = MusicFont.getFont(pdk,chordFont.getFontName());
      ChordFont symbolFont = ChordFont.getFont(pdk,Harmony.chordFont.getFontName());

      boolean useMusicFont = musicFont != null && !MusicFont.hasFont(Harmony.chordFont.getFontName());
      boolean useJazzFont = false;
      boolean fontDone = false;
      boolean useChordFont = symbolFont != null;
      short chordFontID = Harmony.chordFont.getFont();
      
      // The jazz chord font is switched in only when stripping jazz text changes the string, that
      // is, when it holds such text.
      if (Harmony.chordFont.getFontName().equals(strings[10])) {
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
      boolean isXorStringFlat = false;
      boolean isXorStringSharp = false;
        
      int i = 0;
      // A symbol for the whole string ends the loop after the first character
      while (i < len && !fontDone) {
        boolean useXorChar = false;
        int currChar = chordSuffixString.codePointAt(i);
        int sym = currChar;
        
        // Look up the symbol in the music or chord font, else map special characters
        if (useMusicFont) {
          if (musicFont.hasChordSymbol(chordSuffixString.substring(i,i+1))) {
            sym = musicFont.getChordSymbol(chordSuffixString.substring(i,i+1));
          }
        }
        else if (useChordFont) {
          // A symbol for the whole string is tried only at the first character and then ends the
          // loop, so one entry is made.
          if (i==0 && symbolFont.hasChordSymbol(chordSuffixString)) {
            sym = symbolFont.getChordSymbol(chordSuffixString);
            fontDone = true;
          }
          else if (symbolFont.hasChordSymbol(chordSuffixString.substring(i,i+1))) {
            sym = symbolFont.getChordSymbol(chordSuffixString.substring(i,i+1));
          }
        }
        else if (currChar == '^') {
            sym = 177; //  ^ is handled as plusminus in chord fonts!
            useXorChar = true;
        }
        else if (currChar == '-') {
           sym = '-';
           useXorChar = true;
        }
           
        // Versions before FIN_2012 take the symbol as a short.
        if (isOldVersion) {
           cs.setSymbolNative((short)sym);
        }
        else {
           cs.setSymbol(sym);
        }
        cs.setXdisp(xdisp);

        // These characters are drawn at twice the chord size in font 0 and shifted down by that
        // size.
        if (useXorChar) {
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
        int flag = 0;
        if (isXorStringFlat) {
            flag = 128;
        }
        else if (isXorStringSharp) {
            flag = 64;
        }
        cs.setFlag((short)flag);
        // A 'b' or '#' that is not the last character creates no entry of its own; the next
        // character is created with flag 128 or 64 and the markers are cleared. For "b9", '9' is
        // created at index 1 with flag 128.
        if (i < len-1 && !isXorStringFlat && !isXorStringSharp) {
            if (currChar == 'b') {
                isXorStringFlat = true;
            }
            else if (currChar == '#') {
                isXorStringSharp = true;
            }
        }
        else {
            isXorStringFlat = false;
            isXorStringSharp = false;
        }
        if (!isXorStringFlat && !isXorStringSharp) {
            boolean result = false;
            // The first created entry, or a flagged one at index 1 after a leading marker, starts
            // a new chain and supplies the returned CMPER. Later entries attach to it.
            if (i==0 || (flag != 0 && i==1)) {
                // No previous suffix...
                result = cs.create((short)-1,(short)-1);
                if (result) suffixCmper = cs.getCmper();
            }
            else {
                result = cs.create(suffixCmper, (short)-1);
            }
            // A failed create stops the loop and returns whatever chain exists so far.
            if (!result) return suffixCmper;

            
            // Advance depends on the character just placed. At size 10, "m7" puts 'm' at 0 and '7'
            // at 30.
            if (currChar == 'M' || currChar == 'm') xdisp += 3 * cs.getSize();
            else if (currChar == 'i') xdisp += cs.getSize();
            else if (flag != 0) xdisp += 4 * cs.getSize();
            else xdisp += 2 * cs.getSize();
        }
        // Advance by code point so surrogate pairs are stepped over as one character.
        i += Character.charCount(currChar);
      } 

      return suffixCmper;
    }
    catch (Exception e) {
      throw new DoletRuntimeException(e,strings[11]);
    }
 
  }


    private final static char[] stringToXorChars(String string)
    {
      char[] array = string.toCharArray();
      if (array.length<2) {
        if (array.length!=0) array[0] ^= 29;
      }
      return array;
    }
    
    private final static String xorString(char[] array) {
      boolean done = false;
      int i = 0;
      int j = array.length;

      while(!done) {
        array[i] ^= (i % 5)==0 ? (char)4 : ((i % 5)==1 ? (char)57 : ((i % 5)==2 ? (char)95 : ((i % 5)==3 ? (char)125 : (char)29)));
        i++;
        if (j <= i) done = true;
      }
      return new String(array).intern();
    }
    
    
    /**
     * Int-array key compared by content. getValues hands out a copy, so the stored values cannot
     * be changed through it.
     */
    private final static class HarmArray
    {

        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(obj == null || getClass() != obj.getClass())
                return false;
            HarmArray harmarray = (HarmArray)obj;
            if(!Arrays.equals(values, harmarray.values))
                return false;
            return true;
        }

        public int hashCode()
        {
          int i = values.length;
          // Seeded with the length; for {1,2}: 2*29+1 = 59, then 59*29+2 = 1713.
          for(int c : values) i = i * 29 + c;
          return i;
        }

        HarmArray(short aword0[])
        {
            // Short values are widened to int, so content equality matches the int constructors.
            values = new int[aword0.length];
            for(int i = 0; i < aword0.length; i++)
                values[i] = aword0[i];

        }

        HarmArray(int i)
        {
            values = new int[1];
            values[0] = i;
        }

        HarmArray(int i, int j)
        {
            values = new int[2];
            values[0] = i;
            values[1] = j;
        }

        HarmArray(int i, int j, int k)
        {
            values = new int[3];
            values[0] = i;
            values[1] = j;
            values[2] = k;
        }

        HarmArray(int i, int j, int k, int l)
        {
            values = new int[4];
            values[0] = i;
            values[1] = j;
            values[2] = k;
            values[3] = l;
        }

        HarmArray(int i, int j, int k, int l, int i1)
        {
            values = new int[5];
            values[0] = i;
            values[1] = j;
            values[2] = k;
            values[3] = l;
            values[4] = i1;
        }

        HarmArray(int i, int j, int k, int l, int i1, int j1)
        {
            values = new int[6];
            values[0] = i;
            values[1] = j;
            values[2] = k;
            values[3] = l;
            values[4] = i1;
            values[5] = j1;
        }

        HarmArray(int i, int j, int k, int l, int i1, int j1, int k1)
        {
            values = new int[7];
            values[0] = i;
            values[1] = j;
            values[2] = k;
            values[3] = l;
            values[4] = i1;
            values[5] = j1;
            values[6] = k1;
        }

        HarmArray(int i, int j, int k, int l, int i1, int j1, int k1, 
                int l1)
        {
            values = new int[8];
            values[0] = i;
            values[1] = j;
            values[2] = k;
            values[3] = l;
            values[4] = i1;
            values[5] = j1;
            values[6] = k1;
            values[7] = l1;
        }

        public int[] getValues()
        {
            int ai[] = new int[values.length];
            System.arraycopy(values, 0, ai, 0, values.length);
            return ai;
        }

        private final int values[];
    }

    private HarmArray values = null;
}
