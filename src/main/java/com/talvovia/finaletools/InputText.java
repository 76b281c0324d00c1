/*
 * Turns XML text elements into text expressions placed in the score or on a staff, or into page
 * credits, through the Pdk. The symbol-based elements go through the dynamics, metronome,
 * harp-pedal and percussion helpers. A constructor captures the source element or node list and
 * the default word font. A createAllText overload then sets the measure, duration and part context
 * and calls createAllFinaleText, which parses the sound once and alternates nextText with
 * createFinaleText. nextText merges consecutive nodes that share formatting into one output string
 * and leaves font, position, alignment and enclosure in fields that createFinaleText and toString
 * read. Equal toString keys let the importer reuse an existing text expression.
 */
package com.talvovia.finaletools;

import com.talvovia.fonttools.MusicFont;
import com.talvovia.fonttools.MusicTextFont;
import com.talvovia.fonttools.SpecialFont;
import com.talvovia.util.StringIntHashMap;
import com.talvovia.util.StringStringHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*===========================================================================*/

/**
* This class converts MusicXML text elements to Finale objects
* (text expressions with their score or staff expressions,
* and page credits).
*/

/*===========================================================================*/

final class InputText {

   /**
    * Source element whose descendants are walked; the NodeList constructor leaves it null, and
    * nextText returns false at once whenever it is null.
    */
   private final Element input;
   private final Pdk fx;
   private final Version version;

   /**
    * Owner of the layout and of the shared map from toString keys to text expression numbers; may
    * be null, in which case layout is null too.
    */
   private final FinaleFromXml importer;
   private final Layout layout;
   /**
    * True only for the constructor that takes placement, offset and staff; nextText then uses
    * input itself as the node at every index, and createScoreExpression keeps the caller's
    * placement, offset and staff instead of reading them from input.
    */
   private final boolean singleElement;

   /**
    * Measure that score expressions are created in; set by the createAllText overloads, 0 for the
    * overload without arguments.
    */
   private short finaleMeasure = 0;
   /**
    * Position inside the measure handed to createScoreExpression; 48 or more switches on a
    * playback attachment mode there.
    */
   private int edus = 0;

   /**
    * Part that supplies the start slot, staff scaling, staff lines and divisions; only
    * createScoreExpression and createStaffExpression dereference it.
    */
   private PartFromXml part = null;
   /**
    * Entry for note-attached placement; when it is non-null on versions before FIN_2K9,
    * createFinaleText creates a staff expression instead of a score expression.
    */
   private Entry entry = null;
   /**
    * Font, size and effects of the last node appended by nextText, seeded from the layout's word
    * font; later nodes compare against them to emit only the carets that differ.
    */
   private short fontNumber = 0;
   private short fontSize = 0;
   private short fontEfx = 0;
   private String defaultFontName = "";
   /**
    * Justification, horizontal and vertical alignment committed by nextText; they feed credits,
    * the text expression and the toString key.
    */
   private String justify = "";
   private String valign = "";
   private String halign = "";
   /**
    * Set by nextText for each node from the input's attribute, so it holds the same value for
    * every group taken from one input.
    */
   private String directive = "";
   /**
    * Category of the last node appended, from findMarkingCategory; 0 means no category was
    * matched.
    */
   private short categoryID = 0;
   /**
    * Positions in XML units together with has-flags, so an explicit 0 can be told apart from an
    * absent attribute; once set they persist across groups.
    */
   private double defaultX = 0.0;
   private double defaultY = 0.0;
   private boolean hasDefaultX = false;
   private boolean hasDefaultY = false;
   private double relativeX = 0.0;
   private double relativeY = 0.0;
   private boolean hasRelativeX = false;
   private boolean hasRelativeY = false;
   /**
    * Page number for a credit; it stays 0 unless the credit element carries the page attribute,
    * and the first constructor then defaults it to 1.
    */
   private short page = 0;

   /**
    * Fixed by the constructor from the input tag; it selects page-credit output in
    * createFinaleText and the credit centring in nextText.
    */
   private final boolean isCredit;
   private final FontInfo fontInfo;
   /**
    * Encoding of the text collected so far; from FIN_2012 it is the Pdk's Unicode encoding, and
    * before that nextText replaces it with each committed line encoding.
    */
   private String encoding = "";
   /**
    * Text of the group that the last nextText call built, including any caret formatting codes;
    * reset to empty at the start of every call.
    */
   private String output = "";
   /**
    * Enclosure committed for the current group; nextText compares each node's enclosure against it
    * to decide whether a new group must start.
    */
   private String enclosure = strings[50];
   /**
    * Nodes walked by nextText; isDone compares thisNodeIndex with nodeListLength, so a length of 0
    * produces no groups and a length of 1 produces one.
    */
   private final NodeList nodeList;
   private final int nodeListLength;
   /**
    * Index of the next node to process; nextText leaves it on the node that broke a group so that
    * the following call starts there.
    */
   private int thisNodeIndex = 0;
   /**
    * Number of groups built so far; createFinaleText attaches the sound only when it is 1, and
    * allows an empty output only for that first group.
    */
   private int outputIndex = 0;
   /**
    * Number of nodes consumed across all nextText calls; while it is 0 no attribute can force a
    * group break.
    */
   private int inputIndex = 0;
   private final InputSound sound;
   /**
    * When false, inline font and position carets are not written, so each nextText call emits a
    * single node; credits and FIN_2K4 or later set it true.
    */
   private final boolean useCarets;
   /**
    * Result of parsing the sound in createAllFinaleText; it lets the first group create an
    * expression even with empty text.
    */
   private boolean useSound = false;
   private String placement = "";
   /**
    * Font chosen by createFinalePercussion for the last percussion symbol; nextText loads it right
    * after the call.
    */
   private String percussionFont = "";
   private int offset = 0;
   private int staff = 0;
   /**
    * Shared by all instances and created lazily by the first constructor; it picks a per-line
    * encoding for versions before FIN_2012.
    */
   private static CharsetChooser charsetChooser = null;
   /**
    * Maps pedal step names to slots 0 to 7; the default of -1 makes unknown names fail the bounds
    * check in createFinaleHarpPedals.
    */
   private static final StringIntHashMap harpPedalStepIndex = new StringIntHashMap(-1);
   /**
    * Fallback for dynamics names the generic music font has no symbol for; the values are built
    * from the char arrays below.
    */
   private static final StringStringHashMap compoundDynamics = new StringStringHashMap();
   /**
    * Tag name to marking category, with 0 returned for unlisted tags.
    */
   private static final StringIntHashMap tagToCategoryID = new StringIntHashMap(0);
   /**
    * Text content to marking category, consulted only for the words tag in findMarkingCategory.
    */
   private static final StringIntHashMap wordsToCategoryID = new StringIntHashMap(0);
   /**
    * Two-character sequences that the static block wraps in Strings as values of compoundDynamics.
    */
   private static final char[] pppppp = new char[]{0x00B8, 0x00B8};
   private static final char[] ppppp = new char[]{0x00B8, 0x00B9};
   private static final char[] ffffff = new char[]{0x00EC, 0x00EC};
   private static final char[] fffff = new char[]{0x00EC, 0x00C4};
   private static final char[] rfz = new char[]{0x008E, 0x005A};
   private static final char[] rf = new char[]{0x008E, 0x0066};
   private static final char[] sff = new char[]{0x0053, 0x0066};
   private static final char[] ffz = new char[]{0x0066, 0x005A};
   private static final char[] sfff = new char[]{0x0053, 0x00C4};
   private static final char[] fffz = new char[]{0x00C4, 0x005A};
   private static final char[] sfffz = new char[]{};

