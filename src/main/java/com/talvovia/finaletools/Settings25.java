/*
 * Caches the values of one settings extension as two slots of six shorts each, and moves that
 * cache to and from the superclass value buffer one slot at a time. Callers change values through
 * the accessors and then call save, or call load and then read them. The accessors touch only the
 * cache. Positions without an accessor, such as slot 0 index 1 and slot 1 index 4, are still
 * carried through load and save.
 */
package com.talvovia.finaletools;

/**
 * Encapsulates the 25th settings extension (XOT_SETTINGS_25)
 */
final class Settings25 extends Settings
{
    // cached settings values, by slot
    private final short[][] allValues = new short[][]
    {
    { 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0 } };

    /**
     * Number of slots that load and save walk, matching the two rows of allValues; raising it
     * without adding a row would index past the array.
     */
    private final static short maxInci = 2;
    private final Pdk fx;
    
    Settings25(Pdk pdk)
    {
        super(pdk, Extag.XOT_SETTINGS_25);
        fx = pdk;
    }

    // slot 0 values
    short getMeasureWidth()
    {
        return allValues[0][0];
    }
    
    void setMeasureWidth(short width)
    {
        allValues[0][0] = width;
    }
    
    short getVertNumberAdjust()
    {
        return allValues[0][2];
    }
    
    void setVertNumberAdjust(short vertAdjust)
    {
        allValues[0][2] = vertAdjust;
    }
    
    short getShape()
    {
        return allValues[0][3];
    }
    
    void setShape(short shape)
    {
        allValues[0][3] = shape;
    }
    
    short getStartNumbering()
    {
        return allValues[0][4];
    }
    
    void setStartNumbering(short start)
    {
        allValues[0][4] = start;
    }
    
    short getSymbolMeasures()
    {
        return allValues[0][5];
    }
    
    void setSymbolMeasures(short symbol)
    {
        allValues[0][5] = symbol;
    }
    
    // slot 1 values
    short getSpaceBetween()
    {
        return allValues[1][0];
    }
    
    void setSpaceBetween(short space)
    {
        allValues[1][0] = space;
    }
    
    short getHorizNumberAdjust()
    {
        return allValues[1][1];
    }
    
    void setHorizNumberAdjust(short horiz)
    {
        allValues[1][1] = horiz;
    }
    
    short getAdjustEndPoint()
    {
        return allValues[1][3];
    }
    
    void setAdjustEndPoint(short adjust)
    {
        allValues[1][3] = adjust;
    }
    
    /**
     * Start point is at index 2 and end point at index 3, the reverse of the order these accessors
     * appear in.
     */
    short getAdjustStartPoint()
    {
        return allValues[1][2];
    }
    
    void setAdjustStartPoint(short adjust)
    {
        allValues[1][2] = adjust;
    }
    
    short getFlag()
    {
        return allValues[1][5];
    }
    
    void setFlag(short flag)
    {
        allValues[1][5] = flag;
    }
    
    @Override
    boolean save()
    {
        try
        {
            boolean result = false;
            // Stops at the first slot whose saveSettings call returns false, so if slot 0 fails,
            // slot 1 is never written and false is returned; any exception is rethrown wrapped in
            // DoletRuntimeException.
            for (short i = 0; i < maxInci; i++)
            {
                // overwrite current values
                for (int j = 0; j < 6; j++)
                {
                    // The superclass buffer uses indices 0 to 5 for every slot, so each row has to
                    // be staged right before its own saveSettings call.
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
                // The slot is loaded before copying, so a failed slot leaves its cached row
                // untouched and stops the loop, while rows loaded earlier keep their new values.
                result = fx.loadSettings(this, i);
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
    
	private final static String[] strings = new String[] { "",
	"" };
}
