package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Records go into the host stand-in's document and come back.
 */
public class StandInRecordsTest
{
    @Test
    public void settings58ComesBackFromBothIncis()
    {
        final Pdk pdk = new Pdk();
        final Settings58 saved = new Settings58(pdk , Version.FIN_2012);
        saved.setStaffLineThickness((short)192);
        saved.setAutoNumberChoruses(true);
        saved.setAutoNumberAlignment(Settings58.AutoNumberAlignment.SAME_NOTE);
        assertTrue(saved.save());
        final Settings58 loaded = new Settings58(pdk , Version.FIN_2012);
        assertTrue(loaded.load());
        assertEquals(192 , loaded.getStaffLineThickness());
        assertTrue(loaded.isAutoNumberChoruses());
        assertFalse(loaded.isAutoNumberVerses());
        assertEquals(Settings58.AutoNumberAlignment.SAME_NOTE , loaded.getAutoNumberAlignment());
    }

    @Test
    public void clefDefComesBack()
    {
        final Pdk pdk = new Pdk();
        final ClefDef saved = new ClefDef(pdk , Version.FIN_2012);
        saved.setClefChar(0xE050);
        saved.setAdjust((short)-4);
        saved.setShape(true);
        assertTrue(saved.save());
        final ClefDef loaded = new ClefDef(pdk , Version.FIN_2012);
        assertTrue(loaded.load((short)0));
        assertEquals(0xE050 , loaded.getClefChar());
        assertEquals(-4 , loaded.getAdjust());
        assertTrue(loaded.isShape());
        assertFalse(loaded.load((short)1));
    }

    @Test
    public void measureTextDeleteAllLeavesNone()
    {
        final Pdk pdk = new Pdk();
        final short[][] keys = {{1 , 1 , 0} , {1 , 1 , 1} , {1 , 1 , 2} , {1 , 2 , 0} , {3 , 1 , 0} , {3 , 1 , 1}};
        for(final short[] key : keys) {
            final MeasureText text = new MeasureText(pdk);
            text.setBlock(key[2]);
            assertTrue(text.create(key[0] , key[1] , key[2]));
        }
        final MeasureText probe = new MeasureText(pdk);
        assertTrue(probe.load((short)1 , (short)1 , (short)2));
        MeasureText.deleteAll(pdk);
        for(final short[] key : keys) {
            assertFalse(probe.load(key[0] , key[1] , key[2]));
        }
        assertFalse(probe.next((short)0 , (short)0 , (short)0));
    }
}
