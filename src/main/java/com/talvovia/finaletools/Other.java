package com.talvovia.finaletools;

/**
 * The {@code Other} class is the base class for the "other" records,
 * keyed by a cmper and an inci. It holds a reference to a {@code Pdk}
 * object, and generic methods for creating, loading, saving, deleting
 * and navigating among the records, which are handed to the {@code Pdk}.
 */

abstract class Other
{
    Other(final Pdk fx , final Extag tag)
    {
        this(fx , tag , Version.FIN_2K);
    }

    Other(final Pdk fx , final Extag tag , final Version version)
    {
        this.fx = fx;
        this.tag = tag;
        this.version = version;
    }

    public final short getCmper()
    {
        return cmper;
    }

    public final short getInci()
    {
        return inci;
    }

    public final Version getVersion()
    {
        return version;
    }

    boolean create(final short cmper , final short inci)
    {
        return fx.createOther(this , cmper , inci);
    }

    boolean load(final short cmper , final short inci)
    {
        return fx.loadOther(this , cmper , inci , 0);
    }

    boolean previous(final short cmper , final short inci)
    {
        return fx.loadOther(this , cmper , inci , -1);
    }

    boolean next(final short cmper , final short inci)
    {
        return fx.loadOther(this , cmper , inci , +1);
    }

    boolean save()
    {
        return fx.saveOther(this);
    }

    boolean delete()
    {
        return fx.deleteOther(this);
    }

    private final Pdk fx;

    private short cmper = 0;

    private short inci = 0;

    private final Version version;

    private final Extag tag;
}
