/*
 * Holds one measure-text detail record on top of Detail: a block, x and y displacements, and a
 * flag word whose low bit marks an annotation. deleteAll reuses a single instance to step through
 * the records with next and removes each one with load and delete.
 */
package com.talvovia.finaletools;

final class MeasureText extends Detail {
    private short block = 0;
    private short xdisp = 0;
    private short ydisp = 0;
    private short flag = 0;

    /**
     * Bit masks within flag.
     */
    private interface Flags {
        short ANNOTATION = 0x0001;
    }

    MeasureText(final Pdk fx) {
        super(fx, Extag.DT_MEASURE_TEXT);
    }

    /**
     * Sets or clears only the given bits and leaves the other flag bits as they are.
     */
    private void setFlagBit(final short bit, final boolean value) {
        if (value)
            flag |= bit;
        else
            flag &= ~bit;
    }

    public short getBlock() {
        return block;
    }

    public void setBlock(final short block) {
        this.block = block;
    }

    public short getFlag() {
        return flag;
    }

    /**
     * Replaces every bit, including the annotation bit.
     */
    public void setFlag(final short flag) {
        this.flag = flag;
    }

    public short getXdisp() {
        return xdisp;
    }

    public void setXdisp(final short xdisp) {
        this.xdisp = xdisp;
    }

    public short getYdisp() {
        return ydisp;
    }

    public void setYdisp(final short ydisp) {
        this.ydisp = ydisp;
    }

    public boolean isAnnotation() {
        return (flag & Flags.ANNOTATION) != 0;
    }

    public void setAnnotation(final boolean value) {
        setFlagBit(Flags.ANNOTATION, value);
    }

    public static void deleteAll(final Pdk fx) {
        try {
            final MeasureText detail = new MeasureText(fx);
            short cmper1 = 0;
            short cmper2 = 0;
            short inci = 0;
            
            // For each cmper1/cmper2 pair, the inner loop calls next until the pair changes or the
            // records run out, which leaves inci as the last inci seen for that pair.
            while (detail.next(cmper1, cmper2, inci)) {
                cmper1 = detail.getCmper1();
                cmper2 = detail.getCmper2();
                do {
                    inci = detail.getInci();
                } while (detail.next(cmper1, cmper2, inci)
                        && detail.getCmper1() == cmper1
                        && detail.getCmper2() == cmper2);

                // Deletes from that inci down to 0 and skips any inci that fails to load. The
                // outer next then continues from the last key of the pair just cleared.
                for (short index = inci; index >= 0; index--) {
                    if (detail.load(cmper1, cmper2, index)) {
                        detail.delete();
                    }
                }
            }

        } catch (Exception e) {
            // Failures are rethrown as DoletRuntimeException tagged with label.
            throw new DoletRuntimeException(e, label);
        }
    }

    // strings are stored XOR-masked
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        // The mask is chosen by character index modulo 5, and XOR reverses itself.
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 127;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 48;
                    break;
                default:
                    mask = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String label = decode("");

}
