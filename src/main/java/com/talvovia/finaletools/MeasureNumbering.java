/*
 * Maps the measures of a Pdk score or part, in order, to display numbers, using the measure-number
 * regions enumerated through MeasNumberRegion. initialize must run first: it reloads every region,
 * decides whether plain sequential numbering applies, and copies display settings from the first
 * region. nextMeasure is then called once per measure, in order, and leaves its result in number
 * and implicit. Its counters are instance state, so starting a new pass needs a fresh initialize.
 * updateImportRegions is a separate static pass that rewrites each region's display options and
 * saves them.
 */
package com.talvovia.finaletools;

import java.util.ArrayList;

final class MeasureNumbering {
    /**
     * Result of the latest nextMeasure call: the number text, which is empty for a first measure
     * that is invisible or comes before the first region, and whether it came from the implicit
     * counter rather than from region numbering.
     */
    private String number = "";
    private boolean implicit = false;
    private short regionCount = 0;

    // region 0
    private String measureNumberingText = "";
    private boolean showOnTop = false;
    private boolean showOnBottom = false;
    private boolean excludeOthers = false;

    /**
     * True when measures are numbered 1, 2, 3 in order. initialize sets it, and it stays true when
     * no region is found, so nextMeasure never reads regions.get(0) from an empty list.
     */
    private boolean oneToOne = false;
    private boolean inRegion = false;

    private final Pdk fx;
    private final Version version;

    /**
     * Counters advanced by nextMeasure: lastFinaleMeasure is the 1-based position of the current
     * measure, lastXmlMeasure is the last region-derived number, and lastImplicitMeasure is a
     * separate count for invisible or unnumbered measures.
     */
    private int lastXmlMeasure = 0;
    private int lastImplicitMeasure = 0;
    private int lastFinaleMeasure = 0;
    private boolean usingScore = true;
    /**
     * Index into regions of the region in use, or -1 until the first region's start measure is
     * reached.
     */
    private short lastRegion = -1;
    private int measureCount = 0;
    private final ArrayList<MeasNumberRegion> regions;
    
    MeasureNumbering(final Pdk fx, final Version version) {
        regions = new ArrayList<MeasNumberRegion>();
        this.fx = fx;
        this.version = version;
    }

    public String getMeasureNumberingText() {
        return measureNumberingText;
    }

    public String getNumber() {
        return number;
    }

    public boolean isImplicit() {
        return implicit;
    }

    public short getRegionCount() {
        return regionCount;
    }

    public boolean isShowOnTop() {
        return showOnTop;
    }

    public boolean isShowOnBottom() {
        return showOnBottom;
    }

    public boolean isExcludeOthers() {
        return excludeOthers;
    }

    /**
     * These indexed accessors read the list filled by initialize; an index outside 0 to
     * regionCount-1 throws from ArrayList.get.
     */
    public short getBase(int index) {
        return regions.get(index).getBase();        
    }

    public short getOffset(int index) {
        return regions.get(index).getOffset();        
    }

    public short getEndMeas(int index) {
        return regions.get(index).getEndMeas();
    }

    public short getStartMeas(int index) {
        return regions.get(index).getStartMeas();
    }

