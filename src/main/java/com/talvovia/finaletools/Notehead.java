/*
 * Converts noteheads between XML DOM elements and character codes in a notation font. createFinale
 * and createFinaleText read an element's text, attributes or child elements, work out a name and a
 * fill state, and ask FinaleFont for the matching character. createXml goes the other way: it
 * turns a font's notehead index into an element, or into null when the default notehead is enough.
 * getNormalNotehead is the fallback when there is no element. Every method reads names from the
 * strings table and wraps any failure in DoletRuntimeException.
 */
package com.talvovia.finaletools;

import com.talvovia.fonttools.FinaleFont;
import com.talvovia.util.StringHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Notehead {

    /**
     * Font character codes used when no notehead element is given; OPEN and HALF share one code.
     */
    interface Normal {

        int CLOSED = 0xcf;
        int OPEN = 0xfa;
        int HALF = 0xfa;
        int WHOLE = 0x77;
        int DWHOLE = 0x57;
    }

    /**
     * Notehead names that isOpenNotehead accepts; the static block at the end of the class fills
     * it after this field and the strings table are initialized.
     */
    private static final StringHashSet openNoteheadTypes = new StringHashSet();
    /**
     * Table of names, attribute values and error messages used by the methods below, built once at
     * class load by passing each literal through prepare and decode; code refers to entries by
     * fixed index, so reordering them changes which name each method reads or writes.
     */
    private static final String[] strings = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };

    private Notehead() {
    }

    /**
     * Turns the literal into a mutable array for decode; only a one-character input is first XORed
     * with 0x53, so a single character goes through two masks while longer strings get only
     * decode's cycle.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // a single character carries an extra mask
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x53);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5 (57, 126, 79, 87,
     * then 83, repeating), so index 5 uses key 57 again; the result is interned, so equal entries
     * share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Picks the plain notehead from note value thresholds: 1024 gives CLOSED, 2048 gives HALF,
     * 4096 gives WHOLE, and 8192 or more gives DWHOLE; any value below 2048, including negative
     * ones, gives CLOSED.
     */
    public static int getNormalNotehead(int noteValue) {
        if (noteValue < 2048) {
            return Normal.CLOSED;
        } else if (noteValue < 4096) {
            return Normal.HALF;
        } else if (noteValue < 8192) {
            return Normal.WHOLE;
        } else {
            return Normal.DWHOLE;
        }
    }

    /**
     * Reads the notehead name from the element's trimmed text and fill and parenthesized state
     * from two attributes, then asks the named font for the character; a null element falls back
     * to getNormalNotehead.
     */
    public static int createFinale(Pdk pdk, Element notehead, String notefont, int noteValue) {
        try {
            if (notehead == null) {
                return getNormalNotehead(noteValue);
            }
            String ntext = DomTools.getText(notehead).trim();
            String xfilled = notehead.getAttribute(strings[9]);
            String xparen = notehead.getAttribute(strings[7]);
            // Fill defaults to the note value, with below 2048 counted as filled; the attribute
            // overrides this only when it equals one of the two tested values, and any other text
            // keeps the default.
            boolean mnoteFilled = noteValue < 2048;
            if (xfilled.length() > 0) {
                if (xfilled.equals(strings[12])) {
                    mnoteFilled = true;
                }
                if (xfilled.equals(strings[14])) {
                    mnoteFilled = false;
                }
            }
            // if the notehead is parenthesized, look up the
            // parenthesized version for this notehead
            int noteheadChar;
            // The parenthesized attribute must hold the same value createXml writes, and the name
            // then gets the suffix that createXml strips, so both directions agree on the lookup
            // name.
            if (xparen.equals(strings[12])) {
                noteheadChar = FinaleFont.findFont(pdk, notefont, false, true).getNotehead(ntext + strings[5], mnoteFilled);
            } else {
                noteheadChar = FinaleFont.findFont(pdk, notefont, false, true).getNotehead(ntext, mnoteFilled);
            }
            return noteheadChar;
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[16]);
        }
    }

    /**
     * Builds the lookup name from the element's children rather than its text, starting with the
     * prefix that createXml also recognizes, and asks the font for the character; a null element
     * falls back to getNormalNotehead.
     */
    public static int createFinaleText(Pdk pdk, Element notehead, String notefont, int noteValue) {
        try {
            if (notehead == null) {
                return getNormalNotehead(noteValue);
            }
            NodeList kids = notehead.getChildNodes();
            StringBuffer ntext = new StringBuffer(strings[3]);
            // Only element children count, and text between them is skipped; each child's text is
            // appended in document order after the prefix.
            for (int k = 0, kidsLen = kids.getLength(); k < kidsLen; k++) {
                Node kidNode = kids.item(k);
                if (kidNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element kid = (Element) kidNode;
                    if (kid.getTagName().equals(strings[1])) {
                        String kidText = DomTools.getText(kid);
                        // Two specific texts in the accidental child become the single characters
                        // 'b' and '#'; any other text is appended unchanged.
                        if (kidText.equals(strings[2])) {
                            ntext.append('b');
                        } else if (kidText.equals(strings[0])) {
                            ntext.append('#');
                        } else {
                            ntext.append(kidText);
                        }
                    } else {
                        ntext.append(DomTools.getText(kid));
                    }
                }
            }
            // Unlike createFinale, the fill here comes only from the note value, with no attribute
            // override.
            return FinaleFont.findFont(pdk, notefont, false, true).getNotehead(ntext.toString(), noteValue < 2048);
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[4]);
        }
    }

    /**
     * Reverses createFinale: the font's name and fill for noteheadIndex become an element, or null
     * when the default notehead already matches the note value and keepNormal is false.
     */
    public static Element createXml(Pdk pdk, Document doc, int noteheadIndex, String notefontName, short noteValue, boolean keepNormal) {
        try {
            String ntext = "", xfilled = ""; //  empty strings
            boolean parenthesized = false;
            FinaleFont notefont = FinaleFont.findFont(pdk, notefontName, false, true);
            ntext = notefont.getNoteheadName(noteheadIndex);
            xfilled = notefont.getNoteheadFilled(noteheadIndex);
            // check if notehead is parenthesized by trailing substring
            if (ntext.length() >= 6 && ntext.endsWith(strings[5])) {
                parenthesized = true;
                // Drops the six-character suffix so the element holds the bare name; the
                // parenthesized flag carries that fact into an attribute below.
                ntext = ntext.substring(0, ntext.length() - 6);
            }
            // a default notehead whose fill matches the note value is left out
            if (ntext.equals(strings[10]) && (!keepNormal)) {
                // Example: fill equal to strings[14] with noteValue 2048 or more matches, as does
                // strings[12] with noteValue below 2048; either match clears the name, and the
                // method then returns null.
                if (xfilled.equals(strings[14]) && noteValue >= 2048
                        || xfilled.equals(strings[12]) && noteValue < 2048
                        ) {
                    ntext = ""; //  empty strings
                }
            }
            Element notehead;
            if (ntext.length() > 0) {
                notehead = null;
                // Names with the strings[3] prefix are rebuilt as child elements that
                // createFinaleText reads back; substring(5) keeps everything after a
                // five-character prefix.
                if (ntext.startsWith(strings[3])) {
                    String noteheadChars;
                    // extract the characters
                    noteheadChars = ntext.substring(5);
                    if (noteheadChars.length() > 0) {
                        String accidString = "";
                        String chars = "";
                        if (noteheadChars.endsWith("")) {
                            accidString = strings[2];
                            chars = noteheadChars.substring(0, noteheadChars.length() - 1);
                        } else if (noteheadChars.endsWith("")) {
                            accidString = strings[0];
                            chars = noteheadChars.substring(0, noteheadChars.length() - 1);
                        } else {
                            chars = noteheadChars;
                        }
                        // The wrapper is created only when characters follow the prefix; otherwise
                        // notehead stays null.
                        notehead = doc.createElement(strings[13]);
                        if (chars.length() > 0) {
                            notehead.appendChild(DomTools.createTextElement(doc, strings[6], chars));
                        }
                        if (accidString.length() > 0) {
                            notehead.appendChild(DomTools.createTextElement(doc, strings[1], accidString));
                        }
                    }
                } else {
                    // Other names become a text element; the fill and parenthesized attributes use
                    // the same names that createFinale reads.
                    notehead = DomTools.createTextElement(doc, strings[8], ntext);
                    if (xfilled.length() > 0) {
                        notehead.setAttribute(strings[9], xfilled);
                    }
                    if (parenthesized) {
                        notehead.setAttribute(strings[7], strings[12]);
                    }
                }
            } else {
                // Null tells the caller that no notehead element needs to be written.
                notehead = null;
            }
            return notehead;
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[11]);
        }
    }

    /**
     * Reports whether the element's trimmed text is one of the names in openNoteheadTypes;
     * comparison is exact and case-sensitive.
     */
    public static boolean isOpenNotehead(Element notehead) {
        try {
            String ntext = DomTools.getText(notehead).trim();
            return openNoteheadTypes.contains(ntext);
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[15]);
        }
    }
    static {
        // notehead names treated as open
        openNoteheadTypes.add(decode(prepare("")));
        openNoteheadTypes.add(decode(prepare("")));
        openNoteheadTypes.add(decode(prepare("")));
        openNoteheadTypes.add(decode(prepare("")));
        // Locking comes after all four names are added; afterwards the set is only read, by
        // isOpenNotehead.
        openNoteheadTypes.lock();
    }
}
