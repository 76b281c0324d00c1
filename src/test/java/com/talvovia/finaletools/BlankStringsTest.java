package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The first commit's classes run with their blank string literals.
 */
public class BlankStringsTest
{
    @Test
    public void classesWithMendedDecodersInitialise() throws Exception
    {
        final String[] names = {
            "com.talvovia.finaletools.FileType",
            "com.talvovia.finaletools.FinaleChannels",
            "com.talvovia.finaletools.FinPatch",
            "com.talvovia.fonttools.FinaleFont",
            "com.talvovia.finaletools.SmartShape",
            "com.talvovia.finaletools.MusicChar",
            "com.talvovia.finaletools.MeasureMetrics",
            "com.talvovia.finaletools.InputText",
            "com.talvovia.finaletools.CustomLineDefinition",
            "com.talvovia.finaletools.Degree",
            "com.talvovia.finaletools.Direction",
            "com.talvovia.finaletools.CharsetChooser",
            "com.talvovia.finaletools.Harmony",
        };
        for(final String name : names) {
            assertEquals(name , Class.forName(name , true , getClass().getClassLoader()).getName());
        }
    }

    @Test
    public void charsetChooserKeepsTheEncodingOfAnAsciiLine()
    {
        // Before Finale 2012 the ascii pattern is tried first and answers with no change of encoding.
        assertEquals("" , new CharsetChooser(new Pdk() , Version.FIN_2011).getEncoding("abc"));
    }

    @Test
    public void durationEdusOfTupletBeats()
    {
        assertEquals(1024 , Duration.getEdus(1 , 1));
        assertEquals(683 , Duration.getEdus(2 , 3));
        assertEquals(0 , Duration.getEdus(1 , 0));
    }

    @Test
    public void runtimeExceptionMessageNamesSourceAndCause()
    {
        assertEquals("here: boom" ,
                new DoletRuntimeException(new IllegalStateException("boom") , "here").getMessage());
    }
}
