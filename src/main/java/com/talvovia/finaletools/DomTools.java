/*
 * Static helpers that build, read and adjust a W3C DOM tree. They create text elements with
 * cleaned text, read typed numbers from element text and attributes, find children or descendants
 * by tag, attribute or text, and add child elements or position, alignment and font attributes to
 * elements already in the tree. Every tag name, attribute name, message and system property key
 * comes from the private strings table, which is built when the class loads, before the static
 * block that fills two name sets and compiles the text patterns. Text written through
 * createTextElement and formatLineBreaks, and text read back through getText, both pass through
 * those shared patterns. The static formatter is shared mutable state: each method that formats
 * with it sets its maximum fraction digits first, and most methods wrap any failure in a
 * DoletRuntimeException carrying a message from the table.
 */
package com.talvovia.finaletools;

import com.talvovia.util.StringHashSet;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
DomTools: DOM and string manipulation utilities
**/

public final class DomTools
{
  /**
   * Attribute names that hasRepeatSound compares against the attributes of a sound child; filled
   * in the static block and locked there after the last add.
   */
  private static final StringHashSet repeatSoundAttributes;
  /**
   * Tag names that addDirectionHalign accepts for its general case; strings[10] and strings[34]
   * are also in the set but are handled before the set is consulted.
   */
  private static final StringHashSet halignDirections;
  /**
   * Assigned false in the static block; every method that tests it falls through to plain DOM
   * traversal while it stays false.
   */
  private static boolean useXPath;
  /**
   * Shared US-locale number formatter used by the font, dash and letter-spacing methods; its
   * maximum fraction digits stay at whatever the last caller set, so any new use must set them
   * before calling format.
   */
  private static final NumberFormat formatter;  
  /**
   * Matched text is removed from element text and attribute values before they are written, in
   * createTextElement, createTextElementNS, replaceText and setTextAttribute.
   */
  private static final Pattern ctrlChars;
  /**
   * Applied by getText to the gathered text, with each match replaced by strings[3].
   */
  private static final Pattern bareLf;
  /**
   * formatLineBreaks replaces each match of this with a line feed, after crLf has already been
   * applied.
   */
  private static final Pattern cr;
  private static final Pattern lf;
  /**
   * Applied by formatLineBreaks before cr, so that a pair becomes one line feed rather than two.
   */
  private static final Pattern crLf;
  /**
   * getText replaces its matches with a regular space, but only when onlyHardSpaceCrLf matches the
   * whole text.
   */
  private static final Pattern hardSpace;
  /**
   * A full match sends formatLineBreaks down its early-return path, which prefixes a no-break
   * space.
   */
  private static final Pattern onlyCrLf;
  /**
   * A full match makes formatLineBreaks turn every regular space into a no-break space.
   */
  private static final Pattern onlySpaceCrLf;
  /**
   * getText tests this against the whole gathered text before hardSpace is applied.
   */
  private static final Pattern onlyHardSpaceCrLf;

  /**
   * Table of tag names, attribute names, property keys and exception messages, read by fixed index
   * throughout the class. Each entry passes through encodeChars and then decodeChars. It is
   * declared above the static block so it is already filled when the block reads strings[6], [10]
   * and [34]; static initializers run in textual order.
   */
  private static final String strings[] =
    {
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")), decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars(""))
    };

  /**
   * Runs once when the class loads, after the strings table is built. It creates both name sets,
   * fills and locks each one, and compiles every pattern that the text methods share.
   */
  static
  {
    repeatSoundAttributes = new StringHashSet();
    halignDirections = new StringHashSet();
    useXPath = false;
    // A fixed US locale makes the decimal separator a period whatever the JVM's default locale is;
    // NumberFormat's number instance also groups thousands by default, so 1234.5 formats as
    // "1,234.5".
    formatter = NumberFormat.getNumberInstance(Locale.US);

    repeatSoundAttributes.add(decodeChars(encodeChars("")));
    repeatSoundAttributes.add(decodeChars(encodeChars("")));
    repeatSoundAttributes.add(decodeChars(encodeChars("")));
    repeatSoundAttributes.add(decodeChars(encodeChars("")));
    repeatSoundAttributes.add(decodeChars(encodeChars("")));
    repeatSoundAttributes.add(decodeChars(encodeChars("")));
    // All additions to repeatSoundAttributes happen above this call; nothing in this class adds to
    // the set afterwards.
    repeatSoundAttributes.lock();

    // These entries reuse strings already in the table, which is why the table must be initialized
    // before this block.
    halignDirections.add(strings[10]);
    halignDirections.add(strings[6]);
    halignDirections.add(decodeChars(encodeChars("")));
    halignDirections.add(strings[34]);
    halignDirections.add(decodeChars(encodeChars("")));
    halignDirections.add(decodeChars(encodeChars("")));
    halignDirections.add(decodeChars(encodeChars("")));
    halignDirections.add(decodeChars(encodeChars("")));
    halignDirections.add(decodeChars(encodeChars("")));
    halignDirections.add(decodeChars(encodeChars("")));
    halignDirections.add(decodeChars(encodeChars("")));
    halignDirections.add(decodeChars(encodeChars("")));
    halignDirections.add(decodeChars(encodeChars("")));
    halignDirections.lock();

    // Compiled once and reused; each method creates a fresh Matcher per call, so the Pattern
    // objects themselves are only read.
    ctrlChars = Pattern.compile(decodeChars(encodeChars("")));
    cr = Pattern.compile(decodeChars(encodeChars("")));
    lf = Pattern.compile(decodeChars(encodeChars("")));
    crLf = Pattern.compile(decodeChars(encodeChars("")));
    hardSpace = Pattern.compile(decodeChars(encodeChars("")));
    onlyCrLf = Pattern.compile(decodeChars(encodeChars("")));
    onlySpaceCrLf = Pattern.compile(decodeChars(encodeChars("")));
    onlyHardSpaceCrLf = Pattern.compile(decodeChars(encodeChars("")));
    bareLf = Pattern.compile(decodeChars(encodeChars("")));
  }

  // prevent instantiation
  private DomTools()
  {

  }

  // normalize line breaks to LF; protect text consisting only of line
  // breaks or only of spaces and line breaks with hard spaces
  private static String formatLineBreaks(String source)
  {
    try
    {
      String s = source;
      // The order matters: replacing crLf matches first turns a CR LF pair into one line feed,
      // whereas running cr first would leave the LF and produce two breaks.
      s = crLf.matcher(s).replaceAll("\n");
      s = cr.matcher(s).replaceAll("\n");
      // A whole-string match returns at once with a leading U+00A0 no-break space added, so text
      // that contained only line breaks keeps visible content; the space substitution below is
      // skipped on this path.
      if (onlyCrLf.matcher(s).matches())
      {
        s = '\u00A0' + s;
        return s;
      }
      // Only when the whole string matches are its spaces replaced; in mixed text such as "a b"
      // the regular spaces are left as they are.
      if (onlySpaceCrLf.matcher(s).matches())
        s = s.replace(' ', '\u00A0');
      return s;
    }
    catch (Exception ex)
    {
      // Any failure, including a null source, surfaces as a DoletRuntimeException with the table
      // message rather than the raw exception.
      throw new DoletRuntimeException(ex, strings[127]);
    }
  }

