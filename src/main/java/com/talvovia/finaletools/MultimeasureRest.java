/*
 * Holds the multimeasure-rest options as short fields plus a flag word, on top of an OtherNoInci
 * record created with the OT_MULTIMEASURE_REST tag. Values are filled either field by field
 * through the setters or in bulk by one of the two copyFrom overloads; only the rest-to-rest
 * overload also takes stopBefore. inRest tests a measure against the range from the record's cmper
 * up to stopBefore, and deleteAll walks and removes every record reachable through next. Any
 * exception in the bulk operations is rethrown as a DoletRuntimeException carrying a message from
 * the class's strings table.
 */
package com.talvovia.finaletools;

/**
 * Represents options for the multimeasure rests.
 */
final class MultimeasureRest extends OtherNoInci {

    private short measureWidth = 0;
    private short stopBefore = 0;
    private short vertNumberAdjust = 0;
    private short shape = 0;
    private short startNumbering = 0;
    private short symbolMeasures = 0;
    private short spaceBetween = 0;
    private short horizNumberAdjust = 0;
    private short adjustStartPoint = 0;
    private short adjustEndPoint = 0;
    /**
     * Bit word of options; only USE_SYMBOLS (0x0001) has its own accessors, and any other bits
     * pass through setFlag and both copyFrom overloads unchanged.
     */
    private short flag = 0;

    /**
     * @param pdk PDK Object
     */
    MultimeasureRest(final Pdk pdk) {
        super(pdk, Extag.OT_MULTIMEASURE_REST);
    }

    /**
     * Sets the mask bits with OR or clears them with AND of the complement, leaving other bits
     * alone; e.g. flag 0x0003 cleared with 0x0001 becomes 0x0002.
     */
    private void setFlagBit(final short flagValue, final boolean setValue) {
        if (setValue) {
            flag |= flagValue;
        } else {
            flag &= ~flagValue;
        }
    }

    public short getAdjustEndPoint() {
        return adjustEndPoint;
    }

    public void setAdjustEndPoint(final short adjustEndPoint) {
        this.adjustEndPoint = adjustEndPoint;
    }

    public short getAdjustStartPoint() {
        return adjustStartPoint;
    }

    public void setAdjustStartPoint(final short adjustStartPoint) {
        this.adjustStartPoint = adjustStartPoint;
    }

    public short getFlag() {
        return flag;
    }

    public void setFlag(final short flag) {
        this.flag = flag;
    }

    public short getHorizNumberAdjust() {
        return horizNumberAdjust;
    }

    public void setHorizNumberAdjust(final short horizNumberAdjust) {
        this.horizNumberAdjust = horizNumberAdjust;
    }

    public short getMeasureWidth() {
        return measureWidth;
    }

    public void setMeasureWidth(final short measureWidth) {
        this.measureWidth = measureWidth;
    }

    public short getShape() {
        return shape;
    }

    public void setShape(final short shape) {
        this.shape = shape;
    }

    public short getSpaceBetween() {
        return spaceBetween;
    }

    public void setSpaceBetween(final short spaceBetween) {
        this.spaceBetween = spaceBetween;
    }

    public short getStartNumbering() {
        return startNumbering;
    }

    public void setStartNumbering(final short startNumbering) {
        this.startNumbering = startNumbering;
    }

    public short getStopBefore() {
        return stopBefore;
    }

    public void setStopBefore(final short stopBefore) {
        this.stopBefore = stopBefore;
    }

    public short getSymbolMeasures() {
        return symbolMeasures;
    }

    public void setSymbolMeasures(final short symbolMeasures) {
        this.symbolMeasures = symbolMeasures;
    }

    public short getVertNumberAdjust() {
        return vertNumberAdjust;
    }

    public void setVertNumberAdjust(final short vertNumberAdjust) {
        this.vertNumberAdjust = vertNumberAdjust;
    }

    public boolean isUseSymbols() {
        // True whenever bit 0x0001 is set, whatever the other bits hold.
        return (flag & Flags.USE_SYMBOLS) != 0;
    }

