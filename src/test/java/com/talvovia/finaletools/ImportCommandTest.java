package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The import command on MusicXML files: parsing and the whole import,
 * from a file to the records of the document.
 */
public class ImportCommandTest
{
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFileThatIsNotWellFormedOrFailsStopsTheImportNamingTheFile() throws Exception
    {
        // The parse error names its line too; the second file's note is on staff 2 of a part of one staff.
        final File file = folder.newFile();
        for(final String[] test : new String[][] {{"<score-partwise><part>" , ":2: "} ,
                {"<score-partwise><part><measure><note><staff>2</staff></note></measure></part></score-partwise>" , ": "}}) {
            Files.write(file.toPath() , Arrays.asList(test[0]) , StandardCharsets.UTF_8);
            try {
                new FinaleFromXml(new Pdk()).importFile(file);
                fail();
            }
            catch(final DoletRuntimeException e) {
                assertTrue(e.getMessage() , e.getMessage().startsWith(file.getPath() + test[1]));
            }
        }
    }

    @Test
    public void importLeavesTheRecordsOfEveryPartMeasureAndNote() throws Exception
    {
        // Its grammar (on a closed port) is not fetched; the piano has two staves, and the
        // document exports again: the voice and the piano.
        final Pdk fx = new Pdk();
        final FinaleFromXml importer = new FinaleFromXml(fx);

        importer.importFile(new File(ImportCommandTest.class.getResource("import.xml").toURI()));

        assertEquals(30 , importer.getImportVersion());
        assertEquals(3 , fx.slotToInst((short)3));
        assertEquals(0 , fx.slotToInst((short)4));
        for(short inst = 1 ; inst <= 3 ; ++inst) {
            assertTrue(new StaffSpec(fx , Version.FIN_2012).load(inst));
            assertTrue(new Gfhold(fx , Version.FIN_2012).load(inst , (short)2));
        }
        assertTrue(new MeasureSpec(fx , Version.FIN_2012).load((short)2));
        assertTrue(new Chord2010(fx , Version.FIN_2012).load((short)1 , (short)1 , (short)0));
        final MultimeasureRest rest = new MultimeasureRest(fx);
        assertTrue(rest.load((short)2));
        assertEquals(3 , rest.getStopBefore());
        // voice: a half note (2 of 2 divisions a quarter) and a half rest; piano: a whole-note chord over both staves
        final Gfhold voice = new Gfhold(fx , Version.FIN_2012);
        assertTrue(voice.load((short)1 , (short)1));
        final Frame frame = new Frame(fx);
        assertTrue(frame.load((short)voice.getFrame(0)));
        final Entry entry = new Entry(fx);
        assertTrue(entry.load(frame.getStartEntry()));
        assertEquals(2048 , entry.getElldur());
        assertTrue(new Note(fx).load(entry.getEntnum() , (short)1));
        assertEquals(frame.getEndEntry() , entry.getNext());
        assertTrue(entry.load(entry.getNext()));
        assertFalse(new Note(fx).load(entry.getEntnum() , (short)1));
        final Gfhold piano = new Gfhold(fx , Version.FIN_2012);
        assertTrue(piano.load((short)2 , (short)1));
        assertTrue(frame.load((short)piano.getFrame(0)));
        assertTrue(entry.load(frame.getStartEntry()));
        assertEquals(4096 , entry.getElldur());
        assertTrue(new Note(fx).load(entry.getEntnum() , (short)2));
        assertEquals(2 , new FinaleToXml(fx).createXml().getElementsByTagName("part").getLength());
    }
}
