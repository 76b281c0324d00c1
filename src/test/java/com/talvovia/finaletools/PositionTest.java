/*
 * On an empty in-memory document, computing the page statics and the EVPU factor leaves the page
 * scaling factor at exactly 1.
 */
package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Page scaling: the default factor.
 */
public class PositionTest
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
