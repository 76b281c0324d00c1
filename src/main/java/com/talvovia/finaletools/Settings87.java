/*
 * Holds two rows of six short values for lyric syllable alignment and justification, always
 * exchanged with the Pdk as two instance indexes. Some cells carry flags whose top bit is read and
 * changed by boolean accessors through a shared bit helper, which leaves the other bits intact. A
 * static helper loads the settings, changes a few values and saves them back, so every cell it
 * does not touch is written as it was read.
 */
package com.talvovia.finaletools;

/**
 * accessors (and a helper for setting centered lyric defaults) for 87 settings
 *
 * Data is held in type short, so conversions between bools and shorts
 * need to be made. The top bit of some flag values is the
 * use-align/justi flag.
 */
final class Settings87 extends Settings {
  /**
   * The cast keeps the low 16 bits, giving a short with only the top bit set (0x8000, or -32768).
   */
  private static final short USE_ALIGN_JUSTI = (short)0xffff8000;
  private final Pdk fx;
  /**
   * Cell [0][2] has no accessor but is still loaded and saved unchanged.
   */
  private final short[][] allValues = new short[2][6];
  private static final short maxInci = 2;
  
  /**
   * Sets or clears only the bits in mask at the given cell. For example, flags 0x0003 with value
   * true become 0x8003, and clearing again ANDs with ~mask (0x7fff in the low 16 bits) to return
   * 0x0003.
   */
  private void setFlagBit(final int inci, final int index, final short mask,
                          final boolean value) {
    if (value) {
      allValues[inci][index] |= mask;
    } else {
      allValues[inci][index] &= ~mask;
    }
  }
  
  Settings87(final Pdk fx) {
    super(fx, Extag.XOT_SETTINGS_87);
    this.fx = fx;
  }
  
  short getOtherSyllAlign() {
    return allValues[0][0];
  }
  
  void setOtherSyllAlign(final short otherSyllAlign) {
    allValues[0][0] = otherSyllAlign;
  }
  
  short getOtherSyllJusti() {
    return allValues[0][1];
  }
  
  void setOtherSyllJusti(final short otherSyllJusti) {
    allValues[0][1] = otherSyllJusti;
  }
  
  short getWordExtensionSyllAlign() {
    return allValues[0][3];
  }
  
  void setWordExtensionSyllAlign(final short wordExtensionSyllAlign) {
    allValues[0][3] = wordExtensionSyllAlign;
  }
  
  short getWordExtensionSyllJusti() {
    return allValues[0][4];
  }
  
  void setWordExtensionSyllJusti(final short wordExtensionSyllJusti) {
    allValues[0][4] = wordExtensionSyllJusti;
  }
  
  short getWordExtensionSyllFlags() {
    return allValues[0][5];
  }
  
  void setWordExtensionSyllFlags(final short wordExtensionSyllFlags) {
    allValues[0][5] = wordExtensionSyllFlags;
  }
  
  boolean isWordExtensionUseAlignJusti() {
    // This tests only the top bit, while the full value from getWordExtensionSyllFlags also
    // includes that bit alongside the others.
    return (allValues[0][5] & USE_ALIGN_JUSTI) != 0;
  }
  
  void setWordExtensionUseAlignJusti(final boolean value) {
    setFlagBit(0, 5, USE_ALIGN_JUSTI, value);
  }
  
  short getFirstSyllAlign() {
    return allValues[1][0];
  }
  
  void setFirstSyllAlign(final short firstSyllAlign) {
    allValues[1][0] = firstSyllAlign;
  }
  
  short getFirstSyllJusti() {
    return allValues[1][1];
  }
  
  void setFirstSyllJusti(final short firstSyllJusti) {
    allValues[1][1] = firstSyllJusti;
  }
  
  short getFirstSyllFlags() {
    return allValues[1][2];
  }
  
  void setFirstSyllFlags(final short firstSyllFlags) {
    allValues[1][2] = firstSyllFlags;
  }
  
  boolean isFirstSyllUseAlignJusti() {
    return (allValues[1][2] & USE_ALIGN_JUSTI) != 0;
  }
  
  void setFirstSyllUseAlignJusti(final boolean value) {
    setFlagBit(1, 2, USE_ALIGN_JUSTI, value);
  }
  
  short getStartSysSyllAlign() {
    return allValues[1][3];
  }
  
  void setStartSysSyllAlign(final short startSysSyllAlign) {
    allValues[1][3] = startSysSyllAlign;
  }
  
  short getStartSysSyllJusti() {
    return allValues[1][4];
  }
  
  void setStartSysSyllJusti(final short startSysSyllJusti) {
    allValues[1][4] = startSysSyllJusti;
  }
  
  short getStartSysSyllFlags() {
    return allValues[1][5];
  }
  
  void setStartSysSyllFlags(final short startSysSyllFlags) {
    allValues[1][5] = startSysSyllFlags;
  }
  
  boolean isStartSysUseAlignJusti() {
    return (allValues[1][5] & USE_ALIGN_JUSTI) != 0;
  }
  
  void setStartSysUseAlignJusti(final boolean value) {
    setFlagBit(1, 5, USE_ALIGN_JUSTI, value);
  }
  
  @Override
  boolean load() {
    try {
      boolean success = false;
      // The loop stops at the first failed load and returns false, and rows that were not loaded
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
      throw new DoletRuntimeException(exc, str1);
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
      throw new DoletRuntimeException(exc, str0);
    }
 }
  
  /**
   * Loads the 87 settings, clears all three use-align/justi flags, sets
   * the other-syllable alignment and justification to 1 and saves them.
   * Returns false if the settings could not be loaded or saved.
   */
  public static boolean setCenterDefaults(final Pdk pdk) {
    try {
      final Settings87 settings = new Settings87(pdk);
      // Loading first means the save below writes back every cell this method does not change
      // exactly as it was read.
      if (!settings.load())
        return false;
      settings.setStartSysUseAlignJusti(false);
      settings.setFirstSyllUseAlignJusti(false);
      settings.setWordExtensionUseAlignJusti(false);
      settings.setOtherSyllAlign((short)1);
      settings.setOtherSyllJusti((short)1);
      return settings.save();
    } catch (Exception exc) {
      // Any exception from construction, load or save is wrapped in DoletRuntimeException rather
      // than turned into a false result.
      throw new DoletRuntimeException(exc, str2);
    }
  }
  
  private final static String str0 = "";
  private final static String str1 = "";
  private final static String str2 = "";
}
