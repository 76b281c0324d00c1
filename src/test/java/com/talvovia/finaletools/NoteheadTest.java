package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NoteheadTest
{
    @Test public void createFinaleLooksTheNoteheadUpInTheNoteFont() throws Exception
    {
        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.setStrictErrorChecking(false);
        final Element notehead = DomTools.createTextElement(document , "" , "x");
        // the font's notehead table holds no entry, so the look-up answers with the map's default
        assertEquals(0 , Notehead.createFinale(new Pdk() , notehead , "" , 1024));
    }

    @Test public void createXmlLeavesOutANoteheadTheFontDoesNotName() throws Exception
    {
        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.setStrictErrorChecking(false);
        // an empty notehead name (no table entry) gives no element rather than an error
        assertNull(Notehead.createXml(new Pdk() , document , 0 , "" , (short)1024 , false));
    }
}
