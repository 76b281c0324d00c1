/*
 * Holds one raw text record read and written through a Pdk object, and expands its caret markup
 * into a plain string (toString) or a DOM element of text runs (toNameDisplay). load, next,
 * previous, save, create and delete hand the instance to the Pdk object, and the expansion methods
 * then walk the text caret by caret. Each caret construct is tried first as an accidental (only in
 * toNameDisplay), then as an insert from the caretCommands table, and otherwise is passed to
 * Pdk.parseCaretCommand. Inserts read static header texts, the page count and the layout that
 * callers must set beforehand, and these are shared by every instance. Before FIN_2012 the
 * encoding follows the current font, and the text may be reloaded once in that encoding.
 */
package com.talvovia.finaletools;

import com.talvovia.fonttools.FinaleFont;
import com.talvovia.util.StringStringHashMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Instances are created by the static helpers in this class or by package code. Each instance
 * carries per-record formatting state that the expansion loops change as they run, so one instance
 * should not expand two texts at the same time.
 */
final class RawText
{
    /**
     * Static initializers run in textual order, so this block fills the insert-token constants and
     * the strings table before the static fields below are initialized and before any instance
     * exists. The instance initializer of encoding reads strings[2], so moving this block below
     * the first instance creation would fail.
     */
    static
    {
        COPYRIGHT_INSERT = fromChars(toChars(""));
        VALUE_INSERT = fromChars(toChars(""));
        CONTROL_INSERT = fromChars(toChars(""));
        LYRICIST_INSERT = fromChars(toChars(""));
        PAGE_INSERT_START = fromChars(toChars(""));
        DESCRIPTION_INSERT = fromChars(toChars(""));
        REHEARSAL_INSERT = fromChars(toChars(""));
        PARTNAME_INSERT = fromChars(toChars(""));
        TOTPAGES_INSERT = fromChars(toChars(""));
        ARRANGER_INSERT = fromChars(toChars(""));
        SUBTITLE_INSERT = fromChars(toChars(""));
        COMPOSER_INSERT = fromChars(toChars(""));
        TITLE_INSERT = fromChars(toChars(""));
        // The table is read only by index across the class: strings[2] is the default pre-2012
        // encoding, several indexes are font or platform names compared in the undertie logic, and
        // the rest are messages passed to DoletRuntimeException.
        final String[] decoded = new String[]
        {
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars("")),
                fromChars(toChars(""))
        };
        strings = decoded;
    }
    
    private final Extag tag;
    /**
     * Read back through getRawTextNumber after load or next, and passed to load again when the
     * text is reloaded in another encoding.
     */
    private short rawTextNumber = 0;
    /**
     * Raw text with caret markup, where '^' starts each command or insert; never null in the shown
     * paths except when a caller passes null to setText.
     */
    private String text = "";
    /**
     * Filled by insertValue with one entry per kind of credit insert it expands; cleared by load,
     * next and previous, so it describes only inserts expanded since the last fetch.
     */
    private final HashSet<String> creditTypes = new HashSet<String>();
    /**
     * Only a starting value: both constructors overwrite it according to the version.
     */
    private String encoding = strings[2];
    /**
     * Current font number; the expansion loops read it again after every parseCaretCommand call to
     * pick the font name for the next piece of text.
     */
    private short font = 0;
    private short size = 0;
    private short efx = 0;
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    private int tracking = 0;
    private int baselineShift = 0;
    private int superscript = 0;
    /**
     * Set to true only when a rehearsal insert produced a value; load clears it only when a
     * different record number is loaded, and next and previous always clear it.
     */
    private boolean scoreExpressionDependent = false;
    /**
     * Set only by the getParsedText overload that receives the text directly, because a reload
     * would replace that caller text with whatever is stored under rawTextNumber.
     */
    private boolean noEncodingReload = false;
    /**
     * When true after a parsed command, the expansion writes a literal '^' instead of applying the
     * undertie rule.
     */
    private boolean singleCaret = false;
    /**
     * Number of characters the last accidentalValue or insertValue call consumed; both reset it to
     * 0 on entry, so callers must read it right after the call, and 0 means the caret was not
     * matched.
     */
    private int insertLength = 0;
    private final Pdk fx;
    private final Version version;
    private final int tagValue;
    private final int versionValue;
    /**
     * Threshold for the whitespace attribute on text runs: with the default of 30 the attribute is
     * written; lowering it below 30 with setSaveVersion turns it off.
     */
    private static int saveVersion = 30;
    private static String titleText = "";
    private static String composerText = "";
    private static String copyrightText = "";
    private static String descriptionText = "";
    private static String partnameText = "";
    private static String lyricistText = "";
    private static String arrangerText = "";
    private static String subtitleText = "";
    /**
     * Returned by the total-pages insert; the default of 0 is returned as "0" until setPageCount
     * is called.
     */
    private static short pageCount = 0;
    /**
     * Must be set with setLayout before toNameDisplay flushes a single-font run, since the flush
     * compares that font with layout.getWordFont().
     */
    private static Layout layout = null;
    /**
     * Encoding the cached header texts were last loaded in; checkHeaderEncoding reloads them only
     * when the record's encoding differs from it.
     */
    private static String headerEncoding = "";
    private static String partnameEncoding = "";
    /**
     * These encodings are recorded by getFileInfo after it parses a file info text of the matching
     * id.
     */
    private static String titleEncoding = "";
    private static String composerEncoding = "";
    private static String copyrightEncoding = "";
    private static String descriptionEncoding = "";
    private static String lyricistEncoding = "";
    private static String arrangerEncoding = "";
    private static String subtitleEncoding = "";
    public static final char HARD_SPACE = '\u00a0';
    /**
     * Replaces 'I' or '_' in the undertie fonts handled by convertUnderties and the expansion
     * loops.
     */
    public static final char UNDERTIE = '‿';
    public static final char SOFT_HYPHEN = '\u00ad';
    public static final char EN_DASH = '–';
    /**
     * Each insert token is stored in caretCommands with itself as the value, which is how
     * insertValue tells named inserts apart from direct replacements.
     */
    public static final String VALUE_INSERT;
    public static final String CONTROL_INSERT;
    public static final String TITLE_INSERT;
    public static final String COMPOSER_INSERT;
    public static final String COPYRIGHT_INSERT;
    public static final String DESCRIPTION_INSERT;
    public static final String TOTPAGES_INSERT;
    public static final String PARTNAME_INSERT;
    public static final String LYRICIST_INSERT;
    public static final String ARRANGER_INSERT;
    public static final String SUBTITLE_INSERT;
    public static final String REHEARSAL_INSERT;
    /**
     * Matched with startsWith rather than looked up, because a page insert carries a numeric
     * offset after this prefix.
     */
    private static final String PAGE_INSERT_START;
    private static final StringStringHashMap caretCommands;
    private static final StringStringHashMap caretAccidentals;
    /**
     * Keys are Extag values; the constructor taking a short builds the same kind of key from
     * Etag.TEXT and the tag number.
     */
    private static Map<Integer, Extag> tags = new HashMap<Integer, Extag>();
    private static final String[] strings;
    
    /**
     * Relies on the insert constants from the first static block and on the HashMap assigned to
     * tags in its field initializer, both of which are set earlier in textual order.
     */
    static
    {
        caretCommands = new StringStringHashMap();
        caretAccidentals = new StringStringHashMap();
        // An empty value here makes insertValue report no insert, so such tokens fall through to
        // Pdk.parseCaretCommand; a non-empty value different from its key is returned in place of
        // the token.
        RawText.caretCommands.put(fromChars(toChars("")), "");
        RawText.caretCommands.put(fromChars(toChars("")), "");
        RawText.caretCommands.put(fromChars(toChars("")), fromChars(toChars("")));
        RawText.caretCommands.put(fromChars(toChars("")), fromChars(toChars("")));
        RawText.caretCommands.put(fromChars(toChars("")), "");
        RawText.caretCommands.put(fromChars(toChars("")), "");
        RawText.caretCommands.put(RawText.VALUE_INSERT, RawText.VALUE_INSERT);
        RawText.caretCommands.put(RawText.CONTROL_INSERT, RawText.CONTROL_INSERT);
        RawText.caretCommands.put(RawText.TITLE_INSERT, RawText.TITLE_INSERT);
        RawText.caretCommands.put(RawText.COMPOSER_INSERT, RawText.COMPOSER_INSERT);
        RawText.caretCommands.put(RawText.COPYRIGHT_INSERT, RawText.COPYRIGHT_INSERT);
        RawText.caretCommands.put(RawText.DESCRIPTION_INSERT, RawText.DESCRIPTION_INSERT);
        RawText.caretCommands.put(RawText.PAGE_INSERT_START, RawText.PAGE_INSERT_START);
        RawText.caretCommands.put(RawText.PARTNAME_INSERT, RawText.PARTNAME_INSERT);
        RawText.caretCommands.put(RawText.LYRICIST_INSERT, RawText.LYRICIST_INSERT);
        RawText.caretCommands.put(RawText.ARRANGER_INSERT, RawText.ARRANGER_INSERT);
        RawText.caretCommands.put(RawText.SUBTITLE_INSERT, RawText.SUBTITLE_INSERT);
        RawText.caretCommands.put(RawText.REHEARSAL_INSERT, RawText.REHEARSAL_INSERT);
        RawText.caretCommands.put(RawText.TOTPAGES_INSERT, RawText.TOTPAGES_INSERT);
        RawText.caretCommands.put(fromChars(toChars("")), "");
        RawText.caretCommands.put(fromChars(toChars("")), "");
        RawText.caretCommands.lock();
        RawText.caretAccidentals.put(fromChars(toChars("")), fromChars(toChars("")));
        RawText.caretAccidentals.put(fromChars(toChars("")), fromChars(toChars("")));
        RawText.caretAccidentals.put(fromChars(toChars("")), fromChars(toChars("")));
        RawText.caretAccidentals.put(fromChars(toChars("")), fromChars(toChars("")));
        RawText.caretAccidentals.put(fromChars(toChars("")), fromChars(toChars("")));
        RawText.caretAccidentals.lock();
        // Registers all seven text tags so the short-tag constructor can map a number back to its
        // Extag.
        RawText.tags.put(Extag.TX_TEXT_BLOCK.getValue(), Extag.TX_TEXT_BLOCK);
        RawText.tags.put(Extag.TX_TEXT_EXPRESSION.getValue(), Extag.TX_TEXT_EXPRESSION);
        RawText.tags.put(Extag.TX_SMART_SHAPE.getValue(), Extag.TX_SMART_SHAPE);
        RawText.tags.put(Extag.TX_FILE_INFO.getValue(), Extag.TX_FILE_INFO);
        RawText.tags.put(Extag.TX_VERSE_LYRIC.getValue(), Extag.TX_VERSE_LYRIC);
        RawText.tags.put(Extag.TX_SECTION_LYRIC.getValue(), Extag.TX_SECTION_LYRIC);
        RawText.tags.put(Extag.TX_CHORUS_LYRIC.getValue(), Extag.TX_CHORUS_LYRIC);
        // The map becomes read-only once filled, so no later code can add tags.
        RawText.tags = Collections.unmodifiableMap(RawText.tags);
    }
    
    /**
     * From FIN_2012 the record uses the Pdk object's Unicode encoding; older versions start with
     * the default encoding, which the expansion loops may later switch to the font's encoding.
     */
    RawText(final Pdk fx, final Version version, final Extag tag) {
        this.fx = fx;
        this.version = version;
        this.versionValue = version.getValue();
        this.tag = tag;
        this.tagValue = tag.getValue();
        if (version.GE(Version.FIN_2012)) {
            this.encoding = fx.getUnicodeEncoding();
        }
        else {
            this.encoding = RawText.strings[2];
        }
    }
    
    /**
     * The key puts the TEXT tag value in the high 16 bits and the text tag number in the low 16
     * bits, matching the keys registered from Extag; a number that is not registered falls back to
     * TX_TEXT_BLOCK.
     */
    RawText(final Pdk fx, final Version version, final short textTagNumber) {
        this.fx = fx;
        this.version = version;
        this.versionValue = version.getValue();
        final Integer key = Integer.valueOf(Etag.TEXT.getValue() << 16 | textTagNumber);
        if (RawText.tags.containsKey(key)) {
            this.tag = RawText.tags.get(key);
        }
        else {
            this.tag = Extag.TX_TEXT_BLOCK;
        }
        this.tagValue = this.tag.getValue();
        if (version.GE(Version.FIN_2012)) {
            this.encoding = fx.getUnicodeEncoding();
        }
        else {
            this.encoding = RawText.strings[2];
        }
    }
    
    public short getRawTextNumber() {
        return this.rawTextNumber;
    }
    
    public String getText() {
        return this.text;
    }
    
    public void setText(final String text) {
        this.text = text;
    }
    
    public String getEncoding() {
        return this.encoding;
    }
    
    public void setEncoding(final String encoding) {
        this.encoding = encoding;
    }
    
    public short getFont() {
        return this.font;
    }
    
    public short getSize() {
        return this.size;
    }
    
    public short getEfx() {
        return this.efx;
    }
    
    public int getRed() {
        return this.red;
    }
    
    public int getGreen() {
        return this.green;
    }
    
    public int getBlue() {
        return this.blue;
    }
    
    public int getTracking() {
        return this.tracking;
    }
    
    public int getBaselineShift() {
        return this.baselineShift;
    }
    
    public int getSuperscript() {
        return this.superscript;
    }
    
    public boolean isSingleCaret() {
        return this.singleCaret;
    }
    
    public int getInsertLength() {
        return this.insertLength;
    }
    
    public boolean isScoreExpressionDependent() {
        return this.scoreExpressionDependent;
    }
    
    public static String getTitleText() {
        return RawText.titleText;
    }
    
    public static void setTitleText(final String titleText) {
        RawText.titleText = titleText;
    }
    
    public static String getComposerText() {
        return RawText.composerText;
    }
    
    public static void setComposerText(final String composerText) {
        RawText.composerText = composerText;
    }
    
    public static String getCopyrightText() {
        return RawText.copyrightText;
    }
    
    public static void setCopyrightText(final String copyrightText) {
        RawText.copyrightText = copyrightText;
    }
    
    public static String getDescriptionText() {
        return RawText.descriptionText;
    }
    
    public static void setDescriptionText(final String descriptionText) {
        RawText.descriptionText = descriptionText;
    }
    
    public static String getPartnameText() {
        return RawText.partnameText;
    }
    
    public static void setPartnameText(final String partnameText) {
        RawText.partnameText = partnameText;
    }
    
    public static String getLyricistText() {
        return RawText.lyricistText;
    }
    
    public static void setLyricistText(final String lyricistText) {
        RawText.lyricistText = lyricistText;
    }
    
    public static String getArrangerText() {
        return RawText.arrangerText;
    }
    
    public static void setArrangerText(final String arrangerText) {
        RawText.arrangerText = arrangerText;
    }
    
    public static String getSubtitleText() {
        return RawText.subtitleText;
    }
    
    public static void setSubtitleText(final String subtitleText) {
        RawText.subtitleText = subtitleText;
    }
    
    public static String getHeaderEncoding() {
        return RawText.headerEncoding;
    }
    
    public static void setHeaderEncoding(final String headerEncoding) {
        RawText.headerEncoding = headerEncoding;
    }
    
    public static short getPageCount() {
        return RawText.pageCount;
    }
    
    public static void setPageCount(final short pageCount) {
        RawText.pageCount = pageCount;
    }
    
    public static int getSaveVersion() {
        return RawText.saveVersion;
    }
    
    public static void setSaveVersion(final int saveVersion) {
        RawText.saveVersion = saveVersion;
    }
    
    /**
     * A read-only view of the live set, so it changes when a later expansion adds to it or a later
     * fetch clears it.
     */
    public Set<String> getCreditTypes() {
        return Collections.unmodifiableSet(this.creditTypes);
    }
    
    public static void setLayout(final Layout layout) {
        RawText.layout = layout;
    }
    
    /**
     * The Pdk object receives this instance with its text, encoding and the destination tag
     * number.
     */
    boolean create(final short destTextTag) {
        return this.fx.createRawText(this, destTextTag);
    }
    
    /**
     * Reloading the same number, as the encoding reload in the expansion loops does, keeps
     * scoreExpressionDependent, while creditTypes is always cleared; direction 0 asks for exactly
     * this number.
     */
    boolean load(final short number) {
        if (this.rawTextNumber != number) {
            this.scoreExpressionDependent = false;
        }
        this.creditTypes.clear();
        return this.fx.loadRawText(this, number, 0);
    }
    
    boolean save() {
        return this.fx.saveRawText(this);
    }
    
    boolean delete() {
        return this.fx.deleteRawText(this);
    }
    
    /**
     * Direction -1 asks for the record before fromNumber, and next uses +1 for the one after;
     * deleteAll walks the records with next.
     */
    boolean previous(final short fromNumber) {
        this.scoreExpressionDependent = false;
        this.creditTypes.clear();
        return this.fx.loadRawText(this, fromNumber, -1);
    }
    
    boolean next(final short fromNumber) {
        this.scoreExpressionDependent = false;
        this.creditTypes.clear();
        return this.fx.loadRawText(this, fromNumber, 1);
    }
    
    /**
     * Uses the same token extraction as insertValue but looks the token up in caretAccidentals,
     * and sets insertLength only when the table gives a non-empty value, so a miss leaves
     * insertLength at 0 and the caller tries the insert table next.
     */
    private String accidentalValue(final String s) {
        try {
            this.insertLength = 0;
            if (s.length() == 0) {
                return "";
            }
            if (s.charAt(0) != '^') {
                return "";
            }
            final int index = s.indexOf("");
            if (index < 0) {
                return "";
            }
            // The token runs from the caret through the matched end position, and its length is
            // what the caller skips in the text.
            final String caretToken = s.substring(0, index + 1);
            final String value = RawText.caretAccidentals.get(caretToken);
            if (value.length() == 0) {
                return "";
            }
            this.insertLength = caretToken.length();
            return value;
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[20]);
        }
    }
    
    /**
     * Only versions from FIN_2K1 up to but not including FIN_2K8 reload header texts here. The
     * texts are re-read through Header only when this record's encoding differs from
     * headerEncoding, so repeated inserts in one encoding reuse the cached texts.
     */
    private void checkHeaderEncoding() {
        try {
            if (this.version.LT(Version.FIN_2K1) || this.version.GE(Version.FIN_2K8)) {
                return;
            }
            if (!RawText.headerEncoding.equals(this.encoding)) {
                final Header rawHeader = new Header(this.fx, this.version);
                rawHeader.setEncoding(this.encoding);
                if (rawHeader.load()) {
                    RawText.titleText = rawHeader.getTitle();
                    RawText.composerText = rawHeader.getComposer();
                    RawText.copyrightText = rawHeader.getUserCopyright();
                    RawText.descriptionText = rawHeader.getDescription();
                    if (RawText.descriptionText == null) {
                        RawText.descriptionText = "";
                    }
                    // Updated only after a successful load, so a failed load leaves headerEncoding
                    // unchanged and the next insert tries again.
                    RawText.headerEncoding = this.encoding;
                }
            }
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[27]);
        }
    }
    
    private void checkFileInfoEncoding(final short fileInfoId) {
    }
    
    /**
     * For the font named strings[7] every 'I' becomes an undertie; for the font named strings[22],
     * only on the platform strings[23], every '_' does. For example "aIb" in the first font
     * becomes "a‿b"; any other font returns the text unchanged.
     */
    private static String convertUnderties(final Pdk pdk, final String s, final String fontName) {
        try {
            if (fontName.equals(RawText.strings[7])) {
                return s.replace('I', RawText.UNDERTIE);
            }
            if (pdk.finalePlatform().equals(RawText.strings[23]) && fontName.equals(RawText.strings[22])) {
                return s.replace('_', RawText.UNDERTIE);
            }
            return s;
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[24]);
        }
    }
    
    /**
     * Splits the text into runs: each run becomes a child element strings[8], and each accidental
     * insert closes the current run and adds its own strings[6] element. A run gets a font
     * attribute only when all its text came from one font that differs from the layout's word
     * font. Empty or null text returns null rather than an empty element.
     */
    private Element toNameDisplay(final Document document, final String elementName) {
        try {
            if (this.text == null || this.text.length() == 0) {
                return null;
            }
            String remaining = this.text;
            final StringBuffer sb = new StringBuffer(this.text.length());
            boolean reloadedRaw = false;
            boolean done = false;
            // font of the first text run, and whether any later run uses another font
            short firstFont = -1;
            boolean mixedFonts = false;
            final Element element = document.createElement(elementName);
            // Each pass appends the plain text up to the next caret and then consumes one caret
            // construct, so remaining shrinks on every pass unless a command cannot be parsed.
            while (!done) {
                final String previous = remaining;
                final int index = remaining.indexOf(94);
                
                // No caret remains, so the tail gets ASCII-only stripping or undertie conversion
                // and the loop ends.
                if (index < 0) {
                    String rest = remaining;
                    final String fontName = this.fx.fontNumToName(this.font);
                    if (FinaleFont.isAsciiOnlyFont(this.fx, fontName)) {
                        rest = MusicText.stripAsciiOnlyFont(rest, fontName);
                    }
                    else {
                        rest = convertUnderties(this.fx, rest, fontName);
                    }
                    sb.append(rest);
                    // firstFont records the font of the first non-empty piece of the run; a later
                    // piece in another font sets mixedFonts, which stops the run from getting a
                    // font attribute.
                    if (rest.length() > 0 && !mixedFonts) {
                        if (firstFont < 0) {
                            firstFont = this.font;
                        }
                        else if (this.font != firstFont) {
                            mixedFonts = true;
                        }
                    }
                    done = true;
                    continue;
                }
                // Text before a caret gets ASCII-only stripping but no undertie conversion, since
                // undertie letters after a command are handled in the command branch below.
                if (index > 0) {
                    String prefix = remaining.substring(0, index);
                    final String prefixFontName = this.fx.fontNumToName(this.font);
                    if (FinaleFont.isAsciiOnlyFont(this.fx, prefixFontName)) {
                        prefix = MusicText.stripAsciiOnlyFont(prefix, prefixFontName);
                    }
                    sb.append(prefix);
                    if (prefix.length() > 0 && !mixedFonts) {
                        if (firstFont < 0) {
                            firstFont = this.font;
                        }
                        else if (this.font != firstFont) {
                            mixedFonts = true;
                        }
                    }
                    remaining = remaining.substring(index);
                }
                // Accidentals are tried before inserts so that an accidental token closes the
                // current run instead of being merged into it.
                final String accidentalValue = this.accidentalValue(remaining);
                if (this.insertLength > 0) {
                    if (sb.length() > 0) {
                        final String runText = sb.toString();
                        final Element textElement = DomTools.createTextElement(document, RawText.strings[8], runText, true);
                        // Text with whitespace is marked with the strings[5] attribute only when
                        // saveVersion is at least 30.
                        if (RawText.saveVersion >= 30 && CharsetChooser.hasWhitespace(runText)) {
                            textElement.setAttribute(RawText.strings[5], RawText.strings[3]);
                        }
                        if (!mixedFonts && firstFont >= 0) {
                            final String firstFontName = this.fx.fontNumToName(firstFont);
                            if (!RawText.layout.getWordFont().getFontName().equals(firstFontName)) {
                                DomTools.setTextAttribute(textElement, RawText.strings[4], firstFontName, false);
                            }
                        }
                        element.appendChild(textElement);
                    }
                    element.appendChild(DomTools.createTextElement(document, RawText.strings[6], accidentalValue));
                    remaining = remaining.substring(this.insertLength);
                    // Run state is reset after each flush, so the next run's font attribute
                    // depends only on its own text.
                    sb.setLength(0);
                    sb.ensureCapacity(remaining.length());
                    firstFont = -1;
                    mixedFonts = false;
                }
                else {
                    // This overload passes no expression and page 0, so page, value, control and
                    // rehearsal inserts report no match here and reach parseCaretCommand instead.
                    final String insertValue = this.insertValue(remaining);
                    if (this.insertLength > 0) {
                        sb.append(insertValue);
                        if (insertValue.length() > 0 && !mixedFonts) {
                            if (firstFont < 0) {
                                firstFont = this.font;
                            }
                            else if (this.font != firstFont) {
                                mixedFonts = true;
                            }
                        }
                        remaining = remaining.substring(this.insertLength);
                    }
                    else {
                        // parseCaretCommand returns the text after the command; if it returns the
                        // same string, nothing was consumed and the loop would repeat forever, so
                        // the rest of the text is dropped and the loop stops.
                        final String beforeCommand = remaining;
                        remaining = this.fx.parseCaretCommand(this, remaining);
                        if (remaining.equals(previous) || remaining.equals(beforeCommand)) {
                            remaining = "";
                            done = true;
                        }
                        // Before FIN_2012 a command may have changed the font, and a font with a
                        // known encoding that differs from the current one switches the record's
                        // encoding.
                        if (this.version.LT(Version.FIN_2012)) {
                            final String fontEncoding = FontInfo.findEncoding(this.fx, this.version, this.font);
                            if (!FontInfo.isUnknownEncoding(this.font) && !this.encoding.equals(fontEncoding)) {
                                this.encoding = fontEncoding;
                                // reload the raw text in the font's encoding if nothing was read yet
                                if (sb.length() == 0 && !reloadedRaw) {
                                    // reloadedRaw allows only one reload per call, so a font whose
                                    // encoding keeps changing cannot restart the loop endlessly;
                                    // from FIN_2012 this branch is skipped.
                                    this.load(this.rawTextNumber);
                                    reloadedRaw = true;
                                    remaining = this.text;
                                    continue;
                                }
                            }
                        }
                        if (this.singleCaret) {
                            sb.append('^');
                        }
                        else {
                            // After a command in the font named strings[7], a leading 'I' becomes
                            // an undertie and is consumed.
                            if (this.fx.fontNumToName(this.font).equals(RawText.strings[7]) && remaining.length() > 0 && remaining.charAt(0) == 'I') {
                                sb.append(RawText.UNDERTIE);
                                if (remaining.length() > 1) {
                                    remaining = remaining.substring(1);
                                }
                                else {
                                    remaining = "";
                                }
                            }
                        }
                    }
                }
            }
            // The last run is flushed with the same whitespace and font rules as the runs closed
            // by accidentals.
            if (sb.length() > 0) {
                final String runText = sb.toString();
                final Element textElement = DomTools.createTextElement(document, RawText.strings[8], runText, true);
                if (RawText.saveVersion >= 30 && CharsetChooser.hasWhitespace(runText)) {
                    textElement.setAttribute(RawText.strings[5], RawText.strings[3]);
                }
                if (!mixedFonts && firstFont >= 0) {
                    final String firstFontName = this.fx.fontNumToName(firstFont);
                    if (!RawText.layout.getWordFont().getFontName().equals(firstFontName)) {
                        DomTools.setTextAttribute(textElement, RawText.strings[4], firstFontName, false);
                    }
                }
                element.appendChild(textElement);
            }
            return element;
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[9]);
        }
    }
    
    public String parseCaretCommand(final String s) {
        return this.fx.parseCaretCommand(this, s);
    }
    
    public boolean any() {
        return this.fx.anyRawText(this);
    }
    
    /**
     * Runs toString only for its side effects: before FIN_2012 expansion may switch the encoding
     * and reload the text; the string itself is discarded.
     */
    public void checkEncoding() {
        this.toString();
    }
    
    /**
     * Expands one insert at the start of s and returns its text, setting insertLength to the
     * number of characters to skip; a return with insertLength 0 means no insert was recognized.
     * The expression, score expression and page supply the values of the context-dependent
     * inserts.
     */
    public String insertValue(final String s, final Expression expression, final ScoreExpression scoreExpression, final int page) {
        try {
            this.insertLength = 0;
            if (s.length() == 0) {
                return "";
            }
            if (s.charAt(0) != '^') {
                return "";
            }
            final int index = s.indexOf("");
            if (index < 0) {
                return "";
            }
            final String caretToken = s.substring(0, index + 1);
            // A page number insert needs a page: with page 0 it is not expanded. The offset
            // between the prefix and the token end is added to the page, so page 3 with offset 2
            // gives "5", and with offset -1 gives "2"; a non-numeric offset reports no match.
            if (caretToken.startsWith(RawText.PAGE_INSERT_START)) {
                if (page == 0) {
                    return "";
                }
                int offset = 0;
                final String offsetText = s.substring(RawText.PAGE_INSERT_START.length(), index);
                boolean parsed;
                try {
                    offset = Integer.parseInt(offsetText);
                    parsed = true;
                }
                catch (NumberFormatException ex) {
                    parsed = false;
                }
                if (!parsed) {
                    return "";
                }
                this.insertLength = caretToken.length();
                this.creditTypes.add(RawText.strings[15]);
                return Integer.toString(page + offset);
            }
            else {
                // An empty table value means the token is not an insert; a value different from
                // the token is a direct replacement returned as it is.
                final String command = RawText.caretCommands.get(caretToken);
                if (command.length() == 0) {
                    return "";
                }
                if (!command.equals(caretToken)) {
                    this.insertLength = caretToken.length();
                    return command;
                }
                if (command.equals(RawText.TITLE_INSERT)) {
                    this.insertLength = caretToken.length();
                    this.checkHeaderEncoding();
                    this.creditTypes.add(RawText.strings[10]);
                    return RawText.titleText;
                }
                if (command.equals(RawText.COMPOSER_INSERT)) {
                    this.insertLength = caretToken.length();
                    this.checkHeaderEncoding();
                    this.creditTypes.add(RawText.strings[13]);
                    return RawText.composerText;
                }
                if (command.equals(RawText.COPYRIGHT_INSERT)) {
                    this.insertLength = caretToken.length();
                    this.checkHeaderEncoding();
                    this.creditTypes.add(RawText.strings[14]);
                    return RawText.copyrightText;
                }
                if (command.equals(RawText.DESCRIPTION_INSERT)) {
                    this.insertLength = caretToken.length();
                    this.checkHeaderEncoding();
                    return RawText.descriptionText;
                }
                if (command.equals(RawText.LYRICIST_INSERT)) {
                    this.insertLength = caretToken.length();
                    this.creditTypes.add(RawText.strings[12]);
                    return RawText.lyricistText;
                }
                if (command.equals(RawText.ARRANGER_INSERT)) {
                    this.insertLength = caretToken.length();
                    this.creditTypes.add(RawText.strings[16]);
                    return RawText.arrangerText;
                }
                if (command.equals(RawText.SUBTITLE_INSERT)) {
                    this.insertLength = caretToken.length();
                    this.creditTypes.add(RawText.strings[11]);
                    return RawText.subtitleText;
                }
                if (command.equals(RawText.PARTNAME_INSERT)) {
                    this.insertLength = caretToken.length();
                    return RawText.partnameText;
                }
                // Checked against the Pdk object's version rather than this record's version;
                // before FIN_2K3 the token is not consumed.
                if (command.equals(RawText.TOTPAGES_INSERT)) {
                    if (this.fx.getVersion().GE(Version.FIN_2K3)) {
                        this.insertLength = caretToken.length();
                        return Short.toString(RawText.pageCount);
                    }
                    return "";
                }
                else if (expression == null) {
                    return "";
                }
                else if (command.equals(RawText.VALUE_INSERT)) {
                    this.insertLength = caretToken.length();
                    return Short.toString(expression.getValue());
                }
                else if (command.equals(RawText.REHEARSAL_INSERT)) {
                    // Unlike the other inserts, the token is consumed before the checks, so a
                    // rehearsal insert that cannot be resolved before FIN_2010 or without a score
                    // expression is removed and yields empty text.
                    this.insertLength = caretToken.length();
                    if (this.version.LT(Version.FIN_2010) || scoreExpression == null) {
                        return "";
                    }
                    final String autoRehearsalInsert = this.fx.autoRehearsalInsert(expression.getCmper(), scoreExpression.getCmper(), scoreExpression.getRehearsalMarkOffset());
                    if (autoRehearsalInsert == null) {
                        return "";
                    }
                    // Marks the expanded text as depending on one score expression, since the mark
                    // comes from that expression's rehearsal offset.
                    this.scoreExpressionDependent = true;
                    return autoRehearsalInsert;
                }
                else {
                    // After the checks above, CONTROL_INSERT is the only self-mapped token left;
                    // any other command yields no match.
                    if (!command.equals(RawText.CONTROL_INSERT)) {
                        return "";
                    }
                    this.insertLength = caretToken.length();
                    return Short.toString(expression.getAuxdata1());
                }
            }
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[17]);
        }
    }
    
    /**
     * Used by the expansion loops, which have no expression or page context.
     */
    private String insertValue(final String s) {
        return this.insertValue(s, null, null, 0);
    }
    
    /**
     * Same walk as toNameDisplay but produces one plain string: accidental tokens are not looked
     * up in caretAccidentals here, and a reload is also skipped when noEncodingReload is set.
     */
    @Override
    public String toString() {
        try {
            if (this.text.length() == 0) {
                return "";
            }
            String remaining = this.text;
            final StringBuffer sb = new StringBuffer(this.text.length());
            boolean reloadedRaw = false;
            boolean done = false;
            while (!done) {
                final String previous = remaining;
                final int index = remaining.indexOf(94);
                
                if (index < 0) {
                    final String fontName = this.fx.fontNumToName(this.font);
                    String converted;
                    if (FinaleFont.isAsciiOnlyFont(this.fx, fontName)) {
                        converted = MusicText.stripAsciiOnlyFont(remaining, fontName);
                    }
                    else {
                        converted = convertUnderties(this.fx, remaining, fontName);
                    }
                    sb.append(converted);
                    done = true;
                    continue;
                }
                if (index > 0) {
                    String prefix = remaining.substring(0, index);
                    final String prefixFontName = this.fx.fontNumToName(this.font);
                    if (FinaleFont.isAsciiOnlyFont(this.fx, prefixFontName)) {
                        prefix = MusicText.stripAsciiOnlyFont(prefix, prefixFontName);
                    }
                    sb.append(prefix);
                    remaining = remaining.substring(index);
                }
                final String insertValue = this.insertValue(remaining);
                if (this.insertLength > 0) {
                    sb.append(insertValue);
                    remaining = remaining.substring(this.insertLength);
                }
                else {
                    final String beforeCommand = remaining;
                    remaining = this.fx.parseCaretCommand(this, beforeCommand);
                    // A command that consumed nothing ends the walk and drops the rest of the
                    // text, which keeps the loop from repeating forever.
                    if (remaining.equals(previous) || remaining.equals(beforeCommand)) {
                        remaining = "";
                        done = true;
                    }
                    if (this.version.LT(Version.FIN_2012)) {
                        final String fontEncoding = FontInfo.findEncoding(this.fx, this.version, this.font);
                        if (!FontInfo.isUnknownEncoding(this.font) && !this.encoding.equals(fontEncoding)) {
                            this.encoding = fontEncoding;
                            // reload the raw text in the font's encoding if nothing was read yet
                            if (sb.length() == 0 && !reloadedRaw && !this.noEncodingReload) {
                                this.load(this.rawTextNumber);
                                reloadedRaw = true;
                                remaining = this.text;
                                continue;
                            }
                        }
                    }
                    if (this.singleCaret) {
                        sb.append('^');
                    }
                    else {
                        final String fontName = this.fx.fontNumToName(this.font);
                        // Here the undertie rule after a command applies to two fonts, strings[7]
                        // and strings[18].
                        if ((fontName.equals(RawText.strings[7]) || fontName.equals(RawText.strings[18])) && remaining.length() > 0 && remaining.charAt(0) == 'I') {
                            sb.append(RawText.UNDERTIE);
                            if (remaining.length() > 1) {
                                remaining = remaining.substring(1);
                            }
                            else {
                                remaining = "";
                            }
                        }
                    }
                }
            }
            return sb.toString();
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[19]);
        }
    }
    
    /**
     * Before FIN_2012 the encoding is cleared before loading, so the font encoding check in
     * toString chooses the encoding and may reload the text once.
     */
    static String getParsedText(final Pdk pdk, final Version version, final Extag extag, final short rawTextNumber) {
        try {
            final RawText rawText = new RawText(pdk, version, extag);
            if (version.GE(Version.FIN_2012)) {
                rawText.encoding = pdk.getUnicodeEncoding();
            }
            else {
                rawText.encoding = "";
            }
            rawText.load(rawTextNumber);
            return rawText.toString();
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[1]);
        }
    }
    
    static String getParsedText(final Pdk pdk, final Version version, final short textTag, final short rawTextNumber) {
        try {
            final RawText rawText = new RawText(pdk, version, textTag);
            if (version.GE(Version.FIN_2012)) {
                rawText.encoding = pdk.getUnicodeEncoding();
            }
            else {
                rawText.encoding = "";
            }
            rawText.load(rawTextNumber);
            return rawText.toString();
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[1]);
        }
    }
    
    /**
     * Returns null when there is no document or the record cannot be loaded, so callers get either
     * a filled element or null.
     */
    static Element getNameDisplay(final Pdk pdk, final Version version, final Document document, final String elementName, final short textTag, final short rawTextNumber) {
        try {
            if (document == null) {
                return null;
            }
            final RawText rawText = new RawText(pdk, version, textTag);
            if (version.GE(Version.FIN_2012)) {
                rawText.encoding = pdk.getUnicodeEncoding();
            }
            else {
                rawText.encoding = "";
            }
            if (rawText.load(rawTextNumber)) {
                return rawText.toNameDisplay(document, elementName);
            }
            return null;
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[25]);
        }
    }
    
    /**
     * Only for FIN_2012 and later: the text comes from Pdk.autoNumberedName rather than a stored
     * record, and rawTextNumber is set only so that the instance carries the number; an empty name
     * gives null.
     */
    static Element getNameDisplay(final Pdk pdk, final Version version, final Document document, final String elementName, final short textTag, final short rawTextNumber, final short autoNameFirst, final short autoNameSecond) {
        try {
            if (document == null) {
                return null;
            }
            final RawText rawText = new RawText(pdk, version, textTag);
            if (version.LT(Version.FIN_2012)) {
                return null;
            }
            rawText.text = pdk.autoNumberedName(autoNameFirst, autoNameSecond, true);
            rawText.rawTextNumber = rawTextNumber;
            rawText.encoding = pdk.getUnicodeEncoding();
            if (rawText.text.length() <= 0) {
                return null;
            }
            return rawText.toNameDisplay(document, elementName);
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[21]);
        }
    }
    
    /**
     * Expands caller-supplied text without loading; before FIN_2012 the caller's encoding is used,
     * and noEncodingReload keeps the text from being replaced by the stored record.
     */
    static String getParsedText(final Pdk pdk, final Version version, final Extag extag, final String text, final short rawTextNumber, final String encoding) {
        try {
            final RawText rawText = new RawText(pdk, version, extag);
            if (version.LT(Version.FIN_2012)) {
                rawText.encoding = encoding;
            }
            else {
                rawText.encoding = pdk.getUnicodeEncoding();
            }
            rawText.text = text;
            rawText.rawTextNumber = rawTextNumber;
            rawText.noEncodingReload = true;
            return rawText.toString();
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[1]);
        }
    }
    
    /**
     * Starts before the first record: each next finds the record after the last one found, its
     * number is read back and it is deleted, and the search continues after that number until next
     * returns false.
     */
    public static void deleteAll(final Pdk pdk, final Version version, final Extag extag) {
        try {
            final RawText rawText = new RawText(pdk, version, extag);
            short rawTextNumber = 0;
            while (rawText.next(rawTextNumber)) {
                rawTextNumber = rawText.getRawTextNumber();
                rawText.delete();
            }
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[28]);
        }
    }
    
    /**
     * File info records exist only from FIN_2K8; from FIN_2012 the constructor's Unicode encoding
     * is kept and the caller's encoding is ignored. Returns the instance only when the Pdk object
     * reports that creation succeeded.
     */
    public static RawText createFileInfo(final Pdk pdk, final Version version, final short fileInfoId, final String text, final String encoding) {
        try {
            if (version.LT(Version.FIN_2K8)) {
                return null;
            }
            final RawText rawText = new RawText(pdk, version, Extag.TX_FILE_INFO);
            rawText.setText(text);
            if (version.LT(Version.FIN_2012)) {
                rawText.setEncoding(encoding);
            }
            if (rawText.create(fileInfoId)) {
                return rawText;
            }
            return null;
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[0]);
        }
    }
    
    /**
     * The encoding is recorded after toString has run, so it reflects any switch to the font's
     * encoding made during expansion. Ids outside the seven FileInfoID values still return the
     * parsed text, but no encoding is recorded for them.
     */
    public static String getFileInfo(final Pdk pdk, final Version version, final short fileInfoId) {
        try {
            if (version.LT(Version.FIN_2K8)) {
                return "";
            }
            final RawText rawText = new RawText(pdk, version, Extag.TX_FILE_INFO);
            if (!rawText.load(fileInfoId)) {
                return "";
            }
            final String parsedText = rawText.toString();
            switch (fileInfoId) {
                case FileInfoID.TITLE: {
                    RawText.titleEncoding = rawText.encoding;
                    break;
                }
                case FileInfoID.COMPOSER: {
                    RawText.composerEncoding = rawText.encoding;
                    break;
                }
                case FileInfoID.COPYRIGHT: {
                    RawText.copyrightEncoding = rawText.encoding;
                    break;
                }
                case FileInfoID.DESCRIPTION: {
                    RawText.descriptionEncoding = rawText.encoding;
                    break;
                }
                case FileInfoID.LYRICIST: {
                    RawText.lyricistEncoding = rawText.encoding;
                    break;
                }
                case FileInfoID.ARRANGER: {
                    RawText.arrangerEncoding = rawText.encoding;
                    break;
                }
                case FileInfoID.SUBTITLE: {
                    RawText.subtitleEncoding = rawText.encoding;
                    break;
                }
            }
            return parsedText;
        }
        catch (Exception ex) {
            throw new DoletRuntimeException(ex, RawText.strings[26]);
        }
    }
    
    // first decoding step: a single-character string is masked with a fixed key
    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6A;
        }
        return chars;
    }
    
    // second decoding step: every character is masked with a five-value rotating key
    private static String fromChars(final char[] chars) {
        // The mask depends only on the position modulo 5, so position 7 uses the same value as
        // position 2.
        for (int count = 0; count < chars.length; count++) {
            int key;
            switch (count % 5) {
                case 0: {
                    key = 36;
                    break;
                }
                case 1: {
                    key = 102;
                    break;
                }
                case 2: {
                    key = 115;
                    break;
                }
                case 3: {
                    key = 15;
                    break;
                }
                default: {
                    key = 106;
                    break;
                }
            }
            chars[count] ^= key;
        }
        // The result is interned, so equal results from separate calls are the same String object.
        return new String(chars).intern();
    }
    
    /**
     * Ids of the file info records that getFileInfo and createFileInfo take as fileInfoId;
     * getFileInfo records an encoding only for these seven.
     */
    interface FileInfoID
    {
        public static final short TITLE = 1;
        public static final short COMPOSER = 2;
        public static final short COPYRIGHT = 3;
        public static final short DESCRIPTION = 4;
        public static final short LYRICIST = 5;
        public static final short ARRANGER = 6;
        public static final short SUBTITLE = 7;
    }
}
