/*
 * Classifies the child types of one direction element and counts how many are text, shape,
 * smart-shape or graphic kinds. The constructor only stores the element and version, so analyze
 * must run first: until then every count is zero, getChildren is null and getTypeCount is zero.
 * The three static tag sets and the strings table are built once at class load through chars and
 * decode, then locked, and are shared by analyze and the static tag tests.
 */
package com.talvovia.finaletools;

import com.talvovia.util.StringHashSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The {@code Direction} class represents a direction element and
 * counts the kinds of direction types which it contains.
 */

final class Direction
{
    Direction(final Element direction , final Version version)
    {
        this.direction = direction;
        this.version = version;
    }

    public int getGraphicCount()
    {
        return graphicCount;
    }

    public int getShapeCount()
    {
        return shapeCount;
    }

    public int getSmartShapeCount()
    {
        return smartShapeCount;
    }

    public int getTextCount()
    {
        return textCount;
    }

    public int getTypeCount()
    {
        return directionTypes == null ? 0 : directionTypes.length;
    }

    public NodeList getChildren()
    {
        return children;
    }

    public static boolean isGraphicTag(final String tag)
    {
        return graphicTags.contains(tag);
    }

    public static boolean isSmartShapeTag(final String tag)
    {
        return smartShapeTags.contains(tag);
    }

    public static boolean isTextTag(final String tag)
    {
        return textTags.contains(tag);
    }

    /**
     * Analyzes the direction element and gathers data about
     * the various types of elements which it may contain.
     *
     * @throws DoletRuntimeException
     *             if an unexpected error occurs.
     */

    public void analyze()
    {
        try {
            String tagName;
            if(direction == null) {
                directionTypes = new String[0];
                children = null;
                return;
            }
            // getElementsByTagName returns matching descendants at any depth in document order,
            // and directionTypes gets one slot per match so its indexes line up with children.
            children = direction.getElementsByTagName(strings[0]);
            final int length = children.getLength();
            directionTypes = new String[length];
            // Counters are reset here so a second analyze call does not add onto the first.
            smartShapeCount = shapeCount = graphicCount = 0;
            textCount = 0;
            for(int i = 0 ; i < length ; ++i) {
                final Element typeElement = DomTools.getFirstChild((Element)children.item(i));
                // A match with no child element still takes its slot, with an empty name, and
                // counts toward no kind.
                if(typeElement == null) {
                    directionTypes[i] = "";
                }
                else {
                    tagName = typeElement.getTagName();
                    directionTypes[i] = tagName;
                    // This tag counts as a smart shape only when its attribute matches and the
                    // version is at least FIN_2K2; otherwise it falls through to a text count.
                    if(tagName.equals(strings[6])) {
                        if(typeElement.getAttribute(strings[4]).equals(strings[1])) {
                            if(version.GE(Version.FIN_2K2)) {
                                ++smartShapeCount;
                                continue;
                            }
                        }
                        ++textCount;
                        continue;
                    }
                    // This tag is also in textTags but is caught here first: a matching grandchild
                    // makes it a shape, and without one it still counts as text.
                    if(tagName.equals(strings[3])) {
                        final Element grandchild = DomTools.getFirstChild(typeElement , strings[2]);
                        if(grandchild != null) {
                            ++shapeCount;
                        }
                        else {
                            ++textCount;
                        }
                        continue;
                    }
                    // The set checks run text, then smart shape, then graphic, so a tag held by
                    // more than one set counts once, in the first; a tag in none is recorded but
                    // not counted.
                    if(textTags.contains(tagName)) {
                        ++textCount;
                        continue;
                    }
                    if(smartShapeTags.contains(tagName)) {
                        ++smartShapeCount;
                        continue;
                    }
                    if(graphicTags.contains(tagName)) {
                        ++graphicCount;
                    }
                }
            }
        }
        catch(final Exception ex) {
            // Counts made before the failure stay in the fields.
            throw new DoletRuntimeException(ex , strings[5]);
        }
        return;
    }

    private final Element direction;

    private final Version version;

    private int textCount = 0;

    private int shapeCount = 0;

    private int smartShapeCount = 0;

    private int graphicCount = 0;

    private static final StringHashSet textTags   = new StringHashSet();
    private static final StringHashSet smartShapeTags = new StringHashSet();
    private static final StringHashSet graphicTags = new StringHashSet();

    private String[] directionTypes = null;

    private NodeList children = null;

    private static final String[] strings = { 
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
    };

    static {
        // strings[3] is added by reference, so the text set shares that entry with the strings
        // table used in analyze.
        textTags.add(decode(chars("")));
        textTags.add(decode(chars("")));
        textTags.add(decode(chars("")));
        textTags.add(decode(chars("")));
        textTags.add(decode(chars("")));
        textTags.add(strings[3]);
        textTags.add(decode(chars("")));
        textTags.add(decode(chars("")));
        textTags.add(decode(chars("")));
        textTags.add(decode(chars("")));
        textTags.lock();
        smartShapeTags.add(decode(chars("")));
        smartShapeTags.add(decode(chars("")));
        smartShapeTags.add(decode(chars("")));
        smartShapeTags.add(decode(chars("")));
        smartShapeTags.lock();
        graphicTags.add(decode(chars("")));
        graphicTags.lock();
    }

    /**
     * A one-character array has its character XORed with 0x6f; arrays of any other length, zero
     * included, come back unchanged.
     */
    private static char[] chars(final String value)
    {
        /* a single-character string gets an extra mask on its only
           character */
        final char[] result = value.toCharArray();
        int length;
        do {
            length = result.length;
            if(length != 1) {
                return result;
            }
        }
        while(length == 0);
        result[0] ^= 0x6f;
        return result;
    }

    private static String decode(final char[] array)
    {
        final char[] result = array;
        // Each character is XORed in place with a key picked by its index modulo 5, so index 7
        // uses 7 % 5 = 2, key 69; the result is interned.
        for(int i = 0 , key , length = array.length ; i < length ; ++i) {
            switch(i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 111;
                    break;
            }
            result[i] ^= key;
        }
        return new String(result).intern();
    }
}