    public void setUseSymbols(final boolean useSymbols) {
        setFlagBit(Flags.USE_SYMBOLS, useSymbols);
    }

    /**
     * Copies the multimeasure rest options from the given settings.
     * The stop-before measure is not taken over.
     *
     * @param settings the settings to copy from
     */
    public void copyFrom(final Settings25 settings) {
        // Fields are assigned in order, so if a getter throws partway, the fields already assigned
        // keep their new values and the rest keep their old ones.
        try {
            measureWidth = settings.getMeasureWidth();
            vertNumberAdjust = settings.getVertNumberAdjust();
            shape = settings.getShape();
            startNumbering = settings.getStartNumbering();
            symbolMeasures = settings.getSymbolMeasures();
            spaceBetween = settings.getSpaceBetween();
            horizNumberAdjust = settings.getHorizNumberAdjust();
            adjustStartPoint = settings.getAdjustStartPoint();
            adjustEndPoint = settings.getAdjustEndPoint();
            flag = settings.getFlag();
        } catch (final Exception e) {
            throw new DoletRuntimeException(e, strings[0]);
        }
    }

    /**
     * Copies all options from another multimeasure rest.
     *
     * @param mmrest the multimeasure rest to copy from
     */
    public void copyFrom(final MultimeasureRest mmrest) {
        // Same partial-copy behaviour as the Settings25 overload if a getter throws midway.
        try {
            measureWidth = mmrest.getMeasureWidth();
            stopBefore = mmrest.getStopBefore();
            vertNumberAdjust = mmrest.getVertNumberAdjust();
            shape = mmrest.getShape();
            startNumbering = mmrest.getStartNumbering();
            symbolMeasures = mmrest.getSymbolMeasures();
            spaceBetween = mmrest.getSpaceBetween();
            horizNumberAdjust = mmrest.getHorizNumberAdjust();
            adjustStartPoint = mmrest.getAdjustStartPoint();
            adjustEndPoint = mmrest.getAdjustEndPoint();
            flag = mmrest.getFlag();
        } catch (final Exception e) {
            throw new DoletRuntimeException(e, strings[1]);
        }
    }

    public boolean inRest(final short measure) {
        // Half-open range starting at this record's cmper: with cmper 10 and stopBefore 14,
        // measures 10 to 13 are in the rest and 14 is not; if stopBefore is not above cmper, no
        // measure is.
        return measure >= getCmper() && measure < stopBefore;
    }

    public static void deleteAll(final Pdk pdk) {
        try {
            // The walk starts from key 0.
            short key = 0;
            final MultimeasureRest rest = new MultimeasureRest(pdk);
            // Loops while next(key) returns true, reusing one object for every record.
            while (rest.next(key)) {
                // The cmper is read before delete so that it can serve as the key for the next
                // call to next.
                key = rest.getCmper();
                rest.delete();
            }
        }
        catch (final Exception e) {
            throw new DoletRuntimeException(e, strings[2]);
        }
    }

    /**
     * Interface containing constants for multimeasure rest flags.
     */
    private interface Flags {
        /**
         * Single bit tested by isUseSymbols and set or cleared by setUseSymbols.
         */
        short USE_SYMBOLS = 0x0001;
    }

    // XOR-decodes an obfuscated message string
    private static String decode(final String encoded) {
        // Works on a copy of the input's characters, XORing each with a mask chosen by its
        // position modulo 5 (101, 41, 7, 73, 50, then repeating).
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;

            switch (i % 5) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 73;
                    break;
                default:
                    mask = 50;
            }

            chars[i] ^= mask;
        }
        // Interning returns the canonical instance, so equal results share one String object.
        return new String(chars).intern();
    }

    /**
     * Filled at class initialisation; index 0 is the copyFrom(Settings25) error message, 1 the
     * copyFrom(MultimeasureRest) one, 2 the deleteAll one.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode("")
    };
}
