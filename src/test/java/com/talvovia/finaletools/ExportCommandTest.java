package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The export command: the score file it writes with its metadata, and a
 * failure inside the conversion.
 */
public class ExportCommandTest
{
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportWritesTheScoreAndItsMetadata() throws Exception
    {
        // The blank element names make the file unreadable as XML: its text is checked.
        final File in = new File(getClass().getResource("export-small.doc").toURI());
        final File out = new File(folder.getRoot() , "out.xml");
        final FinaleToXml toXml = new FinaleToXml(Pdk.read(in));
        toXml.setSaveAsOsf(true);
        toXml.export(out);

        final String score = new String(Files.readAllBytes(out.toPath()) , StandardCharsets.UTF_8);
        assertTrue(score , score.contains("<part-name>Clarinet</part-name>"));
        assertTrue(score , score.contains("<measure number=\"10\">") && score.contains("<measure number=\"11\">"));
        assertEquals(2 , score.split("<note>" , -1).length - 1);
        final String metadata = new String(Files.readAllBytes(new File(out.getPath() + ".osf").toPath()) , StandardCharsets.UTF_8);
        assertTrue(metadata , metadata.contains("<title>Sonatina</title>") && metadata.contains("<composer>A. Composer</composer>"));
        // a short year, as the blank date formats would group a long one's digits; no modification date is today
        assertTrue(metadata , metadata.contains("<created-date>11-5-2</created-date>"));
        assertTrue(metadata , metadata.contains("<modified-date>" + LocalDate.now() + "</modified-date>"));
    }

    @Test
    public void aFailureInsideTheConversionNamesTheFile() throws Exception
    {
        final File in = folder.newFile();
        Files.write(in.toPath() , Arrays.asList("OT_MEASURE_SPEC 1 0 keySig=x") , StandardCharsets.UTF_8);
        final File out = new File(folder.getRoot() , "out.xml");
        try {
            new FinaleToXml(Pdk.read(in)).export(out);
            fail();
        }
        catch(final DoletRuntimeException e) {
            assertTrue(e.getMessage() , e.getMessage().startsWith(out.getPath() + ": "));
        }
    }
}
