/*
 * Holds one chord definition as a set of 16-bit words, several of which pack multiple fields.
 * showPlay carries the root scale number, root alteration and show/play flags, and altBass the
 * same for the alternate bass. fbData holds the fret inci plus a font flag, and capoData the capo
 * value plus a local-capo flag. The typed accessors mask and shift these words in place, so raw
 * setters and bit setters write the same storage. The document and version given to the
 * constructor are kept and returned through the ChordDef accessors.
 */
package com.talvovia.finaletools;

/**
 * Chord definition (2010).
 * 
 * @tag	Extag.DT_CHORD_2010
 */
final class Chord2010 extends Detail implements ChordDef {

	Chord2010(final Pdk fx, final Version version) {
		super(fx, Extag.DT_CHORD_2010, version);
		this.fx = fx;
		this.version = version;
	}

	private final Pdk fx;
	private final Version version;

	private short showPlay = 0;
	private short altBass = 0;
	private short suffix = 0;
	private short posadd = 0;
	private short lineadd = 0;
	private short fbPosadd = 0;
	private short fbLineadd = 0;
	private short fbStyleID = 0;
	private short fbData = 0;
	private short capoData = 0;
	private int horzEdu = 0;
	/**
	 * Both percentages start at 100, unlike every other field here, which starts at 0.
	 */
	private short chPercent = 100;
	private short fbPercent = 100;

	public short getShowPlay() {
		return showPlay;
	}

	public void setShowPlay(short showPlay) {
		this.showPlay = showPlay;
	}

	public short getAltBass() {
		return altBass;
	}

	public void setAltBass(short altBass) {
		this.altBass = altBass;
	}

	public short getSuffix() {
		return suffix;
	}

	public void setSuffix(short suffix) {
		this.suffix = suffix;
	}

	public short getPosadd() {
		return posadd;
	}

	public void setPosadd(short posadd) {
		this.posadd = posadd;
	}

	public short getLineadd() {
		return lineadd;
	}

	public void setLineadd(short lineadd) {
		this.lineadd = lineadd;
	}

	public short getFbPosadd() {
		return fbPosadd;
	}

	public void setFbPosadd(short fbPosadd) {
		this.fbPosadd = fbPosadd;
	}

	public short getFbLineadd() {
		return fbLineadd;
	}

	public void setFbLineadd(short fbLineadd) {
		this.fbLineadd = fbLineadd;
	}

	public short getFbStyleID() {
		return fbStyleID;
	}

	public void setFbStyleID(short fbStyleID) {
		this.fbStyleID = fbStyleID;
	}

	public short getFbData() {
		return fbData;
	}

	public void setFbData(short fbData) {
		this.fbData = fbData;
	}

	public short getCapoData() {
		return capoData;
	}

	public void setCapoData(short capoData) {
		this.capoData = capoData;
	}

	public int getHorzEdu() {
		return horzEdu;
	}

	public void setHorzEdu(int horzEdu) {
		this.horzEdu = horzEdu;
	}

	public short getChPercent() {
		return chPercent;
	}

	public void setChPercent(short chPercent) {
		this.chPercent = chPercent;
	}

	public short getFbPercent() {
		return fbPercent;
	}

	public void setFbPercent(short fbPercent) {
		this.fbPercent = fbPercent;
	}

	@Override
	public Pdk getFx() {
		return fx;
	}

	@Override
	public Version getChordDefVersion() {
		return version;
	}

	/**
	 * Sets or clears bits in showPlay; narrowing back to short lets the bit-15 mask from
	 * setLowercase work.
	 */
	private void setShowPlayBit(short bit, boolean on) {
		if (on)
			showPlay |= bit;
		else
			showPlay &= ~bit;
	}

	private void setAltBassBit(short bit, boolean on) {
		if (on)
			altBass |= bit;
		else
			altBass &= ~bit;
	}

	/**
	 * showPlay layout: bits 0..4 root scale number, 5 play root, 6 show root, 7 play chord, 8..11
	 * root alteration, 13 show suffix, 14 show fretboard, 15 lowercase.
	 */
	public short getRootScaleNum() {
		return (short)(showPlay & 0x001f);
	}

	public void setRootScaleNum(short scaleNum) {
		// 5 bits, 0..31
		showPlay &= ~0x001f;
		// Input keeps only its low 5 bits, so 33 is stored as 1; the other bits of showPlay are
		// untouched.
		showPlay |= (scaleNum & 0x001f);
	}

	/**
	 * Example: stored nibble 0xd is 13, at least 8, so OR-ing 0xfff0 gives 0xfffd, which is -3;
	 * nibbles 0..7 come back unchanged.
	 */
	public short getRootAlter() {
		// 4 bits, -8..+7.  Note that this is kept in a different location than altBassAlter!
		short res = (short)((showPlay & 0x0f00) >> 8);

		// Fix sign
		if (res >= 8)
			res |= 0xfff0;	// Set bits 4..15
		return res;
	}