   /**
    * Constant strings addressed by index throughout the class; each entry is passed through
    * scramble and then unscramble, and the trailing index comments are the lookup key.
    */
   private static final String[] strings = {
            unscramble(scramble("")), //0
            unscramble(scramble("")), //1
            unscramble(scramble("")), //2
            unscramble(scramble("")), //3
            unscramble(scramble("")), //4
            unscramble(scramble("")), //5
            unscramble(scramble("")), //6
            unscramble(scramble("")), //7
            unscramble(scramble("")), //8
            unscramble(scramble("")), //9
            unscramble(scramble("")), //10
            unscramble(scramble("")), //11
            unscramble(scramble("")), //12
            unscramble(scramble("")), //13
            unscramble(scramble("")), //14
            unscramble(scramble("")), //15
            unscramble(scramble("")), //16
            unscramble(scramble("")), //17
            unscramble(scramble("")), //18
            unscramble(scramble("")), //19
            unscramble(scramble("")), //20
            unscramble(scramble("")), //21
            unscramble(scramble("")), //22
            unscramble(scramble("")), //23
            unscramble(scramble("")), //24
            unscramble(scramble("")), //25
            unscramble(scramble("")), //26
            unscramble(scramble("")), //27
            unscramble(scramble("")), //28
            unscramble(scramble("")), //29
            unscramble(scramble("")), //30
            unscramble(scramble("")), //31
            unscramble(scramble("")), //32
            unscramble(scramble("")), //33
            unscramble(scramble("")), //34
            unscramble(scramble("")), //35
            unscramble(scramble("")), //36
            unscramble(scramble("")), //37
            unscramble(scramble("")), //38
            unscramble(scramble("")), //39
            unscramble(scramble("")), //40
            unscramble(scramble("")), //41
            unscramble(scramble("")), //42
            unscramble(scramble("")), //43
            unscramble(scramble("")), //44
            unscramble(scramble("")), //45
            unscramble(scramble("")), //46
            unscramble(scramble("")), //47
            unscramble(scramble("")), //48
            unscramble(scramble("")), //49
            unscramble(scramble("")), //50
            unscramble(scramble("")), //51
            unscramble(scramble("")), //52
            unscramble(scramble("")), //53
            unscramble(scramble("")), //54
            unscramble(scramble("")), //55
            unscramble(scramble("")), //56
            unscramble(scramble("")), //57
            unscramble(scramble("")), //58
            unscramble(scramble("")), //59
            unscramble(scramble("")), //60
            unscramble(scramble("")), //61
            unscramble(scramble("")), //62
            unscramble(scramble("")), //63
            unscramble(scramble("")), //64
            unscramble(scramble("")), //65
            unscramble(scramble("")), //66
            unscramble(scramble("")), //67
            unscramble(scramble("")), //68
            unscramble(scramble("")), //69
            unscramble(scramble("")), //70
            unscramble(scramble("")), //71
            unscramble(scramble("")), //72
            unscramble(scramble("")), //73
            unscramble(scramble("")), //74
            unscramble(scramble("")), //75
            unscramble(scramble("")), //76
            unscramble(scramble("")), //77
            unscramble(scramble("")), //78
            unscramble(scramble("")), //79
            unscramble(scramble("")), //80
            unscramble(scramble("")), //81
            unscramble(scramble("")), //82
            unscramble(scramble("")), //83
            unscramble(scramble("")), //84
            unscramble(scramble("")), //85
            unscramble(scramble("")), //86
            unscramble(scramble("")), //87
            unscramble(scramble("")), //88
            unscramble(scramble("")),//89
            unscramble(scramble("")),//90
            unscramble(scramble("")),//91
            unscramble(scramble("")),//92
            unscramble(scramble("")),//93
            unscramble(scramble("")),//94
            unscramble(scramble("")),//95
            unscramble(scramble("")),//96
            unscramble(scramble("")),//97
            unscramble(scramble("")),//98
            unscramble(scramble("")),//99
            unscramble(scramble("")),//100
            unscramble(scramble("")),//101
            unscramble(scramble("")),//102
            unscramble(scramble("")),//103
            unscramble(scramble("")),//104
            unscramble(scramble("")),//105
            unscramble(scramble("")),//106
            unscramble(scramble("")),//107
            unscramble(scramble("")),//108
            unscramble(scramble("")),//109
            unscramble(scramble("")),//110
            unscramble(scramble("")),//111
            unscramble(scramble("")),//112
            unscramble(scramble("")),//113
            unscramble(scramble("")),//114
            unscramble(scramble("")),//115
            unscramble(scramble("")),//116
            unscramble(scramble("")),//117
            unscramble(scramble("")),//118
            unscramble(scramble("")),//119
            unscramble(scramble("")),//120
            unscramble(scramble("")),//121
            unscramble(scramble("")),//122
            unscramble(scramble("")),//123
            unscramble(scramble("")),//124
            unscramble(scramble("")),//125
            unscramble(scramble("")),//126
   };
   /*----------------------------------------------------------------------*/

          static {
          // Fills the dynamics fallback table once for the class and then locks it;
          // createFinaleDynamics reads it only when the symbol lookup returns nothing.
          compoundDynamics.put(unscramble(scramble("")), new String(ffffff));
          compoundDynamics.put(unscramble(scramble("")), new String(fffff));
          compoundDynamics.put(unscramble(scramble("")), new String(pppppp));
          compoundDynamics.put(unscramble(scramble("")), new String(ppppp));
          compoundDynamics.put(unscramble(scramble("")), new String(rfz));
          compoundDynamics.put(unscramble(scramble("")), new String(rf));
          compoundDynamics.put(unscramble(scramble("")), new String(sff));
          compoundDynamics.put(unscramble(scramble("")), new String(ffz));
          compoundDynamics.put(unscramble(scramble("")), new String(sfff));
          compoundDynamics.put(unscramble(scramble("")), new String(fffz));
          compoundDynamics.put(unscramble(scramble("")), new String(sfffz));
          compoundDynamics.lock();

          // Slot 3 is not assigned here, because createFinaleHarpPedals fills it with a fixed
          // separator and marks it as set; the seven steps take slots 0 to 2 and 4 to 7.
          harpPedalStepIndex.put("", 0);
          harpPedalStepIndex.put("", 1);
          harpPedalStepIndex.put("", 2);
          harpPedalStepIndex.put("", 4);
          harpPedalStepIndex.put("", 5);
          harpPedalStepIndex.put("", 6);
          harpPedalStepIndex.put("", 7);
          harpPedalStepIndex.lock();

          // Tags with categories 1, 4 and 5; lookups of any other tag yield the map default 0.
          tagToCategoryID.put(unscramble(scramble("")), 5);
          tagToCategoryID.put(unscramble(scramble("")), 5);
          tagToCategoryID.put(unscramble(scramble("")), 5);
          tagToCategoryID.put(strings[7], 1);
          tagToCategoryID.put(strings[45], 4);
          tagToCategoryID.put(strings[120], 4);
          tagToCategoryID.put(strings[39], 5);
          tagToCategoryID.put(strings[112], 5);
          tagToCategoryID.put(strings[31], 5);
          tagToCategoryID.lock();

          // Word texts that map to category 4; findMarkingCategory consults this map only for the
          // words tag.
          wordsToCategoryID.put(unscramble(scramble("")), 4);
          wordsToCategoryID.put(unscramble(scramble("")), 4);
          wordsToCategoryID.put(unscramble(scramble("")), 4);
          wordsToCategoryID.lock();
          
          }
   /*----------------------------------------------------------------------*/

   InputText(Element input, FinaleFromXml importer, Pdk fx, Version version) {
     // Any failure, including a null Pdk or version, is rethrown as a DoletRuntimeException
     // carrying a fixed message.
     try {
     this.input = input;
     this.importer = importer;
     this.fx = fx;
     this.version = version;
     singleElement = false;
     // Before FIN_2012 the encoding starts unset and is filled line by line in nextText.
     if (version.GE(Version.FIN_2012)) encoding = fx.getUnicodeEncoding();
     layout = importer == null? null: importer.getLayout();
     fontInfo = new FontInfo(fx, version);
     // The default font fields stay 0 and empty when there is no importer or no word font, and
     // nextText then loads font 0.
     if (layout != null && layout.getWordFont() != null) {
         fontNumber = layout.getWordFont().getFont();
         fontSize = layout.getWordFont().getSize();
         fontEfx = layout.getWordFont().getEfx();
         defaultFontName = layout.getWordFont().getFontName();
     }
     if (input != null) {
         // The credit test runs on the top-level tag, so the same class serves both credits and
         // directions.
         isCredit = input.getTagName().equals(strings[25]);
         if (isCredit == true) {
            page = DomTools.getShortAttribute(input, strings[92], (short) 1);
            // Credits always get inline carets; other text gets them only from FIN_2K4.
            useCarets = true;
         }
         else useCarets = version.GE(Version.FIN_2K4);
         // The descendant elements collected here are the nodes that nextText walks in document
         // order.
         nodeList = input.getElementsByTagName("");
         nodeListLength = nodeList.getLength();
         // Sound comes from the first child with the sound tag; when that child is missing, the
         // InputSound is given null.
         sound = new InputSound(DomTools.getFirstChild(input, strings[91]), fx, version);
                }
     else {
        nodeList = null;
        nodeListLength = 0;
        sound = new InputSound(null, fx, version);
        useCarets = false;
        isCredit = false;
        }
     try {
     // Creating the chooser can throw anything, so Throwable is caught and wrapped with its own
     // message.
     if (charsetChooser == null) charsetChooser = new CharsetChooser(fx, version);
         }
     catch(Throwable e) {
        throw new DoletRuntimeException(e, strings[69]);
                        }
            }
     catch(Exception e) {
        throw new DoletRuntimeException(e, strings[70]);
            } /* end of ctor */
   }
   /*----------------------------------------------------------------------*/

