package com.talvovia.finaletools;

/**
 * This class represents the metrics of a measure on a staff. The class provides access to the measure positioning
 * data loaded from the {@link com.talvovia.finaletools.Pdk}.
 */
final class MeasureMetrics {

    private final Pdk fx;
    private short ssys = 0;
    private short iu = 0;
    private short slot = 0;
    private int horzPercent = 0;
    private short meWidth = 0;
    private short scaleWidth = 0;
    private int percent = 0;
    private int lperc = 0;
    private int ssysTop = 0;
    private final Version version;
    private int fipTop = 0;
    private int fipBottom = 0;
    private int fipTopStaffLine = 0;
    private int mePosAdj = 0;
    private short frontRepWidth = 0;
    private short backRepWidth = 0;
    private short barWidth = 0;
    private int leftEdge = 0;
    private int top = 0;
    private int left = 0;
    private int bottom = 0;
    private int right = 0;
    private int topStaffLine = 0;
    private Attachment[] attach = null;
    private int attachCount = 0;

    private double xReduction = 1.0;
    private double yReduction = 1.0;
    private double horzStretch = 1.0;
    private double adjustX = 1.0;
    private double adjustY = 1.0;
    private boolean useAdjustX = false;
    private boolean useAdjustY = false;

    private final int versionValue;

    /**
     * Creates an instance of MeasureMetrics.
     *
     * @param fx      The {@link com.talvovia.finaletools.Pdk} to which this object belongs.
     * @param version The version of the file to which this object belongs.
     */
    MeasureMetrics(Pdk fx, Version version) {
        this.fx = fx;
        this.version = version;
        this.versionValue = version.getValue();
    }

    /**
     * Returns the width of the backward repeat.
     * @return The width of the backward repeat.
     */
    public short getBackRepWidth() {
        return backRepWidth;
    }

    /**
     * Returns the width of the barline.
     * @return The width of the barline.
     */
    public short getBarWidth() {
        return barWidth;
    }

    /**
     * Returns the bottom of the measure frame.
     * @return The bottom of the measure frame.
     */
    public int getBottom() {
        return bottom;
    }

    /**
     * Returns the bottom offset of the measure-frame position boundary.
     * @return The bottom offset of the measure-frame position boundary.
     */
    public int getFipBottom() {
        return fipBottom;
    }

    /**
     * Returns the top offset of the measure-frame position boundary.
     * @return The top offset of the measure-frame position boundary.
     */
    public int getFipTop() {
        return fipTop;
    }

    /**
     * Returns the top offset of the measure-frame position boundary's top staff line.
     * @return The top offset of the measure-frame position boundary's top staff line.
     */
    public int getFipTopStaffLine() {
        return fipTopStaffLine;
    }

    /**
     * Returns the left edge of the measure-frame position boundary.
     * @return The left edge of the measure-frame position boundary.
     */
    public int getFipLeft() {
        return mePosAdj;
    }

    /**
     * Returns the right edge of the measure-frame position boundary.
     * @return The right edge of the measure-frame position boundary.
     */
    public int getFipRight() {
        return mePosAdj + meWidth;
    }

    /**
     * Returns the width of the forward repeat.
     * @return The width of the forward repeat.
     */
    public short getFrontRepWidth() {
        return frontRepWidth;
    }

    /**
     * Returns the horizontal stretch percent, in hundredths of a percent.
     * @return The horizontal stretch percent, in hundredths of a percent.
     */
    public int getHorzPercent() {
        return horzPercent;
    }

    /**
     * Returns the "index used in computing percent" value.
     * @return The "index used in computing percent" value.
     */
    public short getIu() {
        return iu;
    }

    /**
     * Returns the left edge of the measure.
     * @return The left edge of the measure.
     */
    public int getLeft() {
        return left;
    }

    /**
     * Returns the measure's left edge.
     * @return The measure's left edge.
     */
    public int getLeftEdge() {
        return leftEdge;
    }

    /**
     * Returns the vertical measure percent, in hundredths of a percent.
     * @return The vertical measure percent, in hundredths of a percent.
     */
    public int getLperc() {
        return lperc;
    }

    /**
     * Returns the measure-frame left-edge X-adjust.
     * @return The measure-frame left-edge X-adjust.
     */
    public int getMePosAdj() {
        return mePosAdj;
    }

    /**
     * Returns the width of the measure frame (relative to the left edge of the measure).
     * @return The width of the measure frame (relative to the left edge of the measure).
     */
    public short getMeWidth() {
        return meWidth;
    }

    /**
     * Returns the horizontal measure percent, in hundredths of a percent.
     * @return The horizontal measure percent, in hundredths of a percent.
     */
    public int getPercent() {
        return percent;
    }

    /**
     * Returns the measure's right edge.
     * @return The measure's right edge.
     */
    public int getRight() {
        return right;
    }

    /**
     * Returns the unit width.
     * @return The unit width.
     */
    public short getScaleWidth() {
        return scaleWidth;
    }

    /**
     * Returns the slot number.
     * @return The slot number.
     */
    public short getSlot() {
        return slot;
    }

    /**
     * Returns the staff system.
     * @return The staff system.
     */
    public short getSsys() {
        return ssys;
    }

