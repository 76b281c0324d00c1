/*
 * Holds the layout settings of a fret diagram style and derives frame geometry from them. Most
 * measurements are kept as pairs of 16-bit halves, exposed publicly one half at a time and
 * combined into one signed 32-bit value by package-private accessors. The placement and height
 * methods read only those combined values plus the caller's count of strings or frets. copyFrom
 * duplicates every field declared here from another instance, and a static string table built at
 * class load supplies the alignment answers and the messages attached to rethrown exceptions.
 */
package com.talvovia.finaletools;

final class FretStyle extends OtherNoInci {

	/**
	 * showLastFret decides in getFrameHeight whether the bottom fret line is counted; it starts
	 * false, so a new style draws one line fewer than it has frets.
	 */
	private boolean showLastFret = false;
	private boolean rotate = false;
	private boolean fingNumWhite = false;
	/**
	 * Shape and font identifiers are stored and copied as given; nothing in this class checks or
	 * resolves them.
	 */
	private short fingStrShapeID = 0;
	private short openStrShapeID = 0;
	private short muteStrShapeID = 0;
	private short barreShapeID = 0;
	private short customShapeID = 0;
	private short defNumFrets = 0;
	/**
	 * Each Hi/Lo pair is the upper and lower 16 bits of one 32-bit measurement. The public setters
	 * write one half at a time, so setting only the Hi half leaves the old Lo half in place and
	 * the combined value mixes both.
	 */
	private short stringGapHi = 0;
	private short stringGapLo = 0;
	private short fretGapHi = 0;
	private short fretGapLo = 0;
	private short stringWidthHi = 0;
	private short stringWidthLo = 0;
	private short fretWidthHi = 0;
	private short fretWidthLo = 0;
	private short nutWidthHi = 0;
	private short nutWidthLo = 0;
	private short vertTextOffHi = 0;
	private short vertTextOffLo = 0;
	private short horzTextOffHi = 0;
	private short horzTextOffLo = 0;
	private short horzHandleOffHi = 0;
	private short horzHandleOffLo = 0;
	private short vertHandleOffHi = 0;
	private short vertHandleOffLo = 0;
	private short whiteoutHi = 0;
	private short whiteoutLo = 0;
	private short fretNumFontID = 0;
	private short fretNumFontSize = 0;
	private short fretNumFontEfx = 0;
	private short fingNumFontID = 0;
	private short fingNumFontSize = 0;
	private short fingNumFontEfx = 0;
	private short horzFingNumOffHi = 0;
	private short horzFingNumOffLo = 0;
	private short vertFingNumOffHi = 0;
	private short vertFingNumOffLo = 0;

	/**
	 * Both strings start empty rather than null, but their setters store whatever they are given,
	 * null included.
	 */
	private String name = "";
	private String fretNumText = "";

	/**
	 * Filled once when the class loads: entries 1 and 2 are the two non-empty answers of
	 * getFrameVAlign, and entries 0 and 3 are the messages passed along when getFrameHeight or
	 * getFrameVAlign rethrow.
	 */
	private static final String[] z = { decode(""), decode(""), decode(""), decode("") };

