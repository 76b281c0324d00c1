package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Slips of the first commit, one a class: pan, direction counts,
 * default page scaling, symbol font number, default triads.
 */
public class SlipsTest
{
    private static Document document() throws Exception
    {
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.setStrictErrorChecking(false);
        return doc;
    }

    /** The class's blank string table, whose entries a test names for a while. */
    private static String[] strings(final Class<?> type) throws Exception
    {
        final Field field = type.getDeclaredField("strings");
        field.setAccessible(true);
        return (String[])field.get(null);
    }

    @Test
    public void centredPanIsZero()
    {
        final ChannelPlayData data = new ChannelPlayData(new Pdk());
        data.setPanControlOn(true);
        data.setXmlPan(45);
        data.setPanControlLevel((short)64);
        data.createXmlValues();
        assertEquals(0 , data.getXmlPan());
    }

    @Test
    public void directionAnalyzedAgainStartsItsCountsAtZero() throws Exception
    {
        // The counts a first analysis left; no blank-named child reaches the shape branch.
        final Direction analyzed = new Direction(document().createElement("") , Version.FIN_2012);
        for(final String name : new String[] {"shapeCount" , "graphicCount"}) {
            final Field count = Direction.class.getDeclaredField(name);
            count.setAccessible(true);
            count.setInt(analyzed , 1);
        }
        analyzed.analyze();
        assertEquals(0 , analyzed.getShapeCount());
        assertEquals(0 , analyzed.getGraphicCount());
    }

    @Test
    public void pageUnscaledWithoutScalingSettings()
    {
        final Pdk fx = new Pdk();
        PageSpec.computeStatics(fx , "");
        Position.computeOriginalEvpuFactor(fx , Version.FIN_2012);
        assertEquals(1.0 , Position.getPageScalingFactor() , 1e-9);
    }

    @Test
    public void symbolFontFoundInTheDocumentGivesItsNumber() throws Exception
    {
        // The symbol's tag named (and the prefix tried before it not matching);
        // the document holds the music font and the blank-named font it looks for.
        final Pdk fx = new Pdk();
        final Version version = Version.FIN_2012;
        new FontInfo(fx , version).create((short)0);
        final short font = FontInfo.createNewFont(fx , version , "" , "" , (short)0);
        final FinaleFromXml importer = new FinaleFromXml(fx);
        final Field layout = FinaleFromXml.class.getDeclaredField("layout");
        layout.setAccessible(true);
        layout.set(importer , Layout.load(fx , version));
        final String[] strings = strings(InputText.class);
        strings[45] = "x";
        strings[46] = "y";
        try {
            final Document doc = document();
            final Element symbol = (Element)doc.createElement("").appendChild(doc.createElement("x"));
            final InputText text = new InputText(symbol , "" , 0 , 0 , importer , fx , version);
            final Method next = InputText.class.getDeclaredMethod("nextText");
            next.setAccessible(true);
            assertEquals(true , next.invoke(text));
            final Field number = InputText.class.getDeclaredField("fontNumber");
            number.setAccessible(true);
            assertEquals(font , number.get(text));
        }
        finally {
            strings[45] = "";
            strings[46] = "";
        }
    }

    @Test
    public void defaultTriadsNotInTheMapHaveEmptyNames()
    {
        final Harmony harmony = new Harmony(new Pdk() , Version.FIN_2012);
        assertTrue(harmony.loadFromFinale((short)0 , true));
        assertEquals("" , harmony.getName());
        assertTrue(harmony.loadFromFinale((short)0 , false));
        assertEquals("" , harmony.getName());
    }
}