    public void initialize(final int measureCount) {
        try {
            short cmper = 0;
            short inci = 0;
            boolean finished = false;
            boolean needNamesUpdate = false;
            regionCount = 0;
            regions.clear();
            lastXmlMeasure = 0;
            lastImplicitMeasure = 0;
            lastFinaleMeasure = 0;
            lastRegion = -1;
            inRegion = false;
            this.measureCount = measureCount;
            oneToOne = true;

            // From 2K8 on, part ID 0 means the score is being read; earlier versions always use
            // the score settings.
            if (version.GE(Version.FIN_2K8)) {
                final short partID = fx.getCurrentPartID();
                usingScore = (partID == 0);
            } else {
                usingScore = true;
            }
            
            // Each region's cmper and inci are passed to the next call so that enumeration resumes
            // after it; the loop ends when next returns false.
            while (!finished) {
                final MeasNumberRegion region = new MeasNumberRegion(fx, version);
                if (region.next(cmper, inci)) {
                    cmper = region.getCmper();
                    inci = region.getInci();
                    regionCount++;
                    if (region.getBase() != 10) {
                        needNamesUpdate = true;
                    }
                    if (!region.isOneToOne()) {
                        oneToOne = false;
                    }
                    regions.add(region);
                } else {
                    finished = true;
                }
            }

            // If any region has a base other than 10, numbering is forced back to plain sequential
            // order, overriding the per-region check in the loop.
            if (needNamesUpdate) {
                oneToOne = true;
            }
            
            if (regionCount > 0) {
                final MeasNumberRegion region = regions.get(0);
                // Display settings come only from the first region, and only when it begins at
                // measure 1 or 2; in every other case they are cleared.
                if (region.getStartMeas() <= 2) {
                    measureNumberingText = region.measureNumberingText(usingScore, measureCount);
                    
                    if (version.GE(Version.FIN_2010)) {
                        // finaleVersion >= 2010 has different rules for Score and Parts
                        if (usingScore) {
                            showOnTop = region.isScoreShowOnTop();
                            showOnBottom = region.isScoreShowOnBottom();
                            // excludeOthers is kept only when numbers are shown on top or bottom;
                            // otherwise it is false.
                            excludeOthers = (showOnTop || showOnBottom) ? region.isScoreExcludeOthers() : false;
                        } else {
                            showOnTop = region.isPartShowOnTop();
                            showOnBottom = region.isPartShowOnBottom();
                            excludeOthers = (showOnTop || showOnBottom) ? region.isPartExcludeOthers() : false;
                        }
                    } else {
                        showOnTop = region.isShowOnTop();
                        showOnBottom = region.isShowOnBottom();
                        // Before 2K7 there is no exclude setting to read, so it is forced false.
                        if (version.GE(Version.FIN_2K7) && (showOnTop || showOnBottom)) {
                            excludeOthers = region.isExcludeOthers();
                        } else {
                            excludeOthers = false;
                        }
                    }
                } else {
                    measureNumberingText = "";
                    showOnTop = false;
                    showOnBottom = false;
                    excludeOthers = false;
                }
            } else {
                measureNumberingText = "";
                showOnTop = false;
                showOnBottom = false;
                excludeOthers = false;
            }
        } catch (Exception e) {
            // Any failure is rethrown as DoletRuntimeException with a fixed message from strings.
            throw new DoletRuntimeException(e, strings[0]);
        }
    }

