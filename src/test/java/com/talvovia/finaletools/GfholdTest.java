package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The clef of a measure on a staff, found right after its load, and the
 * clefs of a clef list by their position in the measure.
 */
public class GfholdTest
{
    @Test
    public void clefsFoundRightAfterLoad()
    {
        final Pdk fx = new Pdk();
        final Gfhold stored = new Gfhold(fx);
        stored.setClef((short)3);
        stored.create((short)1 , (short)2);

        final Gfhold gfhold = new Gfhold(fx);
        assertTrue(gfhold.load((short)1 , (short)2));
        assertEquals(Clef.Type.BASS , gfhold.findClef(0).getFinaleValue());

        // measure 3: treble, then bass from the second beat
        stored.setClef((short)7);
        stored.setFlag((short)1024);
        stored.create((short)1 , (short)3);
        final ClefElement clef = new ClefElement(fx);
        clef.create((short)7 , (short)0);
        clef.setClef(Clef.Type.BASS);
        clef.setClefEdu(1024);
        clef.create((short)7 , (short)1);
        assertTrue(gfhold.load((short)1 , (short)3));
        assertEquals(Clef.Type.TREBLE , gfhold.findClef(1023).getFinaleValue());
        assertEquals(Clef.Type.BASS , gfhold.findClef(1024).getFinaleValue());
    }
}
