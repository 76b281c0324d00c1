package com.talvovia.finaletools;

/**
 * The {@code EntryDetail} class is the base class for the details of an
 * entry, keyed by the entry number and an inci. Its methods are handed
 * to the {@code Pdk}.
 */

abstract class EntryDetail
{
    EntryDetail(final Pdk fx , final Extag tag)
    {
        this(fx , tag , Version.FIN_2K);
    }

    EntryDetail(final Pdk fx , final Extag tag , final Version version)
    {
        this.fx = fx;
        this.tag = tag;
        this.version = version;
    }

    public final Version getVersion()
    {
        return version;
    }

    boolean create(final int entnum , final short inci)
    {
        return fx.createEntryDetail(this , entnum , inci);
    }

    boolean load(final int entnum , final short inci)
    {
        return fx.loadEntryDetail(this , entnum , inci);
    }

    boolean delete()
    {
        return fx.deleteEntryDetail(this);
    }

    private final Pdk fx;

    private int entnum = 0;

    private short inci = 0;

    private final Version version;

    private final Extag tag;
}
