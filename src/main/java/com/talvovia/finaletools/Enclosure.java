package com.talvovia.finaletools;

/**
 * The {@code Enclosure} class describes the frame drawn around a text:
 * the number of its curved sides and whether it keeps an equal aspect.
 */

final class Enclosure
{
    /**
     * @return the number of curved sides: 2 for a circle or an oval, 1
     *         for a square or a rectangle, 0 for any other shape.
     */
    public short getSides()
    {
        return sides;
    }

    public void setSides(final short sides)
    {
        this.sides = sides;
    }

    public boolean isEqualAspect()
    {
        return equalAspect;
    }

    public void setEqualAspect(final boolean equalAspect)
    {
        this.equalAspect = equalAspect;
    }

    private short sides = 0;

    private boolean equalAspect = false;
}
