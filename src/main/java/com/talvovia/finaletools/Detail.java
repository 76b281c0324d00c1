package com.talvovia.finaletools;

/**
 * The {@code Detail} class represents the base class for all details.
 * It contains a reference to a specific {@code Pdk} object, and
 * a set of generic methods for creating, loading, saving,
 * deleting, and navigating among the details which are implemented in
 * terms of functions found in the {@code Pdk} class.
 */

abstract class Detail
{
    Detail(final Pdk fx , final Extag tag)
    {
        this.fx = fx;
        this.tag = tag;
        this.tagValue = tag.getValue();
        this.version = Version.FIN_2K;
        this.versionValue = version.getValue();
    }

    Detail(final Pdk fx , final Extag tag , final Version version)
    {
        this.fx = fx;
        this.tag = tag;
        this.tagValue = tag.getValue();
        this.version = version;
        this.versionValue = version.getValue();
    }

    /**
     * Creates a new detail by copying the values of the specified object.
     *
     * @param detail
     *            The detail to be copied.
     */

    Detail(final Detail detail)
    {
        this.cmper1 = detail.cmper1;
        this.cmper2 = detail.cmper2;
        this.inci = detail.inci;
        this.version = detail.version;
        this.tag = detail.tag;
        this.fx = detail.fx;
        this.tagValue = detail.tagValue;
        this.versionValue = detail.versionValue;
    }

    @Override public String toString()
    {
        return tag.getCode() + '(' + Integer.toString(cmper1) + ',' + Integer.toString(cmper2) + separator + Integer.toString(inci);
    }

    public final short getCmper1()
    {
        return cmper1;
    }

    public final short getCmper2()
    {
        return cmper2;
    }

    public final short getInci()
    {
        return inci;
    }

    public final Version getVersion()
    {
        return version;
    }

    boolean create(final short cmper1 , final short cmper2 , final short inci)
    {
        return fx.createDetail(this , cmper1 , cmper2 , inci);
    }

    boolean load(final short cmper1 , final short cmper2 , final short inci)
    {
        return fx.loadDetail(this , cmper1 , cmper2 , inci , 0);
    }

    boolean save()
    {
        return fx.saveDetail(this);
    }

    boolean delete()
    {
        return fx.deleteDetail(this);
    }

    boolean previous(final short cmper1 , final short cmper2 , final short inci)
    {
        return fx.loadDetail(this , cmper1 , cmper2 , inci , -1);
    }

    boolean next(final short cmper1 , final short cmper2 , final short inci)
    {
        return fx.loadDetail(this , cmper1 , cmper2 , inci , +1);
    }

    private final Pdk fx;

    private short cmper1 = 0;

    private short cmper2 = 0;

    private short inci = 0;

    private final int tagValue;

    private final int versionValue;

    private final Version version;

    private final Extag tag;

    private static final String separator;

    static {
        final char[] array = "".toCharArray();
        for(int i = 0 , key , length = array.length ; i < length ; ++i) {
            switch(i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 22;
                    break;
            }
            array[i] ^= key;
        }
        separator = new String(array).intern();
    }

}
