/*
 * Builds three incis of chord suffix 3 and checks that a fresh ChordSuffix joins their symbols
 * into one string.
 */
package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChordSuffixTest
{
    @Test public void joinsTheSymbolsOfAllIncis()
    {
        final Pdk pdk = new Pdk();
        final Version version = pdk.getVersion();
        new FontInfo(pdk , version).create((short)1);
        final ChordSuffix suffix = new ChordSuffix(pdk , version);
        suffix.setFont((short)1);
        suffix.setSymbol('m');
        // The setters carry over, so font 1 holds for all three incis.
        suffix.create((short)3 , (short)0);
        suffix.setSymbol(7);
        suffix.setNumber(true);
        suffix.create((short)3 , (short)1);
        suffix.setSymbol(9);
        suffix.setPreFlat(true);
        suffix.create((short)3 , (short)2);

        // The expected string reads 'm', then 7 as a number, then 9 with a flat before it.
        assertEquals("m7b9" , new ChordSuffix(pdk , version).getAllInciString((short)3));
    }
}
