/*
 * Reads the lists of staves stored for a measure and turns them into slots or instrument numbers.
 * Each load(measure, inci) fills the six-entry staves array for one increment. The methods walk
 * increments upward until load fails or a zero entry ends the list. The TOP_STAFF and BOTTOM_STAFF
 * markers are replaced with the caller's maxTop and maxBottom. Any exception is rethrown wrapped
 * in a DoletRuntimeException.
 */
package com.talvovia.finaletools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class StaffList extends Other {

	private final Pdk fx;

	/**
	 * Buffer overwritten by each load. A zero entry ends the whole list, across all increments.
	 */
	private final short[] staves = { 0, 0, 0, 0, 0, 0 };

	/**
	 * Negative markers stored in place of an instrument number. They are resolved from caller
	 * arguments, not from fx.
	 */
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
			short inci = 0;
			// A later increment is read only when all six entries of the current one are nonzero.
			FOR_INCIS: while (load(measure, inci)) {
				boolean endOfList = false;
				short slot;
				FOR_STAVES: for (int i = 0; i < 6; i++) {
					// terminate at 0
					if (staves[i] == 0) {
						endOfList = true;
						break FOR_STAVES;
					}
					slot = 0;
					if (staves[i] > 0) {
						slot = fx.instToSlot(staves[i]);
					} else if (staves[i] == TOP_STAFF) {
						slot = maxTop;
					} else if (staves[i] == BOTTOM_STAFF) {
						slot = maxBottom;
					}
					// Other negative entries leave slot at zero and are dropped. Duplicates are
					// kept in order. For example, {3, -1, 0} with maxTop 5 gives instToSlot(3),
					// then 5.
					if (slot > 0) {
						result.add(slot);
					}
				}

				if (endOfList) {
					break FOR_INCIS;
				}
				inci++;
			}
			short[] slots = new short[result.size()];
			for (int i = 0; i < slots.length; i++) {
				slots[i] = result.get(i);
			}
			return slots;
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
			short inci = 0;
			FOR_INCIS: while (load(measure, inci)) {
				boolean endOfList = false;
				short inst;
				FOR_STAVES: for (int i = 0; i < staves.length; i++) {
					// terminate at 0
					if (staves[i] == 0) {
						endOfList = true;
						break FOR_STAVES;
					}
					inst = staves[i];
					if (inst == TOP_STAFF) {
						inst = maxTop;
					} else if (inst == BOTTOM_STAFF) {
						inst = maxBottom;
					}
					// Unlike getSlots, this returns distinct raw instrument numbers without
					// mapping them to slots.
					if (inst > 0 && !result.contains(inst)) {
						result.add(inst);
					}
				}
				if (endOfList) {
					break FOR_INCIS;
				}
				inci++;
			}
			return result;
		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[0]);
		}
	}

	private static final String[] strings;
	static {
		// Built once at class load. Index 0 is getInstSet's error message and index 1 is
		// getSlots's.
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
