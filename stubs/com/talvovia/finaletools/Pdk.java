package com.talvovia.finaletools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.prefs.Preferences;

/**
 * The stand-in for the host notation program: it holds one document in
 * memory and answers the plug-in's record calls and host queries from it.
 * <p>
 * Records are kept by their {@code Extag} and their key numbers (compared
 * lexicographically); each is stored as the text form of its fields,
 * snapshot by reflection over the fields of the record's class and its
 * superclasses. A document is read from and written to a plain text file
 * (see {@link #read(File)}).
 */
public class Pdk {
    // the key fields of each base, in key order
    private static final String[] DETAIL = {"cmper1" , "cmper2" , "inci"} , OTHER = {"cmper" , "inci"} , ENTRY_DETAIL = {"entnum" , "inci"} ,
            PREFS = {"prefNumber"} , GLOBALS = {"globalsNumber"} , SETTINGS = {"inci"} , RAW_TEXT = {"rawTextNumber"} , ENTRY = {"entnum"} ,
            NOTE = {"entnum" , "noteID"} , NONE = {};

    /** The text of a null string, array or nested object. */
    private static final String NULL = "\\-";

    private static final Comparator<List<Integer>> KEY_ORDER = new Comparator<List<Integer>>() {
        @Override public int compare(final List<Integer> a , final List<Integer> b) {
            for(int i = 0 ; i < a.size() && i < b.size() ; ++i) {
                if(!a.get(i).equals(b.get(i))) return Integer.compare(a.get(i) , b.get(i));
            }
            return Integer.compare(a.size() , b.size());
        }
    };

    private static final Map<Class<?> , List<Field>> fieldCache = new HashMap<Class<?> , List<Field>>();

    private final Map<Extag , TreeMap<List<Integer> , Map<String , String>>> records = new EnumMap<Extag , TreeMap<List<Integer> , Map<String , String>>>(Extag.class);
    private Version version = Version.FIN_2012;
    private String platform = "WIN";
    /** The document file read, named in the errors of its records; null for a document made in memory. */
    private File file;
    private short[] slots = {};
    private short partID = 0;
    private int maxLayers = 4;

    /** Creates an empty document of the latest version. */
    public Pdk() {
    }

    // ---------------------------------------------------------------- pure helpers

    static boolean almostEquals(final double a , final double b) {
        return Math.abs(a - b) < 1e-6;
    }

    static short hiOneByte(final short value) {
        return (short)((value >> 8) & 0xFF);
    }

    // ---------------------------------------------------------------- host queries

    public Version getVersion() { return version; }
    String finalePlatform() { return platform; }
    /** @return the host's encoding of Unicode text, a Java charset name. */
    String getUnicodeEncoding() { return "UTF-16"; }
    Preferences getPreferences() { return Preferences.userRoot().node("com/talvovia/finaletools/standin"); }
    boolean isFullVersion() { return false; }
    short getCurrentPartID() { return partID; }
    int getMaxLayers() { return maxLayers; }

    /** @return the slot (from 1) that holds the instrument (staff), 0 when none does. */
    short instToSlot(final short inst) {
        for(int i = 0 ; i < slots.length ; ++i) {
            if(slots[i] == inst) return (short)(i + 1);
        }
        return 0;
    }

    /** @return the instrument (staff) in the slot (from 1), 0 when there is none. */
    short slotToInst(final short slot) {
        return slot >= 1 && slot <= slots.length ? slots[slot - 1] : 0;
    }

    /** @return the number (cmper) of the first font record of that name, -1 when none. */
    short fontNameToNum(final String name) {
        for(final Map.Entry<List<Integer> , Map<String , String>> e : table(Extag.OT_FONT_INFO).entrySet()) {
            if(name.equals(unescape(e.getValue().get("fontName")))) return e.getKey().get(0).shortValue();
        }
        return -1;
    }

