package com.talvovia.finaletools;

import com.talvovia.util.IntIntHashMap;
import com.talvovia.util.IntPoll;
import com.talvovia.util.IntStringHashMap;
import com.talvovia.util.StringIntHashMap;
import com.talvovia.util.StringPoll;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Barlines is used to compute forward and backward repeats, repeat endings, and
 * the right end barline for a particular measure. As a side effect, the nextEndingStop data member
 * tracks the end measure of a repeat ending started by a previous measure.
 */

final class Barlines {

	private Element left = null;
	private Element right = null;

	private boolean finalBarline = false;
	private short textPos = 0;
	private short textLine = 0;
	private String rightBarStyle = "";
	private double rightBarWidth = 0;
	private boolean leftStaffList = false;
	private boolean rightStaffList = false;

	private Set<Short> leftForced = null;
	private Set<Short> rightForced = null;
	private Set<Short> leftRegular = null;
	private Set<Short> rightRegular = null;

	/*
	 * Ending default-y values per staff. In Finale, this value is shifted by the EndingRepeatPlacement
	 * object's y2add value. The map is cleared and filled once per measure. If the y2add value is
	 * zero (0), no entry is created here.
	 */
	private IntIntHashMap endingDefaultY = new IntIntHashMap();

	/*
	 * Ending end-length values for start endings per staff. Only values that differ from the
	 * measure's own start length are stored.
	 */
	private IntIntHashMap startEndLength = new IntIntHashMap();

	/*
	 * Ending end-length values for stop endings per staff. If a staff has no entry here, the
	 * end-length is not added at all.
	 */
	private IntIntHashMap stopEndLength = new IntIntHashMap();

	private final Pdk fx;
	private final Version version;
	private short backRepeatTarget = 0;
	private short nextEndingStop = 0;
	private String endingText = "";
	private int endingLength = 0;

	private final IntPoll wingPoll = new IntPoll(WingStyles.NONE);
	private final StringPoll backRepeatPoll = new StringPoll(strings[14]);
	private final StringPoll forwardRepeatPoll = new StringPoll(strings[41]);

	private static final Pattern endingNumberStrip;
	private static DefaultFontPrefs endingRepeatFont = null;
	private static Settings58 settings58 = null;
	private static Settings67 settings67 = null;
	private static short defaultBackHookLength = 0;
	private static short defaultFrontHookLength = 0;
	private static short defaultEndingBracketHeight = 0;
	private static short repeatWingStyle = 0;
	private static String repeatWingXml = "";				// Translation of the Finale repeat wing style into a MusicXML repeat wing value.
	private static short backToBackStyle = 0;

	interface WingStyles {
		short NONE = 0;
		short SINGLE = 1;
		short DOUBLE = 2;
		short CURVED = 3;
	}

	interface BackToBackStyle {
		short THIN = 0;
		short MIXED = 1;
		short THICK = 2;
	}

	private static final IntStringHashMap wingFinaleToXml = new IntStringHashMap();
	private static final StringIntHashMap wingXmlToFinale = new StringIntHashMap();

	private static final String[] strings = new String[] {
		decodeString(decodeChars("")),		// 0
		decodeString(decodeChars("")),		// 1
		decodeString(decodeChars("")),		// 2
		decodeString(decodeChars("")),		// 3
		decodeString(decodeChars("")),		// 4
		decodeString(decodeChars("")),		// 5
		decodeString(decodeChars("")),		// 6
		decodeString(decodeChars("")),		// 7
		decodeString(decodeChars("")),		// 8
		decodeString(decodeChars("")),		// 9
		decodeString(decodeChars("")),		// 10
		decodeString(decodeChars("")),		// 11
		decodeString(decodeChars("")),		// 12
		decodeString(decodeChars("")),		// 13
		decodeString(decodeChars("")),		// 14
		decodeString(decodeChars("")),		// 15
		decodeString(decodeChars("")),		// 16
		decodeString(decodeChars("")),		// 17
		decodeString(decodeChars("")),		// 18
		decodeString(decodeChars("")),		// 19
		decodeString(decodeChars("")),		// 20
		decodeString(decodeChars("")),		// 21
		decodeString(decodeChars("")),		// 22
		decodeString(decodeChars("")),		// 23
		decodeString(decodeChars("")),		// 24
		decodeString(decodeChars("")),		// 25
		decodeString(decodeChars("")),		// 26
		decodeString(decodeChars("")),		// 27
		decodeString(decodeChars("")),		// 28
		decodeString(decodeChars("")),		// 29
		decodeString(decodeChars("")),		// 30
		decodeString(decodeChars("")),		// 31
		decodeString(decodeChars("")),		// 32
		decodeString(decodeChars("")),		// 33
		decodeString(decodeChars("")),		// 34
		decodeString(decodeChars("")),		// 35
		decodeString(decodeChars("")),		// 36
		decodeString(decodeChars("")),		// 37
		decodeString(decodeChars("")),		// 38
		decodeString(decodeChars("")),		// 39
		decodeString(decodeChars("")),		// 40
		decodeString(decodeChars("")),		// 41
	};

