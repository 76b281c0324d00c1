/*
 * Models one smart shape record: its preset shape type, two packed flag words, start and end
 * terminal segments, a whole-shape control point adjustment, and links to notes and lyrics. Most
 * accessors either read and write fields directly or mask bit fields inside `flag` and `flag2`;
 * others delegate to the terminal segments, which are created with the object so they are never
 * null unless replaced. Conversion helpers turn the record into DOM elements for lyric word
 * extensions and for glissando, tab slide and bend lines, looking up a custom line definition and
 * its text through `fx`. Static tables map line type and shape strings to preset numbers, and
 * static line IDs act as class-wide fallbacks for every instance.
 */
package com.talvovia.finaletools;

import com.talvovia.util.StringIntHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SmartShape extends Other
{
    /**
     * Bit masks for the packed `flag` word. Single-bit flags are tested with a bitwise AND. The
     * multi-bit groups (ENGRAVER_SLUR, SLUR_AVOID_ACCI, YBREAK) hold small enumerated values that
     * are already positioned inside their mask, so they are compared unshifted. Passing
     * YBREAK_INVALID to setYbreak keeps only its low two bits and stores 3.
     */
    interface Flags
    {
        int RESERVED            = 0x80000000;
        int ENTRY_BASED         = 0x40000000;
        int ROTATE              = 0x20000000;
        int LYRIC_BASED         = 0x10000000;
        int PRESET_SHAPE        = 0x00008000;

        int MAKE_HORZ           = 0x00000400;
        int MAKE_VERT           = 0x00000100;
        int PUSH_END_START      = 0x00000200;

        int ENGRAVER_SLUR_BITS  = 0x00000030;
        int ENGRAVER_SLUR_AUTO  = 0x00000000;
        int ENGRAVER_SLUR_OFF   = 0x00000010;
        int ENGRAVER_SLUR_ON    = 0x00000020;

        int SLUR_AVOID_ACCI_BITS    = 0x0000000C;
        int SLUR_AVOID_ACCI_AUTO    = 0x00000000;
        int SLUR_AVOID_ACCI_OFF     = 0x00000004;
        int SLUR_AVOID_ACCI_ON      = 0x00000008;

        int YBREAK_TYPE_BITS    = 0x00000003;
        int YBREAK_INVALID      = 0xffffffff;
        int YBREAK_SAME         = 0x00000000;
        int YBREAK_OPPOSITE     = 0x00000001;
        int YBREAK_SSYS_PROP    = 0x00000002;
        int YBREAK_LENGTH_PROP  = 0x00000003;
    }

    /**
     * Direction field held in bits 12 and 13 of `flag2`; the values are stored in place, so getDir
     * returns 0x2000 for over, 0x1000 for under and 0 for auto.
     */
    private interface Flags2
    {
        short DIR_BITS      = 0x3000;
        short DIR_OVER      = 0x2000;
        short DIR_UNDER     = 0x1000;
        short DIR_AUTO      = 0x0000;
    }

    /**
     * Preset numbers stored in `shapeType`; getShapeTypeName uses a preset number as an index into
     * shapeTypeNames, whose 40 entries cover 0 through 39.
     */
    interface Preset
    {
        short INVALID               = -1;

        short SLUR_DOWN             = 0;
        short SLUR_UP               = 1;
        short DECRESC               = 2;
        short CRESC                 = 3;

        short OCTAVE_DOWN           = 4;
        short OCTAVE_UP             = 5;

        short DASH_LINE_UP          = 6;
        short DASH_LINE_DOWN        = 7;
        short DASH_SLUR_DOWN        = 8;
        short DASH_SLUR_UP          = 9;
        short DASH_LINE             = 10;
        short SOLID_LINE            = 11;
        short SOLID_LINE_DOWN       = 12;
        short SOLID_LINE_UP         = 13;
        short TRILL                 = 14;
        short SLUR_AUTO             = 15;
        short DASH_SLUR_AUTO        = 16;
        short TRILL_EXT             = 17;
        short SOLID_LINE_DOWN2      = 18;
        short SOLID_LINE_UP2        = 19;
        short TWO_OCTAVE_DOWN       = 20;
        short TWO_OCTAVE_UP         = 21;
        short DASH_LINE_DOWN2       = 22;
        short DASH_LINE_UP2         = 23;

        short GLISSANDO             = 25;
        short TAB_SLIDE             = 26;
        short BEND_HAT              = 27;
        short BEND_CURVE            = 28;

        short SMART_LINE            = 29;
        short SOLID_LINE_UP_LEFT    = 30;
        short SOLID_LINE_DOWN_LEFT  = 31;
        short DASH_LINE_UP_LEFT     = 32;
        short DASH_LINE_DOWN_LEFT   = 33;
        short SOLID_LINE_UP_DOWN    = 34;
        short SOLID_LINE_DOWN_UP    = 35;
        short DASH_LINE_UP_DOWN     = 36;
        short DASH_LINE_DOWN_UP     = 37;
        short HYPHEN                = 38;
        short WORD_EXT              = 39;
    }

    /**
     * Negative sentinels for `endLyricNum`; createLyricEndExtend returns null for any negative
     * value, including both of these.
     */
    interface EndLyricNum
    {
        short WORD_EXT_DELETED_ATTACH   = -1;
        short WORD_EXT_ZERO_LENGTH_ATTACH   = -2;
    }

    /** Retrieves the endLyricNum.
     *
     * @return Returns a short
     */
    public short getEndLyricNum()
    {
        return endLyricNum;
    }
    /** Sets the endLyricNum.
     *
     * @param endLyricNum The endLyricNum to set
     */
    public void setEndLyricNum(short endLyricNum)
    {
        this.endLyricNum = endLyricNum;
    }
    /** Retrieves the endLyricTag.
     *
     * @return Returns a short
     */
    public short getEndLyricTag()
    {
        return endLyricTag;
    }
    /** Sets the endLyricTag.
     *
     * @param endLyricTag The endLyricTag to set
     */
    public void setEndLyricTag(short endLyricTag)
    {
        this.endLyricTag = endLyricTag;
    }
    /** Retrieves the endNoteID.
     *
     * @return Returns a short
     */
    public short getEndNoteID()
    {
        return endNoteID;
    }
    /** Sets the endNoteID.
     *
     * @param endNoteID The endNoteID to set
     */
    public void setEndNoteID(short endNoteID)
    {
        this.endNoteID = endNoteID;
    }
    /** Retrieves the endTermSeg.
     *
     * @return Returns a SsTermSeg
     */
    public SsTermSeg getEndTermSeg()
    {
        return endTermSeg;
    }
    /** Sets the endTermSeg.
     *
     * @param endTermSeg The endTermSeg to set
     */
    public void setEndTermSeg(SsTermSeg endTermSeg)
    {
        this.endTermSeg = endTermSeg;
    }
    /** Retrieves the flag2.
     *
     * @return Returns a short
     */
    public short getFlag2()
    {
        return flag2;
    }
    /** Sets the flag2.
     *
     * @param flag2 The flag2 to set
     */
    public void setFlag2(short flag2)
    {
        this.flag2 = flag2;
    }
    /** Retrieves the flag.
     *
     * @return Returns a int
     */
    public int getFlag()
    {
        return flag;
    }
    /** Sets the flag.
     *
     * @param flag The flag to set
     */
    public void setFlag(int flag)
    {
        // Replaces the whole word, including every bit that the single-bit and grouped setters
        // below manage.
        this.flag = flag;
    }
    /** Retrieves the fullCtlPtAdj.
     *
     * @return Returns a SsCtlPtAdj
     */
    public SsCtlPtAdj getFullCtlPtAdj()
    {
        return fullCtlPtAdj;
    }
    /** Sets the fullCtlPtAdj.
     *
     * @param fullCtlPtAdj The fullCtlPtAdj to set
     */
    public void setFullCtlPtAdj(SsCtlPtAdj fullCtlPtAdj)
    {
        this.fullCtlPtAdj = fullCtlPtAdj;
    }
    /** Retrieves the shapeType.
     *
     * @return Returns a short
     */
    public short getShapeType()
    {
        return shapeType;
    }
    /** Sets the shapeType.
     *
     * @param shapeType The shapeType to set
     */
    public void setShapeType(short shapeType)
    {
        this.shapeType = shapeType;
    }
    /** Retrieves the ssLineStyleID.
     *
     * @return Returns a short
     */
    public short getSsLineStyleID()
    {
        return ssLineStyleID;
    }
    /** Sets the ssLineStyleID.
     *
     * @param ssLineStyleID The ssLineStyleID to set
     */
    public void setSsLineStyleID(short ssLineStyleID)
    {
        this.ssLineStyleID = ssLineStyleID;
    }
    /** Retrieves the startLyricNum.
     *
     * @return Returns a short
     */
    public short getStartLyricNum()
    {
        return startLyricNum;
    }
    /** Sets the startLyricNum.
     *
     * @param startLyricNum The startLyricNum to set
     */
    public void setStartLyricNum(short startLyricNum)
    {
        this.startLyricNum = startLyricNum;
    }
    /** Retrieves the startLyricTag.
     *
     * @return Returns a short
     */
    public short getStartLyricTag()
    {
        return startLyricTag;
    }
    /** Sets the startLyricTag.
     *
     * @param startLyricTag The startLyricTag to set
     */
    public void setStartLyricTag(short startLyricTag)
    {
        this.startLyricTag = startLyricTag;
    }
    /** Retrieves the startNoteID.
     *
     * @return Returns a short
     */
    public short getStartNoteID()
    {
        return startNoteID;
    }
    /** Sets the startNoteID.
     *
     * @param startNoteID The startNoteID to set
     */
    public void setStartNoteID(short startNoteID)
    {
        this.startNoteID = startNoteID;
    }
    /** Retrieves the startTermSeg.
     *
     * @return Returns a SsTermSeg
     */
    public SsTermSeg getStartTermSeg()
    {
        return startTermSeg;
    }
    /** Sets the startTermSeg.
     *
     * @param startTermSeg The startTermSeg to set
     */
    public void setStartTermSeg(SsTermSeg startTermSeg)
    {
        this.startTermSeg = startTermSeg;
    }

    /**
     * Each isX/setX pair in this group reads or writes one bit of `flag` and leaves the other bits
     * unchanged.
     */
    public boolean isEntryBased()
    {
        return (flag & Flags.ENTRY_BASED) != 0;
    }

    public void setEntryBased( boolean value )
    {
        setFlagBit( Flags.ENTRY_BASED, value );
    }

    public boolean isMakeHorz()
    {
        return (flag & Flags.MAKE_HORZ) != 0;
    }

    public void setMakeHorz( boolean value )
    {
        setFlagBit( Flags.MAKE_HORZ, value );
    }

    public boolean isPresetShape()
    {
        return (flag & Flags.PRESET_SHAPE) != 0;
    }

    public void setPresetShape( boolean value )
    {
        setFlagBit( Flags.PRESET_SHAPE, value );
    }

    public boolean isPushEndStart()
    {
        return (flag & Flags.PUSH_END_START) != 0;
    }

    public void setPushEndStart( boolean value )
    {
        setFlagBit( Flags.PUSH_END_START, value );
    }

    public boolean isRotate()
    {
        return (flag & Flags.ROTATE) != 0;
    }

    public void setRotate( boolean value )
    {
        setFlagBit( Flags.ROTATE, value );
    }

    /**
     * Returns the masked field unshifted, so the result equals ENGRAVER_SLUR_AUTO, OFF or ON
     * directly, for example 0x20 for ON.
     */
    public int getEngraverSlur()
    {
        return flag & Flags.ENGRAVER_SLUR_BITS;
    }

    /**
     * Any bits of `value` outside ENGRAVER_SLUR_BITS are dropped by setFlagBits, so a stray 0x40
     * cannot alter a neighbouring flag.
     */
    public void setEngraverSlur( int value )
    {
        setFlagBits( Flags.ENGRAVER_SLUR_BITS, value );
    }

    public int getSlurAvoidAcci()
    {
        return flag & Flags.SLUR_AVOID_ACCI_BITS;
    }

    public void setSlurAvoidAcci( int value )
    {
        setFlagBits( Flags.SLUR_AVOID_ACCI_BITS, value );
    }

    public int getYbreak()
    {
        return flag & Flags.YBREAK_TYPE_BITS;
    }

    public void setYbreak( int value )
    {
        setFlagBits( Flags.YBREAK_TYPE_BITS, value );
    }

    /**
     * Sets `bit` when `value` is true and clears it otherwise; `bit` may hold several bits, and
     * all of them are set or cleared together.
     */
    private void setFlagBit( int bit, boolean value )
    {
        if ( value )
            flag |= bit;
        else
            flag &= ~bit;
    }

    /**
     * Clears the group first, then ORs in the masked value, so an old value never bleeds through.
     * Example: flag 0x31, bits 0x30, value 0x10 gives 0x01 after clearing, then 0x11.
     */
    private void setFlagBits( int bits, int value )
    {
        flag &= ~bits;
        flag |= value & bits;
    }

    /**
     * The operands are promoted to int, and the compound assignments narrow the result back to
     * short. With DIR_BITS, ~0x3000 is 0xFFFFCFFF, which keeps every bit of flag2 except bits 12
     * and 13.
     */
    private void setFlag2Bits( short bits, short value )
    {
        flag2 &= ~bits;
        flag2 |= value & bits;
    }

    /**
     * @return Returns the endEduEntry.
     */
    public int getEndEduEntry()
    {
        // This group of start and end accessors reaches into the terminal segments' end point or
        // end point adjustment. After setStartTermSeg or setEndTermSeg is passed null, these calls
        // throw NullPointerException.
        return endTermSeg.getEndPt().getEduOrEntry();
    }

    /**
     * @param endEduEntry The endEduEntry to set.
     */
    public void setEndEduEntry(int endEduEntry)
    {
        endTermSeg.getEndPt().setEduOrEntry(endEduEntry);
    }

    /**
     * @return Returns the endEndPtAdjOn.
     */
    public boolean isEndEndPtAdjOn()
    {
        return endTermSeg.getEndPtAdj().isOn();
    }

    /**
     * @param endEndPtAdjOn The endEndPtAdjOn to set.
     */
    public void setEndEndPtAdjOn(boolean endEndPtAdjOn)
    {
        endTermSeg.getEndPtAdj().setOn(endEndPtAdjOn);
    }

    /**
     * @return Returns the fullCtlPtAdjOn.
     */
    public boolean isFullCtlPtAdjOn()
    {
        return fullCtlPtAdj.isOn();
    }

    /**
     * @param fullCtlPtAdjOn The fullCtlPtAdjOn to set.
     */
    public void setFullCtlPtAdjOn(boolean fullCtlPtAdjOn)
    {
        fullCtlPtAdj.setOn(fullCtlPtAdjOn);
    }

    /**
     * @return Returns the startEduEntry.
     */
    public int getStartEduEntry()
    {
        return startTermSeg.getEndPt().getEduOrEntry();
    }

    /**
     * @param startEduEntry The startEduEntry to set.
     */
    public void setStartEduEntry(int startEduEntry)
    {
        startTermSeg.getEndPt().setEduOrEntry(startEduEntry);
    }

    /**
     * @return Returns the startEndPtAdjOn.
     */
    public boolean isStartEndPtAdjOn()
    {
        return startTermSeg.getEndPtAdj().isOn();
    }

    /**
     * @param startEndPtAdjOn The startEndPtAdjOn to set.
     */
    public void setStartEndPtAdjOn(boolean startEndPtAdjOn)
    {
        startTermSeg.getEndPtAdj().setOn(startEndPtAdjOn);
    }

    /** Retrieves the dir.
     *
     * @return Returns a int
     */
    public int getDir()
    {
        // Widens to int after masking; the value is 0, 0x1000, 0x2000, or 0x3000 when both bits
        // are set.
        return flag2 & Flags2.DIR_BITS;
    }

    /** Sets the dir.
     *
     * @param dir The dir to set
     */
    public void setDir(short dir)
    {
        // Only bits 12 and 13 of `dir` are kept; pass one of the Flags2 values.
        setFlag2Bits( Flags2.DIR_BITS, dir );
    }

    /** Retrieves the endInst.
     *
     * @return Returns a short
     */
    public short getEndInst()
    {
        return endTermSeg.getEndPt().getInst();
    }

    /** Sets the endInst.
     *
     * @param endInst The endInst to set
     */
    public void setEndInst(short endInst)
    {
        endTermSeg.getEndPt().setInst(endInst);
    }

    /** Retrieves the endMeas.
     *
     * @return Returns a short
     */
    public short getEndMeas()
    {
        return endTermSeg.getEndPt().getMeas();
    }

    /** Sets the endMeas.
     *
     * @param endMeas The endMeas to set
     */
    public void setEndMeas(short endMeas)
    {
        endTermSeg.getEndPt().setMeas(endMeas);
    }

    /** Retrieves the startInst.
     *
     * @return Returns a short
     */
    public short getStartInst()
    {
        return startTermSeg.getEndPt().getInst();
    }

    /** Sets the startInst.
     *
     * @param startInst The startInst to set
     */
    public void setStartInst(short startInst)
    {
        startTermSeg.getEndPt().setInst(startInst);
    }

    /** Retrieves the startMeas.
     *
     * @return Returns a short
     */
    public short getStartMeas()
    {
        return startTermSeg.getEndPt().getMeas();
    }

    /** Sets the startMeas.
     *
     * @param startMeas The startMeas to set
     */
    public void setStartMeas(short startMeas)
    {
        startTermSeg.getEndPt().setMeas(startMeas);
    }

    /**
     * Treats both bend presets as bends; getNoteheadShapeTag gives both the same element name.
     */
    public boolean isBendShape()
    {
        return shapeType == Preset.BEND_CURVE || shapeType == Preset.BEND_HAT;
    }

    /**
     * A preset from 0 to 39 indexes the name table. Any other value, such as 24 or -1, falls back
     * to strings[25] followed by the number in decimal.
     */
    public String getShapeTypeName()
    {
        if ( shapeType >= 0 && shapeType < shapeTypeNames.length )
            return shapeTypeNames[ shapeType ];
        else
            return strings[25] + shapeType + "";
    }

    /**
     * Defaults to 0, which is also the value of Preset.SLUR_DOWN.
     */
    private short shapeType = 0;
    private int flag = 0;
    /**
     * The terminal segments and the control point adjustment are created with the object, so the
     * delegating accessors and the setCtrl methods work without any setup.
     */
    private SsTermSeg startTermSeg = new SsTermSeg();
    private SsTermSeg endTermSeg = new SsTermSeg();
    private SsCtlPtAdj fullCtlPtAdj = new SsCtlPtAdj();
    private short startNoteID = 0;
    private short endNoteID = 0;
    /**
     * A value of 0 makes getNoteheadShapeTag fall back to the static line ID for the shape's
     * preset.
     */
    private short ssLineStyleID = 0;
    private short flag2 = 0;
    private short startLyricNum = 0;
    private short endLyricNum = 0;
    private short startLyricTag = 0;
    private short endLyricTag = 0;
    /**
     * These static IDs are shared by all instances; each is used only when a glissando, tab slide
     * or bend curve has no line style of its own.
     */
    private static short glissandoLineID = 0;
    private static short tabSlideLineID = 0;
    private static short guitarBendLineID = 0;

    /**
     * Passed to CustomLineDefinition and RawText so that line styles and text come from the same
     * source as this record.
     */
    private final Pdk fx;
    private final Version version;

    /**
     * Indexed by Preset number; built once at class initialisation through xorChars and xorString.
     */
    private static final String[] shapeTypeNames = new String[]
    {
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") ),
        xorString( xorChars("") )
    };

    /**
     * Registers this record type with the superclass through the OT_SMART_SHAPE tag; the same `fx`
     * and `version` are kept here for the lookups in getNoteheadShapeTag.
     */
    SmartShape(Pdk fx, Version version)
    {
        super(fx, Extag.OT_SMART_SHAPE, version);
        this.fx = fx;
        this.version = version;
    }

    /**
     * Each of these four overloads calls the superclass form with the second key fixed at 0.
     */
    boolean create(short cmper)
    {
        return create(cmper, (short)0);
    }
    boolean load(short cmper)
    {
        return load(cmper, (short)0);
    }
    boolean previous(short cmper)
    {
        return previous(cmper, (short)0);
    }
    boolean next(short cmper)
    {
        return next(cmper, (short)0);
    }
    /**
     * Builds an element only for a WORD_EXT shape whose start and end lyric numbers are both
     * non-negative. The element gets a lyric type name and the start lyric number as attributes,
     * plus one child element. `endLyricNum` is checked but never written. Any exception is
     * rethrown as DoletRuntimeException.
     */
    public Element createLyricEndExtend(Document document)
    {
        try
        {
            if ( shapeType != Preset.WORD_EXT ||
                 endLyricNum < 0 ||
                 startLyricNum < 0 )
            {
                return null;
            }

            Element element = document.createElement( strings[22] );

            // A lyric type for the start tag that comes back empty means no element is produced;
            // the caller gets null, not a partial element.
            String lyricType = Lyric.lyricType( startLyricTag );
            if ( lyricType.length() == 0 )
                return null;

            element.setAttribute( strings[20], lyricType );
            element.setAttribute( strings[21],
                                  Short.toString( startLyricNum ) );

            Element notehead = document.createElement( strings[19] );
            notehead.setAttribute( strings[23], strings[18] );
            element.appendChild( notehead );

            return element;
        }
        catch ( Exception e )
        {
            throw new DoletRuntimeException( e, strings[24] );
        }
    }

    /**
     * Returns an element only for glissando, tab slide and the two bend presets; every other shape
     * yields null. The element name comes from the preset. Its style attribute and text come from
     * the custom line definition loaded by ID, and `resizeSmartShapes` and the save settings of
     * `finaleToXml` decide whether text and dash details are kept. Exceptions are wrapped in
     * DoletRuntimeException.
     */
    public Element getNoteheadShapeTag( Document document, boolean resizeSmartShapes,
                                        FinaleToXml finaleToXml )
    {
        try
        {
            // The shape's own line style wins; the static fallbacks below are used only when it is
            // 0.
            short id = ssLineStyleID;
            String tagName;
            switch ( shapeType )
            {
            case Preset.GLISSANDO:
                tagName = strings[4];
                if ( id == 0 )
                    id = glissandoLineID;
                break;
            case Preset.TAB_SLIDE:
                tagName = strings[6];
                if ( id == 0 )
                    id = tabSlideLineID;
                break;
            case Preset.BEND_HAT:
                // A bend hat returns a bare element at once, without a line style lookup, text or
                // attributes.
                return document.createElement( strings[2] );
            case Preset.BEND_CURVE:
                tagName = strings[2];
                if ( id == 0 )
                    id = guitarBendLineID;
                break;
            default:
                return null;
            }
            CustomLineDefinition customLine = new CustomLineDefinition(fx, getVersion());
            // If no definition loads for the ID, including a fallback ID of 0, the result is the
            // plain element with no style attribute.
            if ( !customLine.load(id) )
                return document.createElement( tagName );

            // Text is fetched before the line type is checked, because both the element content
            // and the character-line branch below depend on it.
            String text =
                RawText.getParsedText(fx, version, Extag.TX_SMART_SHAPE,
                                      customLine.getCenterFullTextID());
            Element styleElement;
            // Text is embedded only when shapes are not being resized and the shape is not a bend
            // curve.
            if ( text.length() > 0 &&
                 !resizeSmartShapes &&
                 shapeType != Preset.BEND_CURVE )
            {
                styleElement = DomTools.createTextElement( document, tagName,
                                                           text, true );
            }
            else
                styleElement = document.createElement( tagName );

            switch ( customLine.getLineType() )
            {
            // Solid lines get the style attribute except on bend curves, where the element is
            // returned bare.
            case CustomLineDefinition.LineType.SOLID:
                if ( shapeType != Preset.BEND_CURVE )
                    styleElement.setAttribute( strings[8], strings[5] );
                return styleElement;
            case CustomLineDefinition.LineType.DASHED:
                styleElement.setAttribute( strings[8], strings[10] );
                // Dash details are added only when not resizing and either the save version is at
                // least 30 or OSF output is on. A save version of 20 with OSF output still gets
                // them.
                if ( !resizeSmartShapes &&
                     ( finaleToXml.getSaveVersion() >= 30 ||
                       finaleToXml.isSaveAsOsf() ) )
                    customLine.addDashFormatting(styleElement);
                return styleElement;
            case CustomLineDefinition.LineType.CHARACTER:
                // A character line maps '~' and '.' to their own style values. A space leaves both
                // switches and goes on to the text matching below, and any other character yields
                // null.
                switch ( customLine.getLineChar() )
                {
                case ' ':
                    break;
                case '~':
                    styleElement.setAttribute( strings[8], strings[7] );
                    return styleElement;
                case '.':
                    styleElement.setAttribute( strings[8], strings[12] );
                    return styleElement;
                default:
                    return null;
                }
                break;
            default:
                return styleElement;
            }

            // handle actual text:
            String notationText = text.trim().toLowerCase();
            if ( notationText.equals("") )
            {
                if ( resizeSmartShapes )
                    return document.createElement( strings[9] );
                return DomTools.createTextElement( document, strings[9],
                                                   text, true );
            }
            else if ( notationText.equals("") )
            {
                if ( resizeSmartShapes )
                    return document.createElement( strings[3] );
                return DomTools.createTextElement( document, strings[3],
                                                   text, true );
            }
            // A space-character line whose text matches neither case produces no element.
            return null;
        }
        catch ( Exception e )
        {
            throw new DoletRuntimeException( e, strings[11] );
        }
    }

    /**
     * Maps line type and shape strings back to a preset. If `lineType` equals strings[10], the
     * same value getNoteheadShapeTag writes for dashed lines, the shape picks among the dash
     * presets; any other type is treated as solid. In both families, strings[16] selects the UP2
     * preset, strings[15] the plain line, and anything else the DOWN2 preset. A null argument
     * throws inside the try and is rethrown as DoletRuntimeException.
     */
    public static short getStartLineType( String lineType, String lineShape )
    {
        try
        {
            if ( lineType.equals(strings[10]) )
            {
                // trap the dashed lines first:
                if ( lineShape.equals(strings[16]) )
                    return Preset.DASH_LINE_UP2;
                if ( lineShape.equals(strings[15]) )
                    return Preset.DASH_LINE;
                return Preset.DASH_LINE_DOWN2;
            }

            // at this point we are dealing with solid lines:
            if ( lineShape.equals(strings[16]) )
                return Preset.SOLID_LINE_UP2;

            if ( lineShape.equals(strings[15]) )
                return Preset.SOLID_LINE;
            else
                return Preset.SOLID_LINE_DOWN2;
        }
        catch ( Exception e )
        {
            throw new DoletRuntimeException( e, strings[14] );
        }
    }

    /**
     * Looks up the shape in bracketTypes and narrows the int to short. The map was built with -1,
     * the same value as Preset.INVALID.
     */
    public static short getEndLineType( String lineShape )
    {
        return (short)bracketTypes.get( lineShape );
    }

    /**
     * Changing any of these static IDs changes the fallback line style of every SmartShape, not
     * just one.
     */
    public static short getGlissandoLineID()
    {
        return glissandoLineID;
    }

    public static void setGlissandoLineID( short value )
    {
        glissandoLineID = value;
    }

    public static short getTabSlideLineID()
    {
        return tabSlideLineID;
    }

    public static void setTabSlideLineID( short value )
    {
        tabSlideLineID = value;
    }

    public static short getGuitarBendLineID()
    {
        return guitarBendLineID;
    }

    public static void setGuitarBendLineID( short value )
    {
        guitarBendLineID = value;
    }

    /**
     * True for the one-octave and two-octave shapes in both directions; every other preset,
     * including the default 0, returns false.
     */
    public boolean isOctaveShape()
    {
        switch ( shapeType )
        {
        case Preset.OCTAVE_DOWN:
        case Preset.OCTAVE_UP:
        case Preset.TWO_OCTAVE_DOWN:
        case Preset.TWO_OCTAVE_UP:
            return true;
        default:
            return false;
        }
    }

    /**
     * Maps line shape strings to ten presets, five solid and five dashed. It is filled and locked
     * once in the static block below.
     */
    private static final StringIntHashMap bracketTypes =
        new StringIntHashMap(-1);

    /**
     * Static initialisers run in textual order, so bracketTypes must be declared above this block
     * to be non-null when these puts run.
     */
    static
    {
        bracketTypes.put( xorString( xorChars("") ), Preset.SOLID_LINE);
        bracketTypes.put( xorString( xorChars("") ), Preset.SOLID_LINE_UP);
        bracketTypes.put( xorString( xorChars("") ), Preset.SOLID_LINE_DOWN);
        bracketTypes.put( xorString( xorChars("") ), Preset.SOLID_LINE_UP2);
        bracketTypes.put( xorString( xorChars("") ), Preset.SOLID_LINE_DOWN2);

        bracketTypes.put( xorString( xorChars("") ), Preset.DASH_LINE);
        bracketTypes.put( xorString( xorChars("") ), Preset.DASH_LINE_UP);
        bracketTypes.put( xorString( xorChars("") ), Preset.DASH_LINE_DOWN);
        bracketTypes.put( xorString( xorChars("") ), Preset.DASH_LINE_UP2);
        bracketTypes.put( xorString( xorChars("") ), Preset.DASH_LINE_DOWN2);

        bracketTypes.lock();
    }

    /**
     * Resets the start adjustment's flag, switches it on and applies direction context 0x0200,
     * then copies the resulting flag word to the end and whole-shape adjustments. The copy must
     * come after setOn and setDirContext, or the other two adjustments would miss those bits.
     */
    public void setCtrlOver()
    {
        try
        {
            SsCtlPtAdj ctlPtAdj = startTermSeg.getCtlPtAdj();
            ctlPtAdj.setFlag( (short)0 );
            ctlPtAdj.setOn( true );
            ctlPtAdj.setDirContext( (short)0x0200 ); // direction control
            short adjFlag = ctlPtAdj.getFlag();
            endTermSeg.getCtlPtAdj().setFlag( adjFlag );
            fullCtlPtAdj.setFlag( adjFlag );
        }
        catch ( Exception e )
        {
            throw new DoletRuntimeException( e, strings[17] );
        }
    }

    /**
     * Same sequence as setCtrlOver, with direction context 0x0100; the start, end and whole-shape
     * adjustments end up with identical flag words.
     */
    public void setCtrlUnder()
    {
        try
        {
            SsCtlPtAdj ctlPtAdj = startTermSeg.getCtlPtAdj();
            ctlPtAdj.setFlag( (short)0 );
            ctlPtAdj.setOn( true );
            ctlPtAdj.setDirContext( (short)0x0100 );
            short adjFlag = ctlPtAdj.getFlag();
            endTermSeg.getCtlPtAdj().setFlag( adjFlag );
            fullCtlPtAdj.setFlag( adjFlag );
        }
        catch ( Exception e )
        {
            throw new DoletRuntimeException( e, strings[1] );
        }
    }

    /**
     * Applies `spaces` to the first X offset and its negation to the second on all three
     * adjustments, so 4 gives 4 and -4. The negation is an int cast back to short, so -32768 stays
     * -32768.
     */
    public void setCtrlX( short spaces )
    {
        try
        {
            startTermSeg.getCtlPtAdj().setX1offset( spaces );
            startTermSeg.getCtlPtAdj().setX2offset( (short)-spaces );

            endTermSeg.getCtlPtAdj().setX1offset( spaces );
            endTermSeg.getCtlPtAdj().setX2offset( (short)-spaces );

            fullCtlPtAdj.setX1offset( spaces );
            fullCtlPtAdj.setX2offset( (short)-spaces );
        }
        catch ( Exception e )
        {
            throw new DoletRuntimeException( e, strings[0] );
        }
    }

    /**
     * Unlike setCtrlX, both Y offsets get the same value, moving the control points together on
     * all three adjustments.
     */
    public void setCtrlY( short spaces )
    {
        try
        {
            startTermSeg.getCtlPtAdj().setY1offset( spaces );
            startTermSeg.getCtlPtAdj().setY2offset( spaces );

            endTermSeg.getCtlPtAdj().setY1offset( spaces );
            endTermSeg.getCtlPtAdj().setY2offset( spaces );

            fullCtlPtAdj.setY1offset( spaces );
            fullCtlPtAdj.setY2offset( spaces );
        }
        catch ( Exception e )
        {
            throw new DoletRuntimeException( e, strings[13] );
        }
    }

    /**
     * Holds the 26 element names, attribute values and error messages indexed 0 to 25 in the
     * methods above; each is built at class initialisation through xorChars and xorString.
     */
    private static final String[] strings =
        new String[] {
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
            xorString( xorChars("") ),
    };

    /**
     * Copies the input into a fresh char array and XORs each character with a key chosen by its
     * position modulo 5, from 0x77, 0x6c, 0x42, 0x29 and 0x3b in that order. For example, index 7
     * uses 0x42. A one-character input is XORed with 0x3b before the loop, on top of its position
     * key.
     */
    private static char[] xorChars( String obfed )
    {
        char[] data = obfed.toCharArray();
        // single-character strings carry an extra mask
        if ( data.length == 1 )
            data[0] ^= 0x3b;
        for ( int i = 0; i < data.length; i++ )
        {
            char c = data[i];
            switch ( i % 5 )
            {
            case 0:
                c ^= 0x77;
                break;
            case 1:
                c ^= 0x6c;
                break;
            case 2:
                c ^= 0x42;
                break;
            case 3:
                c ^= 0x29;
                break;
            default:
                c ^= 0x3b;
                break;
            }
            data[i] = c;
        }
        return data;
    }

    /**
     * Interns the result, so equal strings built here share a single pooled instance.
     */
    private static String xorString( char[] array )
    {
        return new String( array ).intern();
    }
}
