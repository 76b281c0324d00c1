package com.talvovia.finaletools;

import com.talvovia.fonttools.FinaleFont;

final class ChordChar {

	// Exception messages, stored XOR-encoded
	private static final String[] MESSAGES = { decode(""), decode("") };

	private static String decode(String encoded) {
		final int[] key = { 45, 66, 72, 38, 95 };
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars).intern();
	}

	private ChordChar() {
	}

	/**
	 * Chord name of a single character in the given font.
	 * 
	 * @param fx Document.
	 * @param ch Specific character.
	 * @param category Font to look up.
	 * @return String representation, or empty if the font is not found.
	 */
	public static String fromFont(final Pdk fx, final int ch, final String category) {
		try {
			FinaleFont activeFont = FinaleFont.findFont(fx, category, true, true);
			if (activeFont == null) return "";
			return activeFont.getChordName(ch);
		} catch (Exception e) {
			throw new DoletRuntimeException(e, MESSAGES[0]);
		}
	}

	/**
	 * Chord names of all characters of a string in the given font.
	 * 
	 * @param fx Document.
	 * @param chord Characters to convert.
	 * @param category Font to look up.
	 * @return String representation, or empty if the font is not found.
	 */
	public static String fromFont(final Pdk fx, final String chord, final String category) {
		try {
			StringBuffer result = new StringBuffer("");

			FinaleFont activeFont = FinaleFont.findFont(fx, category, true, true);
			if (activeFont == null) return "";

			int len = chord.length();
			int i = 0;
			int ch = 0;
			while (i < len) {
				ch = chord.codePointAt(i);
				result.append(activeFont.getChordName(ch));
				i += Character.charCount(ch);
			}

			return result.toString();
		} catch (Exception e) {
			throw new DoletRuntimeException(e, MESSAGES[1]);
		}
	}
}