	static {
		endingNumberStrip = Pattern.compile(decodeString(decodeChars("")));

		wingFinaleToXml.put(WingStyles.NONE, strings[15]);
		wingFinaleToXml.put(WingStyles.SINGLE, decodeString(decodeChars("")));
		wingFinaleToXml.put(WingStyles.DOUBLE, decodeString(decodeChars("")));
		wingFinaleToXml.put(WingStyles.CURVED, decodeString(decodeChars("")));
		wingFinaleToXml.lock();

		wingXmlToFinale.put(strings[15], WingStyles.NONE);
		wingXmlToFinale.put(decodeString(decodeChars("")), WingStyles.SINGLE);
		wingXmlToFinale.put(decodeString(decodeChars("")), WingStyles.CURVED);
		wingXmlToFinale.put(decodeString(decodeChars("")), WingStyles.DOUBLE);
		wingXmlToFinale.put(decodeString(decodeChars("")), WingStyles.DOUBLE);
		wingXmlToFinale.lock();
	}

	/**
	 * Constructor for Barlines class.
	 *
	 * @param fx - Pdk object
	 * @param version - Version object
	 */
	Barlines(final Pdk fx, final Version version) {
		this.fx = fx;
		this.version = version;
		this.backRepeatTarget = (short)(version.LT(Version.FIN_2K5) ? 1 : 0);
	}

	public boolean isFinalBarline() {
		return finalBarline;
	}

	public void setFinalBarline(boolean finalBarline) {
		this.finalBarline = finalBarline;
	}

	public Element getLeft() {
		return left;
	}

	public Element getRight() {
		return right;
	}

	public short getTextLine() {
		return this.textLine;
	}

	public void setTextLine(short textLine) {
		this.textLine = textLine;
	}

	public short getTextPos() {
		return this.textPos;
	}

	public void setTextPos(short textPos) {
		this.textPos = textPos;
	}

	public String getRightBarStyle() {
		return rightBarStyle;
	}

	public double getRightBarWidth() {
		return rightBarWidth;
	}
	
	public Version getVersion() {
		return version;
	}

	/**
	 * Return the current winner of the wing poll.
	 *
	 * @return Winning wing style value (see WingStyles).
	 */
	public short getWingPollWinner() {
		return (short)wingPoll.getWinner();
	}

	/**
	 * Says we had at least one vote.
	 *
	 * @return True if at least one vote was added.
	 */
	public boolean isWingPollUsed() {
		return wingPoll.getEntries() > 0;
	}

	/**
	 * Return the current winner of the back-to-back repeat poll.
	 *
	 * @return One of three integer style values: 0, thin; 1, mixed; 2, thick.
	 */
	public short getBackToBackPollWinner() {
		if (backRepeatPoll.getWinner().equals(strings[16]))	// Thick
			return BackToBackStyle.THICK;
		if (backRepeatPoll.getWinner().equals(strings[14]) && forwardRepeatPoll.getWinner().equals(strings[15]))
			return BackToBackStyle.MIXED;
		return BackToBackStyle.THIN;
	}

	/**
	 * Says we had at least one vote.
	 *
	 * @return True if at least one vote was added.
	 */
	public boolean isBackToBackPollUsed() {
		return backRepeatPoll.getEntries() > 0 && forwardRepeatPoll.getEntries() > 0;
	}

	private boolean hasEndingDefaultY(int cmper) {
		return endingDefaultY.containsKey(cmper);
	}

	private int getEndingDefaultY(int cmper) {
		return endingDefaultY.get(cmper);
	}

	private boolean hasStartEndLength(int cmper) {
		return startEndLength.containsKey(cmper);
	}