    /** @return the name of the font record numbered font, "" when none. */
    String fontNumToName(final short font) {
        final Map<String , String> values = table(Extag.OT_FONT_INFO).get(Arrays.asList((int)font , 0));
        return values == null || values.get("fontName") == null ? "" : unescape(values.get("fontName"));
    }

    /**
     * The name the host numbers automatically: the text of the text block
     * raw text numbered first, followed by the number second when that is
     * not 0. Score and parts name alike.
     */
    String autoNumberedName(final short first , final short second , final boolean score) {
        final Map<String , String> values = table(Extag.TX_TEXT_BLOCK).get(Arrays.asList((int)first));
        final String name = values == null || values.get("text") == null ? "" : unescape(values.get("text"));
        return second == 0 || name.length() == 0 ? name : name + ' ' + second;
    }

    /**
     * The rehearsal mark of a score expression: the score expressions that
     * use the expression (their {@code dynumber}) are counted in measure
     * order up to the measure; the count less one, plus the offset, is
     * written in letters (A..Z, AA..AZ, ...). Null when the expression is
     * not used up to that measure.
     */
    String autoRehearsalInsert(final short expression , final short measure , final short offset) {
        int count = 0;
        for(final Map.Entry<List<Integer> , Map<String , String>> e : table(Extag.OT_SCORE_EXPRESSION).entrySet()) {
            if(e.getKey().get(0) <= measure && Integer.toString(expression).equals(e.getValue().get("dynumber"))) ++count;
        }
        if(count == 0) return null;
        final StringBuilder letters = new StringBuilder();
        for(int n = Math.max(0 , count - 1 + offset) + 1 ; n > 0 ; n = (n - 1) / 26) {
            letters.insert(0 , (char)('A' + (n - 1) % 26));
        }
        return letters.toString();
    }

    /**
     * Strips the caret command {@code ^word(args)} that s starts with.
     *
     * @return the rest of s, or s itself when it does not start with such a command.
     */
    String parseCaretCommand(final RawText text , final String s) {
        int i = 1;
        while(i < s.length() && Character.isLetter(s.charAt(i))) ++i;
        final int close = s.indexOf(')' , i);
        if(!s.startsWith("^") || i == 1 || i >= s.length() || s.charAt(i) != '(' || close < 0) return s;
        return s.substring(close + 1);
    }

    // ---------------------------------------------------------------- typed record calls: each one line of the core

    boolean getMeasureMetrics(final short measure , final short staff , final MeasureMetrics metrics , final boolean cache) { return record('l' , metrics , Extag.MEASURE_METRICS , MeasureMetrics.class , NONE , 0 , measure , staff); }

    boolean loadPrefs(final Prefs prefs , final short number) { return record('l' , prefs , tagOf(prefs) , Prefs.class , PREFS , 0 , number); }
    boolean savePrefs(final Prefs prefs) { return record('s' , prefs , tagOf(prefs) , Prefs.class , PREFS , 0); }

    boolean loadGlobals(final Globals globals , final short number) { return record('l' , globals , tagOf(globals) , Globals.class , GLOBALS , 0 , number); }
    boolean saveGlobals(final Globals globals) { return record('s' , globals , tagOf(globals) , Globals.class , GLOBALS , 0); }

    boolean loadHeader(final Header header) { return record('l' , header , Extag.HEADER , Header.class , NONE , 0); }
    boolean saveHeader(final Header header) { return record('s' , header , Extag.HEADER , Header.class , NONE , 0); }

    boolean loadSettings(final Settings settings , final short inci) { return record('l' , settings , tagOf(settings) , Settings.class , SETTINGS , 0 , inci); }
    boolean saveSettings(final Settings settings , final short inci) { return record('s' , settings , tagOf(settings) , Settings.class , SETTINGS , 0 , inci); }

