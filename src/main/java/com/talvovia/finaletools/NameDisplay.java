/*
 * Static helpers that turn a DOM name element into a flat string and switch an element between two
 * pairs of tag names. The string builders walk the element's direct children, appending the text
 * of one child tag and, for a second child tag, a replacement looked up from one of two maps, then
 * trim the result. The maps are filled and locked in the static initialiser; toFinaleString reads
 * accidentalInsert and toXmlString reads accidentalDisplay. The tag names, attribute name and
 * error messages all come from the strings table, and every failure is rethrown as a
 * DoletRuntimeException.
 */
package com.talvovia.finaletools;

import com.talvovia.util.StringStringHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class NameDisplay {
    /**
     * Lookup from accidental text to its display form; read only by toXmlString.
     */
    static private final StringStringHashMap accidentalDisplay = new
            StringStringHashMap();
    /**
     * Lookup from accidental text to the form inserted into the Finale string; read only by
     * toFinaleString.
     */
    static private final StringStringHashMap accidentalInsert = new
            StringStringHashMap();

    static {
        // Some keys map to an empty value, so those accidentals add nothing to the display string.
        accidentalDisplay.put(decode(chars("")), "");
        accidentalDisplay.put(decode(chars("")), "");

        accidentalDisplay.put(decode(chars("")), decode(chars("")));
        accidentalDisplay.put(decode(chars("")), decode(chars("")));

        accidentalDisplay.put(decode(chars("")), "");
        // Called once all display entries have been put.
        accidentalDisplay.lock();

        // Five insert entries, each with decoded key and value, then the map is locked.
        accidentalInsert.put(decode(chars("")), decode(chars("")));
        accidentalInsert.put(decode(chars("")), decode(chars("")));
        accidentalInsert.put(decode(chars("")), decode(chars("")));
        accidentalInsert.put(decode(chars("")), decode(chars("")));
        accidentalInsert.put(decode(chars("")), decode(chars("")));
        accidentalInsert.lock();
    }

    /**
     * Every member is static, so the constructor is private and instances are not meant to be
     * made.
     */
    private NameDisplay() {
        // this shouldn't be callable
    }

    /**
     * Builds the Finale name string from the text and accidental children.
     *
     * @param elem the name element
     * @return the trimmed name string, empty if the element is null
     */
    public static String toFinaleString(Element elem) {
        try {
            if (elem == null) {
                return "";
            }

            StringBuffer buffer = new StringBuffer();

            NodeList children = elem.getChildNodes();

            for (int i = 0, n = children.getLength(); i < n; ++i) {
                Node child = children.item(i);

                // Text, comment and other non-element nodes between the children are skipped, so
                // only child elements contribute.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element childElem = (Element)child;

                    // The two tag tests are separate ifs, not else-if; a child matches at most one
                    // since the tags are compared with exact, case-sensitive equals.
                    if (childElem.getTagName().equals(strings[6])) {
                        buffer.append(DomTools.getText(childElem));
                    }

                    if (childElem.getTagName().equals(strings[8])) {
                        String text = DomTools.getText(childElem);
                        // The accidental child's own text is the key into accidentalInsert.
                        buffer.append(accidentalInsert.get(text));
                    }
                }
            }

            // Trim strips only leading and trailing whitespace of the joined result, inner spacing
            // stays.
            return buffer.toString().trim();
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[10]);
        }
    }

    /**
     * A query method: test whether a nameElement has any formatting
     *
     * @param nameElement the name element
     * @return true if the text contains extra formatting
     */
    public static boolean hasFormatting(Element nameElement) {
        // Returns at the first child that counts as formatting: a text child carrying the
        // strings[7] attribute, or any accidental child; plain text children alone give false.
        try {
            if (nameElement == null) {
                return false;
            }

            NodeList children = nameElement.getChildNodes();

            for (int i = 0, n = children.getLength(); i < n; ++i) {
                Node child = children.item(i);

                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element childElem = (Element)child;

                    if (childElem.getTagName().equals(strings[6])) {
                        if (childElem.hasAttribute(strings[7])) {
                            return true;
                        }
                    } else if (childElem.getTagName().equals(strings[8])) {
                        return true;
                    }

                }
            }

            return false;
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[5]);
        }
    }

    /**
     * Builds the display name string from the text and accidental children.
     *
     * @param nameElem the name element
     * @return the trimmed name string, empty if the element is null
     */
    public static String toXmlString(Element nameElem) {
        try {
            if (nameElem == null) {
                return "";
            }

            StringBuffer buffer = new StringBuffer();
            NodeList children = nameElem.getChildNodes();

            for (int i = 0, n = children.getLength(); i < n; ++i) {
                Node child = children.item(i);

                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element childElem = (Element)child;

                    // Same walk as toFinaleString; the only difference is that accidentals are
                    // mapped through accidentalDisplay.
                    if (childElem.getTagName().equals(strings[6])) {
                        buffer.append(DomTools.getText(childElem));
                    }

                    if (childElem.getTagName().equals(strings[8])) {
                        String text = DomTools.getText(childElem);
                        buffer.append(accidentalDisplay.get(text));
                    }
                }
            }

            return buffer.toString().trim();
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[11]);
        }
    }

    /**
     * Renames strings[1] to strings[0] and strings[4] to strings[3]; any other tag yields null.
     * convertGroupToPart performs the reverse mapping.
     */
    public static Element convertPartToGroup(Element nameElem) {
        try {
            if (nameElem == null) {
                return null;
            }

            String newName = "";

            if (nameElem.getTagName().equals(strings[1])) {
                newName = strings[0];
            } else if (nameElem.getTagName().equals(strings[4])) {
                newName = strings[3];
            }

            // No mapping matched, so no element is built.
            if (newName.length() == 0) {
                return null;
            }

            // The new element belongs to the same document but is not attached anywhere; the
            // caller must insert it.
            Element newElem = nameElem.getOwnerDocument().createElement(newName);
            NodeList children = nameElem.getChildNodes();

            for (int i = 0, n = children.getLength(); i < n; ++i) {
                // Children are deep-cloned, so the source element keeps its subtree; attributes of
                // the source element itself are not carried over.
                newElem.appendChild(children.item(i).cloneNode(true));
            }

            return newElem;
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[9]);
        }
    }

    public static Element convertGroupToPart(Element nameElem) {
        try {
            if (nameElem == null) {
                return null;
            }

            String newName = "";

            // Inverse of convertPartToGroup: strings[0] becomes strings[1] and strings[3] becomes
            // strings[4].
            if (nameElem.getTagName().equals(strings[0])) {
                newName = strings[1];
            } else if (nameElem.getTagName().equals(strings[3])) {
                newName = strings[4];
            }

            if (newName.length() == 0) {
                return null;
            }

            Element newElem = nameElem.getOwnerDocument().createElement(newName);
            NodeList children = nameElem.getChildNodes();

            for (int i = 0, n = children.getLength(); i < n; ++i) {
                newElem.appendChild(children.item(i).cloneNode(true));
            }

            return newElem;
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[2]);
        }
    }

    // pre-masks a single-character string before decoding
    private static char[] chars(String txt) {
        // Only a one-character string gets this extra XOR with 85 before decoding; empty and
        // longer strings are returned unchanged as a char array.
        char[] chars = txt.toCharArray();
        if (chars.length < 2) {
            if (chars.length == 1) {
                chars[0] ^= 85;
            }
        }
        return chars;
    }

    // XOR-decodes an obfuscated string
    private static String decode(char[] chars) {
        // XORs the given array in place with masks chosen by position modulo 5 (116, 70, 124, 32,
        // 85, then repeating), so the caller's array is changed.
        for (int i = 0; i < chars.length; ++i) {
            int mask;

            switch(i % 5) {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 32;
                    break;
                default:
                    mask = 85;
            }

            chars[i] ^= mask;
        }

        String decode = new String(chars);
        return decode.intern();
    }

    /**
     * Indexes 0/1 and 3/4 are the tag-name pairs swapped by the convert methods, 6 the text tag, 7
     * the formatting attribute, 8 the accidental tag; 2, 5, 9, 10 and 11 are error messages.
     */
    static private final String[] strings = {
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars(""))
    };
}
