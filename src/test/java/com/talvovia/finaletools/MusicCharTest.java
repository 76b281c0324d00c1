package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class MusicCharTest
{
    @Test public void aCharacterWithoutAGlyphNameBuildsNoElement() throws Exception
    {
        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.setStrictErrorChecking(false);
        final MusicChar musicChar = MusicChar.create(new Pdk() , document , 0xcf , "" , Version.FIN_2012);
        assertEquals("" , musicChar.getName());
        assertNull(musicChar.getElement());
    }
}