   InputText(Element input, String placement, int offset, int staff,
             FinaleFromXml importer, Pdk fx, Version version) {
     // Built for a single element handled alone: the caller supplies placement, offset and staff,
     // which createScoreExpression then leaves untouched.
     try {
     this.input = input;
     this.importer = importer;
     this.fx = fx;
     this.version = version;
     singleElement = true; //nextText() processes only this element
     if (version.GE(Version.FIN_2012)) encoding = fx.getUnicodeEncoding();
     this.placement = placement;
     this.offset = offset;
     this.staff = staff;
     layout = importer == null? null: importer.getLayout();
     fontInfo = new FontInfo(fx, version);
     if (layout != null && layout.getWordFont() != null) {
         fontNumber = layout.getWordFont().getFont();
         fontSize = layout.getWordFont().getSize();
         fontEfx = layout.getWordFont().getEfx();
         defaultFontName = layout.getWordFont().getFontName();
                                                        }
     if (input != null) {
         isCredit = input.getTagName().equals(strings[25]);
         if (isCredit == true) {
            // Unlike the first constructor, page stays 0 when the attribute is missing.
            if (input.hasAttribute(strings[92]))
               page = DomTools.getShortAttribute(input, strings[92], (short) 1);
            useCarets = true;
            }
         else useCarets = version.GE(Version.FIN_2K4);
         // A sound element gets a length of 0, so the loop in createAllFinaleText does not run and
         // only the sound is parsed.
         if (input.getTagName().equals(strings[91]))
            {
            nodeList = null;
            nodeListLength = 0;
            sound = new InputSound(input, fx, version);
            }
         else {
            nodeList = null;
            // One pseudo node, so nextText runs once on input; sound is null, so useSound is false
            // and an empty output creates nothing.
            nodeListLength = 1;
            sound = null;
              }
         }
     else {
        nodeList = null;
        nodeListLength = 0;
        sound = new InputSound(null, fx, version);
        useCarets = false;
        isCredit = false;
          }
     try {
     if (charsetChooser == null) charsetChooser = new CharsetChooser(fx, version);
         }
     catch(Throwable e) {
        throw new DoletRuntimeException(e, strings[69]);
                        }
            }
     catch(Exception e) {
        throw new DoletRuntimeException(e, strings[70]);
            } /* end of ctor */
   }
   /*----------------------------------------------------------------------*/

