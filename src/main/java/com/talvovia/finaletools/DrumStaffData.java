/*
 * Keeps a drum staff's 128 play flags as a boolean array for callers and mirrors them into a
 * packed array of eight 16-bit shorts. Before the inherited create and save run, the flags are
 * packed into the shorts. After each inherited load, previous or next, the flags are rebuilt from
 * the shorts, whether or not a record was found.
 */
package com.talvovia.finaletools;

abstract class DrumStaffData extends OtherNoInci {
    
    private short             percMap    = 0;
    /**
     * One flag per index from 0 to 127; isPlayMap and setPlayMap throw
     * ArrayIndexOutOfBoundsException for any other index.
     */
    private final boolean[]   playMap    = new boolean[128];
    /**
     * Packed form of playMap: bitPos advances once per inner pass, so flag i maps to element i /
     * 16 at bit i % 16, lowest bit first.
     */
    private final short[]     rawPlayMap = new short[]{0, 0, 0, 0, 0, 0,
                                             0, 0};

    /**
     * Fixed error messages: strings[1] is used for packing failures and strings[0] for unpacking
     * failures.
     */
    private static final String[] strings    = new String[2];

    static {
        strings[0] = descramble("");
        strings[1] = descramble("");
    }

    DrumStaffData(Pdk pdk, Extag tag) {
        super(pdk, tag);
    }

    public final short getPercMap() {
        return percMap;
    }

    public final void setPercMap(short percMap) {
        this.percMap = percMap;
    }

    public final boolean isPlayMap(int i) {
        return playMap[i];
    }

    public final void setPlayMap(int i, boolean playMap) {
        this.playMap[i] = playMap;
    }

    /**
     * Packing comes first so the packed copy matches the current flags before the record is
     * created.
     */
    boolean create(short cmper, short inci) {
        playMapBoolToShort();
        return super.create(cmper, inci);
    }

    boolean load(short cmper, short inci) {
        boolean found = super.load(cmper, inci);
        playMapShortToBool();
        return found;
    }

    boolean previous(short cmper, short inci) {
        boolean found = super.previous(cmper, inci);
        playMapShortToBool();
        return found;
    }

    boolean next(short cmper, short inci) {
        boolean found = super.next(cmper, inci);
        playMapShortToBool();
        return found;
    }

    boolean save() {
        playMapBoolToShort();
        return super.save();
    }

    /**
     * Clears each short, then ORs in one bit for each true flag. Example: flags 1 and 15 in the
     * first block give bits 0x0002 and 0x8000, so rawPlayMap[0] becomes negative as a short.
     */
    private void playMapBoolToShort() {
        try {
            int guard = Version.z;
            int bitPos = 0;
            for (int idx = 0; idx < 8; idx++) {
                rawPlayMap[idx] = 0;
                short bit = 1;
                for (int pos = 0; pos < 16; pos++) {
                    if (playMap[bitPos++]) {
                        rawPlayMap[idx] |= bit;
                    }
                    bit <<= 1;
                    if (guard != 0) {
                        break;
                    }
                }
                if (guard != 0) {
                    break;
                }
            }
        } catch (Exception ex) {
            throw new DoletRuntimeException(ex, strings[1]);
        }
    }

    private void playMapShortToBool() {
        try {
            int guard = Version.z;
            int bitPos = 0;
            for (int idx = 0; idx < 8; idx++) {
                short bit = 1;
                for (int pos = 0; pos < 16; pos++) {
                    // The & promotes both shorts to int with sign extension, so bit 15 (short
                    // value -32768) still tests nonzero against a negative element.
                    playMap[bitPos++] = (rawPlayMap[idx] & bit) != 0;
                    bit <<= 1;
                    if (guard != 0) {
                        break;
                    }
                }
                if (guard != 0) {
                    break;
                }
            }
        } catch (Exception ex) {
            throw new DoletRuntimeException(ex, strings[0]);
        }
    }

    // XORs each character with a repeating five-value key
    private static String descramble(String key) {
        char[] chars = key.toCharArray();
        for (int c = 0; c < chars.length; c++) {
          chars[c] ^=(char)((c % 5 == 0) ? 94 : (c % 5 == 1) ? 49 : (c % 5 == 2) ? 32 : (c % 5 == 3) ? 8 : 59);
        }
        return new String(chars).intern();
    }
}
