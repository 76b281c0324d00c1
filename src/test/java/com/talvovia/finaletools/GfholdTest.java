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
 * The clefs of a measure on a staff, from its clef list.
 */
public class GfholdTest
{
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void clefListFoundByPosition() throws IOException
    {
        // Clef list 7: treble from the start, bass from position 512.
        final File file = folder.newFile();
        Files.write(file.toPath() , Arrays.asList(
                "OT_CLEF_ELEMENT 7 0 clef=0 clefEdu=0" ,
                "OT_CLEF_ELEMENT 7 1 clef=3 clefEdu=512") , StandardCharsets.UTF_8);
        final Pdk fx = Pdk.read(file);
        final Gfhold stored = new Gfhold(fx);
        stored.setClef((short)7);
        stored.setClefList(true);
        stored.create((short)1 , (short)2);

        final Gfhold gfhold = new Gfhold(fx);
        assertTrue(gfhold.load((short)1 , (short)2));
        assertEquals(2 , gfhold.getClefMax());
        assertEquals(Clef.Type.TREBLE , gfhold.getClefs().getFinaleValue());
        assertEquals(Clef.Type.TREBLE , gfhold.findClef(256).getFinaleValue());
        assertEquals(Clef.Type.BASS , gfhold.findClef(600).getFinaleValue());
    }

    @Test
    public void singleClefFoundRightAfterLoad()
    {
        final Pdk fx = new Pdk();
        final Gfhold stored = new Gfhold(fx);
        stored.setClef((short)3);
        stored.create((short)1 , (short)2);

        final Gfhold gfhold = new Gfhold(fx);
        assertTrue(gfhold.load((short)1 , (short)2));
        assertEquals(Clef.Type.BASS , gfhold.findClef(0).getFinaleValue());
    }
}