   InputText(NodeList nodeList, FinaleFromXml importer, Pdk fx, Version version) {
     // Takes a ready node list with no owning element; input is null, isCredit is false, and no
     // sound is read.
     try {
     input = null;
     this.importer = importer;
     this.fx = fx;
     this.version = version;
     singleElement = false;
     if (version.GE(Version.FIN_2012)) encoding = fx.getUnicodeEncoding();
     layout = importer == null? null: importer.getLayout();
     fontInfo = new FontInfo(fx, version);
     if (layout != null && layout.getWordFont() != null) {
         fontNumber = layout.getWordFont().getFont();
         fontSize = layout.getWordFont().getSize();
         fontEfx = layout.getWordFont().getEfx();
         defaultFontName = layout.getWordFont().getFontName();
                                                        }
     this.nodeList = nodeList;
     nodeListLength = nodeList.getLength();
     sound = new InputSound(null, fx, version);
     isCredit = false;
     useCarets = version.GE(Version.FIN_2K4);
     try {
     if (charsetChooser == null) charsetChooser = new CharsetChooser(fx, version);
         }
     catch(Throwable e) {
        throw new DoletRuntimeException(e, strings[69]);
                        }
            }
     catch(Exception e) {
        throw new DoletRuntimeException(e, strings[70]);
            } /* end of ctor */
   }
   /*----------------------------------------------------------------------*/

public boolean isDone() {
  // True once every node has been consumed; nextText moves the index forward, including when it
  // skips nodes.
  return thisNodeIndex >= nodeListLength;
}
/*----------------------------------------------------------------------*/

private short findMarkingCategory(Element element) {
    // Returns 0 for a null element; the words tag is categorised by its trimmed-or-raw text
    // through wordsToCategoryID, and every other tag by its name through tagToCategoryID.
    try {
    if (element == null) return 0;

    String name = element.getTagName();

    if (name.equals(strings[38]))
     {
     return (short) wordsToCategoryID.get(DomTools.getText(element));
     }
    else
        return (short) tagToCategoryID.get(name);
    }
 catch(Exception e) {throw new DoletRuntimeException(e, strings[103]);}
}
/*----------------------------------------------------------------------*/
private boolean nextText() {
     // Builds the next group: starting at thisNodeIndex, it appends the converted text of each
     // node until a node's font encoding, position, alignment or enclosure would change. Example:
     // A has default-x 10, B no attributes, C default-x 20. The first call keeps A, because its
     // change is at the group start, appends B, and breaks on C with thisNodeIndex 2. The next
     // call starts at C.
     try {
     output = "";
     if (input == null || thisNodeIndex >= nodeListLength) return false;
     // A font that fails to load ends the group walk with false, which also stops
     // createAllFinaleText.
     if (fontInfo.load(fontNumber) == false) return false;
     StringBuffer sb = new StringBuffer("");
     String lineEncoding = "";
     if (version.GE(Version.FIN_2012)) lineEncoding = fx.getUnicodeEncoding();
     // savedIndex marks the group start; a change found on that first node is not a break, so
     // every call consumes at least one node.
     int savedIndex = thisNodeIndex;
     String previousTag = "";
     boolean isFirstNodeInGroup = true;
     for (int thisIndex = savedIndex; thisIndex < nodeListLength; thisIndex++)
         {
         Element element;
         // In single-element mode the loop index only counts, because every iteration reads input.
         if (singleElement)
            element = input;
         else
            element = (Element) nodeList.item(thisIndex);
         String tagName = element.getTagName();
         String parentName = ((Element) element.getParentNode()).getTagName();
         // Nodes whose parent is neither of the two accepted containers are skipped, unless they
         // carry the tag named by strings[11]; the parent is cast to Element.
         if (!parentName.equals(strings[21]) &&
             !parentName.equals(strings[25]) &&
             !tagName.equals(strings[11]) &&
             !singleElement) {
              thisNodeIndex = thisIndex + 1;
              continue;
                         }
         // These three tags contribute nothing, and the index moves past them.
         if (tagName.equals(strings[26]) ||
             tagName.equals(strings[9]) ||
             tagName.equals(strings[28]))
            {
            thisNodeIndex = thisIndex + 1;
            continue;
            }
         boolean formatChanged = false;
         boolean defaultXChanged = false;
         boolean defaultYChanged = false;
         boolean relativeXChanged = false;
         boolean relativeYChanged = false;
         boolean justifyChanged = false;
         boolean halignChanged = false;
         boolean valignChanged = false;
         boolean enclosureChanged = false;
         double dx = 0.0;
         double dy = 0.0;
         double rx = 0.0;
         double ry = 0.0;
         String justifyValue = "";
         String halignValue = "";
         String valignValue = "";
         // Locals shadow the fields so that a node that breaks the group leaves the committed
         // state untouched; they are copied back only after the break test.
         short fontSize = this.fontSize;
         short fontEfx = this.fontEfx;
         short fontNumber = this.fontNumber;
         String enclosure = strings[50];
         boolean useEnc = false;
         String newFontName = FontInfo.newFontName(element.getAttribute(strings[30]), false);
         // Five tags count as words: their text is taken as is and sized with the word font rather
         // than the music font.
         boolean isWord = tagName.equals(strings[38])||tagName.equals(strings[29])||
                          tagName.equals(strings[2]) || tagName.equals(strings[11])||
                          tagName.equals(strings[31]);
         String text = "";
         if (isWord)
            {
            text = DomTools.getText(element);
            if (version.LT(Version.FIN_2012)) lineEncoding = charsetChooser.getEncoding(text);
            // This tag always uses an enclosure, the default strings[18] when no attribute is
            // given. For two special font names the text is reduced to a single character and the
            // enclosure is removed.
            if (tagName.equals(strings[2]))
                {
                if (element.hasAttribute(strings[19]))
                     enclosure = element.getAttribute(strings[19]);
                else
                     enclosure = strings[18];
                useEnc = true;
                if (enclosure.equals(strings[18]))
                   {
                   String fontName = newFontName.length() > 0? newFontName: this.defaultFontName;
                   if (fontName.equals(strings[40]))
                       {
                       boolean dropCap = false;
                       // The first character is kept as it is when the second is an apostrophe,
                       // and lowercased otherwise; for example "x'" gives "x".
                       if (text.length() > 1 && text.charAt(1) == '\'') dropCap = true;
                       if (dropCap) text = text.substring(0, 1);
                       else text = text.substring(0, 1).toLowerCase();
                       if (version.LT(Version.FIN_2012)) lineEncoding = strings[12];
                       enclosure = strings[50];
                       useEnc = true;
                       }
                   else if (fontName.equals(strings[44]))
                       {
                       if (text.length() == 1)
                           {
                           char c = text.charAt(0);
                           if (c >= 'A' && c <= 'Z') //0x41 to 0x5A
                               {
                               // A single capital letter is shifted by 0x97, so 'A' (0x41) becomes
                               // 0xD8 and 'Z' (0x5A) becomes 0xF1.
                               text = String.valueOf((char) (c + 0x97));
                               enclosure = strings[50];
                               useEnc = true;
                               }
                           }
                       if (version.LT(Version.FIN_2012)) lineEncoding = strings[12];
                       }
                   }
                }
            else if (tagName.equals(strings[31]))
               {
               enclosure = strings[42];
               useEnc = true;
               }
            else enclosure = strings[50];
            } //if isWord;
         else if (version.LT(Version.FIN_2012))
            {
            if (tagName.equals(strings[20]) || tagName.equals(strings[39]))
               lineEncoding = "";
            else lineEncoding = strings[12];
            }
         if (version.LT(Version.FIN_2012))
         {
         // A line encoding that differs from the one in force breaks the group; an empty one
         // inherits the current encoding.
         if (lineEncoding.length() > 0 && this.encoding.length() > 0 &&
                                          !lineEncoding.equals(this.encoding))
             formatChanged |= inputIndex > 0 && thisIndex > savedIndex;
         else if (lineEncoding.length() == 0) lineEncoding = this.encoding;
         }
         // Without carets, a node after the first cannot carry its own format inline, so each one
         // starts a new group.
         if (useCarets == false) formatChanged |=
             inputIndex > 0 && thisIndex > savedIndex;
         // A position attribute breaks the group whenever it is present, even when its value
         // equals the one already committed.
         if (element.hasAttribute(strings[51]))
             {
             defaultXChanged = true;
             dx = DomTools.getDoubleAttribute(element, strings[51]);
             formatChanged |= inputIndex > 0 && thisIndex > savedIndex;
             }
         if (element.hasAttribute(strings[48]))
             {
             defaultYChanged = true;
             dy = DomTools.getDoubleAttribute(element, strings[48]);
             formatChanged |= inputIndex > 0 && thisIndex > savedIndex;
                                          }
         if (element.hasAttribute(strings[0]))
             {
             relativeXChanged = true;
             rx = DomTools.getDoubleAttribute(element, strings[0]);
             formatChanged |= inputIndex > 0 && thisIndex > savedIndex;
                                        }
         if (element.hasAttribute(strings[15]))
             {
             relativeYChanged = true;
             ry = DomTools.getDoubleAttribute(element, strings[15]);
             formatChanged |= inputIndex > 0 && thisIndex > savedIndex;
                                          }
         // Justification breaks the group only when it differs from the committed value; the field
         // itself changes later, at the commit.
         if (element.hasAttribute(strings[32]))
             {
             justifyChanged = true;
             justifyValue = element.getAttribute(strings[32]);
             if (justify.equals(justifyValue) == false)
                 formatChanged |= inputIndex > 0 && thisIndex > savedIndex;
                                           } // setting will be deferred
         if (element.hasAttribute(strings[23]))
             {
             halignChanged = true;
             halignValue = element.getAttribute(strings[23]);
             if (halign.equals(halignValue) == false)
                 formatChanged |= inputIndex > 0 && thisIndex > savedIndex;
             }
         else
             if (element.hasAttribute(strings[32]) && !halign.equals(justifyValue))
                {
                // no halign given: take it from justify
                halignChanged = true;
                // With no halign attribute, halign follows justify and breaks the group when it
                // differs.
                halignValue = justifyValue;
                formatChanged |= inputIndex > 0 && thisIndex > savedIndex;
                }
         if (element.hasAttribute(strings[17]))
             {
             valignChanged = true;
             valignValue = element.getAttribute(strings[17]);
             if (valign.equals(valignValue) == false)
                 formatChanged |= inputIndex > 0 && thisIndex > savedIndex;
                                          }
         // Word tags that forced an enclosure above skip the attribute; otherwise the attribute
         // value is compared with the committed enclosure.
         if (element.hasAttribute(strings[19])
             || useEnc == true) //enclosure change
             {
             if (useEnc == false) enclosure = element.getAttribute(strings[19]);
             if (enclosure.equals(this.enclosure) == false)
                 {
                 enclosureChanged = true;
                 formatChanged |= inputIndex > 0 && thisIndex > savedIndex;
                 }
             }
         // Read from input, not from element, so every node of the group gets the same directive
         // value.
         boolean isDirective = input.getAttribute(strings[11]).equals(strings[35]);
         // Non-word nodes are turned into symbol text and then given the music font, or a font
         // chosen per tag.
         if (isWord == false)
            {
             if (tagName.equals(strings[7]))
              {
              text = createFinaleDynamics(createSymbolName(element));
              }

             else if (tagName.equals(strings[20]))
              {
              text = createFinaleMetronome(element, true);
              }

             else if (tagName.equals(strings[39]))
              {
              text = createFinaleHarpPedals(element);
              }

             else if (tagName.equals(strings[24]))
              {
              text = createFinalePercussion(element);
              }

             else if (tagName.startsWith(strings[46]))
                {
                String content = DomTools.getText(element);
                if (tagName.equals(strings[16]) &&
                   (content.endsWith(strings[5]) ||
                    content.endsWith(strings[4]) ||
                    content.endsWith(strings[14])
                    ))
                    {
                    int smufl = MusicFont.getGeneric().getSymbol(content);
                    if (smufl > 0) text = new  String(Character.toChars(smufl));
                    }
                if (text.length() == 0)
                    {
                    isWord = true; //sizing works better this way
                    text = content;
                    // For this tag the text is prefixed by its attribute and a space.
                    if (tagName.equals(strings[8])) text = element.getAttribute(strings[27]) + ' ' + text;
                    }
                }
             else
                {
                // Every other symbol tag is looked up by the name from createSymbolName; a code
                // point of 0 or less means no symbol, and the text stays empty.
                String tagSymbolName = createSymbolName(element);
                int smufl = MusicFont.getGeneric().getSymbol(tagSymbolName);
                if (smufl > 0) text = new String(Character.toChars(smufl));
                }
             // layout is dereferenced here, so symbol tags need an importer with a layout.
             fontNumber = layout.getMusicFont().getFont();
             fontSize = layout.getMusicFont().getSize();
             if (tagName.equals(strings[20]) ||
                 tagName.equals(strings[39]))
                 {
                 FontInfo fi = new FontInfo(fx, version);
                 boolean loaded;
                 // Metronome and harp pedals use the named font when it starts with the prefix
                 // strings[53], otherwise the text companion of the word font, at the word font
                 // size. On failure the music font stays.
                 if (newFontName.startsWith(strings[53]))
                     loaded = fi.loadFont(newFontName, true);
                 else
                     loaded = fi.loadEngraverText(layout.getWordFont().getFontName(), true);
                 if (loaded)
                    {
                    fontNumber = fi.getCmper();
                    fontSize = layout.getWordFont().getSize();
                    }
                 }
             else if (tagName.equals(strings[24]))
                {
               // percussionFont was set by createFinalePercussion just above; if it fails to load,
               // the music font remains.
               if (fontInfo.loadFont(percussionFont, true))
                   {
                fontNumber = fontInfo.getCmper();
                fontSize = layout.getMusicFont().getSize();
                    }
                 }
             else if (tagName.equals(strings[45]))
                 {
                 boolean found = false;
                 if ((newFontName.equals(strings[22]) ||
                       layout.getMusicFont().getFontName().equals(strings[22])) &&
                        (found = fontInfo.loadFont(strings[22], false)))
                     text = Character.toString('\u00da');

                 FontInfo fi = found ? fontInfo : new FontInfo(fx, version);
                 if (found || (found = fi.loadFont(strings[54], true)))
                     {
                     fontNumber = fi.getCmper();
                     fontSize = layout.getMusicFont().getSize();
                     }
                 }
             else if (isWord) //not special case
                 {
                 fontNumber = layout.getWordFont().getFont();
                 fontSize = layout.getWordFont().getSize();
                 }
             // The fallback text needs the same encoding check as ordinary words before FIN_2012.
             if (version.LT(Version.FIN_2012) && isWord)
                {
                     lineEncoding = charsetChooser.getEncoding(text);
                     if (lineEncoding.length() > 0 && this.encoding.length() > 0 &&
                                                      !lineEncoding.equals(this.encoding))
                         formatChanged |= inputIndex > 0 && thisIndex > savedIndex;
                     else if (lineEncoding.length() == 0) lineEncoding = this.encoding;
                      }
            } // symbolic, but not "words";
         if (formatChanged) //formatting differs from the text collected so far
             {
             // The breaking node stays unconsumed, and the group so far becomes output.
             this.thisNodeIndex = thisIndex;
             break;
             }

         // Commit of the deferred settings; they persist into later groups until another node
         // overrides them.
         if (defaultXChanged) {hasDefaultX = true; defaultX = dx;}
         if (defaultYChanged) {hasDefaultY = true; defaultY = dy;}
         if (relativeXChanged) {hasRelativeX = true; relativeX = rx;}
         if (relativeYChanged) {hasRelativeY = true; relativeY = ry;}
         if (justifyChanged) justify = justifyValue;
         if (halignChanged) halign = halignValue;
         if (valignChanged) valign = valignValue;
         if (enclosureChanged) this.enclosure = enclosure;
         if (version.LT(Version.FIN_2012) && lineEncoding.length() > 0) this.encoding = lineEncoding;

         // Overwritten for each appended node, so a group carries the category of its last node.
         categoryID = findMarkingCategory(element);

            if (isDirective)
               directive = strings[35];
            else  directive = strings[47];
           
         if (isWord)
             {
             // Reloads the font by name and encoding when a name is given, an encoding is known,
             // or the previous node was the metronome tag; a failed load keeps the current font
             // number.
             if (newFontName.length() > 0 || //font name has been supplied
                 encoding.length() > 0 || //encoding has been supplied
                 previousTag.equals(strings[20]))
                 {
                 if (newFontName.length() == 0) newFontName = defaultFontName;
                 if (fontInfo.loadFontNameEncoding(newFontName, encoding))
                      {
                      fontNumber = fontInfo.getCmper();
                      }
                 }
             if (isCredit)
                  {
                  // Credits without an explicit position are centred on the page: half the page
                  // size divided by the evpu factor times the page scaling; the has-flags stay
                  // false, so every later node repeats this.
                  if (!hasDefaultX || !hasDefaultY)
                     {
                     if (!hasDefaultX)
                         {
                         defaultX = layout.getPageWidth()/
                                    (Position.getEvpuFactor() * Position.getPageScalingFactor() * 2.0);
                         // Alignment defaults to strings[1] only when the node set no justify or
                         // halign of its own.
                         if (!justifyChanged && !halignChanged) {justify = strings[1]; halign = strings[1];}
                         }
                     if (!hasDefaultY)
                         {
                         defaultY = layout.getPageHeight()/
                                    (Position.getEvpuFactor() * Position.getPageScalingFactor() * 2.0);
                         if (!valignChanged) valign = strings[33];
                         // relativeY is clamped to 60 percent of the centre either way; with
                         // defaultY 500 a relativeY of 400 becomes 300.
                         if (hasRelativeY)
                            {
                            if (relativeY > defaultY * 0.6)
                                relativeY = defaultY * 0.6;
                            else if (relativeY < defaultY * -0.6)
                                relativeY = defaultY * -0.6;
                            }
                         }
                     }
                  }
             }
         else fontInfo.load(fontNumber);
         if (version.GE(Version.FIN_2K3) && element.hasAttribute(strings[6])&& isWord) {
             // take whichever reading of the size lies closer to a whole number
             double fractSize = DomTools.getDoubleAttribute(element, strings[6]);
             double fractEVPUs = fractSize/ Position.getPageScalingFactor();
             // Example with a page scaling of 0.5: a size of 10.4 gives 20.8 EVPUs, rounded to 21
             // with an error of 0.2, against 10 with an error of 0.4, so a non-absolute size of 21
             // is used.
             short evpuSize = (short) Math.round(fractEVPUs);
             short intSize = (short) Math.round(fractSize);
             double intError = Math.abs(fractSize - intSize);
             double evpuError = Math.abs(fractEVPUs - evpuSize);
             if (intError < evpuError)
                 {
                 fontSize = intSize;
                 fontEfx = Efx.setAbsolute(fontEfx, true);
                 }
             else {
                 fontSize = evpuSize;
                 fontEfx = Efx.setAbsolute(fontEfx, false);
                  }
             }
         if (element.hasAttribute(strings[10]))
            {
            // Any value other than strings[43] clears italic; bold below works the same way with
            // strings[41].
            if (element.getAttribute(strings[10]).equals(strings[43]) == true)
                fontEfx = Efx.setItalic(fontEfx, true);
            else fontEfx = Efx.setItalic(fontEfx, false);
            }

         if (element.hasAttribute(strings[3]))
            {
            if (element.getAttribute(strings[3]).equals(strings[41]) == true)
                fontEfx = Efx.setBold(fontEfx, true);
            else fontEfx = Efx.setBold(fontEfx, false);
            }
         if (element.hasAttribute(strings[13]))
            {
            // An integer above 0 turns underline on, and 0 or a negative value turns it off;
            // strikeout below follows the same rule.
            if (DomTools.getIntAttribute(element, strings[13]) > 0)
                fontEfx = Efx.setUnderline(fontEfx, true);
            else fontEfx = Efx.setUnderline(fontEfx, false);
            }
         if (element.hasAttribute(strings[52]))
            {
            if (DomTools.getIntAttribute(element, strings[52]) > 0)
                fontEfx = Efx.setStrikeout(fontEfx, true);
            else fontEfx = Efx.setStrikeout(fontEfx, false);
            }
         String linePosMils = "";
         if (useCarets && element.hasAttribute(strings[49]))
            {
            // The attribute is scaled by 1000 and rounded; 1.25 becomes "1250" after the prefix
            // strings[37]. It is written only when carets are in use.
            int thousandths = (int) Math.round(1000.0 * DomTools.getDoubleAttribute(element, strings[49]));
            linePosMils = strings[37] + thousandths + "";
            }
         if (element.getAttribute(strings[34]).equals(strings[47]))
            {
            // Hiding is only ever switched on here; later nodes inherit the flag through the
            // committed fontEfx.
            fontEfx = Efx.setHidden(fontEfx, true);
            }
         if (useCarets)
           {
            // The first node of a group writes full font, size and effects carets; later nodes
            // write only the parts that differ from the previous node.
            if (isFirstNodeInGroup)
                sb.append(fontInfo.carets(!isCredit, fontSize, fontEfx));
            else
                {
                if (fontNumber != this.fontNumber) sb.append(fontInfo.carets(!isCredit));
                if (fontSize != this.fontSize) sb.append(SizeFont.sizeCarets(fontSize));
                if (fontEfx != this.fontEfx) sb.append(Efx.carets(fontEfx, version));
                }
            if (linePosMils.length() > 0) sb.append(linePosMils);
           }
        sb.append(text);
        previousTag = tagName;
        // The committed values become the baseline that the next node's carets are compared with.
        this.fontSize = fontSize;
        this.fontEfx = fontEfx;
        this.fontNumber = fontNumber;
        thisNodeIndex = thisIndex + 1;
        // inputIndex lets later nodes trigger breaks, and the cleared first-node flag switches the
        // caret writing to the differences-only form.
        inputIndex ++;
        isFirstNodeInGroup = false;
        } //for
    // outputIndex now numbers this group, starting at 1.
    output = sb.toString();
    outputIndex++;
    return true;
     }
  catch(Exception e) {throw new DoletRuntimeException(e, strings[36]);}
} /* end of nextText() */
/*----------------------------------------------------------------------*/

