package com.talvovia.finaletools;

/**
 * The {@code Pitch} class holds a pitch by its step and octave, as a
 * clef gives the pitch of its reference staff step.
 */

final class Pitch
{
    Pitch(final Pdk fx , final String step , final short octave)
    {
        this.fx = fx;
        this.step = step;
        this.octave = octave;
    }

    private final Pdk fx;

    private final String step;

    private final short octave;
}
