package com.talvovia.finaletools;

/**
 * The {@code ChordDef} interface is a chord definition: the document it
 * belongs to and the version of its record.
 */

interface ChordDef
{
    Pdk getFx();

    Version getChordDefVersion();
}