	// XORs each character with a repeating five-value key
	private static String decode(String encoded) {
		// toCharArray yields a new array, so the characters are changed in place without touching
		// the argument.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key depends only on the position modulo 5, so applying decode twice gives back
			// the input, since XOR with the same key cancels.
			switch (i % 5) {
			case 0:
				key = 31;
				break;
			case 1:
				key = 55;
				break;
			case 2:
				key = 41;
				break;
			case 3:
				key = 33;
				break;
			default:
				key = 50;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the pooled instance, so equal results share one String object.
		return new String(chars).intern();
	}

	FretStyle(Pdk pdk) {
		// The tag passed up is fixed, so every instance is created with the same tag however it is
		// built.
		super(pdk, Extag.XOT_FRET_STYLE);
	}

	public String getFretNumText() {
		return fretNumText;
	}

	public void setFretNumText(String fretNumText) {
		this.fretNumText = fretNumText;
	}

	public boolean isShowLastFret() {
		return showLastFret;
	}

	public void setShowLastFret(boolean showLastFret) {
		this.showLastFret = showLastFret;
	}

	public boolean isRotate() {
		return rotate;
	}

	public void setRotate(boolean rotate) {
		this.rotate = rotate;
	}

	public boolean isFingNumWhite() {
		return fingNumWhite;
	}

	public void setFingNumWhite(boolean fingNumWhite) {
		this.fingNumWhite = fingNumWhite;
	}

	public short getFingStrShapeID() {
		return fingStrShapeID;
	}

	public void setFingStrShapeID(short fingStrShapeID) {
		this.fingStrShapeID = fingStrShapeID;
	}

	public short getOpenStrShapeID() {
		return openStrShapeID;
	}

	public void setOpenStrShapeID(short openStrShapeID) {
		this.openStrShapeID = openStrShapeID;
	}

	public short getMuteStrShapeID() {
		return muteStrShapeID;
	}

	public void setMuteStrShapeID(short muteStrShapeID) {
		this.muteStrShapeID = muteStrShapeID;
	}

	public short getBarreShapeID() {
		return barreShapeID;
	}

	public void setBarreShapeID(short barreShapeID) {
		this.barreShapeID = barreShapeID;
	}

	public short getCustomShapeID() {
		return customShapeID;
	}

	public void setCustomShapeID(short customShapeID) {
		this.customShapeID = customShapeID;
	}

	public short getDefNumFrets() {
		return defNumFrets;
	}

	public void setDefNumFrets(short defNumFrets) {
		this.defNumFrets = defNumFrets;
	}

	public short getStringGapHi() {
		return stringGapHi;
	}

	public void setStringGapHi(short stringGapHi) {
		this.stringGapHi = stringGapHi;
	}

	public short getStringGapLo() {
		return stringGapLo;
	}

	public void setStringGapLo(short stringGapLo) {
		this.stringGapLo = stringGapLo;
	}

	int getStringGap() {
		// The low half is masked to 16 bits before the OR; without the mask a negative short would
		// sign-extend and overwrite the high half. Example: Hi 1, Lo -1 (0xFFFF) gives 0x0001FFFF,
		// which is 131071.
		return ((getStringGapHi() << 16) | (getStringGapLo() & 0x0000ffff));
	}

	void setStringGap(int stringGap) {
		// The arithmetic right shift can leave sign bits above bit 15, but the cast to short keeps
		// only the low 16 bits, so the sign does not matter. Example: -2 (0xFFFFFFFE) splits into
		// Hi -1 and Lo -2, and getStringGap rebuilds 0xFFFF0000 | 0xFFFE, which is -2 again.
		short stringGapHi = (short) ((stringGap & 0xffff0000) >> 16);
		short stringGapLo = (short) ((stringGap & 0x0000ffff));
		setStringGapHi(stringGapHi);
		setStringGapLo(stringGapLo);
	}

	public short getFretGapHi() {
		return fretGapHi;
	}

	public void setFretGapHi(short fretGapHi) {
		this.fretGapHi = fretGapHi;
	}

	public short getFretGapLo() {
		return fretGapLo;
	}

	public void setFretGapLo(short fretGapLo) {
		this.fretGapLo = fretGapLo;
	}

	int getFretGap() {
		// Packed the same way as getStringGap, so any int round-trips through setFretGap and back.
		return ((getFretGapHi() << 16) | (getFretGapLo() & 0x0000ffff));
	}

	void setFretGap(int fretGap) {
		short fretGapHi = (short) ((fretGap & 0xffff0000) >> 16);
		short fretGapLo = (short) ((fretGap & 0x0000ffff));
		setFretGapHi(fretGapHi);
		setFretGapLo(fretGapLo);
	}

	public short getStringWidthHi() {
		return stringWidthHi;
	}

	public void setStringWidthHi(short stringWidthHi) {
		this.stringWidthHi = stringWidthHi;
	}

	public short getStringWidthLo() {
		return stringWidthLo;
	}

	public void setStringWidthLo(short stringWidthLo) {
		this.stringWidthLo = stringWidthLo;
	}

	int getStringWidth() {
		// Same high and low packing; getFrameHeight and isFretNumTextLeft read this combined
		// value, never the halves directly.
		return ((getStringWidthHi() << 16) | (getStringWidthLo() & 0x0000ffff));
	}

	void setStringWidth(int stringWidth) {
		short stringWidthHi = (short) ((stringWidth & 0xffff0000) >> 16);
		short stringWidthLo = (short) ((stringWidth & 0x0000ffff));
		setStringWidthHi(stringWidthHi);
		setStringWidthLo(stringWidthLo);
	}

	public short getFretWidthHi() {
		return fretWidthHi;
	}

	public void setFretWidthHi(short fretWidthHi) {
		this.fretWidthHi = fretWidthHi;
	}

	public short getFretWidthLo() {
		return fretWidthLo;
	}

	public void setFretWidthLo(short fretWidthLo) {
		this.fretWidthLo = fretWidthLo;
	}

	int getFretWidth() {
		return ((getFretWidthHi() << 16) | (getFretWidthLo() & 0x0000ffff));
	}

	void setFretWidth(int fretWidth) {
		short fretWidthHi = (short) ((fretWidth & 0xffff0000) >> 16);
		short fretWidthLo = (short) ((fretWidth & 0x0000ffff));
		setFretWidthHi(fretWidthHi);
		setFretWidthLo(fretWidthLo);
	}

	public short getNutWidthHi() {
		return nutWidthHi;
	}

	public void setNutWidthHi(short nutWidthHi) {
		this.nutWidthHi = nutWidthHi;
	}

	public short getNutWidthLo() {
		return nutWidthLo;
	}

	public void setNutWidthLo(short nutWidthLo) {
		this.nutWidthLo = nutWidthLo;
	}

	int getNutWidth() {
		// Added once to every frame height, whatever the fret count.
		return ((getNutWidthHi() << 16) | (getNutWidthLo() & 0x0000ffff));
	}

	void setNutWidth(int nutWidth) {
		short nutWidthHi = (short) ((nutWidth & 0xffff0000) >> 16);
		short nutWidthLo = (short) ((nutWidth & 0x0000ffff));
		setNutWidthHi(nutWidthHi);
		setNutWidthLo(nutWidthLo);
	}

	public short getVertTextOffHi() {
		return vertTextOffHi;
	}

	public void setVertTextOffHi(short vertTextOffHi) {
		this.vertTextOffHi = vertTextOffHi;
	}

	public short getVertTextOffLo() {
		return vertTextOffLo;
	}

	public void setVertTextOffLo(short vertTextOffLo) {
		this.vertTextOffLo = vertTextOffLo;
	}

	int getVertTextOff() {
		return ((getVertTextOffHi() << 16) | (getVertTextOffLo() & 0x0000ffff));
	}

	void setVertTextOff(int vertTextOff) {
		short vertTextOffHi = (short) ((vertTextOff & 0xffff0000) >> 16);
		short vertTextOffLo = (short) ((vertTextOff & 0x0000ffff));
		setVertTextOffHi(vertTextOffHi);
		setVertTextOffLo(vertTextOffLo);
	}

	public short getHorzTextOffHi() {
		return horzTextOffHi;
	}

	public void setHorzTextOffHi(short horzTextOffHi) {
		this.horzTextOffHi = horzTextOffHi;
	}

	public short getHorzTextOffLo() {
		return horzTextOffLo;
	}

	public void setHorzTextOffLo(short horzTextOffLo) {
		this.horzTextOffLo = horzTextOffLo;
	}

	int getHorzTextOff() {
		// This combined offset is what isFretNumTextLeft compares against the string span.
		return ((getHorzTextOffHi() << 16) | (getHorzTextOffLo() & 0x0000ffff));
	}

	void setHorzTextOff(int horzTextOff) {
		short horzTextOffHi = (short) ((horzTextOff & 0xffff0000) >> 16);
		short horzTextOffLo = (short) ((horzTextOff & 0x0000ffff));
		setHorzTextOffHi(horzTextOffHi);
		setHorzTextOffLo(horzTextOffLo);
	}

	public short getHorzHandleOffHi() {
		return horzHandleOffHi;
	}

	public void setHorzHandleOffHi(short horzHandleOffHi) {
		this.horzHandleOffHi = horzHandleOffHi;
	}

	public short getHorzHandleOffLo() {
		return horzHandleOffLo;
	}

	public void setHorzHandleOffLo(short horzHandleOffLo) {
		this.horzHandleOffLo = horzHandleOffLo;
	}

	int getHorzHandleOff() {
		return ((getHorzHandleOffHi() << 16) | (getHorzHandleOffLo() & 0x0000ffff));
	}

	void setHorzHandleOff(int horzHandleOff) {
		short horzHandleOffHi = (short) ((horzHandleOff & 0xffff0000) >> 16);
		short horzHandleOffLo = (short) ((horzHandleOff & 0x0000ffff));
		setHorzHandleOffHi(horzHandleOffHi);
		setHorzHandleOffLo(horzHandleOffLo);
	}

	public short getVertHandleOffHi() {
		return vertHandleOffHi;
	}

	public void setVertHandleOffHi(short vertHandleOffHi) {
		this.vertHandleOffHi = vertHandleOffHi;
	}

	public short getVertHandleOffLo() {
		return vertHandleOffLo;
	}

	public void setVertHandleOffLo(short vertHandleOffLo) {
		this.vertHandleOffLo = vertHandleOffLo;
	}

	int getVertHandleOff() {
		// This combined offset decides the answer of getFrameVAlign.
		return ((getVertHandleOffHi() << 16) | (getVertHandleOffLo() & 0x0000ffff));
	}

	void setVertHandleOff(int vertHandleOff) {
		short vertHandleOffHi = (short) ((vertHandleOff & 0xffff0000) >> 16);
		short vertHandleOffLo = (short) ((vertHandleOff & 0x0000ffff));
		setVertHandleOffHi(vertHandleOffHi);
		setVertHandleOffLo(vertHandleOffLo);
	}

	public short getWhiteoutHi() {
		return whiteoutHi;
	}

	public void setWhiteoutHi(short whiteoutHi) {
		this.whiteoutHi = whiteoutHi;
	}

	public short getWhiteoutLo() {
		return whiteoutLo;
	}

	public void setWhiteoutLo(short whiteoutLo) {
		this.whiteoutLo = whiteoutLo;
	}

	int getWhiteout() {
		// Follows the same 32-bit packing as the other pairs and is not read by any method in this
		// class.
		return ((getWhiteoutHi() << 16) | (getWhiteoutLo() & 0x0000ffff));
	}

	void setWhiteout(int whiteout) {
		short whiteoutHi = (short) ((whiteout & 0xffff0000) >> 16);
		short whiteoutLo = (short) ((whiteout & 0x0000ffff));
		setWhiteoutHi(whiteoutHi);
		setWhiteoutLo(whiteoutLo);
	}

	public short getFretNumFontID() {
		return fretNumFontID;
	}

	public void setFretNumFontID(short fretNumFontID) {
		this.fretNumFontID = fretNumFontID;
	}

	public short getFretNumFontSize() {
		return fretNumFontSize;
	}

	public void setFretNumFontSize(short fretNumFontSize) {
		this.fretNumFontSize = fretNumFontSize;
	}

	public short getFretNumFontEfx() {
		return fretNumFontEfx;
	}

	public void setFretNumFontEfx(short fretNumFontEfx) {
		this.fretNumFontEfx = fretNumFontEfx;
	}

	public short getFingNumFontID() {
		return fingNumFontID;
	}

	public void setFingNumFontID(short fingNumFontID) {
		this.fingNumFontID = fingNumFontID;
	}

	public short getFingNumFontSize() {
		return fingNumFontSize;
	}

	public void setFingNumFontSize(short fingNumFontSize) {
		this.fingNumFontSize = fingNumFontSize;
	}

	public short getFingNumFontEfx() {
		return fingNumFontEfx;
	}

	public void setFingNumFontEfx(short fingNumFontEfx) {
		this.fingNumFontEfx = fingNumFontEfx;
	}

	public short getHorzFingNumOffHi() {
		return horzFingNumOffHi;
	}

	public void setHorzFingNumOffHi(short horzFingNumOffHi) {
		this.horzFingNumOffHi = horzFingNumOffHi;
	}

	public short getHorzFingNumOffLo() {
		return horzFingNumOffLo;
	}

	public void setHorzFingNumOffLo(short horzFingNumOffLo) {
		this.horzFingNumOffLo = horzFingNumOffLo;
	}

	int getHorzFingNumOff() {
		// Same packing; the finger number offsets are only stored and copied here.
		return ((getHorzFingNumOffHi() << 16) | (getHorzFingNumOffLo() & 0x0000ffff));
	}

	void setHorzFingNumOff(int horzFingNumOff) {
		short horzFingNumOffHi = (short) ((horzFingNumOff & 0xffff0000) >> 16);
		short horzFingNumOffLo = (short) ((horzFingNumOff & 0x0000ffff));
		setHorzFingNumOffHi(horzFingNumOffHi);
		setHorzFingNumOffLo(horzFingNumOffLo);
	}

	public short getVertFingNumOffHi() {
		return vertFingNumOffHi;
	}

	public void setVertFingNumOffHi(short vertFingNumOffHi) {
		this.vertFingNumOffHi = vertFingNumOffHi;
	}

	public short getVertFingNumOffLo() {
		return vertFingNumOffLo;
	}

	public void setVertFingNumOffLo(short vertFingNumOffLo) {
		this.vertFingNumOffLo = vertFingNumOffLo;
	}

	int getVertFingNumOff() {
		return ((getVertFingNumOffHi() << 16) | (getVertFingNumOffLo() & 0x0000ffff));
	}

	void setVertFingNumOff(int vertFingNumOff) {
		// The shift and cast split the int exactly as setStringGap does.
		short vertFingNumOffHi = (short) ((vertFingNumOff & 0xffff0000) >> 16);
		short vertFingNumOffLo = (short) ((vertFingNumOff & 0x0000ffff));
		setVertFingNumOffHi(vertFingNumOffHi);
		setVertFingNumOffLo(vertFingNumOffLo);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Fret number text is left of the frame when its offset passes the span of the strings
	public boolean isFretNumTextLeft(int cNoteHandles) {
		// A negative offset places the text to the left. Example: 6 handles with gap 10 and width
		// 1 give a span of 66, so an offset of -70 returns true and -60 returns false.
		int horzTextOff = getHorzTextOff();
		// The product is plain int arithmetic, so a very large handle count or spacing wraps
		// around silently instead of failing.
		int nStringSpace = cNoteHandles * (getStringGap() + getStringWidth());
		return (horzTextOff < (-nStringSpace));
	}

	// Vertical alignment derived from where the handle sits relative to the frets
	public String getFrameVAlign(int cfrets) {
		try {
			int vertHandleOff = getVertHandleOff();
			// The span is measured from the fret gaps alone; fret and nut widths are left out.
			int vertFretSpan = getFretGap() * cfrets;
			String frameVAlign = "";
			// This test comes first, so with zero frets the span is 0 and an offset of 0 takes
			// this branch, not the next. Example: gap 20 and 4 frets give a span of 80; an offset
			// of 5 gets entry 2, -80 gets entry 1, and -30 falls through to the initial empty
			// string.
			if (vertHandleOff >= 0) {
				frameVAlign = z[2];
			} else if (vertHandleOff <= -vertFretSpan) {
				frameVAlign = z[1];
			}
			return frameVAlign;
		} catch (Exception e) {
			throw new DoletRuntimeException(e, z[3]);
		}
	}

	public int getFrameHeight(int cFrets) {
		try {
			// Each fret contributes one gap and, normally, one line, and the nut is added once.
			int cFretLines = cFrets;
			// Without the last fret, one line is dropped. With zero frets that count becomes -1,
			// so the result is the nut width minus one fret width.
			if (!showLastFret)
				cFretLines--;
			// Example: 4 frets, gap 20, fret width 2, nut 5 and showLastFret false give 80 + 3 * 2
			// + 5 = 91; with showLastFret true the result is 93.
			return cFrets * getFretGap() + cFretLines * getFretWidth() + getNutWidth();
		} catch (Exception e) {
			throw new DoletRuntimeException(e, z[0]);
		}
	}

	public void copyFrom(FretStyle fretStyle) {
		// Fields are assigned directly, bypassing the setters, and both halves of each pair are
		// copied so combined values match the source. A null argument fails on this first read,
		// before anything has been changed.
		showLastFret = fretStyle.showLastFret;
		rotate = fretStyle.rotate;
		fingNumWhite = fretStyle.fingNumWhite;
		fingStrShapeID = fretStyle.fingStrShapeID;
		openStrShapeID = fretStyle.openStrShapeID;
		muteStrShapeID = fretStyle.muteStrShapeID;
		barreShapeID = fretStyle.barreShapeID;
		customShapeID = fretStyle.customShapeID;
		defNumFrets = fretStyle.defNumFrets;
		stringGapHi = fretStyle.stringGapHi;
		stringGapLo = fretStyle.stringGapLo;
		fretGapHi = fretStyle.fretGapHi;
		fretGapLo = fretStyle.fretGapLo;
		stringWidthHi = fretStyle.stringWidthHi;
		stringWidthLo = fretStyle.stringWidthLo;
		fretWidthHi = fretStyle.fretWidthHi;
		fretWidthLo = fretStyle.fretWidthLo;
		nutWidthHi = fretStyle.nutWidthHi;
		nutWidthLo = fretStyle.nutWidthLo;
		vertTextOffHi = fretStyle.vertTextOffHi;
		vertTextOffLo = fretStyle.vertTextOffLo;
		horzTextOffHi = fretStyle.horzTextOffHi;
		horzTextOffLo = fretStyle.horzTextOffLo;
		horzHandleOffHi = fretStyle.horzHandleOffHi;
		horzHandleOffLo = fretStyle.horzHandleOffLo;
		vertHandleOffHi = fretStyle.vertHandleOffHi;
		vertHandleOffLo = fretStyle.vertHandleOffLo;
		whiteoutHi = fretStyle.whiteoutHi;
		whiteoutLo = fretStyle.whiteoutLo;
		fretNumFontID = fretStyle.fretNumFontID;
		fretNumFontSize = fretStyle.fretNumFontSize;
		fretNumFontEfx = fretStyle.fretNumFontEfx;
		fingNumFontID = fretStyle.fingNumFontID;
		fingNumFontSize = fretStyle.fingNumFontSize;
		fingNumFontEfx = fretStyle.fingNumFontEfx;
		horzFingNumOffHi = fretStyle.horzFingNumOffHi;
		horzFingNumOffLo = fretStyle.horzFingNumOffLo;
		vertFingNumOffHi = fretStyle.vertFingNumOffHi;
		vertFingNumOffLo = fretStyle.vertFingNumOffLo;
		// The strings are shared with the source rather than duplicated; superclass state is not
		// assigned by this method.
		name = fretStyle.name;
		fretNumText = fretStyle.fretNumText;
	}
}
