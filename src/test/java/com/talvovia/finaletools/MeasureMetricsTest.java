package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * The metrics of a measure on a staff, and the reductions computed from them.
 */
public class MeasureMetricsTest
{
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reductionsOfStoredMetrics() throws IOException
    {
        // Horizontal percent at the document's scaling, vertical at half of it.
        final int scaling = Position.getScalingPercent();
        final File file = folder.newFile();
        Files.write(file.toPath() , Arrays.asList(
                "MEASURE_METRICS 3 1 percent=" + scaling + " lperc=" + scaling / 2 + " horzPercent=15000") , StandardCharsets.UTF_8);
        final MeasureMetrics metrics = new MeasureMetrics(Pdk.read(file) , Version.FIN_2012);
        assertTrue(metrics.load((short)3 , (short)1));
        metrics.computeReductions();
        assertEquals(scaling / 10000.0 , metrics.getXReduction() , 1e-9);
        assertEquals(1.5 , metrics.getHorzStretch() , 1e-9);
        assertFalse(metrics.isUseAdjustX());
        assertEquals(1.0 , metrics.getAdjustX() , 1e-9);
        assertTrue(metrics.isUseAdjustY());
        assertEquals(0.5 , metrics.getAdjustY() , 1e-3);
    }
}