 private String createFinaleDynamics(String name) {
      // Drops a fixed nine-character lead from the createSymbolName result; a shorter name throws
      // and is wrapped.
      try {
      String dynamicName = name.substring(9);
      if (dynamicName.length() == 0) return "";
      int end = dynamicName.indexOf("");
      if (end > 0) dynamicName = dynamicName.substring(0, end);
      else if (end == 0) return "";
      // The generic music font symbol is preferred, and compoundDynamics is only a fallback.
      int smufl = MusicFont.getGeneric().getSymbol(dynamicName);
      if (smufl > 0)
                     {
                     return new String(Character.toChars(smufl));
                     }
      return compoundDynamics.get(dynamicName);
    }
 catch(Exception e) {throw new DoletRuntimeException(e, strings[73]);}
} /* end of createFinaleDynamics() */
/*----------------------------------------------------------------------*/

private String createFinalePercussion(Element element) {
     // Returns the symbol from the first of the two special fonts that has it, and records that
     // font in percussionFont for nextText. Before FIN_2011, or with no match, it returns empty
     // text with percussionFont cleared.
     try {
         percussionFont = "";
         if (version.LT(Version.FIN_2011)) return "";
         String name = createSymbolName(element);
         SpecialFont font = SpecialFont.getFont(fx, strings[94]);
         int smufl = font.getSymbol(name);
         if (smufl > 0)
             {
             percussionFont = strings[94];
             return new String(Character.toChars(smufl));
             }
         font = SpecialFont.getFont(fx, strings[95]) ;
         smufl = font.getSymbol(name);
         if (smufl > 0)
             {
             percussionFont = strings[95];
             return new String(Character.toChars(smufl));
             }
         return "";
         }
     catch(Exception e) {throw new DoletRuntimeException(e, strings[93]);}
 }//end of createFinalePercussion()

