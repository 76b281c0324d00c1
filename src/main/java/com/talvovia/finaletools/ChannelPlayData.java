/*
 * Holds a volume, pan and reverb setting per channel, each as a level plus a 16-bit flag word, and
 * converts volume and pan between those levels and an XML-side scale. setXmlVolume and setXmlPan
 * write both the XML value and the matching level. createXmlValues goes the other way, deriving
 * both XML values from the levels and control-on flags. The XML getters only return fields, so
 * they reflect loaded levels only after createXmlValues or the matching setter has run. All three
 * flag words share the saveFlags bit layout.
 */
package com.talvovia.finaletools;

/**
 * Playback data per MIDI channel.
 * 
 * @tag Extag.XOT_CHANNEL_PLAY_DATA
 */
class ChannelPlayData extends OtherNoInci {

	// Exception messages, stored XOR-encoded
	private static final String[] MESSAGES = { decode(""), decode("") };

	private static String decode(String encoded) {
		final int[] key = { 100, 60, 83, 40, 70 };
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars).intern();
	}

	ChannelPlayData(final Pdk fx) {
		super(fx, Extag.XOT_CHANNEL_PLAY_DATA);
	}

	/**
	 * Bit masks shared by all three flag words; bits 4..7 form one group, so the absolute and
	 * relative setters clear the whole group before setting one bit, and at most one of the two
	 * ends up set through them.
	 */
	interface saveFlags {
		short FUNCTION_FLAGS = (short) 0x00f0; // These 4 bits are treated together
		short CONTROL_ON = (short) 0x0001;
		short FUNCTION_ABSOLUTE = (short) 0x0010;
		short FUNCTION_RELATIVE = (short) 0x0020;
		short USE_ALT_CONTROLLER = (short) 0x4000;
		short MASTER_CONTROL = (short)0x8000;
	}

	private short	volControlLevel = 0;			// 127 is the max
	private short	volControlSaveFlags = 0;
	private short	panControlLevel = 0;			// 64 is middle, and max is 127
	private short	panControlSaveFlags = 0;
	private short	revControlLevel = 0;			// Reverb
	private short	revControlSaveFlags = 0;


	/**
	 * Sets or clears the given bits; the compound assignment narrows the int result of ~bit back
	 * to short, so bit-15 masks work too, and a multi-bit mask such as FUNCTION_FLAGS with false
	 * clears every bit in it.
	 */
	private void setVolFlagBit(short bit, boolean flag) {
		if (flag)
			volControlSaveFlags |= bit;
		else
			volControlSaveFlags &= ~bit;
	}

	private void setPanFlagBit(short bit, boolean flag) {
		if (flag)
			panControlSaveFlags |= bit;
		else
			panControlSaveFlags &= ~bit;
	}

	private void setRevFlagBit(short bit, boolean flag) {
		if (flag)
			revControlSaveFlags |= bit;
		else
			revControlSaveFlags &= ~bit;
	}

	public short getVolControlLevel() {
		return volControlLevel;
	}

	public void setVolControlLevel(short volControlLevel) {
		this.volControlLevel = volControlLevel;
	}

	public short getVolControlSaveFlags() {
		return volControlSaveFlags;
	}

	public void setVolControlSaveFlags(short volControlSaveFlags) {
		this.volControlSaveFlags = volControlSaveFlags;
	}

	public short getPanControlLevel() {
		return panControlLevel;
	}

	public void setPanControlLevel(short panControlLevel) {
		this.panControlLevel = panControlLevel;
	}

	public short getPanControlSaveFlags() {
		return panControlSaveFlags;
	}

	public void setPanControlSaveFlags(short panControlSaveFlags) {
		this.panControlSaveFlags = panControlSaveFlags;
	}

	public short getRevControlLevel() {
		return revControlLevel;
	}

	public void setRevControlLevel(short revControlLevel) {
		this.revControlLevel = revControlLevel;
	}

	public short getRevControlSaveFlags() {
		return revControlSaveFlags;
	}

	public void setRevControlSaveFlags(short revControlSaveFlags) {
		this.revControlSaveFlags = revControlSaveFlags;
	}

	private int xmlPan = 0;
	private int xmlVolume = 0;

	public int getXmlPan() {
		return xmlPan;
	}

	/**
	 * Folds angles beyond ±90 back toward the front, then maps onto level 0..127 with 64 as
	 * centre; the left side uses 64 steps and the right 63, so -90 gives 0 and 90 gives 127.
	 * Example: 120 folds to 60, round(63*60/90)=42, level 106; -135 folds to -45,
	 * round(-32.0)=-32, level 32.
	 */
	public void setXmlPan(int pan) {
		try {
			// xmlPan keeps the unfolded angle, so after setXmlPan(120) getXmlPan returns 120 while
			// createXmlValues would derive 60 from the same level.
			xmlPan = pan;

			// First convert angles greater than 90 degrees to [-90..0] or [0..90]
			if (pan < -90)
				pan = -180 - pan;
			else if (pan > 90)
				pan = 180 - pan;
	
			// Now convert pan range back to Finale
			if (pan < 0) {
				// [-90..0] --> [-64..0]
				short scaledPan = (short) Math.round(64.0 * pan / 90.0);
				// [-64..0] --> [0..64]
				panControlLevel = (short) (scaledPan + 64);
			} else if (pan > 0) {
				// [0..90] --> [0..63]
				short scaledPan = (short) Math.round(63.0 * pan / 90.0);
				// [0..63] --> [0..63] + 64 = [64 ... 127]
				panControlLevel = (short) (scaledPan + 64);
			} else {
				// [0] --> [0] + 64
				panControlLevel = 64;
			}
		} catch (Exception e) {
			throw new DoletRuntimeException(e, MESSAGES[0]);
		}
	}

	public int getXmlVolume() {
		return xmlVolume;
	}

	/**
	 * Scales with half-up rounding: 50 gives round(63.5)=64 and 100 gives 127; the input is not
	 * clamped, so 200 gives 254.
	 */
	public void setXmlVolume(int volume) {
		// Range: 0..100
		this.xmlVolume = volume;

		// Convert [0..100] to [0.127]
		volControlLevel = (short) Math.round(127.0 * this.xmlVolume / 100.0);
	}

	public boolean isVolControlOn() {
		return (volControlSaveFlags & saveFlags.CONTROL_ON) != 0;
	}

	public void setVolControlOn(boolean controlOn) {
		this.setVolFlagBit(saveFlags.CONTROL_ON, controlOn);
	}

	public boolean isVolControlAbsolute() {
		return (volControlSaveFlags & saveFlags.FUNCTION_ABSOLUTE) != 0;
	}

	/**
	 * Clears all four function bits before setting the absolute bit, so this drops any relative
	 * bit, and false leaves the group empty; flags 0x0021 become 0x0011 with true and 0x0001 with
	 * false. The relative setters and the pan and reverb setters behave the same way.
	 */
	public void setVolControlAbsolute(boolean absolute) {
		this.setVolFlagBit(saveFlags.FUNCTION_FLAGS, false);
		this.setVolFlagBit(saveFlags.FUNCTION_ABSOLUTE, absolute);
	}

	public boolean isVolControlRelative() {
		return (volControlSaveFlags & saveFlags.FUNCTION_RELATIVE) != 0;
	}

	public void setVolControlRelative(boolean relative) {
		this.setVolFlagBit(saveFlags.FUNCTION_FLAGS, false);
		this.setVolFlagBit(saveFlags.FUNCTION_RELATIVE, relative);
	}

	public boolean isPanControlOn() {
		return (panControlSaveFlags & saveFlags.CONTROL_ON) != 0;
	}

	public void setPanControlOn(boolean controlOn) {
		this.setPanFlagBit(saveFlags.CONTROL_ON, controlOn);
	}

	public boolean isPanControlAbsolute() {
		return (panControlSaveFlags & saveFlags.FUNCTION_ABSOLUTE) != 0;
	}

	public void setPanControlAbsolute(boolean absolute) {
		this.setPanFlagBit(saveFlags.FUNCTION_FLAGS, false);
		this.setPanFlagBit(saveFlags.FUNCTION_ABSOLUTE, absolute);
	}

	public boolean isPanControlRelative() {
		return (panControlSaveFlags & saveFlags.FUNCTION_RELATIVE) != 0;
	}

	public void setPanControlRelative(boolean relative) {
		this.setPanFlagBit(saveFlags.FUNCTION_FLAGS, false);
		this.setPanFlagBit(saveFlags.FUNCTION_RELATIVE, relative);
	}

	public boolean isRevControlOn() {
		return (revControlSaveFlags & saveFlags.CONTROL_ON) != 0;
	}

	public void setRevControlOn(boolean controlOn) {
		this.setRevFlagBit(saveFlags.CONTROL_ON, controlOn);
	}

	public boolean isRevControlAbsolute() {
		return (revControlSaveFlags & saveFlags.FUNCTION_ABSOLUTE) != 0;
	}

	public void setRevControlAbsolute(boolean absolute) {
		this.setRevFlagBit(saveFlags.FUNCTION_FLAGS, false);
		this.setRevFlagBit(saveFlags.FUNCTION_ABSOLUTE, absolute);
	}

	public boolean isRevControlRelative() {
		return (revControlSaveFlags & saveFlags.FUNCTION_RELATIVE) != 0;
	}

	public void setRevControlRelative(boolean relative) {
		this.setRevFlagBit(saveFlags.FUNCTION_FLAGS, false);
		this.setRevFlagBit(saveFlags.FUNCTION_RELATIVE, relative);
	}

	/**
	 * Rebuilds xmlVolume and xmlPan from the stored levels; a control whose on bit is clear gets a
	 * fixed default whatever its level holds.
	 */
	public void createXmlValues() {
		try {
			// Volume
			if (this.isVolControlOn()) {
				// Convert [0..127] to [0..100]
				xmlVolume = (int) Math.round(100.0 * volControlLevel / 127.0);
			} else {
				// With the control off, volume is reported as full rather than 0.
				xmlVolume = 100;
			}

			// Pan
			if (this.isPanControlOn() ) {
				// Convert [0..127] to [-64..64]
				int level = panControlLevel - 64;
	
				xmlPan = 0; // Now move the center down to 0; a centered level is 0
				// Left side: levels 0..63 give -64..-1, scaled by 90/64, so level 32 gives
				// round(-45.0)=-45 and level 0 gives -90; levels below 0 are clamped to -64 first.
				if (level < 0) {
					final int lowEnd = -64;
		
					// [-64..0] --> [-90..0]
					if (level < lowEnd) level = lowEnd;
					// -lowEnd is 64, so the divisor is positive and the sign comes from level.
					xmlPan = (int) Math.round( (double)(90 * level) / -lowEnd );
				} else if (level > 0) {
					// Right side uses 63 steps to match setXmlPan: level 106 gives 42 and
					// round(90*42/63)=60, level 127 gives 90, and anything above 127 clamps to 90.
					final int hiEnd = 63;
		
					// [0..63] --> [0..90]
					if (level > hiEnd) level = hiEnd;
					xmlPan = (int) Math.round( (double)(90 * level) / hiEnd );
				}
			} else {
				xmlPan = 0;
			}
		} catch (Exception e) {
			throw new DoletRuntimeException(e, MESSAGES[1]);
		}
	}

}
