/*
 * Builds two measures in a fresh Pdk: measure 1 starts an ending for pass 1 whose end is measure
 * 2, and measure 2 closes with a backward repeat. It then loads each measure into one MeasureSpec
 * and one Barlines in turn, calling createXml after each load. The checks cover the left and right
 * barlines each call yields.
 */
package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Barlines, repeats and endings: written from the records of a measure.
 */
public class BarlinesTest
{
    @Test
    public void endingOverTwoMeasuresStopsAtBackwardRepeat() throws Exception
    {
        // An ending on pass 1 starts in measure 1 and runs (relatively) to
        // measure 2, whose backward repeat is taken three times.
        final Pdk fx = new Pdk();
        final Version version = Version.FIN_2012;
        final MeasureSpec first = new MeasureSpec(fx , version);
        first.setBarEnding(true);
        first.create((short)1);
        final MeasureSpec second = new MeasureSpec(fx , version);
        second.setBackRepBar(true);
        second.create((short)2);
        final EndingRepeat ending = new EndingRepeat(fx , version);
        ending.setNumTotalPasses((short)1);
        // Pass 1 is the only pass listed, matching the total of one pass.
        ending.setMultiTotalPasses(0 , (short)1);
        ending.setNextEnd((short)2);
        ending.create((short)1);
        final EndingRepeatText text = new EndingRepeatText(fx , version);
        text.setText("1st");
        text.create((short)1);
        final BackwardRepeat repeat = new BackwardRepeat(fx , version);
        repeat.setActuate((short)3);
        repeat.setRepUntilAct(true);
        repeat.create((short)2);

        Barlines.initializeSettings(fx , version);
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // Strict checking off lets the blank-named elements and attributes be created without a
        // DOM error.
        doc.setStrictErrorChecking(false);
        final Layout layout = Layout.load(fx , version);
        final Barlines barlines = new Barlines(fx , version);
        final MeasureSpec spec = new MeasureSpec(fx , version);

        spec.load((short)1);
        barlines.createXml(doc , spec , layout , false , (short)1 , (short)1);
        // The left barline holds one child, the ending's start, which carries its text.
        assertEquals(1 , barlines.getLeft().getChildNodes().getLength());
        assertEquals("1st" , barlines.getLeft().getFirstChild().getTextContent());
        assertNull(barlines.getRight());

        spec.load((short)2);
        barlines.createXml(doc , spec , layout , false , (short)1 , (short)1);
        // Each createXml call rebuilds both sides, so measure 2 gets no left barline although
        // measure 1's call made one.
        assertNull(barlines.getLeft());
        final Element right = barlines.getRight();
        // bar style, the stop of the ending (its number list), the repeat
        assertEquals(3 , right.getChildNodes().getLength());
        // The second child is the ending's stop; its blank-named attribute holds the pass list,
        // here just 1.
        assertEquals("1" , ((Element)right.getChildNodes().item(1)).getAttribute(""));
    }
}