 /*----------------------------------------------------------------------*/
   private String createFinaleHarpPedals(Element harpPedals) {
       // Produces eight symbols only when all seven pedals are given: 'o' for alter -1, 'p' for 1,
       // 'O' for 0, with slot 3 fixed. For example, seven pedals with alter 1 in slot 2 and 0
       // elsewhere give "OOpPOOOO".
       try {
         char[] symbols = {'O', 'O', 'O', 'P',
                           'O', 'O', 'O', 'O'}; //defaults
         boolean[] wereSet = {false, false, false, true,
                              false, false, false, false};

         NodeList pedals = harpPedals.getChildNodes();
         for (int k = 0, last = pedals.getLength(); k < last; k++)
             {
             Node node = pedals.item(k);
             if (node.getNodeType() != Node.ELEMENT_NODE) continue;
             Element pedal = (Element) node;
             // The first step and alter descendants of each pedal are used; a missing alter yields
             // -2, which is rejected as invalid.
             Element step = DomTools.getFirstOfAll(pedal, strings[100]);
             Element alter = DomTools.getFirstOfAll(pedal, strings[102]);
             String name = DomTools.getText(step);
             int alteration = DomTools.getIntText(alter, -2);
             int index = harpPedalStepIndex.get(name);
             if (index < 0 || index >= 8) continue;
             // With a duplicate step, a later flat or sharp overwrites the earlier one, but a
             // later natural leaves the earlier symbol in place.
             if (alteration == -1) {symbols[index] = 'o';} //flat
             else if (alteration == 1) {symbols[index] = 'p';} //sharp
             else if (alteration != 0) return ""; //invalid alteration
             wereSet[index] = true;
             }
         for (int k = 0; k < 8; k++)
             {
             // Any unmarked slot means a pedal was missing, and the whole mark is dropped.
             if (!wereSet[k]) return ""; //pedal not given
             }
         return new String(symbols);
         }
      catch(Exception e) {throw new DoletRuntimeException(e, strings[101]);}
 }
 /*----------------------------------------------------------------------*/

   private String createFinaleMetronome(Element metronome, boolean allowSynonyms) {
       // Converts a metronome element into a code-point string from the metronome text font;
       // elements that contain the child strings[62] yield empty text.
       try {
       Element word = DomTools.getFirstChild(metronome, strings[62]);
       if (word != null) return "";
       MusicTextFont font = MusicTextFont.getFont(fx, strings[59]);
       NodeList descendants = metronome.getElementsByTagName("");
       String perMinute = "";
       Element elem = DomTools.getFirstChild(metronome, strings[58]);
       if (elem != null) perMinute = DomTools.getText(elem).trim();
       int descendantCount = descendants.getLength();
       int perMinuteLength = perMinute.length();
       // Buffer sized for the descendants, the per-minute text and a few extra symbols; smuflCount
       // is the number of code points filled so far.
       int[] smufl = new int[descendantCount + perMinuteLength + 5];
       int smuflCount = 0; //index for smufl
       // Parentheses are drawn only when the attribute equals strings[35]; their symbols are added
       // only when the font has them.
       boolean parentheses = metronome.getAttribute(strings[65]).equals(strings[35]);
       if (parentheses == true) {
                                  smufl[smuflCount] = font.getSymbol(strings[63]);
                                  if (smufl[smuflCount] > 0) smuflCount++;
                                }
       boolean notesDrawn = false;
       for (int j = 0; j < descendantCount; j++)
        {
        elem = (Element)descendants.item(j);
        String tag = elem.getTagName();
        // Each note symbol after the first is preceded by " = ", so two beat units read as note =
        // note.
        if (tag.equals(strings[57]))
            {
            if (notesDrawn)
               {
               smufl[smuflCount] = 32; //space
               smuflCount += 1;
               smufl[smuflCount] = 61; // "="
               smuflCount += 1;
               smufl[smuflCount] = 32; //space
               smuflCount += 1;
               }
            // A lookup of 0 or less does not advance the count, so the slot is overwritten by the
            // next symbol.
            smufl[smuflCount] = font.getSymbol(DomTools.getText(elem));
            if (smufl[smuflCount] > 0) smuflCount++;
            notesDrawn = true;
              }
        else if (tag.equals(strings[55]))
            {
            smufl[smuflCount] = font.getSymbol(tag);
            if (smufl[smuflCount] > 0) smuflCount++;
                  }
          else
                 {
                 smufl[smuflCount] = 32; //space
                 smuflCount += 1;
                 smufl[smuflCount] = 61; // "="
                 smuflCount += 1;
                 smufl[smuflCount] = 32; //space
                 smuflCount += 1;
                 // Any other descendant writes " = " and then the per-minute text; for "120",
                 // which parses as an integer, the characters '1', '2' and '0' are copied as they
                 // are.
                 boolean simple = true;
                 try{Integer.parseInt(perMinute);}
                 catch (NumberFormatException e) {simple = false;}
                 if (simple == true) //copy the number as it is
                     {
                     for (int k = 0; k < perMinuteLength; k++)
                        {
                        smufl[smuflCount] = perMinute.charAt(k);
                        smuflCount += 1;
                        }
                     }
                 else
                     {
                     // Non-integer text is scanned left to right: 'c' sequences and 'M' sequences
                     // are matched against constants and turned into symbols. Other characters the
                     // font names are kept, and the rest are dropped.
                     int k = 0;
                     while (k < perMinuteLength)
                         {
                         char ch = perMinute.charAt(k);
                         if (ch == 'c')
                             {
                             boolean crochet = false;
                             // The longer three-character match is tried before the two-character
                             // ones, so overlapping prefixes resolve to the longest entry.
                             if (perMinute.length() >= k + 3 && perMinute.substring(k, k + 3).equals(strings[66]))
                                 {
                                 smufl[smuflCount] = font.getSymbol(allowSynonyms? strings[67]: strings[66]);
                                 if (smufl[smuflCount] > 0) {smuflCount += 1; k += 3; crochet = true;}
                                 }
                             else if (perMinute.length() >= k + 2 && perMinute.substring(k, k + 2).equals(strings[68]))
                                 {
                                 smufl[smuflCount] = font.getSymbol(allowSynonyms? strings[67]: strings[66]);
                                 if (smufl[smuflCount] > 0) {smuflCount += 1; k += 2; crochet = true;}
                                 }
                             else if (perMinute.length() >= k + 2 && perMinute.substring(k, k + 2).equals(strings[67]))
                                 {
                                 smufl[smuflCount] = 99; // "c"
                                 smuflCount += 1;
                                 k += 2;
                                 crochet = true;
                                 }
                             else if (perMinute.length() >= k + 5 && perMinute.substring(k, k + 5).equals(strings[61]))
                                 {
                                 smufl[smuflCount] = font.getSymbol(allowSynonyms? strings[67]: strings[66]);
                                 smuflCount += 1;
                                 k += 5;
                                 crochet = true;
                                 }
                             // A 'c' that starts no known sequence is kept as a literal 'c'.
                             if (crochet == false)
                                {
                                smufl[smuflCount] = 99; // "c"
                                smuflCount += 1;
                                k += 1;
                                }
                             }
                         else if (ch == 'M')
                             {
                             boolean matched = false;
                             if (perMinute.length() >= k + 4 && perMinute.substring(k, k + 4).equals(strings[60]))
                                 {
                                 smufl[smuflCount] = font.getSymbol(strings[60]);
                                 if (smufl[smuflCount] > 0) {smuflCount += 1; k += 4; matched = true;}
                                 }
                             // An unmatched 'M' is dropped rather than copied.
                             if (matched == false) k += 1;
                             }
                         else if (font.hasName(ch))
                             {
                             smufl[smuflCount] = ch;
                             smuflCount += 1;
                             k += 1;
                             }
                         else k += 1;
                         }
                     }
            }
        } //j
       if (parentheses == true) {
                                  smufl[smuflCount] = font.getSymbol(strings[56]);
                                  if (smufl[smuflCount] > 0) smuflCount++;
                                }
      // Only the first smuflCount code points are used, so any unused buffer slots are ignored.
      return new String(smufl, 0, smuflCount);
    }
 catch(Exception e) {throw new DoletRuntimeException(e, strings[64]);}

} /* end of createFinaleMetronome() */



   /**
    * Builds the lookup name used for symbol searches from the tag, its children and attributes; a
    * null element or a tag not listed below gives empty text.
    */
   private String createSymbolName(Element element) {

     try {
  StringBuffer sb = new StringBuffer("");

  if (element == null) return "";

  String tagName = element.getTagName();

  if (tagName.equals(strings[7]))
     {
      // Dynamics: a fixed prefix followed by each child's tag, or the child's text for the child
      // strings[118]; createFinaleDynamics later strips the lead.
      sb.append(strings[119]);
      NodeList children = element.getChildNodes();
      for (int j = 0, jj = children.getLength(); j < jj; j++)
          {
          Node child = children.item(j);
          if (child.getNodeType() == Node.ELEMENT_NODE)
             {
             Element childElem = (Element) child;
             String childTag = childElem.getTagName();
             if (childTag.equals(strings[118]))
                 sb.append(DomTools.getText(childElem));
             else sb.append(childElem.getTagName());
             }
          }
     }

  else if (tagName.equals(strings[112]))
     {sb.append(strings[123]);
      sb.append(element.getAttribute(strings[27]));}

  else if (tagName.equals(strings[120]))
     {
      sb.append(strings[116]);
      // When the attribute is absent, the default strings[110] is appended in its place.
      if (element.getAttributeNode(strings[27]) == null)
         sb.append(strings[110]);
      else sb.append(element.getAttribute(strings[27]));
     }

  else if (tagName.equals(strings[121])||tagName.equals(strings[114]))
     {
      sb.append(tagName);
     }

  else if (tagName.equals(strings[45]))
     {
      sb.append(strings[45]);
     }

  else if (tagName.equals(strings[24]))
     {
      // Percussion: the first child's tag, a space unless the tag is strings[111], then its text.
      // For the tag strings[113] the texts of its two named children are joined by a space, and an
      // optional attribute follows after another space.
      Element firstChild = DomTools.getFirstChild(element);
      if (firstChild != null) {
         String givenTag = firstChild.getTagName();
         sb.append(givenTag);
         if (!givenTag.equals(strings[111])) sb.append(' ');
         if (givenTag.equals(strings[113]))
            {
            Element first = DomTools.getFirstChild(firstChild, strings[109]);
            Element second = DomTools.getFirstChild(firstChild, strings[122]);
            sb.append(DomTools.getText(first));
            sb.append(' ');
            sb.append(DomTools.getText(second));
            }
         else sb.append(DomTools.getText(firstChild));
         if (firstChild.hasAttribute(strings[117])) {
                                            sb.append(' ');
                                            sb.append(firstChild.getAttribute(strings[117]));
                                           }
        }
     }
    return sb.toString();
   }
 catch(Exception e) {throw new DoletRuntimeException(e, strings[115]);}
} /* end of createSymbolName() */
/*----------------------------------------------------------------------*/

