package com.talvovia.finaletools;

import java.util.prefs.Preferences;

/**
 * SKELETON of the stand-in for the host notation program: to be filled.
 */
public class Pdk
{
    static boolean almostEquals(double a, double b)
    {
        throw new UnsupportedOperationException();
    }

    static short hiOneByte(short value)
    {
        throw new UnsupportedOperationException();
    }

    public Version getVersion()
    {
        throw new UnsupportedOperationException();
    }

    String finalePlatform()
    {
        throw new UnsupportedOperationException();
    }

    String getUnicodeEncoding()
    {
        throw new UnsupportedOperationException();
    }

    Preferences getPreferences()
    {
        throw new UnsupportedOperationException();
    }

    boolean isFullVersion()
    {
        throw new UnsupportedOperationException();
    }

    short getCurrentPartID()
    {
        throw new UnsupportedOperationException();
    }

    int getMaxLayers()
    {
        throw new UnsupportedOperationException();
    }

    short instToSlot(short inst)
    {
        throw new UnsupportedOperationException();
    }

    short slotToInst(short slot)
    {
        throw new UnsupportedOperationException();
    }

    short fontNameToNum(String name)
    {
        throw new UnsupportedOperationException();
    }

    String fontNumToName(short font)
    {
        throw new UnsupportedOperationException();
    }

    String autoNumberedName(short first, short second, boolean score)
    {
        throw new UnsupportedOperationException();
    }

    boolean getMeasureMetrics(short measure, short staff, MeasureMetrics metrics, boolean cache)
    {
        throw new UnsupportedOperationException();
    }

    boolean loadPrefs(Prefs prefs, short number)
    {
        throw new UnsupportedOperationException();
    }

    boolean savePrefs(Prefs prefs)
    {
        throw new UnsupportedOperationException();
    }

    boolean loadGlobals(Globals globals, short number)
    {
        throw new UnsupportedOperationException();
    }

    boolean saveGlobals(Globals globals)
    {
        throw new UnsupportedOperationException();
    }

    boolean loadHeader(Header header)
    {
        throw new UnsupportedOperationException();
    }

    boolean saveHeader(Header header)
    {
        throw new UnsupportedOperationException();
    }

    boolean loadSettings(Settings settings, short inci)
    {
        throw new UnsupportedOperationException();
    }

    boolean saveSettings(Settings settings, short inci)
    {
        throw new UnsupportedOperationException();
    }

    boolean createDetail(Detail detail, short cmper1, short cmper2, short inci)
    {
        throw new UnsupportedOperationException();
    }

    boolean loadDetail(Detail detail, short cmper1, short cmper2, short inci, int direction)
    {
        throw new UnsupportedOperationException();
    }

    boolean saveDetail(Detail detail)
    {
        throw new UnsupportedOperationException();
    }

    boolean deleteDetail(Detail detail)
    {
        throw new UnsupportedOperationException();
    }

    boolean createOther(Other other, short cmper, short inci)
    {
        throw new UnsupportedOperationException();
    }

    boolean loadOther(Other other, short cmper, short inci, int direction)
    {
        throw new UnsupportedOperationException();
    }

    boolean saveOther(Other other)
    {
        throw new UnsupportedOperationException();
    }

    boolean deleteOther(Other other)
    {
        throw new UnsupportedOperationException();
    }

    boolean createEntryDetail(EntryDetail detail, int entnum, short inci)
    {
        throw new UnsupportedOperationException();
    }

    boolean loadEntryDetail(EntryDetail detail, int entnum, short inci)
    {
        throw new UnsupportedOperationException();
    }

    boolean saveEntryDetail(EntryDetail detail)
    {
        throw new UnsupportedOperationException();
    }

    boolean deleteEntryDetail(EntryDetail detail)
    {
        throw new UnsupportedOperationException();
    }

    boolean createRawText(RawText text, short number)
    {
        throw new UnsupportedOperationException();
    }

    boolean loadRawText(RawText text, short number, int direction)
    {
        throw new UnsupportedOperationException();
    }

    boolean saveRawText(RawText text)
    {
        throw new UnsupportedOperationException();
    }

    boolean deleteRawText(RawText text)
    {
        throw new UnsupportedOperationException();
    }

    boolean anyRawText(RawText text)
    {
        throw new UnsupportedOperationException();
    }

    String autoRehearsalInsert(short expression, short measure, short offset)
    {
        throw new UnsupportedOperationException();
    }

    String parseCaretCommand(RawText text, String s)
    {
        throw new UnsupportedOperationException();
    }

}
