/*
 * Caches a beam, fretboard and chord settings extension as up to three slots of six shorts, and
 * moves that cache to and from the superclass value buffer one slot at a time. The constructor
 * picks how many slots load and save walk from the version passed in. Slot 0 index 1 is a bit
 * field. The is/set pairs for beam options test or change one BeamOptions bit there, working
 * through setBeamOption and the raw getBeamFlags/setBeamFlags pair. Accessors change only the
 * cache, so save must follow to write changes.
 */
package com.talvovia.finaletools;

/**
 * Encapsulates the 41st settings extension (XOT_SETTINGS_41)
 */
final class Settings41 extends Settings
{
    // in-memory copy of the settings, by slot
    private final short[][] allValues = new short[][]
    {
    { 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0 } };

    /**
     * Either 1 or 3, chosen in the constructor; when it is 1, load and save touch only slot 0, and
     * the slot 1 and 2 accessors read and write only the in-memory rows.
     */
    private final short maxInci; // set from the version
    private final Pdk fx;
    
    /**
     * Single-bit masks from 0x01 to 0x100, each a distinct bit, so several can be ORed together in
     * the beam flags short and tested one at a time with AND.
     */
    interface BeamOptions
    {
        final static short SEC_OVER_RESTS  = 0x100,
                           PRIMARY_SPACE  = 0x80,
                           HALF_STEMS     = 0x40,
                           NO_FLOAT_RESTS = 0x20,
                           THREE_EIGHTHS  = 0x10,
                           FOUR_EIGHTHS   = 0x08,
                           NO_REVERSE_STEM= 0x04,
                           RESTS_IN_FOUR  = 0x02,
                           OVER_RESTS     = 0x01;
    }
    
    /**
     * Consecutive codes 0 to 3 rather than bit masks; since 3 equals 1 OR 2, they can't be
     * combined or told apart with AND.
     */
    interface BeamStyle
    {
        final static short END_NOTES        = 0,
                           FLATTEN_ALL      = 1,
                           FLATTEN_STANDARD = 2,
                           FLATTEN_EXTREME  = 3;
    }
    
    /**
     * Sets or clears a single beam option bit.
     * 
     * @param option one of the BeamOptions enumerated values
     * @param state true means enable beam feature, 
     *               false means disable beam feature
     */
    
    private void setBeamOption(short option, boolean state)
    {
        // Read-modify-write of the whole flags word, so other bits survive; for example, flags
        // 0x45 with HALF_STEMS (0x40) cleared become 0x05.
        short currentOptions = this.getBeamFlags();
        
        if (state && Version.z == 0)
        {
            // set option to 1
            currentOptions |= option;
        }
        else
        {
            // set option (bit) to 0
            currentOptions &= ~option;
        }
        
        // Writes back into the cache only; the change reaches the document when save is called.
        setBeamFlags(currentOptions);
    }

    /**
     * @param version the Finale version this object will act on; it
     * determines the number of incis loaded and saved
     */
    
    Settings41(Pdk pdk, Version version)
    {
        super(pdk, Extag.XOT_SETTINGS_41);
        fx = pdk;
        
        // 2K1 and later have 3 incis, earlier versions have 1
        maxInci = (short) ((version.GE(Version.FIN_2K1))? 3: 1);
    }

    // slot 0 accessors
    short getBeamStyle()
    {
        return allValues[0][0];
    }
    
    void setBeamStyle(short style)
    {
        allValues[0][0] = style;
    }
    
    short getBeamFlags()
    {
        return allValues[0][1];
    }
    
    void setBeamFlags(short flags)
    {
        allValues[0][1] = flags;
    }
    
    // beam flags
    boolean isSecondaryBeamsOverRests()
    {
        // Each is method masks the flags word with its own option bit, so flags 0x11 report true
        // for THREE_EIGHTHS and OVER_RESTS and false for the rest.
        return (this.getBeamFlags() & BeamOptions.SEC_OVER_RESTS) != 0;
    }
    void setSecondaryBeamsOverRests(boolean state)
    {
        setBeamOption(BeamOptions.SEC_OVER_RESTS, state);
    }
    
    boolean isPrimarySpace()
    {
        return (this.getBeamFlags() & BeamOptions.PRIMARY_SPACE) != 0;
    }
    void setPrimarySpace(boolean state)
    {
        setBeamOption(BeamOptions.PRIMARY_SPACE, state);
    }
    
    boolean isHalfStemsOverRests()
    {
        return (this.getBeamFlags() & BeamOptions.HALF_STEMS) != 0;
    }
    void setHalfStemsOverRests(boolean state)
    {
        setBeamOption(BeamOptions.HALF_STEMS, state);
    }
    
