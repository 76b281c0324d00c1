package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Slips of the first commit, one a class: default page scaling.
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
}