	public void setRootAlter(short alter) {
		// 4 bits, -8..+7.  The mask truncates the sign
		showPlay &= ~0x0f00;
		// Shifting -3 gives 0xfffffd00, which the mask cuts to 0x0d00, the nibble getRootAlter
		// turns back into -3; an input of 8 reads back as -8.
		showPlay |= ((alter << 8) & 0x0f00);
	}

	/**
	 * altBass uses the same positions as showPlay: bits 0..4 scale number, 5 play alt bass, 6 show
	 * alt bass, 8..11 alteration.
	 */
	public short getAltBassScaleNum() {
		return (short)(altBass & 0x001f);
	}

	public void setAltBassScaleNum(short scaleNum) {
		// 5 bits, 0..31.  Note that this is kept in a different location than rootScaleNum!
		altBass &= ~0x001f;
		altBass |= (scaleNum & 0x001f);
	}

	public short getAltBassAlter() {
		// 4 bits, steps, -8..+7.  Note that this is kept in a different location than rootAlter!
		short res = (short)((altBass & 0x0f00) >> 8);

		// Fix sign
		if (res >= 8)
			res |= 0xfff0;	// Set bits 4..15
		return res;
	}


	public void setAltBassAlter(short alter) {
		// 4 bits, -8..+7.  The mask truncates the sign
		altBass &= ~0x0f00;
		altBass |= ((alter << 8) & 0x0f00);
	}

	public boolean isPlayAltBass() {
		return (altBass & 0x0020) != 0;
	}

	public void setPlayAltBass(boolean playAltBass) {
		this.setAltBassBit((short) 0x0020, playAltBass);
	}

	public boolean isPlayChord() {
		return (showPlay & 0x0080) != 0;
	}

	public void setPlayChord(boolean playChord) {
		this.setShowPlayBit((short)0x0080, playChord);
	}

	public boolean isPlayRoot() {
		return (showPlay & 0x0020) != 0;
	}

	public void setPlayRoot(boolean playRoot) {
		this.setShowPlayBit((short)0x0020, playRoot);
	}

	public boolean isShowAltBass() {
		return (altBass & 0x0040) != 0;
	}

	public void setShowAltBass(boolean showAltBass) {
		this.setAltBassBit((short)0x0040, showAltBass);
	}

	public boolean isShowFretboard() {
		return (showPlay & 0x4000) != 0;
	}

	public void setShowFretboard(boolean showFretboard) {
		this.setShowPlayBit((short)0x4000, showFretboard);
	}

	public boolean isShowRoot() {
		return (showPlay & 0x0040) != 0;
	}

	public void setShowRoot(boolean showRoot) {
		this.setShowPlayBit((short)0x0040, showRoot);
	}

	public boolean isShowSuffix() {
		return (showPlay & 0x2000) != 0;
	}

	public void setShowSuffix(boolean showSuffix) {
		this.setShowPlayBit((short)0x2000, showSuffix);
	}

	public boolean isLowercase() {
		return (showPlay & 0x8000) != 0;
	}

	public void setLowercase(boolean lowercase) {
		// The mask is 0x8000 either way; cast to short it is -32768, and setShowPlayBit still sets
		// or clears only bit 15.
		this.setShowPlayBit((short)(0x8000 & 0xffff), lowercase);
	}

	// Bits 0..14 hold the fret inci
	public short getFretInci() {
		return (short)(fbData & 0x7fff);
	}

	public void setFretInci(short fretInci) {
		fbData &= ~0x7fff;
		// Bit 15, the use-fret-font flag, is kept while bits 0..14 are replaced; inputs with bit
		// 15 set lose it.
		fbData |= (fretInci & 0x7fff);
	}

	/**
	 * Use-fret-font flag, bit 15 of the fretboard data.
	 * 
	 * @return flag value.
	 */
	public boolean isUseFretFont() {
		// When this version check succeeds, bit 15 is not read and true is returned;
		// setUseFretFont still writes the bit, so a cleared bit does not show through this getter
		// for such versions.
		if (this.getVersion().LT(Version.FIN_2K1)) {
			// Before Finale 2001 the fret font is always used.
			return true;
		}
		return (fbData & 0x8000) != 0;
	}

	public void setUseFretFont(boolean useFretFont) {
		// Set/clear bit 15
		if (useFretFont)
			fbData |= 0x8000;
		else
			fbData &= ~0x8000;
	}

	// Bits 0..5 are capo data value
	public short getCapoValue() {
		return (short)(capoData & 0x003f);
	}

	public void setCapoValue(short capoValue) {
		capoData &= ~0x003f;
		// Values above 63 keep only their low 6 bits, so 64 is stored as 0; bit 6, the local-capo
		// flag, is preserved.
		capoData |= (capoValue & 0x003f);
	}

	/**
	 * Use Local Capo flag.
	 * 
	 * @return True if isUseLocalCapo() flag is set, false if clear.
	 */
	public boolean isUseLocalCapo() {
		return (capoData & 0x0040) != 0;
	}

	public void setUseLocalCapo(boolean localCapo) {
		// Set/clear bit 6
		if (localCapo)
			capoData |= 0x0040;
		else
			capoData &= ~0x0040;
	}

}
