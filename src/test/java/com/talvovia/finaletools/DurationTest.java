/*
 * Checks Duration.getEdus on tuplet beats and a zero divisor.
 */
package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Durations in EDUs: tuplet beats.
 */
public class DurationTest
{
    @Test
    public void durationEdusOfTupletBeats()
    {
        assertEquals(1024 , Duration.getEdus(1 , 1));
        // 1024 × 2 / 3 is 682.67, expected as 683.
        assertEquals(683 , Duration.getEdus(2 , 3));
        assertEquals(0 , Duration.getEdus(1 , 0));
    }
}