  private boolean createScoreExpression(TextExpression textExpr) {
     // Returns false without creating anything when the text expression has no number.
     try {
     if (textExpr.getCmper() == 0) return false;
     int offsetEdus = 0;
     // Outside single-element mode, placement, offset and staff are reread from input for every
     // group; offsetEdus is set only when the offset's attribute equals strings[35].
     if (!singleElement) {
       placement = input.getAttribute(strings[97]);
       Element offsetElem = DomTools.getFirstChild(input, strings[125]);
       offset = 0;
       if (offsetElem != null) {
                       offset =  DomTools.getIntText(offsetElem);
                       if (offsetElem.getAttribute(strings[91]).equals(strings[35]))
                          offsetEdus = offset;
                       }
       Element staffElem = DomTools.getFirstChild(input, strings[126]);
       staff = 0;
       // The XML staff number starts at 1, so the staff text 2 becomes index 1 and slot startSlot
       // + 1.
       if (staffElem != null) staff = DomTools.getIntText(staffElem) - 1;
      }
     ScoreExpression scoreExpr = new ScoreExpression(fx, version);
     scoreExpr.setDynumber(textExpr.getCmper());
     scoreExpr.setShapeObject(false);
     // Older versions assign by list number, newer ones by staff.
     if (version.LT(Version.FIN_2K9)) scoreExpr.setListInst(true);
     short inst = fx.slotToInst((short) (part.getStartSlot() + staff));
     if (version.GE(Version.FIN_2K8))
         scoreExpr.setStaffAssign(inst);
     else scoreExpr.setListNum(inst);
     // Playback follows the measure position when an offset is given or the version is before
     // FIN_2K9; otherwise it follows the attachment point.
     if (edus >= 48)
        {
        if (offsetEdus != 0 || version.LT(Version.FIN_2K9))
            scoreExpr.setPlaybackAtMeaspos(true); //playback relative to measure
        else scoreExpr.setPlaybackAtAttach(true); //playback relative to note
                                                 }
     int instScale = part.getInstStaffPercent(inst);
     short lineAdd = Position.getFinaleY(hasDefaultY, defaultY, relativeY,
                                            placement, instScale, part.getStaffLines(staff));
     // From FIN_2K9 the horizontal offset is in EDUs plus an optional EVPU shift; earlier versions
     // fold everything into posadd. A relative x is used only when no default x is given.
     if (version.GE(Version.FIN_2K9)) {
                              scoreExpr.setHorzEduOff(Position.getFinaleHorzEduOff(edus, offset,
                                                           part.getDivisions()));
                              if (hasRelativeX && !hasDefaultX) scoreExpr.setHorzEvpuOff(
                                        Position.getFinaleHorzEvpuOff(0.0, relativeX));
                              scoreExpr.setVertOff(lineAdd);
                              }
     else {
     if (hasRelativeX && !hasDefaultX) scoreExpr.setPosadd(
                       Position.getFinalePosadd(0.0, relativeX, edus, offset, part.getDivisions()));
     else if (offset != 0 || edus > 0)
                       scoreExpr.setPosadd(Position.getFinalePosadd(0.0, 0.0, edus, offset, part.getDivisions()));
     scoreExpr.setLineadd(lineAdd);
          }
     // On success the measure is flagged as holding expressions; it is loaded first, so its other
     // settings are saved back unchanged.
     boolean verdict = scoreExpr.create(finaleMeasure, (short) -1);
     if (verdict) {
        MeasureSpec measureSpec = new MeasureSpec(fx, version);
        measureSpec.load(finaleMeasure);
        measureSpec.setDynam(true);
        measureSpec.save();
        }
     return verdict;
     }
  catch(Exception e) {throw new DoletRuntimeException(e, strings[124]);}

   } /* end of createScoreExpression */
/*----------------------------------------------------------------------*/
  private boolean createStaffExpression(TextExpression textExpr) {
     // Used only on versions before FIN_2K9 when an entry is given; positions are converted with
     // the evpu factor, and placement is read from input, not from the field.
     try {
     if (textExpr.getCmper() == 0) return false;
     String placement = input.getAttribute(strings[97]);
     double dx = defaultX * Position.getEvpuFactor();
     double dy = defaultY * Position.getEvpuFactor();
     double rx = relativeX * Position.getEvpuFactor();
     double ry = relativeY * Position.getEvpuFactor();
     StaffExpression staffExpr = new StaffExpression(fx);
     staffExpr.setDynumber(textExpr.getCmper());
     staffExpr.setTextObject(true);
     if (version.GE(Version.FIN_2K4)) {
       // With a default y the relative y is added and the sum is scaled to the instrument's staff
       // size; dy 40 plus ry 8 at 80 percent gives 48 × 100 / 80 = 60.
       if (hasDefaultY) {
                 dy += ry;
                 short inst = fx.slotToInst((short) (part.getStartSlot() + staff));
                  // scale for the instrument's staff size
                  int instScale = part.getInstStaffPercent(inst);
       if (instScale > 0 && instScale != 100) dy = dy * 100.0 / instScale;
                  staffExpr.setLineadd((short)(Math.round(dy)));
                  }
       else if (placement.equals(strings[98]))
           staffExpr.setLineadd((short)(Math.round(24.0 + ry)));
       else staffExpr.setLineadd((short)(Math.round(-120.0 + ry)));
       }
     else {
     // Before FIN_2K4 only the relative y is used, and the fixed values 72 and -100 apply when it
     // is missing.
     if (hasRelativeY && placement.equals(strings[96]))
                  staffExpr.setNoteBelow(true);
     if (hasRelativeY) staffExpr.setLineadd((short) Math.round(ry));
     else if (placement.equals(strings[98]))
     		staffExpr.setLineadd((short) 72);
     else staffExpr.setLineadd((short) -100);
          }
     staffExpr.setPosadd((short)(Math.round(dx + rx)));
     // On success the entry is flagged as having staff expression detail.
     boolean verdict = staffExpr.create(entry.getEntnum(), (short) -1);
     if (verdict) {
        entry.setStaffExprDetail(true);
        }
     return verdict;
     }
  catch(Exception e) {throw new DoletRuntimeException(e, strings[99]);}

   } /* end of createStaffExpression */
   /*----------------------------------------------------------------------*/
private boolean createFinaleText() {
     try {
     // Credits are placed at default plus relative position on the stored page, with the committed
     // alignments; empty output creates nothing.
     if (isCredit) {
                  if (output.length() == 0) return false;
                  PageText credit = new PageText(fx, version);
                  return credit.addCredit(output, encoding, defaultX + relativeX, defaultY + relativeY,
                                          justify, halign, valign, page);
                  }
        //expressions
            else {
                 // Empty output is allowed only for the first group when a sound was parsed, so a
                 // sound-only expression can still be created.
                 if (output.length() == 0 && (outputIndex > 1 || !useSound)) return false;
                 TextExpression textExpr = new TextExpression(fx, version);
                 // The toString key describes text, font, sound, encoding, enclosure and
                 // alignment, so groups that match share one text expression through the
                 // importer's map.
                 String key = this.toString();
                 short cmper = (short) importer.getTextExpressions().get(key);
                 boolean verdict = false;
                 // A stored number is reused by loading that expression; only new expressions get
                 // text, font and efx set and are then added.
                 if (cmper > 0) verdict = textExpr.load(cmper);
                 else {
                       textExpr.setText(output);
                       textExpr.setSizeFont(SizeFont.set(fontSize, fontNumber));
                       textExpr.setEfx(fontEfx);
                       // Sound is attached only to the first group of the input.
                       if (outputIndex == 1) {
                                             verdict = textExpr.addDirection(encoding, sound, enclosure,
                                                        justify, halign, directive, categoryID, importer);
                                             }

                       else verdict = textExpr.addDirection(encoding, null, enclosure,
                                                        justify, halign, directive, categoryID, importer);
                       // The number is stored only after a successful creation, so a failed one is
                       // retried for the next matching group.
                       if (verdict) importer.getTextExpressions().put(key, textExpr.getCmper());
                       }
                 // Every successful expression, new or reused, gets its own placement in this
                 // measure.
                 if (verdict) {
                              if (entry != null && version.LT(Version.FIN_2K9))
                                    verdict = createStaffExpression(textExpr);
                              else verdict = createScoreExpression(textExpr);
                              }
                 return verdict;
                 }

       } //try
     catch(Exception e) {throw new DoletRuntimeException(e, strings[90]);}
} /* end of createFinaleText() */
/*--------------------------------------------------------------------*/
private void createAllFinaleText() {
          try {
          // The sound is parsed before the loop because createFinaleText reads useSound for the
          // first group; the counters are reset so the instance can be run again.
          useSound = sound != null && sound.parse();
          inputIndex = 0;
          outputIndex = 0;
          thisNodeIndex = 0;
          while (!isDone())
                {
                // A failed nextText ends the loop; the result of createFinaleText is not checked.
                if (nextText() == false) break;
                createFinaleText();
                }
            }
     catch(Exception e) {throw new DoletRuntimeException(e, strings[108]);}
   } /* end of createAllFinaleText() */
/*--------------------------------------------------------------------*/

