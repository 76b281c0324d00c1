package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The clef of a measure on a staff, found right after its load.
 */
public class GfholdTest
{
    @Test
    public void singleClefFoundRightAfterLoad()
    {
        final Pdk fx = new Pdk();
        final Gfhold stored = new Gfhold(fx);
        stored.setClef((short)3);
        stored.create((short)1 , (short)2);

        final Gfhold gfhold = new Gfhold(fx);
        assertTrue(gfhold.load((short)1 , (short)2));
        assertEquals(Clef.Type.BASS , gfhold.findClef(0).getFinaleValue());
    }
}
