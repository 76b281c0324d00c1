package com.talvovia.finaletools;

import com.talvovia.util.IntIntHashMap;

/**
 * Extag {@link EntryDetail} implementation.
 * 
 */
final class CrossStaff extends EntryDetail
{
	private short noteID = 0;
	private short instrument = 0;
	
	/**
	 * {@code ED_CROSS_STAFF} "is an entry detail that indicates a note is cross-staff: that is, that part
	 * or all of its duration is displayed on a different staff than the current note. The instrument is
	 * specified first, then the {@code ID#} of the note. It is not required that the note being referred to exist.
	 * <p>
	 * @param pdk {@link Pdk}, not {@code null}
	 * @throws NullPointerException if {@code pdk} is {@code null}
	 */
	CrossStaff(final Pdk pdk)
	{
		super(pdk, Extag.ED_CROSS_STAFF);
	}
	
	/**
	 * Instrument that the note is on. If the note is not on one of the staves in the current slot, does not have to correspond to a staff in the slot.
	 * 
	 * @return short, instrument #
	 */
	public short getInstrument()
	{
		return instrument;
	}
	
	/**
	 * Instrument to move to.
	 * 
	 * @param <code>instrument</code> as {@code short}
	 */
	public void setInstrument(final short instrument)
	{
		this.instrument = instrument;
	}
	
	/**
	 * {@code ID#} of the note. It is not required that the note being referred to exist.
	 * 
	 * @return short, positive integer greater than {@code 0} for a note or rest
	 */
	public short getNoteID()
	{
		return noteID;
	}
	
	/**
	 * {@code ID#} of the note to move. It may be a rest.
	 * 
	 * @param <code>noteID</code> as {@code short}
	 * @see #getNoteID()
	 */
	public void setNoteID(final short noteID)
	{
		this.noteID = noteID;
	}
	
	/**
	 * Instrument slot for each cross-staff note of an entry. Lookups of notes not in the map return -1,
	 * therefore the result needs to be checked before using the slot.
	 * 
	 * @param pdk {@link Pdk}, not null
	 * @param entnum entry number whose cross-staff details are loaded
	 * @return map of noteID-to-instrument slot with {@code -1} as default value
	 */
	static IntIntHashMap createSlotMap(final Pdk pdk, final int entnum)
	{
		// Map for quick look up
		final IntIntHashMap noteToInst = new IntIntHashMap(-1); 
		short offset = 0;
		final CrossStaff cs = new CrossStaff(pdk);
		while (cs.load(entnum, offset))
		{
			noteToInst.put(cs.noteID, pdk.instToSlot(cs.instrument));
			offset++;
		}
		return noteToInst;
	}
	
	/**
	 * Set 2ndary beam, cross staff staff and cross staff note for {@code entry} and {@code note} respectively.
	 * Does nothing if {@code note} is {@code null}.
	 * 
	 * @param pdk {@link Pdk}, not {@code null}
	 * @param entry {@link Entry}, not {@code null}
	 * @param instNum instrument the note is moved to
	 * @param note {@link Note}
	 * @throws DoletRuntimeException if the cross-staff detail cannot be created
	 */
	public static void add(final Pdk pdk, final Entry entry, final short instNum, final Note note)
	{
		try
		{
			if (note == null) return;  // shouldn't occur but couldn't hurt
			final CrossStaff cs = new CrossStaff(pdk);
			cs.noteID = note.getNoteID();
			cs.instrument = instNum;
			cs.create(entry.getEntnum(), (short) -1);
			entry.setSecondaryBeam(true);
			entry.setCrossStaff(true);
			note.setCrossStaff(true);
		}
		catch (final Exception e)
		{
			throw new DoletRuntimeException(e, errorMessage);
		}
	}
	
	// ----------------------------  Encrypted Error message ---------------------------------
	
	private static final String errorMessage = decode("");
	
	/**
	 * Decode an encrypted message by XOR with a repeating five character key.
	 * 
	 * @param encoded encrypted text
	 * @return decoded, interned text
	 */
	private static String decode(final String encoded)
	{
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0: key = 55; break;
				case 1: key = 123; break;
				case 2: key = 76; break;
				case 3: key = 94; break;
				default: key = 94; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