	private int getStartEndLength(int cmper) {
		return startEndLength.get(cmper);
	}

	private boolean hasStopEndLength(int cmper) {
		return stopEndLength.containsKey(cmper);
	}

	private boolean hasDifferentStopEndLength(int cmper) {
		if (!hasStopEndLength(cmper)) {
			return false;
		}
		if (hasStartEndLength(cmper)) {
			return getStartEndLength(cmper) != getStopEndLength(cmper);
		}
		return true;
	}

	private int getStopEndLength(int cmper) {
		return stopEndLength.get(cmper);
	}

	private void initLeft(Document doc) {
		if (left == null) {
			left = doc.createElement(strings[12]);
			left.setAttribute(strings[11], strings[21]);
		}
	}

	private void initRight(Document doc) {
		if (right == null) {
			right = doc.createElement(strings[12]);
			right.setAttribute(strings[11], strings[13]);
		}
	}

	/**
	 * Returns a copy of the left barline adjusted for a single staff.
	 *
	 * @param keyStaff - Integer ID number of the staff the copy is made for.
	 * @return The copied node, or null if there is no left barline.
	 */
	public Element getClonedLeft(short keyStaff) {
		try {
			if (left == null) {
				return null;
			}
			Element node = (Element) left.cloneNode(true);
			boolean removeStaffAttribute = false;
			Element ending = DomTools.getFirstChildWithAttr(node, strings[7], strings[5], strings[9]);
			if (ending != null) {
				if (leftStaffList) {
					if (leftForced.contains(keyStaff)) {
						ending.setAttribute(strings[10], strings[2]);
					} else if (!leftRegular.contains(keyStaff)) {
						ending.setAttribute(strings[10], strings[8]);
						removeStaffAttribute = true;
					}
				}
				if (removeStaffAttribute) {
					ending.removeAttribute(strings[3]);
					ending.removeAttribute(strings[0]);
					ending.removeAttribute(strings[6]);
					ending.removeAttribute(strings[4]);
				} else {
					if (hasEndingDefaultY(keyStaff)) {
						DomTools.addDefaultY(ending, getEndingDefaultY(keyStaff));
					}
					if (hasStartEndLength(keyStaff)) {
						DomTools.addEndLength(ending, getStartEndLength(keyStaff));
					}
				}
			}
			return node;
		} catch(Exception e) {
			throw new DoletRuntimeException(e, strings[1]);
		}
	}

	/**
	 * Returns a copy of the right barline adjusted for a single staff.
	 *
	 * @param keyStaff - Integer ID number of the staff the copy is made for.
	 * @return The copied node, or null if there is no right barline.
	 */
	public Element getClonedRight(short keyStaff) {
		try {
			if (right == null) {
				return null;
			}
			Element node = (Element) right.cloneNode(true);
			boolean removeStaffAttribute = false;
			Element ending = DomTools.getFirstChildWithAttr(node, strings[7], strings[5], strings[20]);
			if (ending != null) {
				if (rightStaffList) {
					if (rightForced.contains(keyStaff)) {
						ending.setAttribute(strings[10], strings[2]);
					} else if (!rightRegular.contains(keyStaff)) {
						ending.setAttribute(strings[10], strings[8]);
						removeStaffAttribute = true;
					}
				}
				if (removeStaffAttribute) {
					ending.removeAttribute(strings[0]);
				} else {
					if (hasDifferentStopEndLength(keyStaff)) {
						DomTools.addEndLength(ending, getStopEndLength(keyStaff));
					}
				}
			}
			return node;
		} catch(Exception e) {
			throw new DoletRuntimeException(e, strings[37]);
		}
	}

	/**
	 * Looks at the ending elements of a measure to find where the current repeat ending ends.
	 *
	 * @param measure - Measure element to search.
	 * @param measData - Representation of the measure that has a repeat ending instruction.
	 * @param allowNoStop - Whether an ending that starts in the searched measure also counts.
	 * @param offset - How many measures the searched measure lies after measData's.
	 * @return The measure number found for the first matching ending, 0 if the ending is discontinued,
	 * or the special value -1 if no matching ending was found.
	 */
	private short endValue(Element measure, MeasureSpec measData, boolean allowNoStop, int offset) {
		try {
			short mea = (short)(measData.getCmper() + offset);
			NodeList nl = measure.getElementsByTagName(strings[7]);
			for (int i = 0, n = nl.getLength(); i < n; i++) {
				Element ending = (Element)nl.item(i);
				String endingType = ending.getAttribute(strings[5]);
				if (endingType.equals(strings[20]))
					return (short)(mea + 1);
				if (endingType.equals(strings[18]))
					return (short)0;
				if (allowNoStop && endingType.equals(strings[9]))
					return mea;
			}
		} catch(Exception e) {
			throw new DoletRuntimeException(e, strings[19]);
		}
		return (short)-1;
	}