    /**
     * Returns the "system top" offset.
     * @return The "system top" offset.
     */
    public int getSsysTop() {
        return ssysTop;
    }

    /**
     * Returns the top of the measure frame.
     * @return The top of the measure frame.
     */
    public int getTop() {
        return top;
    }

    /**
     * Returns the measure's top staff line.
     * @return The measure's top staff line.
     */
    public int getTopStaffLine() {
        return topStaffLine;
    }

    /**
     * Loads the data contained in the class from the {@link com.talvovia.finaletools.Pdk} for the specified
     * measure and staff.
     *
     * @param measure The measure of which to load metrics.
     * @param staff   The staff of which to load metrics.
     * @return true if successful, false otherwise.
     */
    public boolean load(short measure, short staff) {
        if (version.GE(Version.FIN_2K9A)) {
            return fx.getMeasureMetrics(measure, staff, this, false);
        } else {
            return false;
        }
    }

    /**
     * Computes percentage-based reduction factors that can be applied to the measure.
     */
    public void computeReductions() {
        try {
            xReduction = percent / 10000.0;
            yReduction = lperc / 10000.0;
            horzStretch = horzPercent / 10000.0;

            int scaling = Position.getScalingPercent();
            useAdjustX = percent != scaling;
            useAdjustY = lperc != scaling;

            if (useAdjustX) {
                adjustX = (scaling == 0) ? 0 : percent / (double) scaling;
                if (adjustX <= 0) {
                    useAdjustX = false;
                }
            } else {
                adjustX = 1;
            }

            if (useAdjustY) {
                adjustY = (scaling == 0) ? 0 : lperc / (double) scaling;
                if (adjustY <= 0) {
                    useAdjustY = false;
                }
            } else {
                adjustY = 1;
            }
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[1]);
        }
    }

    /**
     * Returns the reduction factor which can be applied to horizontal metric values.
     * @return The horizontal measure percent divided by 10000.
     */
    public double getXReduction() {
        return xReduction;
    }

    /**
     * Returns the reduction factor which can be applied to vertical metric values.
     * @return The vertical measure percent divided by 10000.
     */
    public double getYReduction() {
        return yReduction;
    }

    /**
     * Returns the ratio between 'percent' and the global scaling percent.
     * @return The ratio between 'percent' and the global scaling percent.
     */
    public double getAdjustX() {
        return adjustX;
    }

    /**
     * Returns the ratio between 'lperc' and the global scaling percent.
     * @return The ratio between 'lperc' and the global scaling percent.
     */
    public double getAdjustY() {
        return adjustY;
    }

    /**
     * Returns whether to apply the dimensional adjustment along x-axis.
     * @return True if 'percent' differs from the global scaling percent and gives a positive ratio, false otherwise.
     */
    public boolean isUseAdjustX() {
        return useAdjustX;
    }

    /**
     * Returns whether to apply the dimensional adjustment along y-axis.
     * @return True if 'lperc' differs from the global scaling percent and gives a positive ratio, false otherwise.
     */
    public boolean isUseAdjustY() {
        return useAdjustY;
    }

    /**
     * Returns the horizontal stretch factor.
     * @return The horizontal stretch factor.
     */
    public double getHorzStretch() {
        return horzStretch;
    }

    /**
     * Gets the expression Attachment for <code>expression</code> if it is attached to the measure.
     *
     * @param expression The expression associated with the attachment for which to search.
     * @return The Attachment if it exists, null otherwise.
     */
    public Attachment getAttachment(ScoreExpression expression) {
        try {
            for (int i = 0; i < attachCount; ++i) {
                if (attach[i] != null) {
                    if (attach[i].getTagValue() == Attachment.Tags.EXPRESSION) {
                        if (attach[i].getId() == expression.getInci()) {
                            return attach[i];
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[2]);
        }
    }

    /**
     * Gets the smart shape Attachment for a specific SmartShape (start or end shape) if it is
     * attached to this measure.
     *
     * @param smartShape The smart shape associated with the attachment for which to search.
     * @param stopShape  If true, the shape end attachment will be returned; if false, the shape start attachment
     *                   will be returned.
     * @return The Attachment if it exists, null if it doesn't.
     */
    public Attachment getAttachment(SmartShape smartShape, boolean stopShape) {
        try {
            for (int i = 0; i < attachCount; ++i) {
                if (attach[i] != null) {
                    if (attach[i].getTagValue() == Attachment.Tags.SMART_SHAPE) {
                        if (attach[i].getId() == smartShape.getCmper()) {
                            if (attach[i].isStopShape() == stopShape) {
                                return attach[i];
                            }
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[0]);
        }
    }

    private static final String[] strings;

    static {
        String[] strings0 = new String[3];
        strings0[0] = decode("");
        strings0[1] = decode("");
        strings0[2] = decode("");
        strings = strings0;
    }

    // Each character is XOR-ed with a five-value cyclic key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int t3;
            switch (i % 5) {
                case 0:
                    t3 = 0x3a;
                    break;
                case 1:
                    t3 = 0x18;
                    break;
                case 2:
                    t3 = 0x30;
                    break;
                case 3:
                    t3 = 0x50;
                    break;
                default:
                    t3 = 0x5e;
            }
            chars[i] = (char) (chars[i] ^ t3);
            i++;
        }
        return new String(chars).intern();
    }
}
