package com.talvovia.finaletools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class StaffList extends Other {

	private final Pdk fx;

	private final short[] staves = { 0, 0, 0, 0, 0, 0 };

	public static final short TOP_STAFF = -1;
	public static final short BOTTOM_STAFF = -2;

	StaffList(Pdk fx, Extag extag) {
		super(fx, extag);
		this.fx = fx;
	}

	public final short getStaves(int index) {
		return staves[index];
	}

	public final void setStaves(int index, short value) {
		staves[index] = value;
	}

	/**
	 * does NOT closeDB or openDB
	 */
	public short[] getSlots(short measure, short maxTop, short maxBottom) {
		try {
			List<Short> result = new ArrayList<Short>();
			short entry = 0;
			SEARCH_FOR_ENTRY: while (load(measure, entry)) {
				boolean found = false;
				short slot;
				FOR_CHANNELS: for (int i = 0; i < 6; i++) {
					// terminate at 0
					if (staves[i] == 0) {
						found = true;
						break FOR_CHANNELS;
					}
					slot = 0;
					if (staves[i] > 0) {
						slot = fx.instToSlot(staves[i]);
					} else if (staves[i] == TOP_STAFF) {
						slot = maxTop;
					} else if (staves[i] == BOTTOM_STAFF) {
						slot = maxBottom;
					}
					if (slot > 0) {
						result.add(slot);
					}
				}

				if (found) {
					break SEARCH_FOR_ENTRY;
				}
				entry++;
			}
			short[] result2 = new short[result.size()];
			for (int i = 0; i < result2.length; i++) {
				result2[i] = result.get(i);
			}
			return result2;
		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[1]);
		}
	}

	/**
	 * does NOT closeDB or openDB
	 */
	public Set<Short> getInstSet(short measure, short maxTop, short maxBottom) {
		try {
			Set<Short> result = new HashSet<Short>();
			short entry = 0;
			SEARCH_FOR_ENTRY: while (load(measure, entry)) {
				boolean found = false;
				short slot;
				FOR_CHANNELS: for (int i = 0; i < staves.length; i++) {
					// terminate at 0
					if (staves[i] == 0) {
						found = true;
						break FOR_CHANNELS;
					}
					slot = staves[i];
					if (slot == TOP_STAFF) {
						slot = maxTop;
					} else if (slot == BOTTOM_STAFF) {
						slot = maxBottom;
					}
					if (slot > 0 && !result.contains(slot)) {
						result.add(slot);
					}
				}
				if (found) {
					break SEARCH_FOR_ENTRY;
				}
				entry++;
			}
			return result;
		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[0]);
		}
	}

	private static final String[] strings;
	static {
		strings = new String[] { decode(""), decode("") };
	}

	// XOR each character with a repeating five-value key
	private static String decode(String encoded) {
		int[] key = { 58, 110, 77, 93, 118 };
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		}
		return new String(chars).intern();
	}
}