    boolean createDetail(final Detail detail , final short cmper1 , final short cmper2 , final short inci) { return record('s' , detail , tagOf(detail) , Detail.class , DETAIL , 0 , cmper1 , cmper2 , inci); }
    boolean loadDetail(final Detail detail , final short cmper1 , final short cmper2 , final short inci , final int direction) { return record('l' , detail , tagOf(detail) , Detail.class , DETAIL , direction , cmper1 , cmper2 , inci); }
    boolean saveDetail(final Detail detail) { return record('s' , detail , tagOf(detail) , Detail.class , DETAIL , 0); }
    boolean deleteDetail(final Detail detail) { return record('d' , detail , tagOf(detail) , Detail.class , DETAIL , 0); }

    boolean createOther(final Other other , final short cmper , final short inci) { return record('s' , other , tagOf(other) , Other.class , OTHER , 0 , cmper , inci); }
    boolean loadOther(final Other other , final short cmper , final short inci , final int direction) { return record('l' , other , tagOf(other) , Other.class , OTHER , direction , cmper , inci); }
    boolean saveOther(final Other other) { return record('s' , other , tagOf(other) , Other.class , OTHER , 0); }
    boolean deleteOther(final Other other) { return record('d' , other , tagOf(other) , Other.class , OTHER , 0); }

    boolean createEntryDetail(final EntryDetail detail , final int entnum , final short inci) { return record('s' , detail , tagOf(detail) , EntryDetail.class , ENTRY_DETAIL , 0 , entnum , inci); }
    boolean loadEntryDetail(final EntryDetail detail , final int entnum , final short inci) { return record('l' , detail , tagOf(detail) , EntryDetail.class , ENTRY_DETAIL , 0 , entnum , inci); }
    boolean deleteEntryDetail(final EntryDetail detail) { return record('d' , detail , tagOf(detail) , EntryDetail.class , ENTRY_DETAIL , 0); }

    boolean createRawText(final RawText text , final short number) { return record('s' , text , tagOf(text) , RawText.class , RAW_TEXT , 0 , number); }
    boolean loadRawText(final RawText text , final short number , final int direction) { return record('l' , text , tagOf(text) , RawText.class , RAW_TEXT , direction , number); }
    boolean saveRawText(final RawText text) { return record('s' , text , tagOf(text) , RawText.class , RAW_TEXT , 0); }
    boolean deleteRawText(final RawText text) { return record('d' , text , tagOf(text) , RawText.class , RAW_TEXT , 0); }
    boolean anyRawText(final RawText text) { return !table(tagOf(text)).isEmpty(); }

    boolean createEntry(final Entry entry , final int entnum) { return record('s' , entry , Extag.ENTRY , Entry.class , ENTRY , 0 , entnum); }
    boolean loadEntry(final Entry entry , final int entnum) { return record('l' , entry , Extag.ENTRY , Entry.class , ENTRY , 0 , entnum); }
    boolean saveEntry(final Entry entry , final int entnum) { return record('s' , entry , Extag.ENTRY , Entry.class , ENTRY , 0 , entnum); }

    boolean createNote(final Note note , final int entnum , final short noteID) { return record('s' , note , Extag.NOTE , Note.class , NOTE , 0 , entnum , noteID); }
    boolean loadNote(final Note note , final int entnum , final short noteID) { return record('l' , note , Extag.NOTE , Note.class , NOTE , 0 , entnum , noteID); }
    boolean saveNote(final Note note , final int entnum , final short noteID) { return record('s' , note , Extag.NOTE , Note.class , NOTE , 0 , entnum , noteID); }

    // ---------------------------------------------------------------- document set-up (runner and tests)

    /** Sets the staff slots: slot i (from 1) holds the instrument insts[i - 1]. */
    void setSlots(final short... insts) { this.slots = insts.clone(); }

    // ---------------------------------------------------------------- the generic core

    private TreeMap<List<Integer> , Map<String , String>> table(final Extag tag) {
        if(!records.containsKey(tag)) records.put(tag , new TreeMap<List<Integer> , Map<String , String>>(KEY_ORDER));
        return records.get(tag);
    }

