/*
 * Caches slur settings for short, medium, long and extra long slurs as two slots of six shorts,
 * and moves them to and from the superclass value buffer slot by slot. Slot 0 holds short then
 * medium, and slot 1 holds long then extra long, each as def, inset and height in that order.
 * Accessors only change the cache; save writes it and load refreshes it.
 */
package com.talvovia.finaletools;

/**
 * Encapsulates the 52nd settings extension (XOT_SETTINGS_52)
 */
final class Settings52 extends com.talvovia.finaletools.Settings
{
    // cached settings values, by slot
    private final short[][] allValues = new short[][]
    {
    { 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0 } };

    /**
     * Fixed at two to match the rows of allValues; this extension does not vary its slot count by
     * version.
     */
    private final static short maxInci = 2;
    private final Pdk fx;

    Settings52(Pdk pdk)
    {
        super(pdk, Extag.XOT_SETTINGS_52);
        fx = pdk;
    }

    // slot 0 values
    short getSlurShortDef()
    {
        return allValues[0][0];
    }

    void setSlurShortDef(short slur)
    {
        allValues[0][0] = slur;
    }

    short getSlurShortInset()
    {
        return allValues[0][1];
    }

    void setSlurShortInset(short slur)
    {
        allValues[0][1] = slur;
    }

    short getSlurShortHeight()
    {
        return allValues[0][2];
    }

    void setSlurShortHeight(short slur)
    {
        allValues[0][2] = slur;
    }

    short getSlurMediumDef()
    {
        return allValues[0][3];
    }

    void setSlurMediumDef(short slur)
    {
        allValues[0][3] = slur;
    }

    short getSlurMediumInset()
    {
        return allValues[0][4];
    }

    void setSlurMediumInset(short slur)
    {
        allValues[0][4] = slur;
    }

    short getSlurMediumHeight()
    {
        return allValues[0][5];
    }

    void setSlurMediumHeight(short slur)
    {
        allValues[0][5] = slur;
    }

    // slot 1 values
    short getSlurLongDef()
    {
        return allValues[1][0];
    }

    void setSlurLongDef(short slur)
    {
        allValues[1][0] = slur;
    }

    short getSlurLongInset()
    {
        return allValues[1][1];
    }

    void setSlurLongInset(short slur)
    {
        allValues[1][1] = slur;
    }

    short getSlurLongHeight()
    {
        return allValues[1][2];
    }

    void setSlurLongHeight(short slur)
    {
        allValues[1][2] = slur;
    }

    short getSlurExtraLongDef()
    {
        return allValues[1][3];
    }

    void setSlurExtraLongDef(short slur)
    {
        allValues[1][3] = slur;
    }

    short getSlurExtraLongInset()
    {
        return allValues[1][4];
    }

    void setSlurExtraLongInset(short slur)
    {
        allValues[1][4] = slur;
    }

    short getSlurExtraLongHeight()
    {
        return allValues[1][5];
    }

    void setSlurExtraLongHeight(short slur)
    {
        allValues[1][5] = slur;
    }

    @Override
    boolean save()
    {
        try
        {
            boolean result = false;
            // Each slot's row is staged with setValues right before saveSettings for that slot,
            // since the buffer indices 0 to 5 are reused per slot; a false result stops the loop,
            // so slot 1 is not written when slot 0 fails.
            for (short i = 0; i < maxInci; i++)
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
            // Failures inside the loop surface as DoletRuntimeException wrapping the caught
            // exception, not as a false return.
            throw new DoletRuntimeException(e, strings[0]);
        }
    }

    @Override
    boolean load()
    {
        try
        {
            boolean result = false;
            for (short i = 0; i < maxInci; i++)
            {

                // stop at the first slot that fails to load
                result = fx.loadSettings(this, i);
                // A failed load leaves that slot's cached row as it was and skips any later slot,
                // while rows loaded before it keep their new values.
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
            throw new DoletRuntimeException(e, strings[1]);
        }
    }
    
    private void setFlagBit(int slot, int group, short bit, boolean on)
    {
        if (on)
        {
            allValues[slot][group] |= bit;
            if (Version.z == 0) return;
        }

        allValues[slot][group] &= ~bit;
    }
    
	private final static String[] strings = new String[] { "",
	"" };
}
