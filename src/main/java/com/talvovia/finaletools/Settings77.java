/*
 * Holds up to nine rows of six short values for parts page layout, exchanged with the Pdk one row
 * per instance index. Four values from row 0 are kept in separate fields: load unpacks them after
 * reading all rows, and save packs them back into row 0 before writing. Changes made through those
 * four setters therefore reach the settings only through save. The other getters and setters read
 * and write fixed cells of rows 1 to 4 directly, with booleans stored as 0 or 1.
 */
package com.talvovia.finaletools;

/**
 * accessors + load/save functions for parts
 *
 * Data is held in type short, so conversions between bools and shorts
 * need to be made. partsPageHeight, partsPageWidth, partsPageScaling and
 * partsLeftTop are kept in their own fields, read from and written to the
 * first row of allValues on load and save; the page height and width take
 * two values each, the high half first.
 */
final class Settings77 extends Settings {
  private final Pdk fx;
  /**
   * The row is the instance index and the column is one of six values; rows 5 to 8 have no
   * accessors here and are only carried from load to save.
   */
  private final short[][] allValues = new short[9][6];
  /**
   * There are 9 instance indexes for versions at or after FIN_2K1, else 8, so on the lower
   * versions row 8 is never loaded or saved.
   */
  private final short maxInci;
  /**
   * This is built from two shorts in row 0 and held as a whole int, so values beyond the short
   * range survive the round trip.
   */
  private int partsPageHeight = 0;
  private int partsPageWidth = 0;
  private short partsPageScaling = 0;
  private short partsLeftTop = 0;
  
  Settings77(final Pdk fx, final Version version) {
    super(fx, Extag.XOT_SETTINGS_77, version);
    this.fx = fx;
    this.maxInci = (short)((version.GE(Version.FIN_2K1)) ? 9 : 8);
  }
  
  
  int getPartsPageHeight() {
    return partsPageHeight;
  }
  
  void setPartsPageHeight(final int partsPageHeight) {
    this.partsPageHeight = partsPageHeight;
  }
  
  int getPartsPageWidth() {
    return partsPageWidth;
  }
  
  void setPartsPageWidth(final int partsPageWidth) {
    this.partsPageWidth = partsPageWidth;
  }
  
  short getPartsPageScaling() {
    return partsPageScaling;
  }
  
  void setPartsPageScaling(final short partsPageScaling) {
    this.partsPageScaling = partsPageScaling;
  }
  
  short getPartsLeftTop() {
    return partsLeftTop;
  }
  
  void setPartsLeftTop(final short partsLeftTop) {
    this.partsLeftTop = partsLeftTop;
  }
  
  short getPartsLeftLeft() {
    return allValues[1][0];
  }
  
  void setPartsLeftLeft(final short partsLeftLeft) {
    allValues[1][0] = partsLeftLeft;
  }
  
  short getPartsLeftBottom() {
    return allValues[1][1];
  }
  
  void setPartsLeftBottom(final short partsLeftBottom) {
    allValues[1][1] = partsLeftBottom;
  }
  
  short getPartsLeftRight() {
    return allValues[1][2];
  }
  
  void setPartsLeftRight(final short partsLeftRight) {
    allValues[1][2] = partsLeftRight;
  }
  
  short getPartsRightTop() {
    return allValues[1][3];
  }
  
  void setPartsRightTop(final short partsRightTop) {
    allValues[1][3] = partsRightTop;
  }
  
  short getPartsRightLeft() {
    return allValues[1][4];
  }
  
  void setPartsRightLeft(final short partsRightLeft) {
    allValues[1][4] = partsRightLeft;
  }
  
  short getPartsRightBottom() {
    return allValues[1][5];
  }
  
  void setPartsRightBottom(final short partsRightBottom) {
    allValues[1][5] = partsRightBottom;
  }
  
  short getPartsRightRight() {
    return allValues[2][0];
  }
  
  void setPartsRightRight(final short partsRightRight) {
    allValues[2][0] = partsRightRight;
  }
  
  short getPartsSysTop() {
    return allValues[2][1];
  }
  
  void setPartsSysTop(final short partsSysTop) {
    allValues[2][1] = partsSysTop;
  }
  
  short getPartsSysLeft() {
    return allValues[2][2];
  }
  
  void setPartsSysLeft(final short partsSysLeft) {
    allValues[2][2] = partsSysLeft;
  }
  
  short getPartsSysBottom() {
    return allValues[2][3];
  }
  