    /**
     * The one core of the record calls. The key is the given numbers, or
     * the record's key fields (names, fields of base) when fewer are given.
     * <ul>
     * <li>'s' (create, save): sets the key fields to the key, stores a snapshot of the record under it;
     * a key number -1 given to create is the next free one after the numbers before it (an inci from 0,
     * any other number from 1);
     * <li>'d' (delete): removes the record stored under the key, false when there is none;
     * <li>'l' (load): finds the record stored under the key (direction 0), the first after it (+1)
     * or the last before it (-1), and copies it into the object with its key; false when there is none.
     * </ul>
     */
    private boolean record(final char op , final Object rec , final Extag tag , final Class<?> base , final String[] names , final int direction , final int... key) {
        final TreeMap<List<Integer> , Map<String , String>> table = table(tag);
        List<Integer> at = null;
        try {
            final boolean fromFields = key.length < names.length;
            final List<Integer> list = new ArrayList<Integer>();
            for(int i = 0 ; i < (fromFields ? names.length : key.length) ; ++i) {
                list.add(fromFields ? ((Number)keyField(base , names[i]).get(rec)).intValue() : key[i]);
            }
            if(op == 'd') return table.remove(list) != null;
            if(op == 's') {
                for(int i = 0 ; i < list.size() && !fromFields ; ++i) {
                    if(list.get(i) != -1) continue;
                    int next = i < names.length && names[i].equals("inci") ? 0 : 1;
                    for(final List<Integer> k : table.keySet()) {
                        if(k.size() > i && k.subList(0 , i).equals(list.subList(0 , i))) next = Math.max(next , k.get(i) + 1);
                    }
                    list.set(i , next);
                }
                setKeys(rec , base , names , list);
                final Map<String , String> values = new LinkedHashMap<String , String>();
                for(final Field f : recordFields(rec , base , names)) put(values , f.getName() , f.getType() , f.get(rec));
                table.put(list , values);
                return true;
            }
            final Map.Entry<List<Integer> , Map<String , String>> found = direction > 0 ? table.higherEntry(list) : direction < 0 ? table.lowerEntry(list) : table.floorEntry(list);
            if(found == null || direction == 0 && !found.getKey().equals(list)) return false;
            at = found.getKey();
            setKeys(rec , base , names , found.getKey());
            for(final Field f : recordFields(rec , base , names)) {
                final Object current = f.get(rec);
                final Object value = get(found.getValue() , f.getName() , f.getType() , current , Modifier.isFinal(f.getModifiers()));
                if(value != current) f.set(rec , value);
            }
            return true;
        }
        catch(final Exception e) {
            // a record found is named by its file and its key as its line has it
            throw new IllegalStateException((file == null ? "" : file + ": ") + tag + " " + (at == null ? Arrays.toString(key) : at.toString().replaceAll("[\\[\\],]" , "")) + ": " + e , e);
        }
    }

