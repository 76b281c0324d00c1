package com.talvovia.finaletools;

import com.talvovia.util.StringStringHashMap;

import org.w3c.dom.Element;

/**
 * The {@code Degree} class represents a degree or chord alteration.
 */

final class Degree implements Comparable<Degree>
{

    /**
     * Constructs a new {@code Degree} from a DOM node.
     *
     * @param node
     *            A DOM node representing a degree or chord alteration.
     *
     * @throws DoletRuntimeException
     *             if an error occurs.
     */

    Degree(final Element node)
    {
        try {
            Element child = DomTools.getFirstChild(node , strings[7]);
            type = DomTools.getText(child);
            if(child != null) {
                hasTypeText = child.hasAttribute(strings[6]);
                typeText = child.getAttribute(strings[6]);
            }
            else {
                hasTypeText = false;
                typeText = "";
            }
            child = DomTools.getFirstChild(node , strings[10]);
            value = DomTools.getIntText(child);
            if(child != null) {
                hasValueSymbol = child.hasAttribute(strings[12]);
                valueSymbol = child.getAttribute(strings[12]);
                hasValueText = child.hasAttribute(strings[6]);
                valueText = child.getAttribute(strings[6]);
            }
            else {
                hasValueSymbol = false;
                valueSymbol = "";
                hasValueText = false;
                valueText = "";
            }
            child = DomTools.getFirstChild(node , strings[8]);
            alter = DomTools.getIntText(child);
            if(child != null) {
                plusMinus = child.getAttribute(strings[13]).equals(strings[14]);
            }
            printObject = !node.getAttribute(strings[5]).equals(strings[9]);
        }
        catch(final Exception ex) {
            throw new DoletRuntimeException(ex , strings[11]);
        }
    }

    /**
     * Returns the degree or chord alteration value.
     *
     * @return The degree or chord alteration value.
     */

    public int getValue()
    {
        return value;
    }

    /**
     * Returns the degree or chord alteration alter value.
     *
     * @return The degree or chord alteration alter value.
     */

    public int getAlter()
    {
        return alter;
    }

    /**
     * Returns the degree or chord alteration type.
     *
     * @return The degree or chord alteration type.
     */

    public String getType()
    {
        return type;
    }

    /**
     * Returns {@code true} if the degree or alteration element should
     * be printed.
     *
     * @return {@code true} if the degree or alteration element should
     * be printed.
     */

    public boolean isPrintObject()
    {
        return printObject;
    }

    @Override public boolean equals(final Object object)
    {
        if(this == object) { return true; }
        if(object == null || this.getClass() != object.getClass()) {
            return false;
        }
        final Degree other = ((Degree)object);
        if(this.alter != other.alter) { return false; }
        if(this.value != other.value) { return false; }
        return !(this.type != null ?
                !this.type.equals(other.type) :
                other.type != null);
    }

    @Override public int hashCode()
    {
        int result = this.value;
        result = 31 * result + this.alter;
        result = 31 * result + (this.type != null ? this.type.hashCode() : 0);
        return result;
    }

    @Override public int compareTo(final Degree other)
    {
        if(this.value < other.value) {
            return -1;
        }
        if(this.value > other.value) {
            return 1;
        }
        final int result = this.type.compareTo(other.type);
        if(result == 0) {
            if(this.alter < other.alter) {
                return -1;
            }
            if(this.alter > other.alter) {
                return 1;
            }
        }
        return result;
    }

    @Override public String toString()
    {
        final StringBuffer result = new StringBuffer(type);
        result.append('-');
        result.append(value);
        result.append('-');
        result.append(alter);
        return result.toString();
    }

    /**
     * Returns a string containing the suffix for a Finale chord symbol.
     *
     * @return A string containing the suffix for a Finale chord symbol.
     * @throws DoletRuntimeException
     *             if an unexpected error occurs.
     */

    public String toSuffixString()
    {
        try {

            /* the main part of the string is the value symbol and text, or else the value */

            String text = "";
            if(hasValueSymbol) {
                text = symbols.get(valueSymbol);
            }
            if(hasValueText) {
                text = text + valueText;
            }
            if(text.length() == 0) {
                text = Integer.toString(value);
            }

            if(type.equals(strings[1])) {
                return hasTypeText ? typeText.concat(text) : strings[2].concat(text);
            }

            /* otherwise the type text and the alteration sign precede the text */

            switch(alter) {
                case -2:
                    return typeText.concat(strings[3]).concat(text);
                case -1:
                    return plusMinus ?
                            typeText.concat("-").concat(text) :
                            typeText.concat("b").concat(text);
                case 0:
                    if(type.equals(strings[4])) {
                        return hasTypeText ? typeText.concat(text) : strings[4].concat(text);
                    }
                    return hasTypeText ? typeText.concat(text) : text;
                case +1:
                    return plusMinus ?
                            typeText.concat("+").concat(text) :
                            typeText.concat("#").concat(text);
                case +2:
                    return typeText.concat("x").concat(text);
            }
            return typeText.concat(text);
        }
        catch(final Exception ex) {
            throw new DoletRuntimeException(ex , strings[0]);
        }
    }

    private final int value;

    private final int alter;

    private final String type;

    private String typeText = "";
    private boolean hasTypeText = false;

    private boolean hasValueSymbol = false;

    private String valueSymbol = "";

    private String valueText = "";
    private boolean hasValueText = false;

    private boolean printObject = true;

    private boolean plusMinus = false;

    private static final StringStringHashMap symbols = new StringStringHashMap();

    private static final String[] strings = {
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
        decode(chars("")) ,
    };

    static {
        symbols.put(decode(chars("")) , "");
        symbols.put(decode(chars("")) , "");
        symbols.put(decode(chars("")) , "");
        symbols.put(decode(chars("")) , "");
        symbols.put(decode(chars("")) , "");
        symbols.lock();
    }

    private static char[] chars(final String value)
    {

        /* a single-character string gets an extra mask on its only character */

        final char[] result = value.toCharArray();
        int length;
        do {
            length = result.length;
            if(length != 1) {
                return result;
            }
        }
        while(length == 0);
        result[0] ^= 0x67;
        return result;
    }

    private static String decode(final char[] array)
    {
        final char[] result = array;
        for(int i = 0 , key , length = array.length ; i < length ; ++i) {
            switch(i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 103;
                    break;
            }
            result[i] ^= key;
        }
        return new String(result).intern();
    }

}