	private short findNextEnd(Element measure, MeasureSpec measData) {
		try {
			short ret = endValue(measure, measData, false, 0);
			if (ret > 0) {
				return (short)(ret - measData.getCmper());
			}
			if (ret == 0) {
				return (short)0;
			}
			Element sibling = measure;
			// Search at most the next eight sibling measures
			for (int i = 1; i <= 8; i++) {
				sibling = DomTools.nextElementSibling(sibling);
				if (sibling == null || !sibling.getTagName().equals(strings[39])) {
					break;
				}
				ret = endValue(sibling, measData, true, i);
				if (ret > 0) {
					return (short)(ret - measData.getCmper());
				}
				if (ret == 0) {
					return (short)0;
				}
			}
		} catch(Exception e) {
			throw new DoletRuntimeException(e, strings[38]);
		}
		return (short)0;
	}

	/**
	 * Creates repeat and ending data.
	 *
	 * @param measure - Pointer to the measure element.
	 *
	 * @param measData - Object holding information from the measureList under construction.
	 *
	 * @param rpa - Holds repeat ending data to be added to measureList if we create it here.
	 *
	 * @return <code>true</code> if a repeat, an ending or a barline style was found on either barline.
	 * Otherwise <code>false</code>.
	 */
	public boolean createForFinale(Element measure, MeasureSpec measData, InputRepeats rpa) {
		try {
			short mea = measData.getCmper();
			if (mea == 1 && version.LT(Version.FIN_2K5)) {
				backRepeatTarget = 1;
			}
			boolean hasMajorBarline = false;
			short backRepeatTargetCandidate = 0;

			if (measData.getBarlineBits() != 16)
				measData.setBarlineBits((short)16);
			if (measData.getReptBits() != 0)
				measData.setReptBits((short)0);

			Element backward = DomTools.getFirstChildWithAttr(measure, strings[33], strings[24], strings[2]);
			if (backward != null) {
				backRepeatTarget = mea;
			}

			Element barline = DomTools.getFirstChildWithAttr(measure, strings[12], strings[11], strings[21]);
			if (barline != null) {
				Element repeat = DomTools.getFirstChild(barline, strings[28]);
				if (repeat != null) {
					if (repeat.getAttribute(strings[35]).equals(strings[23])) {
						measData.setForRepBar(true);
						if (version.LT(Version.FIN_2K5)) {
							backRepeatTarget = mea;
						} else {
							backRepeatTarget = 0;
						}
						hasMajorBarline = true;
						Element repeatEx = DomTools.getFirstChild(barline, strings[36]);
						if (repeatEx == null) {
							forwardRepeatPoll.addVote(strings[15]);
						} else {
							forwardRepeatPoll.addVote(DomTools.getText(repeatEx).trim());
						}
					}
					if (repeat.hasAttribute(strings[25]))
						wingPoll.addVote(wingXmlToFinale.get(repeat.getAttribute(strings[25])));
					else
						wingPoll.addVote(WingStyles.NONE);
				}

				Element ending = DomTools.getFirstChild(barline, strings[7]);
				if (ending != null && ending.getAttribute(strings[5]).equals(strings[9])) {
					endingText = DomTools.getText(ending);
					String numberList = ending.getAttribute(strings[31]);
					if (endingText.trim().length() == 0) {
						endingText = numberList;
					}
					short passCount = 0;
					short[] numbers = new short[256];
					String[] numberTexts = numberList.split(strings[26]);
					StringBuffer sbuf = new StringBuffer();
					for (int i = 0, n = numberTexts.length; i < n; i++) {
						if (numberTexts[i].length() == 0) {
							continue;
						}
						short value = 0;
						boolean parsed = true;
						try {
							value = Short.parseShort(numberTexts[i]);
						} catch (NumberFormatException e) {
							parsed = false;
						}
						if (!parsed) {
							continue;
						}
						numbers[passCount] = value;
						passCount++;
						if (passCount > 1) {
							sbuf.append(strings[32]);
						}
						sbuf.append(numberTexts[i]);
					}
					sbuf.append('.');
					measData.setBarEnding(true);
					EndingRepeat erp = new EndingRepeat(fx, version);
					if (passCount < 1) {
						passCount = 1;
						numbers[0] = 1;		// Default to a single pass
					}
					erp.setNumTotalPasses(passCount);
					erp.setMultActuate(passCount > 1);
					for (int i = 0; i < passCount; i++) {
						erp.setMultiTotalPasses(i, numbers[i]);
					}
					erp.setJumpOnActu(true);
					erp.setTextPos(textPos);
					erp.setTextLine(textLine);
					erp.setIndivPlac(true);
					short nextEnd = findNextEnd(measure, measData);
					erp.setNextEnd(nextEnd);
					if (version.GE(Version.FIN_2K5)) {
						if (nextEnd > 0 || numbers[0] == 1) {
							erp.setRepeatAction((short) 0);
						} else {
							erp.setRepeatAction((short) 1);
						}
					} else {
						erp.setJumpRelative(nextEnd > 0);
					}
					if (erp.create(mea)) {
						rpa.addEndingData(mea, true);
					}
					if (!endingText.equals(sbuf.toString())) {
						EndingRepeatText ert = new EndingRepeatText(fx, version);
						ert.setText(endingText);
						ert.create(mea);
					}
					hasMajorBarline = true;
				}
			}
			barline = DomTools.getFirstChildWithAttr(measure, strings[12], strings[11], strings[13]);
			rightBarStyle = "";
			short repeatTimes = 0;
			if (barline != null) {
				Element repeat = DomTools.getFirstChild(barline, strings[28]);
				Element repeatEx = DomTools.getFirstChild(barline, strings[36]);
				if (repeat != null) {
					if (repeat.getAttribute(strings[35]).equals(strings[34])) {
						measData.setBackRepBar(true);
						hasMajorBarline = true;
						rightBarStyle = strings[14];
						if (repeatEx == null) {
							backRepeatPoll.addVote(strings[15]);
						} else {
							backRepeatPoll.addVote(DomTools.getText(repeatEx).trim());
						}
					} else if (version.LT(Version.FIN_2K5)) {
						backRepeatTargetCandidate = (short)(mea + 1);
					}
					if (repeat.hasAttribute(strings[25]))
						wingPoll.addVote(wingXmlToFinale.get(repeat.getAttribute(strings[25])));
					else
						wingPoll.addVote(WingStyles.NONE);
					repeatTimes = DomTools.getShortAttribute(repeat, strings[30]);
				}
				boolean breakRest = false;
				if (!measData.isBackRepBar() && repeatEx != null) {
					rightBarStyle = DomTools.getText(repeatEx);
					measData.setXmlBarline(rightBarStyle);
					breakRest = rightBarStyle.equals(strings[27]);
					if (breakRest)
						measData.setBreakRest(true);
					hasMajorBarline = true;
				}

				Element ending = DomTools.getFirstChild(barline, strings[7]);
				BackwardRepeat brp = new BackwardRepeat(fx, version);
				brp.setIndivPlac(true);
				if (backRepeatTarget > 0) {
					brp.setTarget((short)(backRepeatTarget - mea));
					brp.setJumpRelative(true);
				} else {	// There's no repeat to target
					if (version.GE(Version.FIN_2K5)) {
						brp.setRepeatAction((short)0);
					}
				}
				backRepeatTarget = backRepeatTargetCandidate;
				if (ending != null) {
					if (!ending.getAttribute(strings[5]).equals(strings[20])) {
						return hasMajorBarline;
					}
					measData.setBarEnding(true);
					brp.setActuate((short)0);					// Never repeat
					brp.setJumpAlways(true);
					if (brp.create(mea)) {
						rpa.addEndingData(mea, false);
					}
					return hasMajorBarline;
				}
				if (measData.isBackRepBar()) {
					brp.setActuate(repeatTimes > 2 ? repeatTimes : (short)2);	// Repeat at least twice
					brp.setRepUntilAct(true);
					brp.create(mea);
				}
			}
			return hasMajorBarline;
		} catch(Exception e) {
			throw new DoletRuntimeException(e, strings[29]);
		}
	}