  // create text element, getting rid of control characters
  // and optionally formatting line breaks
  static Element createTextElement(Document xmlSource,
    String tag, String text, boolean preserveSpace)
  {
     try
    {
      // Control text is removed before the line-break handling, so formatLineBreaks and its
      // whole-string tests only ever see the stripped text; a null text fails here and is wrapped
      // below.
      String s = ctrlChars.matcher(text).replaceAll("");
      // With preserveSpace false the line breaks pass through unchanged, apart from whatever the
      // control pattern removed.
      if (preserveSpace)
        s = formatLineBreaks(s);
      // The element is created by the given document but is not attached anywhere; the caller must
      // insert it.
      Element c = xmlSource.createElement(tag);
      c.appendChild(xmlSource.createTextNode(s));
      return c;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[123]);
    }
  }

  // create text element, setting text after removing control chars.
  static Element createTextElement(Document xmlSource,
    String tag, String text)
  {
    // Delegates with preserveSpace false, so line breaks are not normalized.
    return createTextElement(xmlSource, tag, text, false);
  }
  
  // create element with integer value
  static Element createTextElement(Document xmlSource,
    String tag, int value)
  {
    try
    {
      Element c = xmlSource.createElement(tag);
      // The integer is written in plain decimal, for example -3 becomes "-3"; no control stripping
      // is needed because Integer.toString yields only digits and a sign.
      c.appendChild(xmlSource.createTextNode(Integer.toString(value)));
      return c;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[91]);
    }
  }

  // create namespaced text element, getting rid of control characters
  // and optionally formatting line breaks
  static Element createTextElementNS(Document xmlSource,
    String ns, String tag, String text, boolean preserveSpace)
  {
    try
    {
      // Same cleaning as createTextElement; only the element is created with createElementNS, so
      // ns becomes its namespace URI and tag its qualified name.
      String s = ctrlChars.matcher(text).replaceAll("");
      if (preserveSpace)
        s = formatLineBreaks(s);
      Element c = xmlSource.createElementNS(ns, tag);
      c.appendChild(xmlSource.createTextNode(s));
      return c;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[48]);
    }
  }

  /**
   * Public entry point that keeps line breaks as they are, by passing preserveSpace false.
   */
  public static Element createTextElementNS(Document xmlSource,
    String ns, String tag, String text)
  {
    return createTextElementNS(xmlSource, ns, tag, text, false);
  }

  static void replaceText(Element e, String text)
  {
    try
    {
      // The new text is cleaned the same way createTextElement cleans it, but formatLineBreaks is
      // not applied here.
      String s = ctrlChars.matcher(text).replaceAll("");
      // Precondition: the first child must be a Text node, as with elements built by
      // createTextElement. Any other first child raises ClassCastException and a childless element
      // raises NullPointerException, both wrapped below; only that one node changes, and any
      // further children stay.
      Text txt = (Text)e.getFirstChild();
      txt.setNodeValue(s);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[94]);
    }
  }

  static void replaceText(Element e, int val)
  {
    try
    {
      Text txt = (Text)e.getFirstChild();
      // Writes the plain decimal form without stripping, matching the int createTextElement.
      txt.setNodeValue(Integer.toString(val));
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[58]);
    }
  }

  // set attribute value to supplied string after removing control characters
  // the attribute will be created or changed unless allowEmpty is false and
  // the string is empty
  static void setTextAttribute(Element e, String name, String value,
    boolean allowEmpty)
  {
    try
    {
      // Emptiness is judged after stripping, so a value made only of control text counts as empty.
      String s = ctrlChars.matcher(value).replaceAll("");
      // When empty values are refused, the element is left untouched and any existing attribute of
      // that name keeps its old value.
      if (!allowEmpty && s.length() == 0)
        return;
      e.setAttribute(name, s);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[109]);
    }
  }

  // get text traversing all Text and CDATA nodes
  static String getText(Node n)
  {
    try
    {
      // A null node reads as empty text, which the numeric getters then treat as missing and
      // answer with their default.
      if (n == null)
        return "";
      if (useXPath)
        return "";
      NodeIterator ni;
      // The owner document is cast to DocumentTraversal, so the DOM implementation must support
      // traversal. The node must not itself be a Document, because a Document's owner document is
      // null; that case fails and is wrapped.
      DocumentTraversal tr = (DocumentTraversal)(n.getOwnerDocument());
      // The iterator walks n and all its descendants in document order, showing only Text and
      // CDATA nodes; the final true expands entity references so their text is included too.
      ni = tr.createNodeIterator(n,
        NodeFilter.SHOW_TEXT | NodeFilter.SHOW_CDATA_SECTION, null, true);
      StringBuffer sb = new StringBuffer();
      Node node;
      while ((node = ni.nextNode()) != null)
      {
        sb.append(node.getNodeValue());
      }

      // fix bare line feeds
      String text = sb.toString();
      // Runs before the hard-space test below, so that test sees the text with the bareLf
      // replacements already made.
      text = bareLf.matcher(text).replaceAll(strings[3]);

      // pure hard space line to single regular space
      if (onlyHardSpaceCrLf.matcher(text).matches())
        text = hardSpace.matcher(text).replaceAll(" ");
      
      // prefix a carriage return before a leading line feed
      if (text.startsWith("\n"))
        text = '\r' + text;
      return text;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[2]);
    }
  }

  // get the text of a credit by concatenating the text of its matching elements
  static String getCreditText(Element cred)
  {
    try
    {
      StringBuffer sb = new StringBuffer();
      // Matches are all descendants in document order, and getText includes descendant text, so if
      // one matching element is nested inside another the inner text is appended twice.
      NodeList list = cred.getElementsByTagName(strings[27]);
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Element elem = (Element)list.item(i);
        sb.append(getText(elem));
      }
      return sb.toString();
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[28]);
    }
  }

  // get integer value from specified named only field
  // rounding any value returned
  // returning default value if field empty or non-numeric
  static int getIntText(Node e, int def)
  {
    try
    {
      // Surrounding whitespace is trimmed, so " 7 " reads as 7; the text still passes through
      // getText's substitutions first.
      String s = getText(e).trim();
      if (s.length() != 0)
      {
        try
        {
          // Double parsing accepts forms such as "1e3", "NaN" and "Infinity", so the value need
          // not be a plain integer string.
          Double dbl = new Double(s);
          // Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2; NaN gives 0. The long
          // result is then cast to int, so out-of-range values wrap: 1e10 rounds to 10000000000
          // and becomes 1410065408.
          return (int)Math.round(dbl.doubleValue());
        }
        catch (NumberFormatException ex)
        {

        }
      }
      // Reached for empty text and for text Double cannot parse; a NumberFormatException never
      // reaches the outer wrapper.
      return def;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[111]);
    }
  }

  /**
   * With the default of 0, a missing field and a field holding 0 return the same value.
   */
  static int getIntText(Node e)
  {
    return getIntText(e, 0);
  }

  // return true if specified node has an integer value
  static boolean isInteger(Node e)
  {
    try
    {
      String s = getText(e).trim();
      if (s.length() != 0)
      {
        try
        {
          // Integer parsing is stricter than getIntText: "1.0" and "3e2" are rejected here even
          // though getIntText reads them as 1 and 300, and values past the int range are rejected
          // rather than wrapped.
          Integer val = new Integer(s);
          return true;
        }
        catch (NumberFormatException ex)
        {

        }
      }
      return false;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[78]);
    }
  }

  // return true if specified node has a short value
  static boolean isShort(Node e)
  {
    try
    {
      String s = getText(e).trim();
      if (s.length() != 0)
      {
        try
        {
          // Accepts only whole numbers in -32768..32767, so "40000" returns false even though
          // getShortText would return a wrapped value for it.
          Short val = new Short(s);
          return true;
        }
        catch (NumberFormatException ex)
        {

        }
      }
      return false;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[78]);
    }
  }
  
  // get short value from specified named only field
  // rounding any value returned
  // returning default value if field empty or non-numeric
  static short getShortText(Node e, short def)
  {
    try
    {
      String s = getText(e).trim();
      if (s.length() != 0)
      {
        try
        {
          Double dbl = new Double(s);
          // Rounds like getIntText, then narrows to short, so out-of-range values wrap: 70000
          // becomes 4464.
          return (short)Math.round(dbl.doubleValue());
        }
        catch (NumberFormatException ex)
        {

        }
      }
      return def;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[99]);
    }
  }

  static short getShortText(Node e)
  {
    // With the default of 0, a missing field and a field holding 0 cannot be told apart.
    return getShortText(e, (short)0);
  }

  // get double value from specified named only field
  // returning default value if field empty or non-numeric
  static double getDoubleText(Node e, double def)
  {
    try
    {
      String s = getText(e).trim();
      if (s.length() != 0)
      {
        try
        {
          // No rounding happens here; "NaN" and "Infinity" parse and are returned as they are.
          Double dbl = new Double(s);
          return dbl.doubleValue();
        }
        catch (NumberFormatException ex)
        {

        }
      }
      return def;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[126]);
    }
  }

  static double getDoubleText(Node e)
  {
    return getDoubleText(e, 0.0);
  }

  // return true if node has a valid double value
  static boolean isDouble(Node e)
  {
    try
    {
      String s = getText(e).trim();
      if (s.length() != 0)
      {
        try
        {
          // Anything Double accepts counts, including "NaN", "Infinity" and exponent forms.
          Double val = new Double(s);
          return true;
        }
        catch (NumberFormatException ex)
        {

        }
      }
      return false;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[47]);
    }
  }

  // get attribute double value, returning default value
  // if value does not exist or is invalid
  // defaultDefault is 0
  static double getDoubleAttribute(Element e, String name, double def)
  {
    try
    {
      // DOM getAttribute returns an empty string for an absent attribute, so absent and
      // present-but-empty both take the default on the next line.
      String val = e.getAttribute(name);
      // Attribute text is not trimmed the way element text is; " 5" parses because Double ignores
      // leading and trailing whitespace, but a non-numeric value still falls to the default.
      if (val.length() == 0)
        return def;
      try
      {
        Double dbl = new Double(val);
        return dbl.doubleValue();
      }
      catch (NumberFormatException ex)
      {
        
      }
      return def;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[128]);
    }
  }

  static double getDoubleAttribute(Element e, String name)
  {
    return getDoubleAttribute(e, name, 0.0);
  }

  // get attribute int value, returning default value
  // if value does not exist or is invalid
  // default default is 0
  static int getIntAttribute(Element e, String name, int def)
  {
    try
    {
      String val = e.getAttribute(name);
      if (val.length() == 0)
        return def;
      try
      {
        Double dbl = new Double(val);
        // The attribute may hold a decimal; it is rounded half up and cast to int, so "2.5" gives
        // 3 and huge values wrap as they do in getIntText.
        return (int)Math.round(dbl.doubleValue());
      }
      catch (NumberFormatException ex)
      {

      }
      return def;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[12]);
    }
  }

  static int getIntAttribute(Element e, String name)
  {
    return getIntAttribute(e, name, 0);
  }

  // get attribute short value, returning default value
  // if value does not exist or is invalid
  // default default is 0
  static short getShortAttribute(Element e, String name, short def)
  {
    try
    {
      String val = e.getAttribute(name);
      if (val.length() == 0)
        return def;
      try
      {
        Double dbl = new Double(val);
        // The rounded value is narrowed to short, so "70000" gives 4464 instead of the default.
        return (short)Math.round(dbl.doubleValue());
      }
      catch (NumberFormatException ex)
      {

      }
      return def;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[11]);
    }
  }

  static short getShortAttribute(Element e, String name)
  {
    return getShortAttribute(e, name, (short)0);
  }

  // get string representation of alteration value
  static String getAlterText(Element alter)
  {
    try
    {
      // The alter text is rounded by getIntText, so "1.4" selects case 1, "-1.5" rounds to -1, and
      // empty or non-numeric text selects case 0; any value outside -2..2 reaches the final
      // return.
      switch (getIntText(alter))
      {
      case 2:
        return "";
      case 1:
        return "";
      case 0:
        return "";
      case -1:
        return "";
      case -2:
        return strings[31];
      }
      return "";
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[30]);
    }
  }

  // get attribute, returning default value if absent
  // defaultDefault is ""
  static String getAttributeWithDefault(Element e, String name, String def)
  {
    try
    {
      // Looks up the attribute node rather than the value, because getAttribute alone returns an
      // empty string both for an absent attribute and for an empty one; only absence yields def.
      Attr attr = e.getAttributeNode(name);
      if (attr == null)
        return def;
      return e.getAttribute(name);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[119]);
    }
  }

  // return number of children that are elements
  static int getElementChildCount(Element e)
  {
    try
    {
      int count = 0;
      // Counts direct children only; text, comment and processing-instruction children are
      // skipped, and grandchildren are not counted.
      NodeList nl = e.getChildNodes();
      for (int i = 0, j = nl.getLength(); i < j; i++)
      {
        Node n = nl.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE)
          ++count;
      }
      return count;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[49]);
    }
  }

  // get single leaf node
  // descends while each level has exactly one child element
  static Element getSingleLeaf(Element node)
  {
    try
    {
      // Each pass counts the element children of e. A lone child that has any child nodes, text
      // included, becomes the next e; a lone childless child is returned. Example: from
      // <a><b><c>x</c></b></a> it descends a to b to c, finds no element under c, and returns c.
      for (Element e = node; e != null;)
      {
        int count = 0;
        Element lastElem = null;
        NodeList nl = e.getChildNodes();
        for (int i = 0, j = nl.getLength(); i < j; i++)
        {
          Node n = nl.item(i);
          if (n.getNodeType() == Node.ELEMENT_NODE)
          {
            ++count;
            lastElem = (Element)n;
          }
        }
        // lastElem is non-null whenever count is 1; the extra test only guards the cast result.
        if (count == 1 && lastElem != null)
        {
          // descend into the only child element if it has children,
          // otherwise it is the leaf
          if (lastElem.hasChildNodes())
            e = lastElem;
          else
            return lastElem;
        }
        else
        {
          // an element without child elements reached by descending
          // is the leaf
          if (lastElem == null && node != e)
            return e;
          // Reached when a level has two or more child elements, or when the start itself has
          // none; both cases end in null.
          break;
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[29]);
    }
  }

  // get first element with specified name below specified starting point
  // including element specified
  static Element getFirstOfAll(Element start, String name)
  {
    try
    {
      if (useXPath)
        return null;
      // Element.getElementsByTagName lists descendants only, so start itself is never returned
      // even when its tag matches; the first match in document order wins, at any depth.
      NodeList list = start.getElementsByTagName(name);
      if (list.getLength() == 0)
        return null;
      return (Element)list.item(0);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[112]);
    }
  }

  // get all element children of specified name below specified
  // starting point but excluding that element
  static Element[] getChildren(Element start, String name)
  {
    try
    {
      // Only direct children are examined, and the tag is compared exactly by its qualified name,
      // prefix included.
      NodeList nl = start.getChildNodes();
      ArrayList list = new ArrayList();
      int count = 0;
      for (int i = 0, j = nl.getLength(); i < j; i++)
      {
        Node n = nl.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE)
        {
          Element e = (Element)n;
          if (e.getTagName().equals(name))
          {
            list.add(e);
            ++count;
          }
        }
      }
      // Returns null rather than an empty array when nothing matches, so callers must null-check
      // before reading length; getAllWithAttr, by contrast, returns an empty array.
      if (count == 0)
        return null;
      Element[] elems = new Element[count];
      for (int i = 0; i < count; i++)
        elems[i] = (Element)list.get(i);
      return elems;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[53]);
    }
  }

  // get first child node of node below specified starting point
  static Element getFirstChild(Element start)
  {
    try
    {
      // Returns the first child node of element type, skipping leading text such as indentation
      // whitespace; it does not filter by tag.
      NodeList nl = start.getChildNodes();
      for (int i = 0, j = nl.getLength(); i < j; i++)
      {
        Node n = nl.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE)
        {
          return (Element)n;
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[116]);
    }
  }

    // get last child node of node below specified starting point
  static Element getLastChild(Element start)
  {
    try
    {
      NodeList nl = start.getChildNodes();
      // Scans backward so that trailing text and comment nodes are skipped and the last element
      // child is found.
      for (int i = nl.getLength() - 1; i >= 0; i--)
      {
        Node n = nl.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE)
        {
          return (Element)n;
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[0]);
    }
  }

  // get first element with specified name below specified
  // starting point but excluding that element
  static Element getFirstChild(Element start, String name)
  {
    try
    {
      if (useXPath)
        return null;
      // The list covers the whole subtree in document order, so a deeply nested match can come
      // before a direct child in it; the parent check below keeps only direct children of start.
      NodeList list = start.getElementsByTagName(name);
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Element e = (Element)list.item(i);
        // The first match that is a direct child wins; matches nested deeper are passed over even
        // when they appear earlier in the list.
        if (e.getParentNode() == start)
          return e;
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[63]);
    }
  }

  // get first child element with specified name below specified
  // starting point, scanning the child list directly when scanChildren is true
  static Element getFirstChild(Element start, String name, boolean scanChildren)
  {
    try
    {
      // With scanChildren false this delegates to the subtree search, which returns the same
      // element but walks every descendant; scanning the child list directly avoids that.
      if (!scanChildren)
        return getFirstChild(start, name);
      NodeList list = start.getChildNodes();
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Node n = list.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE)
        {
          Element e = (Element)n;
          if (e.getTagName().equals(name))
            return e;
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[93]);
    }
  }

  // get first element with specified name and "number" attribute value
  // or with no "number" attribute
  // starting point but excluding that element
  static Element getFirstWithNumberOrNone(Element start, String name, int num)
  {
    try
    {
      // Searches all descendants of start, not just its direct children.
      NodeList list = start.getElementsByTagName(name);
      // The comparison is an exact string match against the decimal form, so an attribute "03"
      // does not match num 3.
      String s = Integer.toString(num);
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Element e = (Element)list.item(i);
        // An element without the attribute is returned as soon as it is met, even if a later
        // element carries the exact number; document order decides.
        if (!e.hasAttribute(strings[50]))
          return e;
        if (e.getAttribute(strings[50]).equals(s))
          return e;
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[5]);
    }
  }
  
  // get first element with specified name and attribute of any value
  // excluding the starting point
  static Element getFirstWithAttr(Element start, String name,
    String attr)
  {
    try
    {
      if (useXPath)
      {
        StringBuffer sb = new StringBuffer(strings[57]);
        sb.append(name);
        sb.append(strings[56]);
        sb.append(attr);
        sb.append("");
        return null;
      }
      NodeList list = start.getElementsByTagName(name);
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Element e = (Element)list.item(i);
        // Tests whether the attribute exists, whatever its value, including an empty one.
        if (e.getAttributeNode(attr) != null)
          return e;
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[5]);
    }
  }

  // get first element in a (presumably pre-filtered) node list
  // with specified attribute value
  static Element getFirstWithAttr(NodeList list,
    String attr, String val)
  {
    try
    {
      Element e;
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        e = (Element)list.item(i);
        // Each item is cast to Element, so the list must hold only elements, or the cast fails and
        // is wrapped. An absent attribute reads as an empty string, so an empty val also matches
        // elements that lack the attribute.
        if (e.getAttribute(attr).equals(val))
          return e;
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[5]);
    }
  }

  // get first element with specified name and attribute value
  // supplied as a string, excluding the start node
  static Element getFirstWithAttr(Element start, String name,
    String attr, String val)
  {
    try
    {
      if (useXPath)
      {
        StringBuffer sb = new StringBuffer(strings[57]);
        sb.append(name);
        sb.append(strings[56]);
        sb.append(attr);
        sb.append(strings[54]);
        sb.append(val);
        sb.append(strings[55]);
        return null;
      }
      NodeList list = start.getElementsByTagName(name);
      // Reuses the NodeList overload on the descendant list; matching is an exact, case-sensitive
      // string comparison.
      return getFirstWithAttr(list, attr, val);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[5]);
    }
  }

  // get first element with specified name and attribute value
  // supplied as an integer, excluding the start node
  static Element getFirstWithAttr(Element start, String name,
    String attr, int val)
  {
    // The integer is compared through its decimal form, so an attribute "+5" or "05" does not
    // match 5.
    return getFirstWithAttr(start, name, attr, Integer.toString(val));
  }

  // get first child element with specified name and attribute of any value
  // below specified starting point
  static Element getFirstChildWithAttr(Element start, String name,
    String attr)
  {
    try
    {
      if (useXPath)
      {
        StringBuffer sb = new StringBuffer(name);
        sb.append(strings[56]);
        sb.append(attr);
        sb.append("");
        return null;
      }
      NodeList nl = start.getChildNodes();
      for (int i = 0, j = nl.getLength(); i < j; i++)
      {
        if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
          Element e = (Element)nl.item(i);
          if (e.getTagName().equals(name))
          {
            // Only the first direct child with the right tag that also carries the attribute is
            // returned; a same-tag child without the attribute is skipped, not treated as a miss.
            if (e.hasAttribute(attr))
              return e;
          }
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[79]);
    }
  }

  // get first child element with specified name and attribute value
  // supplied as a string, below specified starting point
  static Element getFirstChildWithAttr(Element start, String name,
    String attr, String val)
  {
    try
    {
      if (useXPath)
      {
        StringBuffer sb = new StringBuffer(name);
        sb.append(strings[56]);
        sb.append(attr);
        sb.append(strings[54]);
        sb.append(val);
        sb.append(strings[55]);
        return null;
      }
      NodeList nl = start.getChildNodes();
      for (int i = 0, j = nl.getLength(); i < j; i++)
      {
        if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
          Element e = (Element)nl.item(i);
          if (e.getTagName().equals(name))
          {
            // getAttribute returns an empty string when the attribute is absent, so an empty val
            // matches a same-tag child that lacks it.
            if (e.getAttribute(attr).equals(val))
              return e;
          }
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[79]);
    }
  }

  // get first child element with specified name and attribute value
  // supplied as an integer, below specified starting point
  static Element getFirstChildWithAttr(Element start, String name,
    String attr, int val)
  {
    return getFirstChildWithAttr(start, name, attr, Integer.toString(val));
  }

  // get first element with specified name and value
  // excluding the starting point
  static Element getFirstWithValue(Element start, String name,
    String val)
  {
    try
    {
      if (useXPath)
      {
        StringBuffer sb = new StringBuffer(strings[57]);
        sb.append(name);
        sb.append(strings[62]);
        sb.append(val);
        sb.append(strings[55]);
        return null;
      }
      NodeList list = start.getElementsByTagName(name);
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Element e = (Element)list.item(i);
        // Compared against getText output, which is neither trimmed and carries its substitutions,
        // such as a carriage return added before a leading line feed, so val must match the
        // processed text exactly; " 3" does not match "3".
        if (getText(e).equals(val))
          return e;
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[61]);
    }
  }

  // get first element with specified name and value
  // supplied as an integer, excluding the start node
  static Element getFirstWithValue(Element start, String name, int val)
  {
    // Uses Integer.toString, so the element text must be the plain decimal form, with no sign for
    // positives and no leading zeros.
    return getFirstWithValue(start, name, Integer.toString(val));
  }

  // get first element with specified name and value
  // supplied as a short, excluding the start node
  static Element getFirstWithValue(Element start, String name, short val)
  {
    return getFirstWithValue(start, name, Short.toString(val));
  }

  // get first child element with specified name and value
  // supplied as a string, below specified starting point
  static Element getFirstChildWithValue(Element start, String name,
    String val)
  {
    try
    {
      if (useXPath)
      {
        StringBuffer sb = new StringBuffer(name);
        sb.append(strings[131]);
        sb.append(val);
        sb.append(strings[55]);
        return null;
      }
      NodeList nl = start.getChildNodes();
      for (int i = 0, j = nl.getLength(); i < j; i++)
      {
        if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
          Element e = (Element)nl.item(i);
          if (e.getTagName().equals(name))
          {
            // Like getFirstWithValue but limited to direct children; the text compared comes from
            // getText and includes descendant text.
            if (getText(e).equals(val))
              return e;
          }
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[79]);
    }
  }

  // get first child element with specified name and value
  // supplied as an integer, below specified starting point
  static Element getFirstChildWithValue(Element start, String name, int val)
  {
    return getFirstChildWithValue(start, name, Integer.toString(val));
  }

  // get first child element with specified name and value
  // supplied as a short, below specified starting point
  static Element getFirstChildWithValue(Element start, String name, short val)
  {
    return getFirstChildWithValue(start, name, Short.toString(val));
  }

  // get lone child element below specified starting point
  // excluding that element
  static Element getOneChild(Element start, String name)
  {
    try
    {
      // Returns the child only when start has exactly one element child and that child has the
      // given tag; lone is cleared when a non-matching element is seen.
      Element lone = null;
      Element e;
      int total = 0;
      int match = 0;
      NodeList list = start.getChildNodes();
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Node n = list.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE)
        {
          ++total;
          e = (Element)n;
          if (e.getTagName().equals(name))
          {
            ++match;
            lone = e;
          }
          else
            lone = null;
          // Fails fast: a first element with another tag makes match 0, and a second element of
          // any tag makes total 2, so either returns null at once. With no element children the
          // loop never runs and lone stays null.
          if (match != 1 || total != match)
            return null;
        } 
      }
      return lone;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[130]);
    }
  }

  // get array of elements based on attribute value below specified node
  static Element[] getAllWithAttr(Element start, String name,
    String attr, String value)
  {
    try
    {
      // Needs the owner document to implement DocumentTraversal, as getText does; start must not
      // be a Document.
      DocumentTraversal tr = (DocumentTraversal)(start.getOwnerDocument());
      // ElemAttrFilter decides which elements are accepted; the iterator only limits the
      // candidates to elements in start's subtree, start included, and expands entity references.
      ElemAttrFilter filter = new ElemAttrFilter(name, attr, value);
      NodeIterator ni
        = tr.createNodeIterator(start, NodeFilter.SHOW_ELEMENT, filter, true);
      Element e;
      ArrayList list = new ArrayList();
      int count = 0;
      while ((e = (Element)ni.nextNode()) != null)
      {
        list.add(e);
        ++count;
      }
      // Copied into an exactly sized array; when nothing is accepted the result has length zero
      // rather than being null.
      Element[] elems = new Element[count];
      for (int i = 0; i < count; i++)
        elems[i] = (Element)list.get(i);
      return elems;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[118]);
    }
  }

  // get array of elements based on attribute below specified node
  static Element[] getAllWithAttr(Element start, String tag, String attr)
  {
    // Passes an empty value through to the four-argument overload, which hands it to
    // ElemAttrFilter.
    return getAllWithAttr(start, tag, attr, "");
  }

  // get next element sibling of specified node or null
  static Element nextElementSibling(Node sibling)
  {
    try
    {
      if (useXPath)
      {
        return null;
      }
      else
      {
        // Walks forward over the siblings, skipping text, comment and processing-instruction
        // nodes; a node with no element after it yields null.
        for (Node n = sibling.getNextSibling(); n != null;
          n = n.getNextSibling())
        {
          if (n.getNodeType() == Node.ELEMENT_NODE)
            return (Element)n;
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[46]);
    }
  }

  // get previous element sibling of specified node or null
  static Element previousElementSibling(Node sibling)
  {
    try
    {
      if (useXPath)
      {
        return null;
      }
      else
      {
        // The mirror of nextElementSibling, walking backward from the node.
        for (Node n = sibling.getPreviousSibling(); n != null;
          n = n.getPreviousSibling())
        {
          if (n.getNodeType() == Node.ELEMENT_NODE)
            return (Element)n;
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[107]);
    }
  }

  // add notations element, merging into an existing one where possible
  static void addNotations(Element target, Element newNotations)
  {
    try
    {
      // Finds the first existing strings[67] element anywhere under target; if there is none, the
      // whole of newNotations is inserted below.
      Element notations = getFirstOfAll(target, strings[67]);
      if (notations != null)
      {
        // Merging is abandoned when either the existing element or newNotations has a strings[22]
        // or strings[24] descendant; the existing one is checked first and newNotations only when
        // it has neither.
        Element extra = (getFirstOfAll(notations, strings[22]));
        if (extra == null)
        {
          extra = (getFirstOfAll(notations, strings[24]));
          if (extra == null)
          {
            extra = (getFirstOfAll(newNotations, strings[22]));
            if (extra == null)
              extra = (getFirstOfAll(newNotations, strings[24]));
          }
        }
        // Clearing notations sends control to the insert path, so newNotations becomes a separate
        // element instead of being merged.
        if (extra != null)
          notations = null;
      }
      if (notations == null)
      {
        // The reference is the first strings[66] descendant of target. DOM insertBefore needs it
        // to be a direct child of target; when none exists it is null and newNotations is appended
        // at the end. In this path newNotations itself is moved into the tree.
        target.insertBefore(newNotations, getFirstOfAll(target, strings[66]));
        return;
      }
      // The children are cloned rather than moved: appending a child directly would remove it from
      // newNotations and shift this live NodeList, so the loop would skip every other child.
      NodeList list = newNotations.getChildNodes();
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Node n = list.item(i);
        String tag = "";
        Element e = null;
        if (n.getNodeType() == Node.ELEMENT_NODE)
        {
          e = (Element)n;
          tag = e.getTagName();
        }
        // Only elements with one of these three tags can merge into an existing element of the
        // same tag; any other child, text nodes included, is appended as a clone directly under
        // notations.
        if (tag.equals(strings[69]) || tag.equals(strings[68])
          || tag.equals(strings[64]))
        {
          Element existing = getFirstOfAll(notations,
            tag);
          // For a strings[64] tag, merging is refused when either the existing element or the new
          // one holds a strings[70] descendant, and the new element is then appended whole.
          if (existing != null && tag.equals(strings[64]))
          {
            Element e3 = getFirstOfAll(existing, strings[70]);
            if (e3 == null && e != null)
              e3 = getFirstOfAll(e, strings[70]);
            if (e3 != null)
              existing = null;
          }
          if (existing != null)
          {
            NodeList grandchildren = n.getChildNodes();
            // Merging copies the new element's children, text nodes included, to the end of the
            // existing element; the new element's own attributes are not carried over.
            for (int k = 0, l = grandchildren.getLength(); k < l; k++)
              existing.appendChild(grandchildren.item(k).cloneNode(true));
          }
          else
            notations.appendChild(n.cloneNode(true));
        }
        else
          notations.appendChild(n.cloneNode(true));
      }
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[65]);
    }
  }

  // append duration element
  static void appendDuration(Element note, int length)
  {
    try
    {
      // A null note is quietly ignored here, and the same holds in the other append helpers, so
      // callers need not check.
      if (note == null)
        return;
      Element lengthElem = createTextElement(note.getOwnerDocument(),
        strings[95], length);
      // The duration element goes at the end of the note's children, after whatever is already
      // there.
      note.appendChild(lengthElem);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[96]);
    }
  }

  // get non-negative duration below note
  static int getDuration(Element note)
  {
    try
    {
      if (note == null)
        return 0;
      // Only a direct child with the duration tag counts; one nested deeper is ignored.
      Element e = getFirstChild(note, strings[95]);
      if (e == null)
        return 0;
      // Text is rounded by getIntText; zero, negative, empty or non-numeric values all give 0, so
      // "-4" and "abc" both return 0.
      int val = getIntText(e);
      if (val > 0)
        return val;
      return 0;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[129]);
    }
  }

  // append voice element
  static void appendVoice(Element forward, int voice)
  {
    try
    {
      if (forward == null)
        return;
      // Added even when voice is zero or negative, unlike appendStaff, which skips non-positive
      // values.
      Element voiceElem = createTextElement(forward.getOwnerDocument(),
        strings[106], voice);
      forward.appendChild(voiceElem);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[105]);
    }
  }

  // append staff element if positive
  static void appendStaff(Element note, int staff)
  {
    try
    {
      if (note == null)
        return;
      // Zero or negative staff numbers add nothing.
      if (staff > 0)
      {
        Element staffElem = createTextElement(note.getOwnerDocument(),
          strings[26], staff);
        note.appendChild(staffElem);
      }
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[117]);
    }
  }

  // append backup
  static void appendBackup(Element measure, int duration)
  {
    try
    {
      if (measure == null)
        return;
      // The backup element receives its duration before it is attached, so the measure gains one
      // complete element at its end.
      Element backup = measure.getOwnerDocument().createElement(strings[45]);
      appendDuration(backup, duration);
      measure.appendChild(backup);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[44]);
    }
  }

  // append forward
  static void appendForward(Element measure, int duration)
  {
    try
    {
      if (measure == null)
        return;
      Element forward = measure.getOwnerDocument().
        createElement(strings[101]);
      appendDuration(forward, duration);
      measure.appendChild(forward);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[104]);
    }
  }

  // append forward with voice
  static void appendForward(Element measure, int duration, int voice)
  {
    try
    {
      if (measure == null)
        return;
      Element forward = measure.getOwnerDocument().
        createElement(strings[101]);
      appendDuration(forward, duration);
      // Duration is appended before voice, so the two children keep that order inside the forward
      // element.
      appendVoice(forward, voice);
      measure.appendChild(forward);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[104]);
    }
  }

  // create transpose element
  static Element createTranspose(Document xmlSource, int diatonic,
    int chromatic, int octave, boolean doOct)
  {
    try
    {
      Element xpose = xmlSource.createElement(strings[16]);
      xpose.appendChild(createTextElement(xmlSource,
        strings[77], diatonic));
      xpose.appendChild(createTextElement(xmlSource,
        strings[76], chromatic));
      // The octave child is left out only when octave is 0 and doOct is false; for example (2, 3,
      // 0, false) gives two children, while (2, 3, 0, true) gives three with an octave of "0".
      if (octave != 0 || doOct)
        xpose.appendChild(createTextElement(xmlSource,
          strings[75], octave));
      return xpose;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[74]);
    }
  }

  // get insertion point for clef
  static Element getClefInsertPoint(Element measure)
  {
    try
    {
      if (measure == null)
        return null;
      if (useXPath)
      {
        return null;
      }
      else
      {
        NodeList list = measure.getElementsByTagName("");
        for (int i = 0, j = list.getLength(); i < j; i++)
        {
          Element node = (Element)list.item(i);
          String tag = node.getTagName();
          if (tag.equals(strings[124]) || tag.equals(strings[16])
            || tag.equals(strings[13]) || tag.equals(strings[15]))
          {
            return node;
          }
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[125]);
    }
  }

  // get an appropriate insertion point for a direction,
  // the first of two kinds of child elements, one being forward
  static Element getDirectionInsertPoint(Element measure)
  {
    try
    {
      if (measure == null)
        return null;
      if (useXPath)
      {
        return null;
      }
      else
      {
        // Only direct children of the measure are scanned, and the first element whose tag is
        // strings[102] or strings[101] is returned; null means neither is present.
        NodeList list = measure.getChildNodes();
        for (int i = 0, j = list.getLength(); i < j; i++)
        {
          Node node = list.item(i);
          if (node.getNodeType() == Node.ELEMENT_NODE)
          {
            Element e = (Element)node;
            String tag = e.getTagName();
            if (tag.equals(strings[102]) || tag.equals(strings[101]))
              return e;
          }
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[103]);
    }
  }

  // get an appropriate insertion point for staff details,
  // returns the insert point, or null if none was found
  static Element getStaffDetailsInsertPoint(Element measure)
  {
    try
    {
      if (measure == null)
        return null;
      if (useXPath)
      {
        return null;
      }
      else
      {
        NodeList list = measure.getElementsByTagName("");
        for (int i = 0, j = list.getLength(); i < j; i++)
        {
          Element node = (Element)list.item(i);
          String name = node.getTagName();
          if (name.equals(strings[16]) || name.equals(strings[13])
            || name.equals(strings[15]))
          {
            return node;
          }
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[14]);
    }
  }

  // insert offset element, depending on the kind of element supplied
  static void insertOffset(Element parent, int offset, boolean offsetSound,
    PartToXml toxml)
  {
    try
    {
      if (parent == null)
        return;
      String tag = parent.getTagName();
      // The offset element is created first; for a parent tag outside the three handled below it
      // is simply dropped, and toxml is not updated.
      Element offsetElement = createTextElement(parent.getOwnerDocument(),
        strings[25], offset);

      // The attribute is set before the element is inserted, on every path that inserts it.
      if (offsetSound)
      {
        offsetElement.setAttribute(
          strings[19], strings[21]);
      }

      // insert after the last direction-type, or first if there is none
      if (tag.equals(strings[23]))
      {
        if (useXPath)
          return;
        // The search covers all strings[9] descendants. Insertion goes after the last one by using
        // its next sibling as the reference, which requires that element to be a direct child of
        // parent; when it is the last child, the reference is null and the offset is appended.
        NodeList list = parent.getElementsByTagName(strings[9]);
        if (list.getLength() > 0)
        {
          Element last = (Element)(list.item(list.getLength() - 1));
          Node sibling = last.getNextSibling();
          parent.insertBefore(offsetElement, sibling);
        }
        else
          parent.insertBefore(offsetElement, parent.getFirstChild());
        // Each path that inserts the element tells toxml, so toxml must be non-null whenever an
        // insertion happens; a null toxml fails after the insertion and is wrapped.
        toxml.setAnyOffset(true);
        return;
      }

      // insert before the first of several possible children
      if (tag.equals(strings[18]))
      {
        // Tries strings[24], then strings[22], then strings[26] among the direct children; the
        // first tag found becomes the reference, and when none exists insertBefore gets null and
        // appends.
        Element sibling = getFirstChild(parent, strings[24]);
        if (sibling == null)
        {
          sibling = getFirstChild(parent, strings[22]);
          if (sibling == null)
            sibling = getFirstChild(parent, strings[26]);
        }
        parent.insertBefore(offsetElement, sibling);
        toxml.setAnyOffset(true);
        return;
      }

      // append to a sound element when the offset affects sound
      if (tag.equals(strings[19]))
      {
        // For this tag the offset is added only when it affects sound; otherwise the method
        // returns with nothing inserted and toxml untouched.
        if (offsetSound)
        {
          parent.appendChild(offsetElement);
          toxml.setAnyOffset(true);
        }
        return;
      }
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[20]);
    }
  }

  // insert processing instruction - last child
  static void logError(Pdk pdk, Element measure, String msg)
  {
    try
    {
      if (measure == null)
        return;
      ProcessingInstruction pi;
      // strings[71] is the processing instruction's target and msg its data; the instruction goes
      // at the end of the measure, so a later pass can find it after the measure's other content.
      pi = measure.getOwnerDocument().createProcessingInstruction(
        strings[71],
        msg);
      measure.appendChild(pi);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[72]);
    }
  }

  // for one special element kind, map the placement value to another
  // attribute; otherwise set attribute if and only if string is nonzero length
  static void setPlacement(Element elem, String value)
  {
    try
    {
      if (elem == null)
        return;
      // For the strings[80] tag, value is not stored as is: strings[84] and strings[87] each set
      // strings[83] to a fixed value, and any other value changes nothing.
      if (elem.getTagName().equals(strings[80]))
      {
        if (value.equals(strings[84]))
        {
          elem.setAttribute(strings[83], strings[86]);
          return;
        }
        if (!value.equals(strings[87]))
          return;
        elem.setAttribute(strings[83], strings[82]);
        return;
      }
      else if (value.length() > 0)
        elem.setAttribute(strings[85], value);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[81]);
    }
  }

  // find sound child of specified element and check it for
  // repeat-related attributes; return true if found
  static boolean hasRepeatSound(Element parent)
  {
    try
    {
      if (parent == null)
        return false;
      if (useXPath)
        return false;
      // Only a direct strings[19] child is examined, and only the first one if there are several.
      Element sound = getFirstChild(parent, strings[19]);
      if (sound != null)
      {
        NamedNodeMap map = sound.getAttributes();
        for (int i = 0, j = map.getLength(); i < j; i++)
        {
          Attr attr = (Attr)map.item(i);
          // Attribute names are compared by getName, the qualified name, so a prefixed name must
          // appear in the set with its prefix.
          if (repeatSoundAttributes.contains(attr.getName()))
            return true;
        }
      }
      return false;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[115]);
    }
  }

  // return count of child elements in all direction-type under specified element
  static int getDirectionTypeChildCount(Element dir)
  {
    try
    {
      int count = 0;
      // Sums the element children of every strings[9] descendant; text nodes between them are not
      // counted, so two strings[9] elements with two and one element children give 3.
      NodeList list = dir.getElementsByTagName(strings[9]);
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Element dirType = (Element)list.item(i);
        NodeList inner = dirType.getChildNodes();
        for (int k = 0, l = inner.getLength(); k < l; k++)
        {
          Node nd = inner.item(k);
          if (nd.getNodeType() == Node.ELEMENT_NODE)
            ++count;
        }
      }
      return count;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[110]);
    }
  }

  // add x position and default-y attributes to the first child
  // of direction-type elements
  static void addDirectionPosition(Element dir,
    int xval, int yval, boolean extraSpacing)
  {
    try
    {
      if (dir == null)
        return;
      // only use xval if it represents a real offset
      boolean useX;
      // Because xval is an int, the test passes only when its magnitude is at least 3: xval 2 adds
      // no x attribute unless extraSpacing is set, while -3 does.
      if (extraSpacing ? true : Math.abs(xval) > 2.5)
        useX = true;
      else
        useX = false;
      // extraSpacing chooses which attribute receives the x value, strings[51] or strings[4].
      String xAttr = extraSpacing ? strings[51] : strings[4];
      NodeList list = dir.getElementsByTagName(strings[9]);
      int xcount = 0;
      int ycount = 0;
      // Only the first element child of each strings[9] element is looked at, because both paths
      // below break after it; strings[9] elements with no element children are skipped and use up
      // neither value.
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Element dirType = (Element)list.item(i);
        NodeList inner = dirType.getChildNodes();
        for (int k = 0, l = inner.getLength(); k < l; k++)
        {
          Node nd = inner.item(k);
          if (nd.getNodeType() == Node.ELEMENT_NODE)
          {
            Element dirChild = (Element)nd;
            // The x attribute goes only on the first such child in the whole direction; xcount
            // stops any later ones.
            if (xcount == 0 && useX)
            {
              dirChild.setAttribute(xAttr, Integer.toString(xval));
              ++xcount;
            }
            // The y value goes on the first child met that lacks strings[97]; a child that already
            // has it is left alone, and the search moves on to the next strings[9] element until
            // one y has been written.
            if (ycount != 0 || dirChild.hasAttribute(strings[97]))
              break;
            dirChild.setAttribute(strings[97], Integer.toString(yval));
            ++ycount;
            break;
          }
        }
      }
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[113]);
    }
  }

  // add x position attribute to the first child of the first direction-type
  static void addDirectionXPosition(Element dir, int xOffset,
    boolean extraSpace)
  {
    try
    {
      if (dir == null)
        return;
      String xAttr = extraSpace ? strings[51] : strings[4];
      boolean useX;
      // Uses the same threshold as addDirectionPosition: without extraSpace, offsets of magnitude
      // 0 to 2 are ignored.
      if (extraSpace ? true : Math.abs(xOffset) > 2.5)
        useX = true;
      else
        useX = false;
      if (!useX)
        return;
      NodeList list = dir.getElementsByTagName(strings[9]);
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Element dirType = (Element)list.item(i);
        NodeList inner = dirType.getChildNodes();
        for (int k = 0, l = inner.getLength(); k < l; k++)
        {
          Node nd = inner.item(k);
          if (nd.getNodeType() == Node.ELEMENT_NODE)
          {
            Element dirChild = (Element)nd;
            // Sets the attribute on the first element child of the first strings[9] element that
            // has one, overwriting any earlier value, and stops there.
            dirChild.setAttribute(xAttr, Integer.toString(xOffset));
            return;
          }
        }
      }
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[52]);
    }
  }

  // add relative-y attribute to the first direction-type child lacking one
  static void addDirectionYPosition(Element dir, int yOffset)
  {
    try
    {
      if (dir == null)
        return;
      boolean useY;
      // Offsets of magnitude 5 or less are ignored, so only 6 and up, or -6 and down, are written.
      if (Math.abs(yOffset) > 5)
        useY = true;
      else
        useY = false;
      if (!useY)
        return;
      NodeList list = dir.getElementsByTagName(strings[9]);
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Element dirType = (Element)list.item(i);
        NodeList inner = dirType.getChildNodes();
        for (int k = 0, l = inner.getLength(); k < l; k++)
        {
          Node nd = inner.item(k);
          if (nd.getNodeType() == Node.ELEMENT_NODE)
          {
            Element dirChild = (Element)nd;
            // Unlike the x helpers, every element child of every strings[9] element is checked,
            // and the first one without strings[1] receives it; existing values are never
            // overwritten.
            if (!dirChild.hasAttribute(strings[1]))
            {
              dirChild.setAttribute(strings[1], Integer.toString(yOffset));
              return;
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[132]);
    }
  }

  // add halign attribute to first dir-type
  static boolean addDirectionHalign(Element dir, String halign)
  {
    try
    {
      if (dir == null)
        return false;
      // An empty alignment is refused with false before the tree is searched; a null one fails and
      // is wrapped.
      if (halign.length() == 0)
        return false;
      NodeList list = dir.getElementsByTagName(strings[9]);
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Element dirType = (Element)list.item(i);
        NodeList inner = dirType.getChildNodes();
        for (int k = 0, l = inner.getLength(); k < l; k++)
        {
          Node nd = inner.item(k);
          if (nd.getNodeType() == Node.ELEMENT_NODE)
          {
            Element dirChild = (Element)nd;
            String type = dirChild.getTagName();
            // Only the first element child of the first strings[9] element that has one decides
            // the result; later children are never looked at.
            if (!type.equals(strings[10])
              && !type.equals(strings[34]))
            {
              // For other tags the attribute is written only when the tag is in halignDirections,
              // and the return value reports whether it was.
              if (halignDirections.contains(type))
              {
                dirChild.setAttribute(strings[33], halign);
                return true;
              }
              return false;
            }
            // For the strings[10] and strings[34] tags the attribute is skipped when halign equals
            // the existing strings[32] value, or when that value is empty and halign equals
            // strings[36]; in both cases the method still returns true.
            String val = dirChild.getAttribute(strings[32]);
            if (!val.equals(halign) && !(val.length() == 0
              && halign.equals(strings[36])))
            {
              dirChild.setAttribute(strings[33], halign);
            }
            return true;
          }
        }
      }
      return false;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[35]);
    }
  }

  // add justify attribute to first dir-type
  static boolean addDirectionJustify(Element dir, String justify)
  {
    try
    {
      if (dir == null)
        return false;
      if (justify.length() == 0)
        return false;
      NodeList list = dir.getElementsByTagName(strings[9]);
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Element dirType = (Element)list.item(i);
        NodeList inner = dirType.getChildNodes();
        for (int k = 0, l = inner.getLength(); k < l; k++)
        {
          Node nd = inner.item(k);
          if (nd.getNodeType() == Node.ELEMENT_NODE)
          {
            Element dirChild = (Element)nd;
            String type = dirChild.getTagName();
            // Only a strings[10] first child takes the attribute; any other first element child
            // makes the method return false without changing anything.
            if (type.equals(strings[10]))
            {
              dirChild.setAttribute(strings[32], justify);
              return true;
            }
            return false;
          }
        }
      }
      return false;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[100]);
    }
  }

  // add valign attribute to first dir-type
  static boolean addDirectionValign(Element dir, String valign)
  {
    try
    {
      if (dir == null)
        return false;
      if (valign.length() == 0)
        return false;
      NodeList list = dir.getElementsByTagName(strings[9]);
      for (int i = 0, j = list.getLength(); i < j; i++)
      {
        Element dirType = (Element)list.item(i);
        NodeList inner = dirType.getChildNodes();
        for (int k = 0, l = inner.getLength(); k < l; k++)
        {
          Node nd = inner.item(k);
          if (nd.getNodeType() == Node.ELEMENT_NODE)
          {
            Element dirChild = (Element)nd;
            String type = dirChild.getTagName();
            // The first element child must have the strings[10] or strings[6] tag; any other tag
            // gives false and leaves the element unchanged.
            if (!type.equals(strings[10])
              && !type.equals(strings[6]))
            {
              return false;
            }
            dirChild.setAttribute(strings[8], valign);
            return true;
          }
        }
      }
      return false;
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[7]);
    }
  }

  // add attribute based on EVPUS with defaults
  private static void addPositionFromEvpus(Element dir, String attr,
    double evpus, int threshold)
  {
    try
    {
      if (dir == null)
        return;
      boolean aboveThreshold;
      // The magnitude is compared inclusively, so a threshold of 12 accepts 12 and -12 but rejects
      // 11.9; a threshold of 0 accepts every finite value and rejects only NaN.
      if (Math.abs(evpus) >= threshold)
        aboveThreshold = true;
      else
        aboveThreshold = false;
      if (aboveThreshold)
      {
        // EVPU values are divided by Position.defaultEvpuFactor and rounded half up to a whole
        // number before being written as the attribute value.
        long tenths = Math.round(evpus / Position.defaultEvpuFactor);
        dir.setAttribute(attr,
          Long.toString(tenths));
      }
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[98]);
    }
  }

  // add default-x value in X direction
  static void addDefaultX(Element dir, double evpus)
  {
    // With a threshold of 0 any finite value is written, zero included.
    addPositionFromEvpus(dir, strings[51], evpus, 0);
  }

  // add default-y value in Y direction
  static void addDefaultY(Element dir, double evpus)
  {
    addPositionFromEvpus(dir, strings[97], evpus, 0);
  }

  // add end-length value in X direction
  static void addEndLength(Element dir, double evpus)
  {
    addPositionFromEvpus(dir, strings[108], evpus,0);
  }

  // add relative-x value in X direction
  static void addRelativeX(Element dir, double evpus,
    int threshold)
  {
    addPositionFromEvpus(dir, strings[4], evpus, threshold);
  }

  // add relative-x value in X direction
  static void addRelativeX(Element dir, double evpus)
  {
    // Uses the default threshold of 12, so magnitudes below 12 EVPUs add nothing.
    addPositionFromEvpus(dir, strings[4], evpus, 12);
  }

  // add relative-y value in Y direction
  static void addRelativeY(Element dir, double evpus,
    int threshold)
  {
    addPositionFromEvpus(dir, strings[1], evpus, threshold);
  }

  // add relative-y value in Y direction
  static void addRelativeY(Element dir, double evpus)
  {
    // Same default threshold of 12 as addRelativeX, applied to the strings[1] attribute.
    addPositionFromEvpus(dir, strings[1], evpus, 12);
  }

  // add Bezier-offset value in X direction
  static void addBezierX(Element dir, double evpus)
  {
    addPositionFromEvpus(dir, strings[114], evpus, 0);
  }

  // add Bezier-offset value in Y direction
  static void addBezierY(Element dir, double evpus)
  {
    addPositionFromEvpus(dir, strings[122], evpus, 0);
  }

  // add Bezier-offset2 value in X direction
  static void addBezierX2(Element dir, double evpus)
  {
    addPositionFromEvpus(dir, strings[17], evpus, 0);
  }

  // add Bezier-offset2 value in Y direction
  static void addBezierY2(Element dir, double evpus)
  {
    addPositionFromEvpus(dir, strings[73], evpus, 0);
  }

  // add font size
  // adjust for any page scaling
  // also apply system scaling if scale is true
  static void addFontSize(Element dir, short charWidth, short charStyle, boolean scale)
  {
    try
    {
      if (dir == null)
        return;
      // When Efx.isAbsolute reports the style as absolute, charWidth is written as an integer with
      // no page or system scaling.
      if (Efx.isAbsolute(charStyle))
      {
        dir.setAttribute(strings[60], Integer.toString(charWidth));
        return;
      }
      // Page scaling always applies to non-absolute sizes; system scaling is multiplied in only
      // when scale is true.
      double size = charWidth * Position.getPageScalingFactor();
      if (scale)
        size *= Position.getSystemScalingFactor();
      // The fraction is size minus its truncated whole part, for example 10.25 gives 0.25; a
      // negative size would give a negative fraction, which matches neither test.
      double fraction = size - (int)size;
      boolean is525or575 = Pdk.almostEquals(fraction, 0.25)
        || Pdk.almostEquals(fraction, 0.75);
      // A fraction close to a quarter, as judged by Pdk.almostEquals, keeps two digits, so 10.25
      // formats as "10.25"; anything else keeps one, so 10.26 becomes "10.3" and 12.0 becomes
      // "12".
      if (is525or575)
      {
        formatter.setMaximumFractionDigits(2);
      }
      else
        formatter.setMaximumFractionDigits(1);
      dir.setAttribute(strings[60],
        formatter.format(size));
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[59]);
    }
  }

  // add dash-length and space-length attributes
  static void addDashFormatting(Element dir, double dashLength, double spaceLength)
  {
    try
    {
      // Both lengths must be positive; if either is zero or negative, neither attribute is
      // written.
      if (dashLength > 0 && spaceLength > 0)
      {
        // With one fraction digit and no forced zeros, 3.04 formats as "3" and 2.34 as "2.3".
        formatter.setMaximumFractionDigits(1);
        dir.setAttribute(strings[88], formatter.format(dashLength));
        dir.setAttribute(strings[90], formatter.format(spaceLength));
      }
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[89]);
    }
  }

  // add letter spacing, given in thousandths
  static void addLetterSpacing(Element dir, int charIntSpacing)
  {
    try
    {
      // The input is in thousandths, so 250 gives 0.25 and 1234 gives 1.234, which the two-digit
      // formatter writes as "1.23"; dir is not checked for null here, so a null dir fails and is
      // wrapped.
      double spacing = charIntSpacing / 1000.0;
      formatter.setMaximumFractionDigits(2);
      dir.setAttribute(strings[120], formatter.format(spacing));
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[121]);
    }
  }

  // scale *all* font sizes by specified amount
  static void scaleFontSize(Element measure, double scaleAmount)
  {
    try
    {
      if (measure == null)
        return;
      // The elements come from getAllWithAttr, which hands the selection to ElemAttrFilter and
      // includes the measure itself if it is accepted.
      Element[] elems = getAllWithAttr(measure, "", strings[60], "");
      for (int i = 0, j = elems.length; i < j; i++)
      {
        Element e = elems[i];
        String val = e.getAttribute(strings[60]);
        double number = 0.0;
        // Each value is re-read from its attribute, multiplied, and then rounded with the same
        // quarter rule that addFontSize uses.
        try
        {
          Double d = new Double(val);
          number = d.doubleValue();
          number *= scaleAmount;
        }
        catch (NumberFormatException ex)
        {
          // A value that will not parse ends the whole method at once: elements already processed
          // stay scaled and the rest stay unchanged.
          return;
        }
        double fraction = number - (int)number;
        boolean is525or575 = Pdk.almostEquals(fraction, 0.25)
          || Pdk.almostEquals(fraction, 0.75);
        if (is525or575)
          formatter.setMaximumFractionDigits(2);
        else
          formatter.setMaximumFractionDigits(1);
        e.setAttribute(strings[60], formatter.format(number));
      }
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[92]);
    }
  }
  
  // set Xerces system properties
  public static void setXercesProperties()
  {
    try
    {
      // System properties apply to the whole JVM, so this must run before anything reads these
      // three keys, and the values then hold for every later lookup in the process; a
      // SecurityException from a restricted environment is wrapped.
      System.setProperty(strings[41],
        strings[40]);
      System.setProperty(strings[43],
        strings[42]);
      System.setProperty(strings[39],
        strings[38]);
    }
    catch (Exception ex)
    {
      throw new DoletRuntimeException(ex, strings[37]);
    }
  }

  // strings shorter than two characters get their single character toggled
  private static char[] encodeChars(String s)
  {
    char[] c;
    // The loop body returns at once whenever the array has more than one character, so only
    // strings of zero or one character reach the XOR below.
    for (c = s.toCharArray(); c.length > 1; )
      return c;
    // Each character is XORed with 103; applying the same XOR twice restores the original.
    for (int i = 0; i < c.length; i++)
      c[i] = (char)(c[i] ^ 103);
    return c;
  }

  // XOR key for the character at the given position
  private static int decodeMask(int i)
  {
    byte mask = 103;
    // The key repeats every five positions: 16, 29, 108 and 79 for remainders 0 to 3, and the
    // default 103 for remainder 4.
    switch (i % 5)
    {
      default:
        break;
      case 0:
        mask = 16;
        break;
      case 1:
        mask = 29;
        break;
      case 2:
        mask = 108;
        break;
      case 3:
        mask = 79;
        break;
    }
    return mask;
  }

  /**
   * XORs each character in place with the key for its position, so the array passed in is changed;
   * the result is interned, so equal entries share a single String instance.
   */
  private static String decodeChars(char[] ac)
  {
    for (int i = 0; i < ac.length; i++)
      ac[i] = (char)(ac[i] ^ decodeMask(i));
    return (new String(ac)).intern();
  }
}