    /** @return the record's field of type Extag named tag. */
    private static Extag tagOf(final Object rec) {
        try {
            for(Class<?> c = rec.getClass() ; c != null ; c = c.getSuperclass()) {
                for(final Field f : c.getDeclaredFields()) {
                    if(f.getName().equals("tag") && f.getType() == Extag.class) {
                        f.setAccessible(true);
                        return (Extag)f.get(rec);
                    }
                }
            }
            throw new IllegalStateException(rec.getClass().getName());
        }
        catch(final IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field keyField(final Class<?> base , final String name) throws NoSuchFieldException {
        final Field f = base.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void setKeys(final Object rec , final Class<?> base , final String[] names , final List<Integer> key) throws Exception {
        for(int i = 0 ; i < names.length ; ++i) {
            final Field f = keyField(base , names[i]);
            f.set(rec , f.getType() == short.class ? (Object)key.get(i).shortValue() : key.get(i));
        }
    }

    /** The fields stored for a record: all but its key fields; a settings record's six values alone. */
    private static List<Field> recordFields(final Object rec , final Class<?> base , final String[] names) throws NoSuchFieldException {
        if(rec instanceof Settings) return Arrays.asList(keyField(Settings.class , "values"));
        final List<Field> fields = new ArrayList<Field>(fields(rec.getClass()));
        for(final String name : names) fields.remove(keyField(base , name));
        return fields;
    }

    // ---------------------------------------------------------------- fields and their text

    private static boolean simple(final Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Boolean.class || type == Character.class
                || Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang.") || type.isEnum();
    }

    private static boolean nested(final Class<?> type) {
        return !type.isArray() && !type.isEnum() && type.getName().startsWith("com.talvovia.") && type != Pdk.class;
    }

    private static boolean copied(final Class<?> type) {
        return type.isArray() ? copied(type.getComponentType()) : simple(type) || nested(type);
    }

    /**
     * The fields copied of a class and its superclasses: not static, not of
     * type Pdk, Extag or Version, not final unless an array or a nested
     * object, of a type that is copied; a shadowed name is the subclass's.
     * Superclasses outside the project's packages are not walked.
     */
    private static synchronized List<Field> fields(final Class<?> type) {
        List<Field> fields = fieldCache.get(type);
        if(fields == null) {
            fields = new ArrayList<Field>();
            final Set<String> seen = new HashSet<String>();
            for(Class<?> c = type ; c != null && c.getName().startsWith("com.talvovia.") ; c = c.getSuperclass()) {
                for(final Field f : c.getDeclaredFields()) {
                    final Class<?> t = f.getType();
                    final int mod = f.getModifiers();
                    if(Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || !seen.add(f.getName()) || t == Extag.class || t == Version.class
                            || Modifier.isFinal(mod) && !t.isArray() && !nested(t) || !copied(t)) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            fieldCache.put(type , fields);
        }
        return fields;
    }

    /** Puts the text of a value into values: a nested object as name.field, an array of objects as its length and name.i. */
    private static void put(final Map<String , String> values , final String name , final Class<?> type , final Object value) throws IllegalAccessException {
        if(value == null || simple(type)) {
            values.put(name , text(value));
        }
        else if(type.isArray() && simple(type.getComponentType())) {
            final StringBuilder list = new StringBuilder();
            for(int i = 0 ; i < Array.getLength(value) ; ++i) list.append(i == 0 ? "" : ",").append(text(Array.get(value , i)));
            values.put(name , list.toString());
        }
        else if(type.isArray()) {
            values.put(name , Integer.toString(Array.getLength(value)));
            for(int i = 0 ; i < Array.getLength(value) ; ++i) put(values , name + '.' + i , type.getComponentType() , Array.get(value , i));
        }
        else {
            for(final Field f : fields(value.getClass())) put(values , name + '.' + f.getName() , f.getType() , f.get(value));
        }
    }

    /**
     * @return the value of the field named name, read from values; current
     *         when nothing is stored for it, or when the field is fixed
     *         (final), in which case the stored value is copied into it.
     */
    private static Object get(final Map<String , String> values , final String name , final Class<?> type , final Object current , final boolean fixed) throws Exception {
        final String s = values.get(name);
        if(NULL.equals(s)) return fixed ? current : null;
        if(simple(type)) return s == null ? current : parse(type , s);
        if(type.isArray() && simple(type.getComponentType())) {
            if(s == null) return current;
            final List<String> items = split(s);
            final Object array = Array.newInstance(type.getComponentType() , items.size());
            for(int i = 0 ; i < items.size() ; ++i) Array.set(array , i , parse(type.getComponentType() , items.get(i)));
            if(!fixed || current == null) return array;
            System.arraycopy(array , 0 , current , 0 , Math.min(items.size() , Array.getLength(current)));
            return current;
        }
        if(type.isArray()) {
            if(s == null) return current;
            final int length = Integer.parseInt(s);
            final Object array = current != null && (fixed || Array.getLength(current) == length) ? current : Array.newInstance(type.getComponentType() , length);
            for(int i = 0 ; i < Math.min(length , Array.getLength(array)) ; ++i) {
                final Object old = current != null && i < Array.getLength(current) ? Array.get(current , i) : null;
                Array.set(array , i , get(values , name + '.' + i , type.getComponentType() , old , false));
            }
            return array;
        }
        boolean stored = false;
        for(final String key : values.keySet()) stored |= key.startsWith(name + '.');
        if(!stored) return current;
        final Object object = current != null ? current : construct(type);
        for(final Field f : fields(object.getClass())) {
            final Object old = f.get(object);
            final Object value = get(values , name + '.' + f.getName() , f.getType() , old , Modifier.isFinal(f.getModifiers()));
            if(value != old) f.set(object , value);
        }
        return object;
    }

    /** Makes a nested object through its constructor of fewest parameters, given zeros and nulls. */
    private static Object construct(final Class<?> type) throws Exception {
        Constructor<?> fewest = null;
        for(final Constructor<?> c : type.getDeclaredConstructors()) {
            if(fewest == null || c.getParameterTypes().length < fewest.getParameterTypes().length) fewest = c;
        }
        final Class<?>[] parameters = fewest.getParameterTypes();
        final Object[] args = new Object[parameters.length];
        for(int i = 0 ; i < args.length ; ++i) args[i] = parameters[i].isPrimitive() ? Array.get(Array.newInstance(parameters[i] , 1) , 0) : null;
        fewest.setAccessible(true);
        return fewest.newInstance(args);
    }

    /** @return the text of a simple value: numbers (a char as its code), true/false, an enum's name, escaped text. */
    private static String text(final Object value) {
        if(value == null) return NULL;
        if(value instanceof String) return escape((String)value);
        if(value instanceof Character) return Integer.toString((Character)value);
        if(value instanceof Enum) return ((Enum<?>)value).name();
        return value.toString();
    }

    @SuppressWarnings({"unchecked" , "rawtypes"}) private static Object parse(final Class<?> type , final String s) {
        if(NULL.equals(s)) return null;
        if(type == String.class) return unescape(s);
        if(type == boolean.class || type == Boolean.class) {
            if(!s.equals("true") && !s.equals("false")) throw new IllegalArgumentException(s);
            return Boolean.valueOf(s);
        }
        if(type == char.class || type == Character.class) return (char)Integer.parseInt(s);
        if(type.isEnum()) return Enum.valueOf((Class)type , s);
        if(type == byte.class || type == Byte.class) return Byte.valueOf(s);
        if(type == short.class || type == Short.class) return Short.valueOf(s);
        if(type == int.class || type == Integer.class) return Integer.valueOf(s);
        if(type == long.class || type == Long.class) return Long.valueOf(s);
        if(type == float.class || type == Float.class) return Float.valueOf(s);
        return Double.valueOf(s);
    }

    /** Escapes text so that it holds no space, comma or line break: {@code \\ \n \r \t \s \,}; the empty string is {@code \0}. */
    private static String escape(final String s) {
        if(s.isEmpty()) return "\\0";
        final StringBuilder b = new StringBuilder();
        for(final char c : s.toCharArray()) {
            final int i = "\\\n\r\t ,".indexOf(c);
            b.append(i < 0 ? String.valueOf(c) : "\\" + "\\nrts,".charAt(i));
        }
        return b.toString();
    }

    private static String unescape(final String s) {
        if(s == null || NULL.equals(s)) return null;
        final StringBuilder b = new StringBuilder();
        for(int i = 0 ; i < s.length() ; ++i) {
            if(s.charAt(i) != '\\' || i + 1 == s.length()) {
                b.append(s.charAt(i));
                continue;
            }
            final int k = "\\nrts,0".indexOf(s.charAt(++i));
            if(k < 0) throw new IllegalArgumentException(s);
            if(k < 6) b.append("\\\n\r\t ,".charAt(k));
        }
        return b.toString();
    }

    /** Splits a list at its unescaped commas; "" is the empty list. */
    private static List<String> split(final String s) {
        final List<String> items = new ArrayList<String>();
        if(s.isEmpty()) return items;
        int start = 0;
        for(int i = 0 ; i < s.length() ; ++i) {
            if(s.charAt(i) == '\\') {
                ++i;
            }
            else if(s.charAt(i) == ',') {
                items.add(s.substring(start , i));
                start = i + 1;
            }
        }
        items.add(s.substring(start));
        return items;
    }

    // ---------------------------------------------------------------- the document file

    /**
     * Reads a document file: header lines {@code #version V}, {@code #platform P},
     * {@code #slots I...}, {@code #part N}, {@code #layers N}; record lines
     * {@code TAG key... name=value ...}; blank lines and lines starting
     * with {@code //} are ignored.
     *
     * @throws IOException
     *             when the file cannot be read, or a line is unreadable (named by its number).
     */
    static Pdk read(final File file) throws IOException {
        final Pdk pdk = new Pdk();
        pdk.file = file;
        final BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file) , StandardCharsets.UTF_8));
        try {
            int number = 0;
            for(String line = in.readLine() ; line != null ; line = in.readLine()) {
                ++number;
                try {
                    pdk.readLine(line.trim());
                }
                catch(final RuntimeException e) {
                    throw new IOException(file + ":" + number + ": unreadable line: " + line , e);
                }
            }
        }
        finally {
            in.close();
        }
        return pdk;
    }

    private void readLine(final String line) {
        if(line.isEmpty() || line.startsWith("//")) return;
        final String[] tokens = line.split("\\s+");
        if(tokens[0].equals("#version")) {
            version = Version.valueOf(tokens[1]);
        }
        else if(tokens[0].equals("#platform")) {
            platform = tokens[1];
        }
        else if(tokens[0].equals("#part")) {
            partID = Short.parseShort(tokens[1]);
        }
        else if(tokens[0].equals("#layers")) {
            maxLayers = Integer.parseInt(tokens[1]);
        }
        else if(tokens[0].equals("#slots")) {
            slots = new short[tokens.length - 1];
            for(int i = 1 ; i < tokens.length ; ++i) slots[i - 1] = Short.parseShort(tokens[i]);
        }
        else {
            final Extag tag = Extag.valueOf(tokens[0]);
            final List<Integer> key = new ArrayList<Integer>();
            final Map<String , String> values = new LinkedHashMap<String , String>();
            for(int i = 1 ; i < tokens.length ; ++i) {
                final int eq = tokens[i].indexOf('=');
                if(eq < 0 && values.isEmpty()) key.add(Integer.parseInt(tokens[i]));
                else if(eq > 0) values.put(tokens[i].substring(0 , eq) , tokens[i].substring(eq + 1));
                else throw new IllegalArgumentException(tokens[i]);
            }
            table(tag).put(key , values);
        }
    }

    /** Writes the document file, in the form {@link #read(File)} reads. */
    void write(final File file) throws IOException {
        final PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file) , StandardCharsets.UTF_8));
        try {
            out.println("#version " + version.name());
            out.println("#platform " + platform);
            final StringBuilder list = new StringBuilder("#slots");
            for(final short inst : slots) list.append(' ').append(inst);
            out.println(list);
            out.println("#part " + partID);
            out.println("#layers " + maxLayers);
            for(final Map.Entry<Extag , TreeMap<List<Integer> , Map<String , String>>> table : records.entrySet()) {
                for(final Map.Entry<List<Integer> , Map<String , String>> record : table.getValue().entrySet()) {
                    final StringBuilder line = new StringBuilder(table.getKey().name());
                    for(final int k : record.getKey()) line.append(' ').append(k);
                    for(final Map.Entry<String , String> value : record.getValue().entrySet()) line.append(' ').append(value.getKey()).append('=').append(value.getValue());
                    out.println(line);
                }
            }
        }
        finally {
            out.close();
        }
        if(out.checkError()) throw new IOException(file.toString());
    }
}