    public void nextMeasure(final boolean isInvisibleMeasure) {
        try {
            // lastFinaleMeasure is 0 only on the first call after initialize.
            final boolean isFirstMeasure = (lastFinaleMeasure == 0);
            lastFinaleMeasure++;

            // Invisible measures never advance lastXmlMeasure, so the next visible measure
            // continues the region numbering without a gap.
            if (isInvisibleMeasure) {
                // always implicit for invisible measure
                if (isFirstMeasure) {
                    // could be pickup measure
                    number = "";
                } else {
                    lastImplicitMeasure++;
                    number = Integer.toString(lastImplicitMeasure);
                }
                implicit = true;
                return;
            }

            if (oneToOne) {
                lastXmlMeasure++;
                number = Integer.toString(lastXmlMeasure);
                implicit = false;
                return;
            }

            // This point is reached only when oneToOne is false, which means at least one region
            // exists. Measures before that region's start get implicit numbers. At the start
            // measure, the number is derived from the offset. Example: start 5 and offset 10 give
            // 5 + 10 + 1 - 5 = 11 for the fifth measure.
            if (lastRegion < 0) {
                final MeasNumberRegion region = regions.get(0);
                if (lastFinaleMeasure < region.getStartMeas()) {
                    if (isFirstMeasure) {
                        // could be pickup measure
                        number = "";
                    } else {
                        lastImplicitMeasure++;
                        number = Integer.toString(lastImplicitMeasure);
                    }
                    implicit = true;
                    return;
                } else {
                    lastRegion = 0;
                    lastXmlMeasure = lastFinaleMeasure + region.getOffset() + 1 - region.getStartMeas();
                    number = Integer.toString(lastXmlMeasure);
                    implicit = false;
                    return;
                }
            }

            MeasNumberRegion region = regions.get(lastRegion);
            // Inside the current region, or anywhere once the last region is in use, numbering
            // just counts on. A measure equal to endMeas fails this test and goes on to the
            // next-region check.
            if (lastFinaleMeasure < region.getEndMeas() || lastRegion == regionCount - 1) {
                lastXmlMeasure++;
                number = Integer.toString(lastXmlMeasure);
                implicit = false;
                return;
            }

            // The next region takes over only if the current measure has reached its start. Its
            // computed number is used only if it is above the last one. lastRegion advances even
            // when that number is rejected.
            region = regions.get(lastRegion + 1);
            if (lastFinaleMeasure >= region.getStartMeas()) {
                lastRegion++;
                final int newXmlMeasure = lastFinaleMeasure + region.getOffset() + 1 - region.getStartMeas();
                if (newXmlMeasure > lastXmlMeasure) {
                    lastXmlMeasure = newXmlMeasure;
                    number = Integer.toString(lastXmlMeasure);
                    implicit = false;
                    return;
                }
            }

            // Measures in gaps between regions, and measures whose region number was rejected, use
            // the implicit counter. Example: with endMeas 10 and a next region starting at 12,
            // measure 10 lands here.
            lastImplicitMeasure++;
            number = Integer.toString(lastImplicitMeasure);
            implicit = true;
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[1]);
        }
    }
    
    /**
     * Walks every region and rewrites its numbering style and top/bottom visibility, saving each
     * region in turn. A style that matches neither compared string leaves the numbering pattern
     * unchanged and only updates visibility. A null style throws inside the try and is rethrown as
     * DoletRuntimeException.
     */
    static void updateImportRegions(final Pdk fx, final Version version, 
                                    final String measBarNumStyle, final boolean showOnTop, final boolean showOnBottom) {

        try {
            final boolean isStartOfLine = measBarNumStyle.equals(strings[2]);
            final boolean isMultipleOf = measBarNumStyle.equals(strings[4]);

            short cmper = 0;
            short inci = 0;
            boolean finished = false;

            while (!finished) {
                final MeasNumberRegion region = new MeasNumberRegion(fx, version);
                if (region.next(cmper, inci)) {
                    cmper = region.getCmper();
                    inci = region.getInci();

                    // From 2010 on, the same values are written to both the score settings and the
                    // part settings.
                    if (version.GE(Version.FIN_2010)) {
                        // Multiple-of style uses incidence 1, starts at 0 and has no first-measure
                        // exception, so every measure gets a number.
                        if (isMultipleOf) {
                            region.setScoreStartOfLine(false);
                            region.setScoreMultipleOf(true);
                            region.setScoreIncidence((short) 1);
                            region.setScoreStartWith((short) 0);
                            region.setScoreExceptFirstMeas(false);
                            region.setPartStartOfLine(false);
                            region.setPartMultipleOf(true);
                            region.setPartIncidence((short) 1);
                            region.setPartStartWith((short) 0);
                            region.setPartExceptFirstMeas(false);
                        }
                        else if (isStartOfLine) {
                            // Start-of-line style turns off multiple-of numbering and skips the
                            // first measure.
                            region.setScoreMultipleOf(false);
                            region.setScoreStartOfLine(true);
                            region.setScoreExceptFirstMeas(true);
                            region.setPartMultipleOf(false);
                            region.setPartStartOfLine(true);
                            region.setPartExceptFirstMeas(true);
                        }
                        
                        region.setScoreShowOnTop(showOnTop);
                        region.setScoreShowOnBottom(showOnBottom);
                        // Exclude-others is cleared for every region, whatever the style.
                        region.setScoreExcludeOthers(false);
                        region.setPartShowOnTop(showOnTop);
                        region.setPartShowOnBottom(showOnBottom);
                        region.setPartExcludeOthers(false);
                    }
                    else {
                        if (isMultipleOf) {
                            region.setStartOfLine(false);
                            region.setMultipleOf(true);
                            region.setIncidence((short) 1);
                            region.setStartWith((short) 0);
                            region.setExceptFirstMeas(false);
                        }
                        else if (isStartOfLine) {
                            region.setMultipleOf(false);
                            region.setStartOfLine(true);
                            region.setExceptFirstMeas(true);
                        }
                        
                        region.setShowOnTop(showOnTop);
                        region.setShowOnBottom(showOnBottom);
                        region.setExcludeOthers(false);
                    }
                    // Each region is saved as soon as it is changed, before the next one is read.
                    region.save();
                } else {
                    finished = true;
                }
            }
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[3]);
        }
    }

    // strings are stored XOR-masked
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            // The mask cycles through five values by character position; because XOR undoes
            // itself, applying it again gives back the input.
            switch (i % 5) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 46;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 42;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Messages for the exceptions in initialize, nextMeasure and updateImportRegions, plus the two
     * style names that updateImportRegions compares against.
     */
    private static final String[] strings = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

}
