package com.talvovia.finaletools;

/**
 * The {@code Enclosure} class describes the frame drawn around a text:
 * the number of its curved sides and whether it keeps an equal aspect.
 */

final class Enclosure
{
    /**
     * @return the number of curved sides: 0 for a rectangle, 1 for a
     *         rounded shape, 2 for an oval.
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
