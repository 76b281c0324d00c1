package com.talvovia.finaletools;

import org.w3c.dom.Element;

/**
 * The {@code InputSound} class reads the playback of a MusicXML sound
 * element (a tempo or a dynamics level) for a text expression, and gives
 * it as text, so that expressions with the same playback can be shared.
 */

final class InputSound
{
    InputSound(final Element sound , final Pdk fx , final Version version)
    {
        this.sound = sound;
    }

    /**
     * Reads the playback of the sound element.
     *
     * @return true when the element gives a playback.
     */
    boolean parse()
    {
        try {
            type = Types.NONE;
            value = 0;
            if(sound == null) {
                return false;
            }
            if(sound.getAttribute("tempo").length() != 0) {
                type = Types.TEMPO;
                value = (short)Math.round(DomTools.getDoubleAttribute(sound , "tempo"));
            }
            else if(sound.getAttribute("dynamics").length() != 0) {
                type = Types.KEY_VELOCITY;
                value = (short)Math.round(DomTools.getDoubleAttribute(sound , "dynamics") * 90.0 / 100.0);
            }
            return type != Types.NONE;
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , "InputSound.parse");
        }
    }

    /**
     * @return the playback type of the expression (see {@code Expression.getAuxdata1}).
     */
    short getType()
    {
        return type;
    }

    /**
     * @return the playback value of the expression (see {@code Expression.getValue}).
     */
    short getValue()
    {
        return value;
    }

    @Override public String toString()
    {
        return toString(type , value);
    }

    /**
     * Gives the playback of an existing text expression as text, in the
     * form of {@link #toString()}.
     */
    static String toString(final Pdk fx , final TextExpression expression)
    {
        return toString(expression.getAuxdata1() , expression.getValue());
    }

    private static String toString(final short type , final short value)
    {
        return type == Types.NONE ? "" : Integer.toString(type) + ':' + Integer.toString(value);
    }

    interface Types
    {
        short NONE = 0;
        short TEMPO = 1;
        short KEY_VELOCITY = 2;
    }

    private final Element sound;

    private short type = Types.NONE;

    private short value = 0;
}
