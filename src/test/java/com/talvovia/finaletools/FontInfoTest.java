/*
 * Checks how a document's fonts are classified. Font 0, once created, loads as a music font, while
 * a font added under an unlisted name loads as a standard text font. FinaleFont.findFont then
 * gives that name null, a MusicFont or a TextFont depending on its two flags.
 */
package com.talvovia.finaletools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvovia.fonttools.FinaleFont;
import com.talvovia.fonttools.MusicFont;
import com.talvovia.fonttools.TextFont;

import org.junit.Test;

public class FontInfoTest
{
    @Test public void classifiesTheDocumentsFonts()
    {
        final Pdk pdk = new Pdk();
        final Version version = pdk.getVersion();
        // Font record 0 must exist before the load below can succeed.
        new FontInfo(pdk , version).create((short)0);
        // The returned number is the new font's, used for its load and name lookup.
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
        // The same flags and name yield the very same object a second time.
        assertSame(textFont , FinaleFont.findFont(pdk , name , false , false));
    }
}