 public void createAllText()
     { try {
       // Clears entry, measure, duration and part, so text created by this overload must not need
       // a placement that reads them.
       this.entry = null;
       this.finaleMeasure = 0;
       this.edus = 0;
       this.part = null;
       createAllFinaleText();
           }
       catch(Exception e) {throw new DoletRuntimeException(e, strings[71]);}
   } /* end of createAllText() */
/*--------------------------------------------------------------------*/

  public void createAllText(short finaleMeasure, int edus, PartFromXml part)
     { try {
       this.entry = null;
       // Score placement in the given measure at the given EDU position within the part.
       this.finaleMeasure = finaleMeasure;
       this.edus = edus;
       this.part = part;
       createAllFinaleText();
           }
       catch(Exception e) {throw new DoletRuntimeException(e, strings[104]);}
   } /* end of createAllText() */
   /*--------------------------------------------------------------------*/
   public void createAllText(Entry entry, PartFromXml part)
     { try {
       // Note-attached placement: the measure comes from the part and the position from the
       // entry's elldur.
       this.entry = entry;
       this.finaleMeasure = part.getFinaleMeasure();
       this.edus = entry.getElldur();
       this.part = part;
       createAllFinaleText();
           }
       catch(Exception e) {throw new DoletRuntimeException(e, strings[72]);}
   } /* end of createAllText() */
   /*--------------------------------------------------------------------*/

 public String toString() {
       // Builds the key that matches groups with existing expressions; font details are added only
       // before FIN_2K4, since later the carets inside output carry them.
       try {
       StringBuffer sb = new StringBuffer("");
       sb.append(strings[80]);
       sb.append(output);
       sb.append("");
       if (version.LT(Version.FIN_2K4)) {
             sb.append(strings[106]);
             sb.append(fontNumber);
             sb.append(strings[89]);
             sb.append(fontEfx);
             sb.append(strings[88]);
             sb.append(fontSize);
                            }
       sb.append(strings[107]);
       // A null sound, as in the single-element constructor, adds nothing between its separators.
       if (sound != null) sb.append(sound.toString());
       sb.append(strings[79]);
       sb.append(encoding);
       sb.append(strings[74]);
       sb.append(enclosure);
       sb.append(strings[78]);
       sb.append(justify);
       sb.append(strings[85]);
       sb.append(halign);
       sb.append(strings[84]);
       sb.append(directive);
       sb.append("");
       return sb.toString();
        }
     catch(Exception e) {throw new DoletRuntimeException(e, strings[105]);}
} /* end of toString */
/*---------------------------------------------------------------------*/

      public static String toString(Pdk fx, TextExpression textExpr)
         {
       // Rebuilds a comparable description from a stored text expression, with the text and
       // encoding read from the expression before FIN_2K4 and through its text block and raw text
       // from then on.
       try {
          StringBuffer sb = new StringBuffer("");
          String encoding = "";
          sb.append(strings[80]);
          if (textExpr.getVersion().LT(Version.FIN_2K4))
            {
             sb.append(textExpr.getText());
             sb.append(strings[75]);
             sb.append(textExpr.getFont());
             sb.append(strings[89]);
             sb.append(textExpr.getEfx());
             sb.append(strings[88]);
             sb.append(textExpr.getSize());
             encoding = textExpr.getEncoding();
            }
          else
            {
         String textString = "";
         TextBlock block = new TextBlock(fx, textExpr.getVersion());
         // When the block or raw text fails to load, the text and encoding stay empty.
         if (block.load(textExpr.getTextIDKey()))
            {
            RawText rawText = new RawText(fx, textExpr.getVersion(), block.getTextTag());
            if (rawText.load(block.getTextID()))
              {
              textString = rawText.getText();
              encoding = rawText.getEncoding();
            }
          }
         sb.append(textString);
          sb.append("");
            }
         sb.append(strings[77]);
          sb.append(InputSound.toString(fx, textExpr));
          sb.append(strings[79]);
          sb.append(encoding);
          String enclosure = strings[50];
          // The enclosure is derived from its shape: 2 sides or 1 side, each split by equal
          // aspect, with strings[87] for any other count; an expression without a new enclosure
          // keeps strings[50].
          if (textExpr.isNewEnclosure())
             {
             TextExpEnclosure textExpEncl = new TextExpEnclosure(fx);
             if (textExpEncl.load(textExpr.getCmper()))
                {
                   Enclosure encl = textExpEncl.getEnclosure();
                   if (encl.getSides() == 2)
               {
               enclosure = encl.isEqualAspect()? strings[42]:
                                              strings[76];
                  }
                    else if (encl.getSides() == 1)
                {
                enclosure = encl.isEqualAspect()? strings[18]:
                                               strings[81];
                  }
                    else enclosure = strings[87];
                }
             }
         sb.append(strings[74]);
         sb.append(enclosure);
          String hAlign = strings[87];
          String vAlign = strings[87];
          // From FIN_2K9 only the measure alignment decides; earlier versions need the measure and
          // note alignments to agree, and otherwise both stay strings[87].
          if (textExpr.getVersion().GE(Version.FIN_2K9))
        {
        if (textExpr.getMeasExprAlign() == 0)
           {
              hAlign = strings[83];
              vAlign = strings[83];
              }
        else if (textExpr.getMeasExprAlign() == 1)
           {
              hAlign = strings[1];
              vAlign = strings[1];
              }
        else if (textExpr.getMeasExprAlign() == 2)
           {
              hAlign = strings[82];
              vAlign = strings[82];
              }
        }
        else {
          if (textExpr.getMeasExprAlign() == 0 &&
              textExpr.getNoteExprAlign() == 0)
             {
              hAlign = strings[83];
              vAlign = strings[83];
              }
          else if (textExpr.getMeasExprAlign() == 1 &&
              textExpr.getNoteExprAlign() == 1)
             {
              hAlign = strings[1];
              vAlign = strings[1];
              }
          else if (textExpr.getMeasExprAlign() == 2 &&
              textExpr.getNoteExprAlign() == 2)
             {
              hAlign = strings[82];
              vAlign = strings[82];
              }
           }
         sb.append(strings[78]);
          sb.append(hAlign);
         sb.append(strings[85]);
          sb.append(vAlign);
          // The directive flag maps to the same two values that nextText stores.
          String directive = textExpr.isDirective()? strings[35]: strings[47];
          sb.append(strings[84]);
          sb.append(directive);
          sb.append("");
          return sb.toString();
            }
         catch(Exception e) {throw new DoletRuntimeException(e, strings[86]);}
} /* end of static toString */

/*----------------------------------------------------------------------*/
private static char[] scramble(String s)
   {
    // Only a one-character string is changed here, by an XOR with 0x78; longer strings pass
    // through as their char array.
    char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] = (char) (cs[0] ^ 0x78); // single characters get an extra XOR
    return cs;
 }

/*----------------------------------------------------------------------*/

 private static String unscramble(char[] cs)
     {
    // XORs each char in place with a key chosen by its index mod 5: 0x4f, 0x7d, 0x67, 0x54, 0x78.
    // The char at index 6 uses 0x7d, and a one-character input ends up XORed with 0x78 ^ 0x4f =
    // 0x37 overall.
    for (int i = 0, j = cs.length; i < j; i ++)
        {
         cs[i] = (char) ((int) cs[i] ^ (i % 5 == 0? 0x4f: (
                                        i % 5 == 1? 0x7d: (
                                        i % 5 == 2? 0x67: (
                                        i % 5 == 3? 0x54: 0x78
                                                           )
                                                           )
                                                           )
                                        )
                        );
        }
    // Interning makes equal results share one String instance.
    return (new String(cs)).intern();
 }
 /*----------------------------------------------------------------------*/

} /* end of class */