	/**
	 * Creates the left and right barline elements for a measure.
	 *
	 * @param doc - Document object
	 * @param measData - Object holding information from the measureList under construction.
	 * @param layout - Layout providing the word font.
	 * @param useParts - True if the staff lists of the parts are used instead of those of the score.
	 * @param keyStaff - Staff passed on to the staff list lookups.
	 * @param valStaff - Staff passed on to the staff list lookups.
	 */
	public void createXml(Document doc, MeasureSpec measData, Layout layout, boolean useParts, short keyStaff, short valStaff) {
		try {
			left = null;
			right = null;
			leftStaffList = false;
			rightStaffList = false;
			short mea = measData.getCmper();
			StringBuffer sbuf = new StringBuffer("");										// Text for ending number list (empty for defaults)
			String barlineText = measData.getXmlBarline();
			rightBarWidth = computeRightBarWidth(measData);
			String rightRepeatStyle = strings[14];
			String leftRepeatStyle = strings[41];
			switch (backToBackStyle) {
				case BackToBackStyle.THIN:
					break;
				case BackToBackStyle.MIXED:
					rightRepeatStyle = strings[14];
					leftRepeatStyle = "";
					break;
				case BackToBackStyle.THICK:
					rightRepeatStyle = strings[16];
					leftRepeatStyle = "";
					break;
			}
			if (finalBarline) {		// Final barline always takes priority
				initRight(doc);
				Element barStyle = DomTools.createTextElement(doc, strings[36], strings[14]);
				right.appendChild(barStyle);
			} else if (measData.isBackRepBar()) {
				initRight(doc);
				Element barStyle = DomTools.createTextElement(doc, strings[36], rightRepeatStyle);
				right.appendChild(barStyle);
			} else if (barlineText.length() > 0) {
				initRight(doc);
				Element barStyle = DomTools.createTextElement(doc, strings[36], barlineText);
				right.appendChild(barStyle);
			}

			if (measData.isForRepBar()) {
				initLeft(doc);
				if (leftRepeatStyle.length() > 0) {
					Element barStyle = DomTools.createTextElement(doc, strings[36], leftRepeatStyle);
					left.appendChild(barStyle);
				}
			}

			if (measData.isBarEnding()) {
				EndingRepeat erp = new EndingRepeat(fx, version);
				EndingRepeatText ert = new EndingRepeatText(fx, version);
				BackwardRepeat brp = new BackwardRepeat(fx, version);
				boolean needEnding = erp.load(mea);
				boolean needStopEnding = ert.load(mea);
				boolean validBRP = brp.load(mea);
				Element startEnding = null;
				String endingTextBase = "";
				int stopLength = 0;

				nextEndingStop = 0;
				endingDefaultY.clear();
				startEndLength.clear();
				stopEndLength.clear();

				if (needStopEnding) {
					endingTextBase = ert.getText();
				}
				if (needEnding) {
					int passCount = erp.getNumTotalPasses();
					for (int i = 0; i < passCount; i++) {
						sbuf.append(erp.getMultiTotalPasses(i));
						if (i < passCount - 1) {
							sbuf.append(strings[32]);
						}
					}
					endingText = sbuf.toString();
					initLeft(doc);
					if (needStopEnding) {
						startEnding = DomTools.createTextElement(doc, strings[7], endingTextBase);
					} else {
						startEnding = doc.createElement(strings[7]);
					}

					startEnding.setAttribute(strings[5], strings[9]);
					DomTools.setTextAttribute(startEnding, strings[31], endingText, true);

					if (endingRepeatFont != null) {
						double scaling = Position.getPageAndSystemScalingFactor();
						layout.getWordFont().addFontAttributes(startEnding, scaling, endingRepeatFont);
					}
					int defaultY = defaultEndingBracketHeight + erp.getLine2();
					int startLength = defaultFrontHookLength - erp.getLine() + erp.getLine2();
					stopLength = defaultBackHookLength - erp.getEndLine() + erp.getLine2();

					endingLength = startLength;

					if (version.GE(Version.FIN_2K5) && erp.isIndivPlac()) {
						short instcnt = 0;
						EndingRepeatPlacement erpp = new EndingRepeatPlacement(fx);
						while (erpp.load(mea, instcnt)) {
							int placedY = defaultY + erpp.getY2add();
							int placedStart = startLength - erpp.getY1add() + erpp.getY2add();
							int placedStop = stopLength + erpp.getY2add();
							if (placedY != defaultY) {
								endingDefaultY.put(erpp.getInstno(), placedY);
							}
							if (placedStart != startLength) {
								startEndLength.put(erpp.getInstno(), placedStart);
							}
							stopEndLength.put(erpp.getInstno(), placedStop);
							instcnt++;
						}

						short textInstcnt = 0;
						EndingRepeatTextPlacement textPlacement = new EndingRepeatTextPlacement(fx);
						while (textPlacement.load(mea, textInstcnt)) {
							int textStopLength = stopEndLength.get(textPlacement.getInstno()) - textPlacement.getY2add();
							if (textStopLength != startEndLength.get(textPlacement.getInstno())) {
								// Only keep stop lengths that differ from the start length.
								stopEndLength.put(textPlacement.getInstno(), textStopLength);
							}
							textInstcnt++;
						}
					}
					DomTools.addDefaultY(startEnding, defaultY);
					DomTools.addEndLength(startEnding, startLength);
					left.appendChild(startEnding);
					if (version.GE(Version.FIN_2K5)) {
						if (erp.isTopStaffOnly()) {
							leftStaffList = true;
							leftForced = new HashSet<Short>();
							leftRegular = new HashSet<Short>();
							leftForced.add(keyStaff);
						} else if (erp.getStaffList() > 0) {
							leftStaffList = true;
							if (useParts) {
								leftRegular = new StaffListParts(fx).getInstSet(erp.getStaffList(), keyStaff, valStaff);
								leftForced = new StaffListForceParts(fx).getInstSet(erp.getStaffList(), keyStaff, valStaff);
							} else {
								leftRegular = new StaffListScore(fx).getInstSet(erp.getStaffList(), keyStaff, valStaff);
								leftForced = new StaffListForceScore(fx).getInstSet(erp.getStaffList(), keyStaff, valStaff);
							}
						}
					}
				}
				if (validBRP) {
					initRight(doc);
					Element stopEnding = doc.createElement(strings[7]);
					stopEnding.setAttribute(strings[5], strings[20]);
					DomTools.setTextAttribute(stopEnding, strings[31], endingText, true);
					right.appendChild(stopEnding);
					if (version.GE(Version.FIN_2K5)) {
						if (brp.isTopStaffOnly()) {
							rightStaffList = true;
							rightForced = new HashSet<Short>();
							rightRegular = new HashSet<Short>();
							rightForced.add(keyStaff);
						} else if (brp.getStaffList() > 0) {
							rightStaffList = true;
							if (useParts) {
								rightRegular = new StaffListParts(fx).getInstSet(brp.getStaffList(), keyStaff, valStaff);
								rightForced = new StaffListForceParts(fx).getInstSet(brp.getStaffList(), keyStaff, valStaff);
							} else {
								rightRegular = new StaffListScore(fx).getInstSet(brp.getStaffList(), keyStaff, valStaff);
								rightForced = new StaffListForceScore(fx).getInstSet(brp.getStaffList(), keyStaff, valStaff);
							}
						}
					}
				} else if (needEnding) {
					short computedNextEnd = erp.getComputedNextEnd();
					if (computedNextEnd == 0 || erp.getNextEnd() == mea) {
						initRight(doc);
						Element stopEnding = doc.createElement(strings[7]);
						String eType = strings[18];
						if (erp.getPos2() <= (24) && stopLength > 12) {
							eType = strings[20];
						}
						stopEnding.setAttribute(strings[5], eType);
						if (eType.equals(strings[20]) && stopLength != endingLength) {
							DomTools.addEndLength(stopEnding, stopLength);
						}
						DomTools.setTextAttribute(stopEnding, strings[31], endingText, true);
						right.appendChild(stopEnding);
					} else if (computedNextEnd == mea + 1) {
						initRight(doc);
						Element stopEnding = doc.createElement(strings[7]);
						stopEnding.setAttribute(strings[5], strings[20]);
						DomTools.setTextAttribute(stopEnding, strings[31], endingText, true);
						right.appendChild(stopEnding);
					} else if (computedNextEnd > mea + 1) {
						nextEndingStop = (short)(computedNextEnd - 1);
					}
				}
			} else if (nextEndingStop == mea) {		// Close an ending started by a previous measure
				initRight(doc);
				Element ending = doc.createElement(strings[7]);
				ending.setAttribute(strings[5], strings[20]);
				DomTools.setTextAttribute(ending, strings[31], endingText, true);
				right.appendChild(ending);
				nextEndingStop = 0;
			}
			if (measData.isForRepBar()) {
				initLeft(doc);
				Element repeat = doc.createElement(strings[28]);
				repeat.setAttribute(strings[35], strings[23]);
				if (repeatWingXml.length() > 0)
					repeat.setAttribute(strings[25], repeatWingXml);
				left.appendChild(repeat);
			}

			if (measData.isBackRepBar()) {
				initRight(doc);
				Element repeat = doc.createElement(strings[28]);
				repeat.setAttribute(strings[35], strings[34]);
				if (repeatWingXml.length() > 0)
					repeat.setAttribute(strings[25], repeatWingXml);
				if (!measData.isBarEnding()) {
					BackwardRepeat brp = new BackwardRepeat(fx, version);
					if (brp.load(mea) && brp.isRepUntilAct() && brp.getActuate() > 2) {
						repeat.setAttribute(strings[30], Short.toString(brp.getActuate()));
					}
				}
				right.appendChild(repeat);
			}
		} catch(Exception e) {
			throw new DoletRuntimeException(e, strings[40]);
		}
	}

