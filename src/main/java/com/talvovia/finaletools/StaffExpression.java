/*
 * Holds the fields of a staff expression entry detail as plain shorts, with several yes/no
 * properties packed as bits in flag. The boolean accessors test or set single bits through one
 * mask helper. setNoteBelow changes its bit only for versions before FIN_2K4.
 */
package com.talvovia.finaletools;

class StaffExpression extends EntryDetail {

	private short dynumber = 0;
	private short posadd = 0;
	private short lineadd = 0;
	private short current = 0;
	private short flag = 0;

	/**
	 * Bit masks into flag. ETEXT_OBJECT is the sign bit, so a negative flag means the text-object
	 * bit is set.
	 */
	private interface Flags {

		short ETEXT_OBJECT = -0x8000;

		short NOTE_BELOW = 0x800;

		short EVECTOR_START = 0x100;

		/**
		 * CHANNEL_SWITCH masks a four-bit field at bits 4 to 7, and the constants below are the
		 * values that field can hold.
		 */
		short CHANNEL_SWITCH = 0x0f0;
		short NO_CHANNEL_SWITCH = 0;
		short CHANNEL_SWITCH_TO_L1 = 0x010;
		short CHANNEL_SWITCH_TO_L2 = 0x020;
		short CHANNEL_SWITCH_TO_L3 = 0x030;
		short CHANNEL_SWITCH_TO_L4 = 0x040;
		short CHANNEL_SWITCH_TO_CHORD = 0x0e0;
		short CHANNEL_SWITCH_TO_DYN = 0x0f0;

	}

	StaffExpression(Pdk fx) {
		super(fx, Extag.ED_STAFF_EXPRESSION);
	}

	/**
	 * Sets or clears one bit and leaves the rest of flag unchanged. For example, clearing 0x800
	 * ANDs flag with 0xF7FF.
	 */
	private void setFlagBit(short bit, boolean on) {
		if (on) {
			flag |= bit;
		} else {
			flag &= (short) ~bit;
		}
	}

	public short getCurrent() {
		return current;
	}

	public void setCurrent(short current) {
		this.current = current;
	}

	public short getDynumber() {
		return dynumber;
	}

	public void setDynumber(short dynumber) {
		this.dynumber = dynumber;
	}

	public short getFlag() {
		return flag;
	}

	public void setFlag(short flag) {
		this.flag = flag;
	}

	public short getLineadd() {
		return lineadd;
	}

	public void setLineadd(short lineadd) {
		this.lineadd = lineadd;
	}

	public short getPosadd() {
		return posadd;
	}

	public void setPosadd(short posadd) {
		this.posadd = posadd;
	}

	public boolean isNoteBelow() {
		return (flag & Flags.NOTE_BELOW) != 0;
	}

	/**
	 * On FIN_2K4 or later the call does nothing, so isNoteBelow keeps returning the stored bit.
	 */
	public void setNoteBelow(boolean noteBelow) {
		if (getVersion().LT(Version.FIN_2K4)) {
			setFlagBit(Flags.NOTE_BELOW, noteBelow);
		}
	}

	public boolean isTextObject() {
		return (flag & Flags.ETEXT_OBJECT) != 0;
	}

	public void setTextObject(boolean textObject) {
		setFlagBit(Flags.ETEXT_OBJECT, textObject);
	}

	public boolean isVectorStart() {
		return (flag & Flags.EVECTOR_START) != 0;
	}

	public void setVectorStart(boolean vectorStart) {
		setFlagBit(Flags.EVECTOR_START, vectorStart);
	}

}
