package com.talvovia.finaletools;

import com.talvovia.util.IntIntHashMap;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Individual chord playback entries.
 * 
 * @tag Extag.XOT_CHORD_PLAYBACK
 */
final class ChordPlayback extends Other {

	// Exception message, stored XOR-encoded
	private static final String MESSAGE = decode("");

	private static String decode(String encoded) {
		final int[] key = { 109, 68, 65, 23, 123 };
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars).intern();
	}

	ChordPlayback(final Pdk fx) {
		super(fx, Extag.XOT_CHORD_PLAYBACK);
		this.fx = fx;
	}

	private final Pdk fx;
	private final short[] keys = { 0, 0, 0, 0, 0, 0};

	public short getKeys(int i) {
		return keys[i];
	}

	public void setKeys(int i, short key) {
		this.keys[i] = key;
	}

	/**
	 * Gets unique keys all items.
	 * 
	 * @return Array of keys, unique and sorted.
	 */
	public short[] getAll(final short kind) {
		try {
			ArrayList<Short> result = new ArrayList<Short>();
			IntIntHashMap seen = new IntIntHashMap();
			boolean zero = false;	// true if a zero key was found
			boolean minus = false;	// true if one or more values are negative
			boolean octave = false;	// true if one or more values are at the octave
			short item = 0;

			// Load items while they exist, collecting unique non-zero keys;
			//   a zero key ends the list.
			while (this.load(kind, item)) {
				for (int i = 0; i < keys.length; i++) {
					if (keys[i] == 0) {
						zero = true;
						break;
					} else if (!seen.containsKey(keys[i])) {
						// Non-zero keys only
						// Put value in keep-unique set
						result.add(Short.valueOf(keys[i]));
						seen.put(keys[i], 0);
						// Set minus if this is a negative value.
						if (keys[i] < 0) {
							minus = true;
						}
						// Set octave if this value is 12.
						if (keys[i] == 12) {
							octave = true;
						}
					}
				}

				// Search stops at the first zero key.

				// Next item.
				if (zero) break;
				item++;
			}

			// Copy results
			short[] ret = new short[result.size()];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = result.get(i);
			}

			// Sort, so things can be changed easier
			Arrays.sort(ret);

			// With no negative key and no key at 12, shift all keys down an octave.
			if (!minus && !octave) {
				for (int i = 0; i < ret.length; i++) {
					ret[i] -= 12;
				}
			}
			return ret;
		} catch (Exception e) {
			throw new DoletRuntimeException(e, MESSAGE);
		}
	}

}
