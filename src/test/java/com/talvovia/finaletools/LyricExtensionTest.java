/*
 * Builds a lyric word-extension smart shape in a document, with its measure marks and entry marks,
 * then checks what LyricNoExtend.deleteExtension leaves of it.
 */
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
 * Lyric extensions of the entries on import.
 */
public class LyricExtensionTest
{
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deleteExtensionCutsTheShapeBackToItsFirstEntry() throws IOException
    {
        // A word extension (shape 7) from entry 10 in measure 1 to entry 20 in measure 3.
        final File file = folder.newFile();
        // Shape 7 already has measure marks in measures 2 and 3, the measures it reaches after its
        // first.
        Files.write(file.toPath() , Arrays.asList(
                "OT_SMART_SHAPE_MEAS_MARK 2 0 shapeNum=7" ,
                "OT_SMART_SHAPE_MEAS_MARK 3 0 shapeNum=7") , StandardCharsets.UTF_8);
        final Pdk fx = Pdk.read(file);
        final SmartShape shape = new SmartShape(fx , Version.FIN_2011);
        shape.setStartMeas((short)1);
        shape.setStartEduEntry(10);
        shape.setStartLyricNum((short)1);
        shape.setStartLyricTag((short)5);
        shape.setEndMeas((short)3);
        shape.setEndEduEntry(20);
        shape.setEndLyricNum((short)1);
        shape.create((short)7);
        final SmartShapeEntMark mark = new SmartShapeEntMark(fx);
        mark.setShapeNum((short)7);
        mark.create(10 , (short)0);
        mark.create(20 , (short)0);

        // Called for entry 10, lyric 1 of tag 5, which is the start of the shape built above.
        new LyricNoExtend(10 , (short)1 , (short)5).deleteExtension(fx , Version.FIN_2011);

        final SmartShape cut = new SmartShape(fx , Version.FIN_2011);
        assertTrue(cut.load((short)7));
        // The end now falls on the start: measure 1, entry 10, and lyric number -1.
        assertEquals(1 , cut.getEndMeas());
        assertEquals(10 , cut.getEndEduEntry());
        assertEquals(-1 , cut.getEndLyricNum());
        // The mark on the end entry 20 and both measure marks are gone; entry 10 still has a mark
        // of shape 7, found at inci 1.
        assertFalse(new SmartShapeEntMark(fx).load(20 , (short)0));
        final SmartShapeEntMark attached = new SmartShapeEntMark(fx);
        assertTrue(attached.load(10 , (short)1));
        assertEquals(7 , attached.getShapeNum());
        assertFalse(new SmartShapeMeasMark(fx).load((short)2 , (short)0));
        assertFalse(new SmartShapeMeasMark(fx).load((short)3 , (short)0));
    }
}
