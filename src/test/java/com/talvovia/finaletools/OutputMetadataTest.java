/*
 * Checks that a MusicXML key set on OutputMetadata reaches the OSF metadata saved from it.
 */
package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;

import com.talvovia.mxl.OsfMetadata;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OutputMetadataTest
{
    @Test public void savesAKeyOfSevenSharps() throws Exception
    {
        // The blank fifths element is also the mode element: its text is the mode written.
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.setStrictErrorChecking(false);
        // Both elements get the empty name, which the document accepts with strict checking off.
        final Element key = doc.createElement("");
        key.appendChild(doc.createElement("")).setTextContent("7");
        final OutputMetadata metadata = new OutputMetadata();
        metadata.setXmlKey(key);
        final OsfMetadata osf = new OsfMetadata();
        metadata.saveToOsf(osf);
        // The tenth child of the OSF root holds the text 7.
        assertEquals("7" , osf.toDocument().getDocumentElement().getChildNodes().item(9).getTextContent());
    }
}
