package com.talvovia.finaletools;

/**
 * The {@code Etag} class lists the kinds of the host's text records.
 */

enum Etag
{
    TEXT;

    /**
     * @return the number of this kind.
     */
    int getValue()
    {
        return ordinal() + 1;
    }
}