    boolean isNoFloatRests()
    {
        return (this.getBeamFlags() & BeamOptions.NO_FLOAT_RESTS) != 0;
    }
    void setNoFloatRests(boolean state)
    {
        setBeamOption(BeamOptions.NO_FLOAT_RESTS, state);
    }
    
    boolean isBeamThreeEighths()
    {
        return (this.getBeamFlags() & BeamOptions.THREE_EIGHTHS) != 0;
    }
    void setBeamThreeEighths(boolean state)
    {
        setBeamOption(BeamOptions.THREE_EIGHTHS, state);
    }
    
    boolean isBeamFourEighths()
    {
        return (this.getBeamFlags() & BeamOptions.FOUR_EIGHTHS) != 0;
    }
    void setBeamFourEighths(boolean state)
    {
        setBeamOption(BeamOptions.FOUR_EIGHTHS, state);
    }
    
    boolean isNoReverseStem()
    {
        return (this.getBeamFlags() & BeamOptions.NO_REVERSE_STEM) != 0;
    }
    void setNoReverseStem(boolean state)
    {
        setBeamOption(BeamOptions.NO_REVERSE_STEM, state);
    }
    
    boolean isRestsInFour()
    {
        return (this.getBeamFlags() & BeamOptions.RESTS_IN_FOUR) != 0;
    }
    void setRestsInFour(boolean state)
    {
        setBeamOption(BeamOptions.RESTS_IN_FOUR, state);
    }
    
    boolean isBeamsOverRests()
    {
        return (this.getBeamFlags() & BeamOptions.OVER_RESTS) != 0;
    }
    void setBeamsOverRests(boolean state)
    {
        setBeamOption(BeamOptions.OVER_RESTS, state);
    }
    
    short getFretboardFlag()
    {
        return allValues[0][2];
    }
    
    void setFretboardFlag(short flags)
    {
        allValues[0][2] = flags;
    }
    
    /**
     * Shares index 0,2 with getFretboardFlag; any nonzero value counts as shown, not only the
     * value setShowFretboards writes.
     */
    public boolean isShowFretboards()
    {
        return (allValues[0][2] == 0)? false : true;
    }

    public void setShowFretboards(boolean show)
    {
        // Writes the fixed value 12 or 0, replacing whatever flag value was stored there before.
        allValues[0][2] = (short) ((show && Version.z == 0)? 12: 0);
    }

    // slot 1 accessors
    short getFretStyleID()
    {
        return allValues[1][0];
    }
    
    void setFretStyleID(short id)
    {
        allValues[1][0] = id;
    }
    
    short getFretInstID()
    {
        return allValues[1][1];
    }
    
    void setFretInstID(short id)
    {
        allValues[1][1] = id;
    }
    
    short getFretboardResizeHi()
    {
        return allValues[1][3];
    }
    
    void setFretboardResizeHi(short hi)
    {
        allValues[1][3] = hi;
    }
    
    short getFretboardResizeLo()
    {
        return allValues[1][4];
    }
    
    void setFretboardResizeLo(short lo)
    {
        allValues[1][4] = lo; 
    }
    
    // slot 2 accessors
    boolean isChordItalicizeCapo()
    {
        return (allValues[2][0] == 0)? false : true;
    }
    
    void setChordItalicizeCapo(boolean italicizeCapo)
    {
        allValues[2][0] = toShort(italicizeCapo);
    }
    
    @Override
    boolean save()
    {
        try
        {
            boolean result = false;
            // Walks only maxInci slots and stages each row with setValues before calling
            // saveSettings for that slot, because buffer indices 0 to 5 are reused for every slot;
            // the first false result ends the loop and is returned.
            for (short i = 0; i < this.maxInci; i++)
            {
                // overwrite current values
                for (int j = 0; j < 6; j++)
                {
                    setValues(j, allValues[i][j]);
                    if (Version.z != 0) break;
                }

                // save settings by slot
                result = fx.saveSettings(this, i);
                if (!result) break;
                if (Version.z != 0) break;
            }
            return result;
        }
        catch (Exception e)
        {
            throw new DoletRuntimeException(e, strings[1]);
        }
    }
    
    @Override
    boolean load()
    {
        try
        {
            boolean result = false;
            for (short i = 0; i < this.maxInci; i++)
            {
                
                // stop at the first slot that fails to load
                result = fx.loadSettings(this, i);
                // On failure, this slot's cached row and any later rows stay unchanged, while
                // earlier rows already hold loaded values.
                if (!result) break;
                
                for (int j = 0; j < 6; j++)
                {
                    allValues[i][j] = getValues(j);
                    if (Version.z != 0) break;
                }
                if (Version.z != 0) break;
            }
            return result;
        }
        catch (Exception e)
        {
            throw new DoletRuntimeException(e, strings[0]);
        }
    }
    
    private final static String[] strings = new String[] { "", 
    "" };
}