	private double computeRightBarWidth(MeasureSpec ms) {
		try {
			int width = 0;
			if (finalBarline) {
				return (settings58.getBarlineThinThickness() + settings67.getBarlineFinalSpace() + settings67.getBarlineHeavyThickness()) / 64.0;
			}
			switch (ms.getBarlineBits()) {
				case 0:
					return 0.0;
				case 16:
				case 48:
				case 96:
					width = settings58.getBarlineThinThickness();
					break;
				case 32:
					width = settings58.getBarlineThinThickness() * 2 + settings67.getBarlineDblSpace();
					break;
				case 64:
					width = settings67.getBarlineHeavyThickness();
					break;
				case 80:
					width = settings58.getBarlineThinThickness() + settings67.getBarlineFinalSpace() + settings67.getBarlineHeavyThickness();
					break;
				default:
					width = settings58.getBarlineThinThickness();
					break;
			}
			return (double)width / 64.0;
		} catch(Exception e) {
			throw new DoletRuntimeException(e, strings[22]);
		}
	}

	/**
	 * Retrieve Finale settings data for barlines, endings, wings and hook lengths.
	 *
	 * @param fx - Pdk object
	 *
	 * @param version - Version object
	 */
	public static void initializeSettings(Pdk fx, Version version) {
		try {
			endingRepeatFont = new DefaultFontPrefs(fx, version);
			endingRepeatFont.load((short)6);

			Settings05 set05 = new Settings05(fx);										// Ending bracket height
			set05.load();
			defaultEndingBracketHeight = set05.getEndingBracketHeight();

			settings58 = new Settings58(fx, version);
			settings58.load();

			settings67 = new Settings67(fx);
			settings67.load();

			Settings70 set70 = new Settings70(fx);										// Back-to-back repeat style
			set70.load();
			backToBackStyle = set70.getRepeatBackToBackStyle();

			Settings71 set71 = new Settings71(fx);										// Repeat wings
			set71.load();
			repeatWingStyle = set71.getRepeatWingStyle();
			if (wingFinaleToXml.containsKey(repeatWingStyle)) {
				repeatWingXml = wingFinaleToXml.get(repeatWingStyle);
			} else {
				repeatWingXml = "";
			}

			Settings72 set72 = new Settings72(fx);										// Front hook length
			set72.load();
			defaultFrontHookLength = set72.getFrontHookLength();

			Settings76 set76 = new Settings76(fx);										// Back hook length
			set76.load();
			defaultBackHookLength = set76.getBackHookLength();
		} catch(Exception e) {
			throw new DoletRuntimeException(e, strings[17]);
		}
	}

	private static char[] decodeChars(String src) {
		char[] dst = src.toCharArray();
		if (dst.length == 1) {
			dst[0] ^= 0x3a;
		}
		return dst;
	}

	private static String decodeString(char[] src) {
		for (int i = 0; i < src.length; ++i) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 81;
					break;
				case 3:
					mask = 46;
					break;
				default:
					mask = 58;
					break;
			}
			src[i] ^= mask;
		}
		return new String(src).intern();
	}
}
