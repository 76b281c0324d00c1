package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Slips of the first commit, one a class: default page scaling,
 * default triads.
 */
public class SlipsTest
{
    @Test
    public void pageUnscaledWithoutScalingSettings()
    {
        final Pdk fx = new Pdk();
        PageSpec.computeStatics(fx , "");
        Position.computeOriginalEvpuFactor(fx , Version.FIN_2012);
        assertEquals(1.0 , Position.getPageScalingFactor() , 1e-9);
    }

    @Test
    public void defaultTriadsNotInTheMapHaveEmptyNames()
    {
        final Harmony harmony = new Harmony(new Pdk() , Version.FIN_2012);
        assertTrue(harmony.loadFromFinale((short)0 , true));
        assertEquals("" , harmony.getName());
        assertTrue(harmony.loadFromFinale((short)0 , false));
        assertEquals("" , harmony.getName());
    }
}
