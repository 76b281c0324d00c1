package com.talvovia.finaletools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvovia.fonttools.FinaleFont;
import com.talvovia.fonttools.MusicFont;
import com.talvovia.fonttools.TextFont;
import com.talvovia.util.StringHashSet;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FontInfoTest
{
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    @Test public void classifiesTheDocumentsFonts()
    {
        final Pdk pdk = new Pdk();
        final Version version = pdk.getVersion();
        new FontInfo(pdk , version).create((short)0);
        final short unlisted = FontInfo.createNewFont(pdk , version , "Unlisted Sans" , "" , (short)0);

        final FontInfo music = new FontInfo(pdk , version);
        assertTrue(music.load((short)0));
        assertTrue(music.isMusicFont());
        assertFalse(music.isTextFont());

        final FontInfo text = new FontInfo(pdk , version);
        assertTrue(text.load(unlisted));
        assertFalse(text.isMusicFont());
        assertTrue(text.isTextFont());
        assertTrue(text.isStandardTextFont());

        final String name = pdk.fontNumToName(unlisted);
        assertNull(FinaleFont.findFont(pdk , name , true , true));
        assertTrue(FinaleFont.findFont(pdk , name , false , true) instanceof MusicFont);
        final FinaleFont textFont = FinaleFont.findFont(pdk , name , false , false);
        assertTrue(textFont instanceof TextFont);
        assertSame(textFont , FinaleFont.findFont(pdk , name , false , false));
    }

    @Test public void musicFontLoadedAfterATextFontIsNoStandardTextFont() throws Exception
    {
        // A named music font: its name is added to the (blank) list of music fonts for a while.
        final Field list = FinaleFont.class.getDeclaredField("musicFonts");
        list.setAccessible(true);
        final Field set = StringHashSet.class.getDeclaredField("set");
        set.setAccessible(true);
        @SuppressWarnings("unchecked")
        final Set<String> musicFonts = (Set<String>)set.get(list.get(null));
        musicFonts.add("UnlistedMusic");
        try {
            // The records hold their names alone, as the host's do.
            final File file = folder.newFile();
            Files.write(file.toPath() , Arrays.asList(
                    "OT_FONT_INFO 1 0 fontName=UnlistedSans" ,
                    "OT_FONT_INFO 2 0 fontName=UnlistedMusic") , StandardCharsets.UTF_8);
            final Pdk pdk = Pdk.read(file);
            final FontInfo font = new FontInfo(pdk , pdk.getVersion());
            assertTrue(font.load((short)1));
            assertTrue(font.isStandardTextFont());
            assertTrue(font.load((short)2));
            assertTrue(font.isMusicFont());
            assertFalse(font.isStandardTextFont());
        }
        finally {
            musicFonts.remove("UnlistedMusic");
        }
    }
}
