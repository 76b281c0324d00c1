package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChordCharTest
{
    @Test public void aFontOutsideTheFontTablesNamesNoChord()
    {
        assertEquals("" , ChordChar.fromFont(new Pdk() , "m7" , "Unlisted Sans"));
    }
}
