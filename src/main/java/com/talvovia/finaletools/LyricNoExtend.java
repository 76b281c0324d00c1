package com.talvovia.finaletools;

/**
 * A lyric instance for which no extension is necessary.
 *
 */
final class LyricNoExtend {

    private final int entryNumber;
    private final short lyricNum;
    private final short lyricTag;

    /**
     * Creates a LyricNoExtend.
     *
     * @param entryNumber num some entry on a staff.
     * @param lyricNum num lyric.
     * @param lyricTag num lyric tag.
     */
    LyricNoExtend(final int entryNumber, final short lyricNum, final short lyricTag) {
        this.entryNumber = entryNumber;
        this.lyricNum = lyricNum;
        this.lyricTag = lyricTag;
    }

    /**
     * @return num entry on a staff
     */
    public int getEntryNumber() {
        return entryNumber;
    }

    /**
     * @return num lyric.
     */
    public short getLyricNum() {
        return lyricNum;
    }

    /**
     * @return num lyric tag.
     */
    public short getLyricTag() {
        return lyricTag;
    }

    /**
     * @param pdk used to connect to the Finale database.
     * @param version version of the Finale database to use.
     */
    public void deleteExtension(final Pdk pdk, final Version version) {
        try {
            short shapeNum = 0;

            SmartShapeLyrMark ssLyricMark = new SmartShapeLyrMark(pdk);
            SmartShapeEntMark ssEntryMark = new SmartShapeEntMark(pdk);
            SmartShape shape = new SmartShape(pdk, version);

            for (short markIndex = 0; markIndex < 0x7fff ; ++markIndex) {
                final boolean gotMark;
                final short markedShapeNum;
                if (version.GE(Version.FIN_2011)) {
                    gotMark = ssEntryMark.load(entryNumber, markIndex);
                    markedShapeNum = ssEntryMark.getShapeNum();
                } else {
                    gotMark = ssLyricMark.load(entryNumber, markIndex);
                    markedShapeNum = ssLyricMark.getShapeNum();
                }

                if (!gotMark) {
                    break;
                }
                if (shape.load(markedShapeNum) && shape.getStartEduEntry() == entryNumber
                        && shape.getStartLyricNum() == lyricNum && shape.getStartLyricTag() == lyricTag) {
                    shapeNum = shape.getCmper();
                    break;
                }
            }

            if (shapeNum == 0) { // no extension found
                return;
            }

            if (shape.getEndEduEntry() == entryNumber) { // no other entry in shape
                if (shape.getEndLyricNum() != -1) { // set endLyric to none to remove extension/hyphen
                    shape.setEndLyricNum((short) -1);
                    shape.save();
                }
                return;
            }

            final short startMeas = shape.getStartMeas();
            final short endMeas = shape.getEndMeas();
            final int endEntry = shape.getEndEduEntry();
            shape.setEndMeas(startMeas); // set shape to occupy one entry
            shape.setEndEduEntry(entryNumber);
            shape.setEndLyricNum((short) -1);
            shape.setEndLyricTag(lyricTag);
            shape.save();
            final SmartShapeEntMark endEntryMark = new SmartShapeEntMark(pdk);
            for (short ii = 0; ii < 0x7fff && endEntryMark.load(endEntry, ii); ++ii) {
                if (endEntryMark.getShapeNum() == shapeNum) {
                    endEntryMark.delete();
                    break;
                }
            }
            // now delete marks through all measures
            final SmartShapeMeasMark measMark = new SmartShapeMeasMark(pdk);

            for (short ms = (short) (startMeas + 1); ms <= endMeas; ms++) {
                for (short ii = 0; ii < 0x7fff && measMark.load(ms, ii); ii++) {
                    if (measMark.getShapeNum() == shapeNum) {
                        measMark.delete();
                        break;
                    }
                }
            }

            // now detach the shape from this entry
            if (version.LT(Version.FIN_2011)) {
                for (short ii = 0; ii < 0x7fff && ssLyricMark.load(endEntry, ii ); ++ii) {
                    if (ssLyricMark.getShapeNum() == shapeNum) {
                        ssLyricMark.delete();
                        break;
                    }
                }

            }
            if (version.LT(Version.FIN_2011)) {
                SmartShapeLyrMark lyricShapeMark = new SmartShapeLyrMark(pdk);
                lyricShapeMark.setShapeNum(shapeNum);
                lyricShapeMark.create(entryNumber, (short) -1);
                return;
            }
            SmartShapeEntMark entryShapeMark = new SmartShapeEntMark(pdk);
            entryShapeMark.setShapeNum(shapeNum);
            entryShapeMark.create(entryNumber, (short) -1);
            return;
        } catch (Exception e) {
            throw new DoletRuntimeException(e, errorMessage);
        }
    }

    private static final String errorMessage = "";


}
