/*
 * Holds the settings of one custom line definition, converts text descriptions into new
 * definitions, and builds text names back from stored definitions. For versions at or above
 * Version.FIN_2012 each setting has its own field; for older versions several accessors share
 * packed fields, so setting one of them overwrites another. createFromXml parses a description
 * string, fills a new instance through fillLineTypeName, fillBracket, fillTrill or
 * fillDashSpaceLength, creates RawText records for any labels, and then calls create.
 * getXmlLineType, getXmlLineEnd and getName map the stored values back to entries of the static
 * strings table. The FinaleFromXml passed in supplies the defaults and also keeps the shared
 * bracket text ID between calls.
 */
package com.talvovia.finaletools;

import com.talvovia.fonttools.MusicFont;
import com.talvovia.util.StringStringHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class CustomLineDefinition extends OtherNoInci {

	private final Pdk fx;
	/**
	 * Decides in each version-aware accessor whether the separate newer fields or the packed older
	 * fields are read and written.
	 */
	private final Version version;

	/**
	 * Passes the custom line tag and the version to OtherNoInci, and keeps its own copy of version
	 * because every version-aware accessor below tests it.
	 */
	CustomLineDefinition(final Pdk fx, final Version version) {
		super(fx, Extag.OT_CUSTOM_LINE_DEFINITION_2012, version);
		this.fx = fx;
		this.version = version;
	}

	/*
	 * CustomLine Options
	 */
	
	private short lineType = 0;
	/**
	 * Read and written only for versions at or above FIN_2012; older versions keep the character
	 * in lineTypeInfo as a short, so values above the short range are truncated.
	 */
	private int lineChar = 0;
	private short lineWidth = 0;
	private short dashOn = 0;
	private short dashOff = 0;
	private short font = 0;
	private short size = 0;
	/**
	 * In older versions this one field backs both getLineChar and getLineWidth, so setting the
	 * line width also changes the stored line character, and the reverse.
	 */
	private short lineTypeInfo = 0;
	/**
	 * In older versions this field backs both getDashOn and getFont, so the two setters overwrite
	 * each other.
	 */
	private short fontIDLength = 0;
	/**
	 * In older versions this field backs both getDashOff and getSize, so the two setters overwrite
	 * each other.
	 */
	private short fontSizeSpace = 0;
	private short efx = 0;
	private int baselineShiftEms = 0;
	/**
	 * The two halves of the baseline shift for older versions; getBaselineShiftEms joins them into
	 * one int.
	 */
	private short baselineAdjustHi = 0;
	private short baselineAdjustLo = 0;
	private short endPointStyleStart = 0;
	private short endPointStyleEnd = 0;
	/**
	 * Newer-version storage for the start end-point value; older versions split it into
	 * startArrowDataHi and startArrowDataLo.
	 */
	private int startPointData = 0;
	private short startArrowDataLo = 0;
	private short startArrowDataHi = 0;
	/**
	 * Newer-version storage for the end end-point value; older versions split it into
	 * endArrowDataHi and endArrowDataLo.
	 */
	private int endPointData = 0;
	private short endArrowDataLo = 0;
	private short endArrowDataHi = 0;
	/**
	 * Bit set whose masks are listed in Flags; the boolean flag accessors read and change single
	 * bits and leave the other bits as they were.
	 */
	private short flag = 0;
	/**
	 * RawText record numbers for the label texts; fillBracket and getName treat a value above zero
	 * as a text that is present.
	 */
	private short leftStartTextID = 0;
	private short leftContTextID = 0;
	private short rightEndTextID = 0;
	private short centerFullTextID = 0;
	private short centerAbbrTextID = 0;
	/**
	 * Offsets of each label; the creation paths write fixed values such as -8, -4, 7 and 12 into
	 * the vertical offsets.
	 */
	private short leftStartTextHoriz = 0;
	private short leftStartTextVert = 0;
	private short leftContTextHoriz = 0;
	private short leftContTextVert = 0;
	private short rightEndTextHoriz = 0;
	private short rightEndTextVert = 0;
	private short centerFullTextHoriz = 0;
	private short centerFullTextVert = 0;
	private short centerAbbrTextHoriz = 0;
	private short centerAbbrTextVert = 0;
	private short lineAdjustStartHoriz = 0;
	private short lineAdjustStartVert = 0;
	private short lineAdjustEndHoriz = 0;
	private short lineAdjustEndVert = 0;
	private short lineAdjustContinueHoriz = 0;
	
	/**
	 * Bit masks combined into flag; each one is tested with a bitwise AND and changed through
	 * setFlagBit.
	 */
	interface Flags {
		short LINE_ADJUST_CONT_HORIZ = 0x08;
		short LINE_ADJUST_END_HORIZ  = 0x04;
		short LINE_ADJUST_START_HORIZ= 0x02;
		short HORIZONTAL 			 = 0x01;
	}
	/**
	 * Values held in endPointStyleStart and endPointStyleEnd; for HOOK the sign of the matching
	 * point data chooses which of two hook names is produced.
	 */
	interface EndPoint {
		short NONE = 0;
		short PRESET = 1;
		short CUSTOM = 2;
		short HOOK = 3;
	}
	// SmartShape line segment types
	interface LineType {
		short SOLID = 0;
		short DASHED = 1;
		short CHARACTER = 2;
	}
	
	/**
	 * Sets or clears only the given bits. For example, with flag 0x01, setFlagBit(0x04, true)
	 * gives 0x05, and then setFlagBit(0x01, false) gives 0x04.
	 */
	private void setFlagBit(final short flagBit, final boolean isSet) {
		if (isSet)
			flag |= flagBit;
		else
			flag &= ~flagBit;
	}
	
	/**
	 * Older versions join the halves by shifting the high half left 16 bits and masking the low
	 * half to 16 bits, so that its sign does not spread into the high bits. For example, Hi -1 and
	 * Lo -88 give 0xffff0000 | 0xffa8, which is -88.
	 */
	int getBaselineShiftEms() {
		if (version.GE(Version.FIN_2012))
			return baselineShiftEms;
		else
			return (baselineAdjustHi << 16) | (baselineAdjustLo & 0xffff);
	}
	/**
	 * Older versions split the value into two shorts; -88 becomes Hi = (short) 0xffff = -1 and Lo
	 * = (short) 0xffa8 = -88, and getBaselineShiftEms turns that pair back into -88.
	 */
	void setBaselineShiftEms(final int baselineShiftEms) {
		if (version.GE(Version.FIN_2012))
			this.baselineShiftEms = baselineShiftEms;
		else {
			baselineAdjustHi = (short) ((baselineShiftEms & 0xffff0000) >> 16);
			baselineAdjustLo = (short) (baselineShiftEms & 0xffff);
		}
	}
	/**
	 * @return the centerAbbrTextHoriz
	 */
	public short getCenterAbbrTextHoriz() {
		return centerAbbrTextHoriz;
	}

	/**
	 * @param centerAbbrTextHoriz the centerAbbrTextHoriz to set
	 */
	public void setCenterAbbrTextHoriz(final short centerAbbrTextHoriz) {
		this.centerAbbrTextHoriz = centerAbbrTextHoriz;
	}

	/**
	 * @return the centerAbbrTextID
	 */
	public short getCenterAbbrTextID() {
		return centerAbbrTextID;
	}

	/**
	 * @param centerAbbrTextID the centerAbbrTextID to set
	 */
	public void setCenterAbbrTextID(final short centerAbbrTextID) {
		this.centerAbbrTextID = centerAbbrTextID;
	}

	/**
	 * @return the centerAbbrTextVert
	 */
	public short getCenterAbbrTextVert() {
		return centerAbbrTextVert;
	}

	/**
	 * @param centerAbbrTextVert the centerAbbrTextVert to set
	 */
	public void setCenterAbbrTextVert(final short centerAbbrTextVert) {
		this.centerAbbrTextVert = centerAbbrTextVert;
	}

	/**
	 * @return the centerFullTextHoriz
	 */
	public short getCenterFullTextHoriz() {
		return centerFullTextHoriz;
	}

	/**
	 * @param centerFullTextHoriz the centerFullTextHoriz to set
	 */
	public void setCenterFullTextHoriz(final short centerFullTextHoriz) {
		this.centerFullTextHoriz = centerFullTextHoriz;
	}

	/**
	 * @return the centerFullTextID
	 */
	public short getCenterFullTextID() {
		return centerFullTextID;
	}

	/**
	 * @param centerFullTextID the centerFullTextID to set
	 */
	public void setCenterFullTextID(final short centerFullTextID) {
		this.centerFullTextID = centerFullTextID;
	}

	/**
	 * @return the centerFullTextVert
	 */
	public short getCenterFullTextVert() {
		return centerFullTextVert;
	}

	/**
	 * @param centerFullTextVert the centerFullTextVert to set
	 */
	public void setCenterFullTextVert(final short centerFullTextVert) {
		this.centerFullTextVert = centerFullTextVert;
	}

	/**
	 * @return the centerFullText
	 */
	public String getCenterFullText() {
		// Loads the RawText stored under centerFullTextID and returns its string form, or an empty
		// string when the load reports false; any exception is rethrown wrapped in a
		// DoletRuntimeException.
		try {
			final RawText rt = new RawText(fx, version, Extag.TX_SMART_SHAPE);
			if (!rt.load(centerFullTextID))
				return "";
			return rt.toString();
		} catch(final Exception e) {
			throw new DoletRuntimeException(e, strings[0]);
		}
	}

	/**
	 * @return the dashOn
	 */
	public short getDashOn() {
		// In older versions this returns the field that getFont also reads, so the two values
		// cannot differ.
		if (version.GE(Version.FIN_2012))
			return dashOn;
		else
			return fontIDLength;
	}

	/**
	 * @param dashOn the dashOn to set
	 */
	public void setDashOn(final short dashOn) {
		if (version.GE(Version.FIN_2012))
			this.dashOn = dashOn;
		else
			fontIDLength = dashOn;
	}

	/**
	 * @return the dashOff
	 */
	public short getDashOff() {
		// In older versions this returns the field that getSize also reads.
		if (version.GE(Version.FIN_2012))
			return dashOff;
		else
			return fontSizeSpace;		
	}

	/**
	 * @param dashOff the dashOff to set
	 */
	public void setDashOff(final short dashOff) {
		if (version.GE(Version.FIN_2012))
			this.dashOff = dashOff;
		else
			fontSizeSpace = dashOff;
	}

	/**
	 * @return the efx
	 */
	public short getEfx() {
		return efx;
	}

	/**
	 * @param efx the efx to set
	 */
	public void setEfx(final short efx) {
		this.efx = efx;
	}

	/**
	 * Built from the two halves in the same way as getBaselineShiftEms for older versions;
	 * getXmlLineEnd and getName read only whether the result is zero, negative or positive.
	 */
	int getEndPointData() {
		if (version.GE(Version.FIN_2012))
			return endPointData;
		else
			return (endArrowDataHi << 16) | (endArrowDataLo & 0xffff);		
	}
	
	/**
	 * In older versions -1 is stored as Hi = -1 and Lo = -1, and the getter joins that pair back
	 * into -1.
	 */
	void setEndPointData(final int endPointData) {
		if (version.GE(Version.FIN_2012))
			this.endPointData = endPointData;
		else {
			endArrowDataHi = (short) ((endPointData & 0xffff0000) >> 16);
			endArrowDataLo = (short) (endPointData & 0xffff);
		}
	}
	
	/**
	 * @return the endPointStyleEnd
	 */
	public short getEndPointStyleEnd() {
		return endPointStyleEnd;
	}

	/**
	 * @param endPointStyleEnd the endPointStyleEnd to set
	 */
	public void setEndPointStyleEnd(final short endPointStyleEnd) {
		this.endPointStyleEnd = endPointStyleEnd;
	}

	/**
	 * @return the endPointStyleStart
	 */
	public short getEndPointStyleStart() {
		return endPointStyleStart;
	}

	/**
	 * @param endPointStyleStart the endPointStyleStart to set
	 */
	public void setEndPointStyleStart(final short endPointStyleStart) {
		this.endPointStyleStart = endPointStyleStart;
	}

	/**
	 * @return the flag
	 */
	public short getFlag() {
		return flag;
	}

	/**
	 * @param flag the flag to set
	 */
	public void setFlag(final short flag) {
		this.flag = flag;
	}

	/**
	 * @return the font
	 */
	public short getFont() {
		// Shares storage with getDashOn in older versions.
		if (version.GE(Version.FIN_2012))
			return font;
		else
			return fontIDLength;		
	}

	/**
	 * @param font the font to set
	 */
	public void setFont(final short font) {
		if (version.GE(Version.FIN_2012))
			this.font = font;
		else
			fontIDLength = font;
	}

	/**
	 * @return the leftContTextHoriz
	 */
	public short getLeftContTextHoriz() {
		return leftContTextHoriz;
	}

	/**
	 * @param leftContTextHoriz the leftContTextHoriz to set
	 */
	public void setLeftContTextHoriz(final short leftContTextHoriz) {
		this.leftContTextHoriz = leftContTextHoriz;
	}

	/**
	 * @return the leftContTextID
	 */
	public short getLeftContTextID() {
		return leftContTextID;
	}

	/**
	 * @param leftContTextID the leftContTextID to set
	 */
	public void setLeftContTextID(final short leftContTextID) {
		this.leftContTextID = leftContTextID;
	}

	/**
	 * @return the leftContTextVert
	 */
	public short getLeftContTextVert() {
		return leftContTextVert;
	}

	/**
	 * @param leftContTextVert the leftContTextVert to set
	 */
	public void setLeftContTextVert(final short leftContTextVert) {
		this.leftContTextVert = leftContTextVert;
	}

	/**
	 * @return the leftStartTextHoriz
	 */
	public short getLeftStartTextHoriz() {
		return leftStartTextHoriz;
	}

	/**
	 * @param leftStartTextHoriz the leftStartTextHoriz to set
	 */
	public void setLeftStartTextHoriz(final short leftStartTextHoriz) {
		this.leftStartTextHoriz = leftStartTextHoriz;
	}

	/**
	 * @return the leftStartTextID
	 */
	public short getLeftStartTextID() {
		return leftStartTextID;
	}

	/**
	 * @param leftStartTextID the leftStartTextID to set
	 */
	public void setLeftStartTextID(final short leftStartTextID) {
		this.leftStartTextID = leftStartTextID;
	}

	/**
	 * @return the leftStartTextVert
	 */
	public short getLeftStartTextVert() {
		return leftStartTextVert;
	}

	/**
	 * @param leftStartTextVert the leftStartTextVert to set
	 */
	public void setLeftStartTextVert(final short leftStartTextVert) {
		this.leftStartTextVert = leftStartTextVert;
	}

	/**
	 * @return the lineAdjustContinueHoriz
	 */
	public short getLineAdjustContinueHoriz() {
		return lineAdjustContinueHoriz;
	}

	/**
	 * @param lineAdjustContinueHoriz the lineAdjustContinueHoriz to set
	 */
	public void setLineAdjustContinueHoriz(final short lineAdjustContinueHoriz) {
		this.lineAdjustContinueHoriz = lineAdjustContinueHoriz;
	}

	/**
	 * @return the lineAdjustEndHoriz
	 */
	public short getLineAdjustEndHoriz() {
		return lineAdjustEndHoriz;
	}

	/**
	 * @param lineAdjustEndHoriz the lineAdjustEndHoriz to set
	 */
	public void setLineAdjustEndHoriz(final short lineAdjustEndHoriz) {
		this.lineAdjustEndHoriz = lineAdjustEndHoriz;
	}

	/**
	 * @return the lineAdjustEndVert
	 */
	public short getLineAdjustEndVert() {
		return lineAdjustEndVert;
	}

	/**
	 * @param lineAdjustEndVert the lineAdjustEndVert to set
	 */
	public void setLineAdjustEndVert(final short lineAdjustEndVert) {
		this.lineAdjustEndVert = lineAdjustEndVert;
	}

	/**
	 * @return the lineAdjustStartHoriz
	 */
	public short getLineAdjustStartHoriz() {
		return lineAdjustStartHoriz;
	}

	/**
	 * @param lineAdjustStartHoriz the lineAdjustStartHoriz to set
	 */
	public void setLineAdjustStartHoriz(final short lineAdjustStartHoriz) {
		this.lineAdjustStartHoriz = lineAdjustStartHoriz;
	}

	/**
	 * @return the lineAdjustStartVert
	 */
	public short getLineAdjustStartVert() {
		return lineAdjustStartVert;
	}

	/**
	 * @param lineAdjustStartVert the lineAdjustStartVert to set
	 */
	public void setLineAdjustStartVert(final short lineAdjustStartVert) {
		this.lineAdjustStartVert = lineAdjustStartVert;
	}

	/**
	 * @return the lineChar
	 */
	public int getLineChar() {
		// Older versions widen the short in lineTypeInfo back to an int; that short is the same
		// field that getLineWidth returns.
		if (version.GE(Version.FIN_2012))
			return lineChar;
		else
			return lineTypeInfo;
	}

	/**
	 * @param lineChar the lineChar to set
	 */
	public void setLineChar(final int lineChar) {
		if (version.GE(Version.FIN_2012))
			this.lineChar = lineChar;
		else
			lineTypeInfo = (short) lineChar;
	}

	/**
	 * @return the lineType
	 */
	public short getLineType() {
		return lineType;
	}

	/**
	 * @param lineType the lineType to set
	 */
	public void setLineType(final short lineType) {
		this.lineType = lineType;
	}

	/**
	 * @return the lineWidth
	 */
	public short getLineWidth() {
		// Shares lineTypeInfo with getLineChar in older versions.
		if (version.GE(Version.FIN_2012))
			return lineWidth;
		else
			return lineTypeInfo;
	}

	/**
	 * @param lineWidth the lineWidth to set
	 */
	public void setLineWidth(final short lineWidth) {
		if (version.GE(Version.FIN_2012))
			this.lineWidth = lineWidth;
		else
			lineTypeInfo = lineWidth;
	}

	/**
	 * @return the rightEndTextHoriz
	 */
	public short getRightEndTextHoriz() {
		return rightEndTextHoriz;
	}

	/**
	 * @param rightEndTextHoriz the rightEndTextHoriz to set
	 */
	public void setRightEndTextHoriz(final short rightEndTextHoriz) {
		this.rightEndTextHoriz = rightEndTextHoriz;
	}

	/**
	 * @return the rightEndTextID
	 */
	public short getRightEndTextID() {
		return rightEndTextID;
	}

	/**
	 * @param rightEndTextID the rightEndTextID to set
	 */
	public void setRightEndTextID(final short rightEndTextID) {
		this.rightEndTextID = rightEndTextID;
	}

	/**
	 * @return the rightEndTextVert
	 */
	public short getRightEndTextVert() {
		return rightEndTextVert;
	}

	/**
	 * @param rightEndTextVert the rightEndTextVert to set
	 */
	public void setRightEndTextVert(final short rightEndTextVert) {
		this.rightEndTextVert = rightEndTextVert;
	}

	/**
	 * @return the size
	 */
	public short getSize() {
		// Shares fontSizeSpace with getDashOff in older versions.
		if (version.GE(Version.FIN_2012))
			return size;
		else
			return fontSizeSpace;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(final short size) {
		if (version.GE(Version.FIN_2012))
			this.size = size;
		else
			fontSizeSpace = size;
	}

	/**
	 * Same split storage as getEndPointData, applied to the start of the line.
	 */
	int getStartPointData() {
		if (version.GE(Version.FIN_2012))
			return startPointData;
		else
			return (startArrowDataHi << 16) | (startArrowDataLo & 0xffff);		
	}
	
	void setStartPointData(final int startPointData) {
		if (version.GE(Version.FIN_2012))
			this.startPointData = startPointData;
		else {
			startArrowDataHi = (short) ((startPointData & 0xffff0000) >> 16);
			startArrowDataLo = (short) (startPointData & 0xffff);
		}
	}

	/*
	 * Flags 
	 */
	public boolean isHorizontal() {
		// Each flag getter tests one mask from Flags against flag, and each flag setter changes
		// only that bit through setFlagBit.
		return (flag & Flags.HORIZONTAL) != 0;
	}

	public void setHorizontal(final boolean isHorizontal) {
		setFlagBit(Flags.HORIZONTAL, isHorizontal);
	}

	public boolean isLineAdjustContHoriz() {
		return (flag & Flags.LINE_ADJUST_CONT_HORIZ) != 0;
	}

	public void setLineAdjustContHoriz(final boolean isLineAdjustContHoriz) {
		setFlagBit(Flags.LINE_ADJUST_CONT_HORIZ, isLineAdjustContHoriz);
	}

	public boolean isLineAdjustEndHoriz() {
		return (flag & Flags.LINE_ADJUST_END_HORIZ) != 0;
	}

	public void setLineAdjustEndHoriz(final boolean isLineAdjustEndHoriz) {
		setFlagBit(Flags.LINE_ADJUST_END_HORIZ, isLineAdjustEndHoriz);
	}

	public boolean isLineAdjustStartHoriz() {
		return (flag & Flags.LINE_ADJUST_START_HORIZ) != 0;
	}

	public void setLineAdjustStartHoriz(final boolean isLineAdjustStartHoriz) {
		setFlagBit(Flags.LINE_ADJUST_START_HORIZ, isLineAdjustStartHoriz);
	}

	/**
	 * Maps a line type entry from the strings table onto the line fields, using defaults from ffx.
	 * Dashed lines also take the default dash length and space, and character lines use 0x7e or
	 * 0x2e at the music font size. Any other name falls back to a solid line. getXmlLineType maps
	 * the same table entries back again.
	 */
	private void fillLineTypeName(final String lineTypeName, final FinaleFromXml ffx) {		
		try {
			if (lineTypeName.equals(strings[6])) {
				lineType = LineType.SOLID;
				setLineWidth(ffx.getDefaultLineThickness());
			}
			else if (lineTypeName.equals(strings[7])) {
				lineType = LineType.DASHED;
				setLineWidth(ffx.getDefaultLineThickness());
				setDashOn((short) ffx.getDefaultDashLength());
				setDashOff((short) ffx.getDefaultDashSpace());
			}
			else if (lineTypeName.equals(strings[3])) {
				lineType = LineType.CHARACTER;
				setLineChar(0x7e);
				setSize(ffx.getMusicFont().getSize());
			}
			else if (lineTypeName.equals(strings[4])) {
				lineType = LineType.CHARACTER;
				setLineChar(0x2e);
				setSize(ffx.getMusicFont().getSize());
			}
			else {
				lineType = LineType.SOLID;
				setLineWidth(ffx.getDefaultLineThickness());
			}
		} 
		catch (final Exception e) {
			throw new DoletRuntimeException(e, strings[29]);
		}
	}

	/**
	 * Fills a bracket-style line from its type name, start style, end style and optional
	 * definition text, and creates RawText records where they are needed. The result is false if
	 * any RawText creation fails, but the fields already set stay in place.
	 */
	private boolean fillBracket(final String lineTypeName
			, final String startStyleXml
			, final String endStyleXml
			, final String definitionXml
			, final FinaleFromXml ffx) {
		try {
			boolean success = true;
				
			// get dash on and off
			String lineName = lineTypeName;
			String dashLengthOn = "";
			String dashLengthOff = "";
			// The dash-off value is the text after the six characters at the marker's position. It
			// is cut off first, so that the dash-on search that follows only sees the part before
			// it.
			int posDashOff = lineName.indexOf(strings[8]);
			if (posDashOff >= 0) {
				dashLengthOff = lineName.substring(posDashOff + 6);
				lineName = lineName.substring(0, posDashOff);
			}
			int posDashOn = lineName.indexOf(strings[12]);
			if (posDashOn >= 0) {
				dashLengthOn = lineName.substring(posDashOn + 5);
				lineName = lineName.substring(0, posDashOn);
			}
			
			// line
			fillLineTypeName(lineName, ffx);
			
			// start end style
			if (startStyleXml.equals(strings[5]))
				endPointStyleStart = EndPoint.NONE;
			else if (startStyleXml.equals(strings[9])) {
				endPointStyleStart = EndPoint.PRESET;
				// A preset start stores point data 1, while a preset end stores -1.
				setStartPointData(1);
			}
			else if (startStyleXml.equals(strings[13])) {
				endPointStyleStart = EndPoint.HOOK;
				// The hook length is scaled by 64, so a default hook length of 10 is stored as
				// 640. The matching style below stores -640 instead, and getXmlLineEnd picks the
				// style name from that sign.
				setStartPointData(64 * ffx.getDefaultHookLength());
			}
			else if (startStyleXml.equals(strings[11])) {
				endPointStyleStart = EndPoint.HOOK;
				setStartPointData(-64 * ffx.getDefaultHookLength());
			}
			else if (startStyleXml.equals(strings[10])) {
				// special use of bracket text
				endPointStyleStart = EndPoint.NONE; 
				// The first bracket text ID created is kept in ffx and reused by later definitions
				// rather than created again.
				final short bid = ffx.getBothBracketTextID();
				if (bid > 0) 
					leftStartTextID = bid; // reuse default bracket left version
				else {
					final RawText rt = new RawText(fx, version, Extag.TX_SMART_SHAPE);
					// The left text is the text font's caret string followed by a '|' character.
					rt.setText(ffx.getTextFont().carets() + '|');
					success = rt.create((short) -1);
					if (success) {
						leftStartTextID = rt.getRawTextNumber();
						ffx.setBothBracketTextID(leftStartTextID);
					}
				}
				// The offset and the start-adjust flag are set only when a text ID was obtained,
				// whether it was reused or newly created.
				if (leftStartTextID > 0) {
					leftStartTextVert = -8;
					setLineAdjustStartHoriz(true);
				}
			}
			else
				endPointStyleStart = EndPoint.NONE;
			
			if (endStyleXml.equals(strings[5]))
				endPointStyleEnd = EndPoint.NONE;
			else if (endStyleXml.equals(strings[9])) {
				endPointStyleEnd = EndPoint.PRESET;
				setEndPointData(-1);
			}
			else if (endStyleXml.equals(strings[13])) {
				endPointStyleEnd = EndPoint.HOOK;
				setEndPointData(64 * ffx.getDefaultHookLength());
			}
			else if (endStyleXml.equals(strings[11])) {
				endPointStyleEnd = EndPoint.HOOK;
				setEndPointData(-64 * ffx.getDefaultHookLength());
			}
			else if (endStyleXml.equals(strings[10])) {
				// special use of bracket text
				endPointStyleEnd = EndPoint.NONE;
				final short bid = ffx.getBothBracketTextID();
				if (bid > 0) 
					rightEndTextID = bid; // reuse default bracket right version
				else {
					final RawText rt = new RawText(fx, version, Extag.TX_SMART_SHAPE);
					rt.setText(ffx.getTextFont().carets() + "");
					// A new right text is created only if every earlier creation succeeded, so one
					// failure stops the RawText creations that follow.
					if (success) {
						success = rt.create((short) -1);
						if (success) {
							rightEndTextID = rt.getRawTextNumber();
							ffx.setBothBracketTextID(rightEndTextID);
						}
					}
				}
				if (rightEndTextID > 0) {
					rightEndTextVert = -8;
					setLineAdjustEndHoriz(true);
				}
			}
			else
				endPointStyleEnd = EndPoint.NONE;
				
			// dash length
			boolean hasDashLength = dashLengthOn.length() > 0 || dashLengthOff.length() > 0;
			// Dash lengths written in the description are applied only for import version 30 or
			// later, or when the schema flag is set; otherwise the defaults from fillLineTypeName
			// remain.
			if (hasDashLength
					&& (ffx.getImportVersion() >= 30 || ffx.isUsingOsfpvgSchema()))
				fillDashSpaceLength(dashLengthOn, dashLengthOff);
			
			// definition
			if (definitionXml.length() > 0) {
				// The definition text becomes a new left start text and replaces any bracket text
				// ID stored just before; when such an ID existed, table entry 15 is appended to
				// the text first.
				String definition = definitionXml;
				if (leftStartTextID > 0)
					definition += strings[15];
				final RawText rt = new RawText(fx, version, Extag.TX_SMART_SHAPE);
				rt.setText(definition);
				if (success) {
					success = rt.create((short) -1);
					if (success) {
						leftStartTextID = rt.getRawTextNumber();
						leftStartTextVert = -4;
						lineAdjustStartHoriz = 6;
						setLineAdjustStartHoriz(true);
					}
				}
			}
			// The result is false if any RawText creation in this method failed.
			return success;
		} catch(final Exception e) {
			throw new DoletRuntimeException(e, strings[14]);
		}
	}

	/**
	 * @param dashOnText the dash length in tenths, as text; empty if not given
	 * @param dashOffText the dash space in tenths, as text; empty if not given
	 * @return whether a dash length was set
	 */
	private boolean fillDashSpaceLength(final String dashOnText, final String dashOffText) {
		// Converts dash lengths given in tenths to stored units: tenths ×
		// Position.defaultEvpuFactor × 64, rounded and cast to a short. For a factor f, 2.5 tenths
		// become round(160·f). Text that cannot be parsed counts as 0. Results of zero or below
		// are not applied, and because the cast keeps only the low 16 bits, a very large value is
		// applied only if its wrapped value is positive. Returns true if either length was set.
		try {
			// Lines that are not dashed are left unchanged, and the method reports that no dash
			// length was set.
			if (lineType != LineType.DASHED)
				return false;
	
			double dashOnTenths = 0;
			double dashOffTenths = 0;
			if (dashOnText.length() > 0) {
				try {
					dashOnTenths = Double.parseDouble(dashOnText);
				} catch (final NumberFormatException e) {
					dashOnTenths = 0;
				}
			}
			if (dashOffText.length() > 0) {
				try {
					dashOffTenths = Double.parseDouble(dashOffText);
				} catch (final NumberFormatException e) {
					dashOffTenths = 0;
				}
			}
			final short dashLengthOn = (short) Math.round(dashOnTenths * Position.defaultEvpuFactor * 0x40);
			final short dashLengthOff = (short) Math.round(dashOffTenths * Position.defaultEvpuFactor * 0x40);
			
			boolean success = false;
			
			if (dashLengthOn > 0) {
				setDashOn(dashLengthOn);
				success = true;
			}
	
			if (dashLengthOff > 0) {
				setDashOff(dashLengthOff);
				success = true;
			}
			
			return success;
			
		} catch (final Exception e) {
			throw new DoletRuntimeException(e, strings[1]);
		}
	}

	/**
	 * Builds the trill text from the music font's caret string followed by symbols that the font
	 * looks up by name; getSymbol returning zero or less means the symbol is not used. The base
	 * symbol is always appended, with different prefix entries depending on whether a start or end
	 * symbol is named. When the text is created, the line becomes a 0x7e character line with its
	 * left text set, the horizontal flags on, and a baseline shift of -88.
	 */
	private boolean fillTrill(final String startSymbolName, final String endSymbolName, final FinaleFromXml ffx) {
		try {
			final DefaultFontPrefs musicFont = ffx.getMusicFont();
			final StringBuffer sb = new StringBuffer(musicFont.carets());
			final MusicFont pdkFont = MusicFont.getFont(fx, musicFont.getFontName());
			final int baseSymbol = pdkFont.getSymbol(strings[52]);
			int startTextVert = 0;
			if (startSymbolName.length() > 0) {
				final int symbolChar = pdkFont.getSymbol(startSymbolName);
				if (symbolChar > 0) {
					sb.append(strings[51]);
					sb.append(new String(Character.toChars(symbolChar)));
					sb.append(strings[49]);
					sb.append(strings[45]);
					// The character's code value becomes the vertical offset (117 for 'u'). A
					// found end symbol then replaces it with 88 for 'X'.
					startTextVert = 'u';
				}
				sb.append(strings[50]);
				sb.append(new String(Character.toChars(baseSymbol)));
			}
			else if (endSymbolName.length() > 0) {
				sb.append(strings[46]);
				sb.append(new String(Character.toChars(baseSymbol)));
			}
			else {
				sb.append(new String(Character.toChars(baseSymbol)));
			}
			if (endSymbolName.length() > 0) {
				final int symbolChar = pdkFont.getSymbol(endSymbolName);
				if (symbolChar > 0) {
					sb.append(strings[49]);
					sb.append(strings[45]);
					if (startSymbolName.length() > 0)
						sb.append(strings[48]);
					else
						sb.append(strings[53]);
					sb.append(new String(Character.toChars(symbolChar)));
					startTextVert = 'X';
				}
			}
			
			RawText rt = new RawText(fx, version, Extag.TX_SMART_SHAPE);
			rt.setText(sb.toString());
			final boolean success = rt.create((short) -1);
			if (success) {
				lineType = LineType.CHARACTER;
				setLineChar(0x7e);
				setSize(musicFont.getSize());
				leftStartTextID = rt.getRawTextNumber();
				setLineAdjustStartHoriz(true);
				setHorizontal(true);
				setBaselineShiftEms(-88);
				leftStartTextVert = (short) startTextVert;
			}	
			return success;
		} catch(final Exception e) {
			throw new DoletRuntimeException(e, strings[47]);
		}		
	}

	/**
	 * Reverses the storage conversion of fillDashSpaceLength by dividing by 64 and then by the
	 * factor, so the values reach DomTools in tenths; lines that are not dashed add nothing.
	 */
	public void addDashFormatting(final Element elementSlur) {
		try {
			if (lineType == LineType.DASHED)
				DomTools.addDashFormatting(elementSlur, getDashOn() / 64.0 / Position.defaultEvpuFactor, (double) getDashOff() / 64.0 / Position.defaultEvpuFactor);
		} catch (final Exception e) {
			throw new DoletRuntimeException(e, strings[54]);
		}
	}
	
	/**
	 * Inverse of fillLineTypeName: solid and dashed lines map to entries 6 and 7, and the
	 * characters 0x7e and 0x2e map to entries 3 and 4. Character 0x20, as used by text
	 * redefinitions, maps to entry 5, the same entry used for an absent end style. Any other value
	 * gives an empty string.
	 */
	public String getXmlLineType() {
		try {
			switch (lineType) {
			case LineType.SOLID : return strings[6];
			case LineType.DASHED : return strings[7];
			case LineType.CHARACTER : {
				switch (this.getLineChar()) {
				case 0x7e : return strings[3];
				case 0x2e : return strings[4];
				case 0x20 : return strings[5];
				default : return "";
				}
			}
			default : return "";
			}
		} catch(final Exception e) {
			throw new DoletRuntimeException(e, strings[2]);
		}
	}
	
	/**
	 * Names one end of the line: isRight chooses endPointStyleEnd, otherwise endPointStyleStart is
	 * used. A hook whose point data is positive gives entry 13 and a negative one gives entry 11,
	 * matching what fillBracket writes, so a hook built with +640 reads back as entry 13. A hook
	 * with zero data, and any CUSTOM or unknown style, falls back to entry 5.
	 */
	public String getXmlLineEnd(final boolean isRight, final String xmlLineType) {
		try {
			if (isRight) {
				switch(endPointStyleEnd) {
				// A NONE style returns entry 10, the bracket-text style in fillBracket, only when
				// the line type name passed in is empty.
				case EndPoint.NONE : return xmlLineType.equals("") ? strings[10]
						: strings[5];
				case EndPoint.PRESET : return strings[9];
				case EndPoint.CUSTOM : return strings[5];
				case EndPoint.HOOK : {
					if (getEndPointData() == 0) return strings[5];
					return getEndPointData() < 0 ? strings[11] :
  							strings[13];
				}
				default :
					return strings[5];
				}
			}
			else {
				switch(endPointStyleStart) {
				case EndPoint.NONE : return xmlLineType.equals("") ? strings[10]
						: strings[5];
				case EndPoint.PRESET : return strings[9];
				case EndPoint.CUSTOM : return strings[5];
				case EndPoint.HOOK : {
					if (getStartPointData() == 0) return strings[5];
					return getStartPointData() < 0 ? strings[11] :
							strings[13];
				}
				default :
					return strings[5];
				}
			}
		} catch(final Exception e) {
			throw new DoletRuntimeException(e, strings[55]);
		}
	}
	
	/**
	 * Builds a name for the definition, or returns an empty string when it cannot. The name comes
	 * from the bracket pieces when there is no centre text, from the centre text when there is no
	 * side text, and in both cases has the names of any side texts added. Any side text whose
	 * music text has no name clears the whole result.
	 */
	public String getName(final FinaleFromXml ffx, final Document document) {
		try {
			StringBuffer sb = new StringBuffer();

			// get text data
			final RawText rLeftStartText = new RawText(fx, version, Extag.TX_SMART_SHAPE);
			final RawText rCenterText = new RawText(fx, version, Extag.TX_SMART_SHAPE);
			final RawText rRightEndText = new RawText(fx, version, Extag.TX_SMART_SHAPE);
			boolean hasLeftText = false;
			boolean hasCenterText = false;
			boolean hasRightText = false;
			boolean bracketLeft = false;
			boolean bracketRight = false;
			// A record that fails to load, or has empty raw text, counts as having no text on that
			// side.
			if (rLeftStartText.load(leftStartTextID))
				hasLeftText = rLeftStartText.getText().length() > 0;
			if (rCenterText.load(centerFullTextID))
				hasCenterText = rCenterText.getText().length() > 0;
			if (rRightEndText.load(rightEndTextID))
				hasRightText = rRightEndText.getText().length() > 0;
			// A side text whose raw text is non-empty but whose toString is empty is treated as
			// bracket text rather than a label. The first such ID found is recorded in ffx when
			// ffx holds none yet.
			if (hasLeftText && endPointStyleStart == EndPoint.NONE 
					&& rLeftStartText.toString().equals("")) {
				bracketLeft = true;
				hasLeftText = false;
				if (ffx.getBothBracketTextID() == 0)
					ffx.setBothBracketTextID(leftStartTextID);
			}
			if (hasRightText && endPointStyleEnd == EndPoint.NONE 
					&& rRightEndText.toString().equals("")) {
				bracketRight= true;
				hasRightText = false;
				if (ffx.getBothBracketTextID() == 0)
					ffx.setBothBracketTextID(rightEndTextID);
			}

			if (!hasCenterText) {
				
				// A CUSTOM end style at either end leaves the builder empty, so the method returns
				// an empty string.
				if (endPointStyleStart == EndPoint.CUSTOM || endPointStyleEnd == EndPoint.CUSTOM) {
				}
				else {
				
					sb.append(strings[19]);
					final String xmlLineType = getXmlLineType();
					if (xmlLineType.length() > 0)
						sb.append('-').append(xmlLineType);
					
					// build start-end
					switch (endPointStyleStart) {
					case EndPoint.NONE : 
						if (bracketLeft)
							sb.append(strings[39]);
						else
							sb.append(strings[40]);
						break; 
					case EndPoint.PRESET :
						sb.append(strings[41]);
						break;
					// A hook with zero point data gets the same piece as NONE; otherwise the sign
					// chooses between entries 30 and 36.
					case EndPoint.HOOK : {
						if (getStartPointData() == 0) {
							if (bracketLeft)
								sb.append(strings[39]);
							else
								sb.append(strings[40]);
						}
						else if (getStartPointData() < 0) 
							sb.append(strings[30]);
						else
							sb.append(strings[36]);
						break;
					}
					}
					switch (endPointStyleEnd) {
					case EndPoint.NONE : 
						if (bracketRight)
							sb.append(strings[32]);
						else
							sb.append(strings[44]);
						break; 
					case EndPoint.PRESET :
						sb.append(strings[37]);
						break;
					case EndPoint.HOOK : {
						if (getEndPointData() == 0) {
							if (bracketRight)
								sb.append(strings[32]);
							else
								sb.append(strings[44]);
						}
						else if (getEndPointData() < 0) 
							sb.append(strings[35]);
						else
							sb.append(strings[34]);
						break;
					}
					}
					
					// When the assembled name equals entry 43, it is replaced by entry 17, the
					// prefix that createFromXml checks for in its dashed-line case.
					if (sb.toString().equals(strings[43])) 
						sb = new StringBuffer(strings[17]);
				}
			}
			else if (!hasLeftText && !hasRightText) {
				
				// A 0x20 character line is the form createFromXml gives a centre-text
				// redefinition; its trimmed text is looked up in hammerPulls.
				if (this.lineType == LineType.CHARACTER && this.getLineChar() == 0x20) {
					final String centerText = rCenterText.toString().trim();
					sb.append(hammerPulls.get(centerText));
				} 
				else {
					final String centerText = rCenterText.toString().trim();
					final String xmlLineType = getXmlLineType();
					// Otherwise a name is built only when the centre text starts with entry 38,
					// compared in lower case, and the line type has a name.
					if (centerText.toLowerCase().startsWith(strings[38])
							&& xmlLineType.length() > 0) 
						sb.append(strings[33]).append(xmlLineType).append('-').append(centerText);
				}
			}
			
			if (sb.length() > 0) {
				if (hasLeftText) {
					// The left music text's name goes in front of the result, except when it
					// starts with the trill prefix, there is no right text and the result equals
					// entry 42; in that case the name replaces the result completely.
					final MusicText mt = new MusicText(fx, getVersion());
					mt.createXml(document, this, false);
					if (!hasRightText && mt.getName().startsWith(strings[25])
							&& sb.toString().equals(strings[42]))
						sb = new StringBuffer(mt.getName());
					else if (mt.getName().length() > 0)
						sb.insert(0, '-').insert(0, mt.getName());
					else
						sb = new StringBuffer();
				}
				if (hasRightText) {
					final MusicText mt = new MusicText(fx, getVersion());
					mt.createXml(document, this, true);
					if (mt.getName().length() > 0)
						sb.append('-').append(mt.getName());
					else
						sb = new StringBuffer();
				}
			}
			
			return sb.toString();
			
		} catch(final Exception e) {
			throw new DoletRuntimeException(e, strings[31]);
		}	
	}
	
	/**
	 * Factory for CustomLineDefinition, included setting defaults
	 */
	public static CustomLineDefinition createFromXml(final Pdk fx, final String textStr, final FinaleFromXml ffx) {
		// Strips an optional text-style prefix, then tries the line kinds in a fixed order: centre
		// text redefinition, dashed line, bracket, trill, and finally a plain line type. The first
		// kind whose prefix matches decides the result. It returns a created definition or null,
		// and wraps any exception in a DoletRuntimeException.
		try {
			String textXml = textStr;
			DefaultFontPrefs textFontWorking = null;
			String leftDef = "";
			String centerDef = "";
			final DefaultFontPrefs textFont = ffx.getTextFont();
			final Version version = ffx.getVersion();
			
			// special text
			if (textXml.startsWith(strings[28])) {
				textXml = textXml.substring(5);
				textFontWorking = new DefaultFontPrefs(fx, version);
				textFontWorking.copyFrom(textFont);
				textFontWorking.setEfx(Efx.setPlain(textFontWorking.getEfx(), true));

				if (textXml.startsWith("")) {
					textXml = textXml.substring(1);
					textFontWorking.setEfx(Efx.setBold(textFontWorking.getEfx(), true));
				}
				if (textXml.startsWith("")) {
					textXml = textXml.substring(1);
					textFontWorking.setEfx(Efx.setItalic(textFontWorking.getEfx(), true));
				}
				if (textXml.startsWith("")) {
					textXml = textXml.substring(1);
					textFontWorking.setEfx(Efx.setUnderline(textFontWorking.getEfx(), true));
				}
				if (textXml.startsWith("")) {
					textXml = textXml.substring(1);
					textFontWorking.setEfx(Efx.setStrikeout(textFontWorking.getEfx(), true));
				}
				if (textXml.startsWith(""))
					textXml = textXml.substring(1);

				// Text before this marker becomes the left definition, in the working font. A
				// marker at position 0 gives no left text, and in both cases the ten characters
				// from the marker's position are dropped.
				final int pos = textXml.indexOf(strings[26]);
				if (pos > 0) {
					leftDef = textFontWorking.carets() + textXml.substring(0, pos);
					textXml = textXml.substring(pos + 10);
				} else if (pos == 0) {
					textXml = textXml.substring(10);
				}
			}
			// A centre text is read only when there is no left definition; the two prefixes are 10
			// and 9 characters long.
			if (leftDef.length() == 0) {
				if (textXml.startsWith(strings[24]))
					if (textXml.length() > 10)
						centerDef  = textXml.substring(10);
					else
						centerDef = "";
				else if (textXml.startsWith(strings[18]))
					if (textXml.length() > 9)
						centerDef  = textXml.substring(9);
					else
						centerDef = "";
			}
	
			// special dash lengths
			String dashLengthOnStr = null, dashLengthOffStr = null;
			// The dash strings stay null unless this prefix matches with no centre text, which is
			// why the dashed-line test further down can call length() on them after the same
			// prefix test.
			if (centerDef.length() == 0 && textXml.startsWith(strings[17])) {
				dashLengthOnStr = "";
				dashLengthOffStr = "";
				if (ffx.getImportVersion() >= 30 || ffx.isUsingOsfpvgSchema()) {
					int posDashOff = textXml.indexOf(strings[8]);
					if (posDashOff >= 0) {
						dashLengthOffStr = textXml.substring(posDashOff + 6);
						textXml = textXml.substring(0, posDashOff);
					}
					int posDashOn = textXml.indexOf(strings[12]);
					if (posDashOn >= 0) {
						dashLengthOnStr = textXml.substring(posDashOn + 5);
						textXml = textXml.substring(0, posDashOn);
					}	
				}
			}
			
			
			// A centre text redefinition becomes a 0x20 character line with the text centred at
			// vertical offset 7 and a baseline shift of -88. getName later reads this line back
			// through hammerPulls.
			if (centerDef.length() > 0) { // text redef
				final RawText rt = new RawText(fx, version, Extag.TX_SMART_SHAPE);
				rt.setText(textFont.carets() + centerDef);
				if (rt.create((short) -1)) {
					final CustomLineDefinition lineDef = new CustomLineDefinition(fx, version);
					lineDef.lineType = LineType.CHARACTER;
					lineDef.setLineChar(0x20);
					lineDef.setSize(ffx.getMusicFont().getSize());
					lineDef.centerFullTextID = rt.getRawTextNumber();
					lineDef.centerFullTextVert = 7;
					lineDef.setBaselineShiftEms(-88);
					if (lineDef.create((short) -1)) {
						return lineDef;
					}
				}
				return null;
			}
			
			// special case of dashed line
			if (textXml.startsWith(strings[17])
					&& (leftDef.length() > 0 || dashLengthOnStr.length() > 0 || dashLengthOffStr.length() > 0)) {
				final CustomLineDefinition lineDef = new CustomLineDefinition(fx, version);
				lineDef.lineType = LineType.DASHED;
				lineDef.setLineWidth(ffx.getDefaultLineThickness());
				lineDef.setDashOn((short) ffx.getDefaultDashLength());
				lineDef.setDashOff((short) ffx.getDefaultDashSpace());
				boolean success = false;
				boolean hasText = false;
				
				// dash length
				if (ffx.getImportVersion() >= 30 || ffx.isUsingOsfpvgSchema())
					success = lineDef.fillDashSpaceLength(dashLengthOnStr, dashLengthOffStr);
				
				// definition text
				if (leftDef.length() > 0) {
					final RawText rt = new RawText(fx, version, Extag.TX_SMART_SHAPE);
					rt.setText(leftDef);
					hasText = rt.create((short) -1);
					if (hasText) {
						lineDef.leftStartTextID = rt.getRawTextNumber();
						lineDef.leftStartTextVert = -4;
						lineDef.lineAdjustStartHoriz = 6;
						lineDef.setLineAdjustStartHoriz(true);
						lineDef.setHorizontal(true);
					}
				}
				// Returns null unless a left text was created or a dash length was applied, so a
				// dashed prefix that changes nothing produces no definition.
				if ((hasText || success) && lineDef.create((short) -1))
					return lineDef;
				return null;
			}
			
			// bracket special case
			if (textXml.startsWith(strings[19])) {
				textXml = textXml.substring(8);
				String lineTypeName = "";
				String startStyle = "";
				String endStyle = "";
				final int startStylePos = textXml.indexOf(strings[20]);
				if (startStylePos >= 0) {
					lineTypeName = textXml.substring(0, startStylePos);
					textXml = textXml.substring(startStylePos + 7);
					final int endStylePos = textXml.indexOf(strings[22]);
					if (endStylePos >= 0) {
						startStyle = textXml.substring(0, endStylePos);
						endStyle = textXml.substring(endStylePos + 6);
					}
				}
				if (lineTypeName.length() > 0 && startStyle.length() > 0 && endStyle.length() > 0) {
					final CustomLineDefinition lineDef = new CustomLineDefinition(fx, version);
					if (lineDef.fillBracket(lineTypeName, startStyle, endStyle, leftDef, ffx))
						if (lineDef.create((short) -1))
							return lineDef;
				}
				return null;
			}
			
			// special case of trill or wavy line
			if (leftDef.length() == 0 && textXml.startsWith(strings[25])) {
				String startSymbolName = "";
				String rest = "";
				String endSymbolName = "";
				int pos = textXml.indexOf(strings[23]);
				if (pos >= 0) {
					rest = textXml.substring(pos + 7);
					pos = rest.indexOf("");
					if (pos >= 0)
						startSymbolName = rest.substring(0, pos);
					else
						startSymbolName = rest;
				}
				pos = textXml.indexOf(strings[21]);
				if (pos >= 0) {
					rest = textXml.substring(pos + 7);
					pos = rest.indexOf("");
					if (pos >= 0)
						endSymbolName = rest.substring(0, pos);
					else
						endSymbolName = rest;
				}
				final CustomLineDefinition lineDef = new CustomLineDefinition(fx, version);
				if (lineDef.fillTrill(startSymbolName, endSymbolName, ffx))
					if (lineDef.create((short) -1))
						return lineDef;
				return null;
			}
	
			// A plain line requires prefix 16 and no left definition. The type name follows the
			// ten prefix characters, and any text after the delimiter becomes italic centre
			// information at vertical offset 12. A delimiter in the last position gives no
			// information text.
			if (!textXml.startsWith(strings[16]) || leftDef.length() > 0)
				return null;
	
			String lineTypeName = textXml.substring(10);
			String info = "";
			int pos = lineTypeName.indexOf("");
			if (pos >= 0) {
				if (pos < lineTypeName.length() - 1) // trailing character
					info = lineTypeName.substring(pos + 1);
				lineTypeName = lineTypeName.substring(0, pos);
			}
			
			// line
			final CustomLineDefinition lineDef = new CustomLineDefinition(fx, version);
			lineDef.fillLineTypeName(lineTypeName, ffx);
			
			// info
			boolean texted = true;
			if (info.length() > 0) {
				final RawText rt = new RawText(fx, version, Extag.TX_SMART_SHAPE);
				textFont.setEfx(Efx.setItalic(textFont.getEfx(), true));
				rt.setText(textFont.carets() + info);
				texted = rt.create((short) -1);
				if (texted) {
					lineDef.centerFullTextID = rt.getRawTextNumber();
					lineDef.centerFullTextVert = 12;
				}
			}			
			// texted stays true when there is no information text, so only the definition's own
			// create decides the result.
			if (texted && lineDef.create((short) -1))
				return lineDef;
			return null;
			
		} catch(final Exception e) {
			throw new DoletRuntimeException(e, strings[27]);
		}	
	}


	/*
	 * Obfuscation utilities
	 */

	private final static String[] strings = {
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
			unscramble(CustomLineDefinition.xorChars("")),
	};

	/**
	 * Maps a centre text to the name that getName returns for 0x20 character lines; lock is called
	 * after the four entries are added.
	 */
	private final static StringStringHashMap hammerPulls = new StringStringHashMap();
	static
	{
		hammerPulls.put("", unscramble(CustomLineDefinition.xorChars("")));
		hammerPulls.put("", unscramble(CustomLineDefinition.xorChars("")));
		hammerPulls.put("", unscramble(CustomLineDefinition.xorChars("")));
		hammerPulls.put("", unscramble(CustomLineDefinition.xorChars("")));
		hammerPulls.lock();
	}

	/**
	 * Flips the single character with '3' only when the array has exactly one element; any other
	 * length is returned unchanged by the first pass of the loop.
	 */
	private final static char[] xorChars(final String plain) {
		char[] chars = plain.toCharArray();
		do {
			if (chars.length != 1) 
				return chars;
		} while (chars.length == 0);
		chars[0] ^= '3';
		return chars;
	}

	/**
	 * XORs each character in place with a key that repeats every five positions ('v', '>', ';',
	 * 't', '3'); for example, index 7 uses 7 % 5 = 2, which is ';'. The result is interned, so
	 * equal table entries share one instance.
	 */
	private final static String unscramble(final char[] chars) {
		for (int ii = 0; ii < chars.length; ii++) {
			final int xi;
			switch (ii %5) {
			case 0:  xi = 'v';  break;
			case 1:  xi = '>';  break;
			case 2:  xi = ';';  break;
			case 3:  xi = 't';  break;
			default: xi = '3';  break;
			}
			chars[ii] = (char) (chars[ii] ^ xi);
		}
		return new String(chars).intern();
	}
}
