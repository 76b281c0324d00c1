package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;

import com.talvovia.mxl.OsfMetadata;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OutputMetadataTest
{
    @Test public void savesTheHeadersIdentificationToOsf() throws Exception
    {
        final Pdk pdk = new Pdk();
        final Header saved = new Header(pdk , pdk.getVersion());
        saved.setTitle("Sonatina");
        saved.setComposer("A. Composer");
        saved.setDescription("For two hands");
        saved.save();

        final Header header = new Header(pdk , pdk.getVersion());
        header.load();
        final OutputMetadata metadata = new OutputMetadata();
        metadata.setTitle(header.getTitle());
        metadata.setComposerCreator(header.getComposer());
        metadata.setDescription(header.getDescription());
        final OsfMetadata osf = new OsfMetadata();
        metadata.saveToOsf(osf);

        final NodeList values = osf.toDocument().getDocumentElement().getChildNodes();
        assertEquals(14 , values.getLength());
        assertEquals("Sonatina" , values.item(0).getTextContent());
        assertEquals("A. Composer" , values.item(1).getTextContent());
        assertEquals("For two hands" , values.item(6).getTextContent());
        assertEquals("" , values.item(12).getTextContent());
    }

    @Test public void savesAKeyOfSevenSharps() throws Exception
    {
        // The blank fifths element is also the mode element: its text is the mode written.
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.setStrictErrorChecking(false);
        final Element key = doc.createElement("");
        key.appendChild(doc.createElement("")).setTextContent("7");
        final OutputMetadata metadata = new OutputMetadata();
        metadata.setXmlKey(key);
        final OsfMetadata osf = new OsfMetadata();
        metadata.saveToOsf(osf);
        assertEquals("7" , osf.toDocument().getDocumentElement().getChildNodes().item(9).getTextContent());
    }
}
