package com.talvovia.finaletools;

/**
 * The {@code StaffSpec} class holds the record of a staff, keyed by the
 * staff (instrument) number: the text block of its full name, the
 * playback channel it uses (an index of {@code FinaleChannels}), the
 * UUID of its instrument and the number of an auto-numbered name.
 */

final class StaffSpec extends OtherNoInci
{
    StaffSpec(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_STAFF_SPEC , version);
    }

    /**
     * @return the cmper of the text block of the staff's full name.
     */
    short getFullName()
    {
        return fullName;
    }

    void setFullName(final short fullName)
    {
        this.fullName = fullName;
    }

    /**
     * @return the playback channel, an index of {@code FinaleChannels}.
     */
    short getInstrument()
    {
        return instrument;
    }

    void setInstrument(final short instrument)
    {
        this.instrument = instrument;
    }

    byte[] getInstUuid()
    {
        return instUuid;
    }

    void setInstUuid(final byte[] instUuid)
    {
        this.instUuid = instUuid;
    }

    /**
     * @return the number the host adds to the staff's auto-numbered name, 0
     *         when its name is not auto-numbered.
     */
    short getAutoNumber()
    {
        return autoNumber;
    }

    private short fullName = 0;

    private short instrument = 0;

    private byte[] instUuid = {};

    private short autoNumber = 0;
}