  void setPartsSysBottom(final short partsSysBottom) {
    allValues[2][3] = partsSysBottom;
  }
  
  short getPartsSysRight() {
    return allValues[2][4];
  }
  
  void setPartsSysRight(final short partsSysRight) {
    allValues[2][4] = partsSysRight;
  }
  
  short getPartsSysDistBetween() {
    return allValues[2][5];
  }
  
  void setPartsSysDistBetween(final short partsSysDistBetween) {
    allValues[2][5] = partsSysDistBetween;
  }
  
  boolean isPartsUseFacingPages() {
    // Any nonzero stored value counts as true.
    return allValues[3][0] != 0;
  }
  
  void setPartsUseFacingPages(final boolean partsUseFacingPages) {
    allValues[3][0] = toShort(partsUseFacingPages);
  }
  
  boolean isPartsUseFirstSysMargin() {
    return allValues[3][1] != 0;
  }
  
  void setPartsUseFirstSysMargin(final boolean partsUseFirstSysMargin) {
    allValues[3][1] = toShort(partsUseFirstSysMargin);
  }
  
  boolean isPartsUseFirstPageTop() {
    return allValues[3][2] != 0;
  }
  
  void setPartsUseFirstPageTop(final boolean partsUseFirstPageTop) {
    allValues[3][2] = toShort(partsUseFirstPageTop);
  }
  
  short getPartsFirstPageTop() {
    return allValues[3][3];
  }
  
  void setPartsFirstPageTop(final short partsFirstPageTop) {
    allValues[3][3] = partsFirstPageTop;
  }
  
  short getPartsFirstSysTop() {
    return allValues[3][4];
  }
  
  void setPartsFirstSysTop(final short partsFirstSysTop) {
    allValues[3][4] = partsFirstSysTop;
  }
  
  short getPartsFirstSysLeft() {
    return allValues[3][5];
  }
  
  void setPartsFirstSysLeft(final short partsFirstSysLeft) {
    allValues[3][5] = partsFirstSysLeft;
  }
  
  short getPartsFirstSysDistance() {
    return allValues[4][0];
  }
  
  void setPartsFirstSysDistance(final short partsFirstSysDistance) {
    allValues[4][0] = partsFirstSysDistance;
  }
  
  @Override
  boolean load() {
    try {
      boolean success = false;
      // A failed load ends the loop with false, and rows that were not loaded keep their earlier
      // contents.
      for (short inci = 0; inci < maxInci; ++inci) {
        success = fx.loadSettings(this, inci);
        if (!success)
          break;
        for (int i = 0; i < 6; ++i) {
          allValues[inci][i] = getValues(i);
        }
      }
      // The low half is masked with 0xffff because a negative short would sign-extend and
      // overwrite the high half. For example, cells 1 and -32768 give (1 << 16) | 0x8000 = 98304,
      // while without the mask the result would be -32768. This unpacking also runs after a failed
      // load, using whatever row 0 then holds.
      partsPageHeight = (allValues[0][0] << 16) | (allValues[0][1] & 0xffff);
      partsPageWidth = (allValues[0][2] << 16) | (allValues[0][3] & 0xffff);
      partsPageScaling = allValues[0][4];
      partsLeftTop = allValues[0][5];
      return success;
    } catch (Exception exc) {
      throw new DoletRuntimeException(exc, str1);
    }
  }
  
  @Override
  boolean save() {
    try {
      boolean success = false;
      // This reverses the load unpacking. For 98304, >> 16 gives 1, and the cast to short keeps
      // the low 16 bits, giving -32768. Row 0 must be refreshed here, before the loop below writes
      // it as index 0.
      allValues[0][0] = (short)(partsPageHeight >> 16);
      allValues[0][1] = (short)partsPageHeight;
      allValues[0][2] = (short)(partsPageWidth >> 16);
      allValues[0][3] = (short)partsPageWidth;
      allValues[0][4] = partsPageScaling;
      allValues[0][5] = partsLeftTop;
      for (short inci = 0; inci < maxInci; ++inci) {
        for (int i = 0; i < 6; ++i) {
          // The six cells are set before the save call for the same index, so each index is saved
          // with its own row.
          setValues(i, allValues[inci][i]);
        }
        success = fx.saveSettings(this, inci);
        if (!success)
          break;
      }
      return success;
    } catch (Exception exc) {
      throw new DoletRuntimeException(exc, str0);
    }
 }
  
  
  private final static String str0 = "";
  private final static String str1 = "";
}
