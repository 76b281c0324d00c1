/*
 * Builds two input pages over a document of three staff systems and checks how
 * adjustSystemsAndPages moves the bottom of the last system on the first page.
 */
package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The systems of a page fitted to it on import.
 */
public class LayoutRecordsTest
{
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    private Pdk document(final String... lines) throws IOException
    {
        final File file = folder.newFile();
        Files.write(file.toPath() , Arrays.asList(lines) , StandardCharsets.UTF_8);
        return Pdk.read(file);
    }

    @Test
    public void lastSystemOfFullPageRaised() throws IOException
    {
        // Page 1 holds systems 1-2 (450 + 500 high) in 930 units: 22 over the fill,
        // more than the bottom margin, so the last system's bottom is raised by 22.
        final Pdk fx = document(
                "OT_STAFF_SYSTEM_SPEC 1 0 top=100 bottom=-350" ,
                "OT_STAFF_SYSTEM_SPEC 2 0 top=100 bottom=-400" ,
                "OT_STAFF_SYSTEM_SPEC 3 0 top=100 bottom=-200");
        final Version version = Version.FIN_2012;
        // The scaling factor is static and set to 1, so page and system units match here.
        Position.setPageScalingFactor(1.0);
        final InputPage page = new InputPage(fx , version , (short)1);
        page.setHeight(1000);
        page.setMargTop((short)-50);
        page.setMargBottom((short)20);
        page.setStavestr((short)1);
        // Page 2 starts at system 3, so page 1 holds systems 1 and 2.
        final InputPage next = new InputPage(fx , version , (short)2);
        next.setStavestr((short)3);
        next.setFirstMeasure((short)5);
        page.adjustSystemsAndPages(next);

        final StaffSystemSpec system = new StaffSystemSpec(fx , version);
        assertTrue(system.load((short)2));
        // System 2's bottom is raised from -400 to -400 + 22 = -378; system 1 keeps -350.
        assertEquals(-378 , system.getBottom());
        assertTrue(system.load((short)1));
        assertEquals(-350 , system.getBottom());
    }
}
