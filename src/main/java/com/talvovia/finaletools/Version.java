package com.talvovia.finaletools;

/**
 * The {@code Version} class lists the file versions of the host program,
 * in release order.
 */

public enum Version
{
    FIN_2K(2000) ,
    FIN_2K1(2001) ,
    FIN_2K2(2002) ,
    FIN_2K3(2003) ,
    FIN_2K4(2004) ,
    FIN_2K5(2005) ,
    FIN_2K6(2006) ,
    FIN_2K7(2007) ,
    FIN_2K8(2008) ,
    FIN_2K9(2009) ,
    FIN_2K9A(2009) ,
    FIN_2010(2010) ,
    FIN_2011(2011) ,
    FIN_2012(2012);

    /**
     * A guard that the code reads; it is always 0.
     */
    static int z = 0;

    private final int year;

    Version(final int year)
    {
        this.year = year;
    }

    /**
     * @return the value of this version, increasing in release order.
     */
    int getValue()
    {
        return ordinal();
    }

    /**
     * @return the year of this version's release.
     */
    int getYear()
    {
        return year;
    }

    boolean LT(final Version version)
    {
        return compareTo(version) < 0;
    }

    public boolean GE(final Version version)
    {
        return compareTo(version) >= 0;
    }
}
