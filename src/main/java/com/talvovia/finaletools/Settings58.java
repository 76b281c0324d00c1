/*
 * Holds two rows of six short settings values that are exchanged with the Pdk one row per instance
 * index. Load reads each row out of the inherited values after its loadSettings call, and save
 * sets each row back before its saveSettings call. The getters and setters read fixed cells,
 * storing booleans as 0 or 1 shorts, and the version given to the constructor fixes how many rows
 * are exchanged.
 */
package com.talvovia.finaletools;

/**
 * accessors + load/save functions for barline and staff line thickness
 * and lyrics auto-numbering
 *
 * Data is held in type short, so conversions between bools and shorts
 * need to be made.
 */
final class Settings58 extends Settings {
  private final Pdk fx;
  /**
   * The row is the instance index passed to loadSettings and saveSettings, and the column is one
   * of the six values; cells with no accessor are still loaded and saved back unchanged.
   */
  private final short[][] allValues = new short[2][6];
  /**
   * There are 2 instance indexes for versions at or after FIN_2011, else 1, in which case row 1
   * (the auto-number cells) is never loaded or saved and keeps whatever was set in memory.
   */
  private final short maxInci;
  
  Settings58(final Pdk fx, final Version version) {
    super(fx, Extag.XOT_SETTINGS_58);
    this.fx = fx;
    this.maxInci = (short)((version.GE(Version.FIN_2011)) ? 2 : 1);
  }
  
  short getBarlineThinThickness() {
    return allValues[0][4];
  }
  
  void setBarlineThinThickness(final short barlineThinThickness) {
    allValues[0][4] = barlineThinThickness;
  }
  
  short getStaffLineThickness() {
    return allValues[0][5];
  }
  
  void setStaffLineThickness(final short staffLineThickness) {
    allValues[0][5] = staffLineThickness;
  }
  
  boolean isAutoNumberVerses() {
    // Any nonzero stored value counts as true, not just 1.
    return allValues[1][0] != 0;
  }
  
  void setAutoNumberVerses(final boolean autoNumberVerses) {
    allValues[1][0] = toShort(autoNumberVerses);
  }
  
  boolean isAutoNumberChoruses() {
    return allValues[1][1] != 0;
  }
  
  void setAutoNumberChoruses(final boolean autoNumberChoruses) {
    allValues[1][1] = toShort(autoNumberChoruses);
  }
  
  boolean isAutoNumberSections() {
    return allValues[1][2] != 0;
  }
  
  void setAutoNumberSections(final boolean autoNumberSections) {
    allValues[1][2] = toShort(autoNumberSections);
  }
  
  short getAutoNumberAlignment() {
    return allValues[1][3];
  }
  
  void setAutoNumberAlignment(final short autoNumberAlignment) {
    allValues[1][3] = autoNumberAlignment;
  }
  
  @Override
  boolean load() {
    try {
      boolean success = false;
      // The loop stops at the first failed load and returns false; that row and all later rows
      // keep their earlier contents.
      for (short inci = 0; inci < maxInci; ++inci) {
        success = fx.loadSettings(this, inci);
        if (!success)
          break;
        for (int i = 0; i < 6; ++i) {
          allValues[inci][i] = getValues(i);
        }
      }
      return success;
    } catch (Exception exc) {
      throw new DoletRuntimeException(exc, str0);
    }
  }
  
  @Override
  boolean save() {
    try {
      boolean success = false;
      for (short inci = 0; inci < maxInci; ++inci) {
        // The six cells are set before the save call for the same index, so each index is saved
        // with its own row.
        for (int i = 0; i < 6; ++i) {
          setValues(i, allValues[inci][i]);
        }
        success = fx.saveSettings(this, inci);
        if (!success)
          break;
      }
      return success;
    } catch (Exception exc) {
      throw new DoletRuntimeException(exc, str1);
    }
 }
  
  
  /**
   * values for autoNumberAlignment
   */
  static interface AutoNumberAlignment {
    /**
     * autoNumberAlignment value for first syllable
     */
    short FIRST_SYLLABLE = 0;
    /**
     * autoNumberAlignment value for same note
     */
    short SAME_NOTE = 1;
  }
  
  private final static String str0 = "";
  private final static String str1 = "";
}
