/*
 * Checks MeasureNumbering over two measure number regions read from a document file, stepping
 * through six measures.
 */
package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Measure numbers over the measure number regions of a document.
 */
public class MeasureNumberingTest
{
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void numbersOverTwoRegions() throws IOException
    {
        // Measures 1-3 count from 1; the region from measure 4 counts from 10.
        final File file = folder.newFile();
        // Region 1's endMeas of 4 does not give it measure 4, which already takes region 2's
        // numbers.
        Files.write(file.toPath() , Arrays.asList(
                "OT_MEAS_NUMBER_REGION 1 0 base=10 offset=0 startMeas=1 endMeas=4" ,
                "OT_MEAS_NUMBER_REGION 2 0 base=10 offset=9 startMeas=4 endMeas=10") , StandardCharsets.UTF_8);
        final MeasureNumbering numbering = new MeasureNumbering(Pdk.read(file) , Version.FIN_2012);
        numbering.initialize(6);
        assertEquals(2 , numbering.getRegionCount());
        final String[] expected = {"1" , "2" , "3" , "10" , "11" , "12"};
        // nextMeasure is called before each getNumber; measure 4, the first of region 2, reads 1 +
        // offset 9 = 10, then 11 and 12 follow.
        for(final String number : expected) {
            numbering.nextMeasure(false);
            assertEquals(number , numbering.getNumber());
            assertFalse(numbering.isImplicit());
        }
    }
}
