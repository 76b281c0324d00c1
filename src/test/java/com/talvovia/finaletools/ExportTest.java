package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The export, run through the export command on a small
 * document. Most elements are blank-named: the tests look at their place,
 * count, text and numbers.
 */
public class ExportTest
{
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    private Document export(final String... lines) throws IOException
    {
        final File file = folder.newFile();
        Files.write(file.toPath() , Arrays.asList(lines) , StandardCharsets.UTF_8);
        // a document without page scaling leaves Position's EVPU factor as it was
        Position.setEvpuFactor(Position.defaultEvpuFactor);
        return new FinaleToXml(Pdk.read(file)).createXml();
    }

    /** @return the child elements of an element with that name, or all of them when the name is null. */
    private static List<Element> kids(final Element element , final String name)
    {
        final List<Element> kids = new ArrayList<Element>();
        for(Node node = element.getFirstChild() ; node != null ; node = node.getNextSibling()) {
            if(node instanceof Element && (name == null || name.equals(node.getNodeName()))) {
                kids.add((Element)node);
            }
        }
        return kids;
    }

    private static Element kid(final Element element , final int index)
    {
        return kids(element , null).get(index);
    }

    private static List<String> texts(final Element element)
    {
        final List<String> texts = new ArrayList<String>();
        for(final Element kid : kids(element , null)) {
            texts.add(kid.getTextContent());
        }
        return texts;
    }

    private static List<String> names(final Element element)
    {
        final List<String> names = new ArrayList<String>();
        for(final Element kid : kids(element , null)) {
            names.add(kid.getNodeName());
        }
        return names;
    }

    private static Element measure(final Document doc , final int part , final int measure)
    {
        return kids(kids(doc.getDocumentElement() , "part").get(part) , "measure").get(measure);
    }

    @Test
    public void identificationFromTheHeader() throws IOException
    {
        final Element score = export("HEADER title=Sonatina composer=A.\\sComposer userCopyright=(c)\\s2011").getDocumentElement();
        assertEquals("Sonatina" , kid(score , 0).getTextContent());
        assertEquals(Arrays.asList("A. Composer" , "(c) 2011") , texts(kids(score , "identification").get(0)));
    }

    @Test
    public void fileInfoForTheInsertsAndCreators() throws IOException
    {
        final Element score = export("TX_FILE_INFO 5 text=A.\\sLyricist" , "TX_FILE_INFO 6 text=An\\sArranger" ,
                "TX_FILE_INFO 7 text=Rondo").getDocumentElement();
        // composer, lyricist, arranger, rights: the subtitle is no creator
        final Element identification = kids(score , "identification").get(0);
        assertEquals(Arrays.asList("" , "A. Lyricist" , "An Arranger" , "") , texts(identification));
        assertEquals("arranger" , kid(identification , 2).getAttribute("type"));
    }

    @Test
    public void scalingAndPageSizeFromPagesAndSystems() throws IOException
    {
        // Pages at 80%, systems at 75%: a 72-unit staff printed at 80% is 5.08 mm;
        // the page, 2534 by 1958 printed units, at 1.44 units a tenth, with no margins.
        final Element defaults = kids(export(
                "OT_PAGE_SPEC 1 0 height=3168 width=2448 percent=80" ,
                "OT_PAGE_SPEC 2 0 height=3168 width=2448 percent=80" ,
                "OT_STAFF_SYSTEM_SPEC 1 0 staffHeight=96 percent=75").getDocumentElement() , "defaults").get(0);
        assertEquals(Arrays.asList("5.08" , "40") , texts(kid(defaults , 0)));
        assertEquals(Arrays.asList("1760" , "1360" , "0000") , texts(kid(defaults , 1)));
    }

    @Test
    public void marginsSystemLayoutAndABlankPage() throws IOException
    {
        // Letter pages at 100%, 2.4 units a tenth; page 2 holds no system.
        final String page = "height=3168 width=2448 percent=100 stavestr=";
        final String system = " 0 top=120 bottom=-216 staffHeight=96 percent=100";
        final Document doc = export("#slots 1" ,
                "OT_PAGE_SPEC 1 0 margTop=-144 margLeft=144 margBottom=144 margRight=-120 " + page + 1 ,
                "OT_PAGE_SPEC 2 0 " + page + -1 , "OT_PAGE_SPEC 3 0 " + page + 2 ,
                "OT_STAFF_SYSTEM_SPEC 1" + system , "OT_STAFF_SYSTEM_SPEC 2" + system , "OT_STAFF_SYSTEM_SPEC 3 0 top=168" ,
                "OT_MEASURE_SPEC 1 0" , "OT_MEASURE_SPEC 2 0" , "MEASURE_METRICS 1 1 ssys=1" , "MEASURE_METRICS 2 1 ssys=2");
        final Element defaults = kids(doc.getDocumentElement() , "defaults").get(0);
        assertEquals(Arrays.asList("60" , "50" , "60" , "60") , texts(kid(kid(defaults , 1) , 2)));
        // between systems the space above system 3, the first that starts no page; above the first 120 units
        assertEquals(Arrays.asList("70" , "50") , texts(kids(defaults , "system-layout").get(0)));
        assertEquals("1" , kids(measure(doc , 0 , 1) , "print").get(0).getAttribute("blank-page"));
    }

    @Test
    public void defaultFontsScaledByThePages() throws IOException
    {
        final Element defaults = kids(export(
                "OT_PAGE_SPEC 1 0 percent=50" ,
                "OT_FONT_INFO 1 0 fontName=Times" ,
                "PF_DEFAULT_FONT 0 font=0 size=24" ,
                "PF_DEFAULT_FONT 1 font=1 size=12").getDocumentElement() , "defaults").get(0);
        // scaling, music font, word font: the size (its name blank) is the last attribute set
        assertEquals(3 , kids(defaults , null).size());
        assertEquals("12" , kid(defaults , 1).getAttribute(""));
        assertEquals("6" , kid(defaults , 2).getAttribute(""));
        assertEquals("Times" , kid(defaults , 2).getAttribute("font-family"));
    }

    @Test
    public void pageAndSystemStarts() throws IOException
    {
        // Pages start with systems 1 and 3; the page text holds no page number.
        final Document doc = export("#slots 1" ,
                "OT_PAGE_SPEC 1 0 stavestr=1" , "OT_PAGE_SPEC 2 0 stavestr=3" ,
                "OT_PAGE_TEXT 0 0 block=1 startPage=1 endPage=0" , "OT_TEXT_BLOCK 1 0 textID=1 textTag=1" , "TX_TEXT_BLOCK 1 text=1" ,
                "OT_MEASURE_SPEC 1 0" , "OT_MEASURE_SPEC 2 0" , "OT_MEASURE_SPEC 3 0" , "OT_MEASURE_SPEC 4 0" ,
                "MEASURE_METRICS 1 1 ssys=1" , "MEASURE_METRICS 2 1 ssys=2" , "MEASURE_METRICS 3 1 ssys=3" , "MEASURE_METRICS 4 1 ssys=3");
        assertTrue(kids(measure(doc , 0 , 0) , "print").isEmpty());
        assertEquals("yes" , kids(measure(doc , 0 , 1) , "print").get(0).getAttribute("new-system"));
        final Element print = kids(measure(doc , 0 , 2) , "print").get(0);
        assertEquals("yes" , print.getAttribute("new-page"));
        assertFalse(print.hasAttribute("page-number"));
        assertTrue(kids(measure(doc , 0 , 3) , "print").isEmpty());
    }

    @Test
    public void partGroupsAroundPartsNotAroundAMultiStaffInstrument() throws IOException
    {
        // Staves 2-3 are one instrument: its group is its brace, not a part group.
        final Document doc = export("#slots 1 2 3" ,
                "OT_MULTI_STAFF_INST_GROUP 1 0 staffNum1=2 staffNum2=3" ,
                "DT_GROUP_SPEC 0 1 0 startInst=1 endInst=3 startMeas=1" ,
                "DT_GROUP_SPEC 0 2 0 startInst=2 endInst=3 startMeas=1" ,
                "OT_MEASURE_SPEC 1 0");
        final Element partList = kids(doc.getDocumentElement() , "part-list").get(0);
        assertEquals(Arrays.asList("part-group" , "score-part" , "score-part" , "part-group") , names(partList));
        assertEquals("start" , kid(partList , 0).getAttribute("type"));
        assertEquals("stop" , kid(partList , 3).getAttribute("type"));
        assertEquals("P2" , kid(partList , 2).getAttribute("id"));
        // the piano's part has two staves: divisions, key, staves
        assertEquals("2" , kid(kids(measure(doc , 1 , 0) , "attributes").get(0) , 2).getTextContent());
    }

    @Test
    public void groupWhoseFirstStaffNoSlotHolds() throws IOException
    {
        // Staff 3 is in no slot: the group starts at the first part, as the groups clamp it.
        final Element partList = kids(export("#slots 1 2" , "DT_GROUP_SPEC 0 1 0 startInst=3 endInst=2 startMeas=1")
                .getDocumentElement() , "part-list").get(0);
        assertEquals(Arrays.asList("part-group" , "score-part" , "score-part" , "part-group") , names(partList));
        assertEquals("start" , kid(partList , 0).getAttribute("type"));
    }

    @Test
    public void partNameFromTheStaffsText() throws IOException
    {
        final Element scorePart = (Element)export("#slots 1" ,
                "OT_STAFF_SPEC 1 0 fullName=1" , "OT_TEXT_BLOCK 1 0 textID=1 textTag=1" , "TX_TEXT_BLOCK 1 text=Oboe")
                .getElementsByTagName("score-part").item(0);
        assertEquals("Oboe" , kids(scorePart , "part-name").get(0).getTextContent());
        assertEquals(1 , kids(scorePart , "part-name-display").size());
        assertEquals("Oboe" , kid(kids(scorePart , "score-instrument").get(0) , 0).getTextContent());
    }

    @Test
    public void autoNumberedPartName() throws IOException
    {
        final Element scorePart = (Element)export("#slots 1" , "OT_STAFF_SPEC 1 0 fullName=1 autoNumber=2" ,
                "OT_TEXT_BLOCK 1 0 textID=1 textTag=1" , "TX_TEXT_BLOCK 1 text=Horn").getElementsByTagName("score-part").item(0);
        // the blank line-break patterns put line breaks between the characters
        assertEquals("Horn 2" , kids(scorePart , "part-name-display").get(0).getTextContent().replace("\n" , ""));
        assertEquals("Horn 2" , kids(scorePart , "part-name").get(0).getTextContent());
        assertEquals("Horn 2" , kid(kids(scorePart , "score-instrument").get(0) , 0).getTextContent());
    }

    @Test
    public void soundFromChannelPatchAndPlayData() throws IOException
    {
        // Channel 2 (index from 0) plays on MIDI channel 3 of the first device; its patch holds a bank;
        // volume 100 of 127, pan 32 of 127 (left of centre).
        final Element scorePart = (Element)export("#slots 1" ,
                "OT_STAFF_SPEC 1 0 instrument=2" , "OT_VIRTUAL_INSTRUMENT 1 0 name=Strings" ,
                "XOT_CHANNEL_PLAY_DATA 2 0 volControlLevel=100 volControlSaveFlags=1 panControlLevel=32 panControlSaveFlags=1" ,
                "XOT_FIN_PATCH 2 0 patchAndPatchType1=256 bankData1=1").getElementsByTagName("score-part").item(0);
        assertEquals("Strings" , kids(scorePart , "midi-device").get(0).getTextContent());
        assertEquals(Arrays.asList("3" , "2" , "1" , "79" , "-45") , texts(kids(scorePart , "midi-instrument").get(0)));
    }

    @Test
    public void measureNumbersFromTheRegions() throws IOException
    {
        // The region starts at measure 2: measure 1 is an implicit pickup.
        final Document doc = export("#slots 1" ,
                "OT_MEAS_NUMBER_REGION 1 0 base=10 offset=0 startMeas=2 endMeas=10" ,
                "OT_MEASURE_SPEC 1 0" , "OT_MEASURE_SPEC 2 0" , "OT_MEASURE_SPEC 3 0");
        assertEquals("" , measure(doc , 0 , 0).getAttribute("number"));
        assertEquals("yes" , measure(doc , 0 , 0).getAttribute("implicit"));
        assertEquals("1" , measure(doc , 0 , 1).getAttribute("number"));
        assertEquals("2" , measure(doc , 0 , 2).getAttribute("number"));
        assertFalse(measure(doc , 0 , 2).hasAttribute("implicit"));
        assertEquals("none" , measure(doc , 0 , 0).getElementsByTagName("measure-numbering").item(0).getTextContent());
    }

    @Test
    public void barlinesAroundTheNotes() throws IOException
    {
        // A forward repeat on measure 1, a repeat taken 3 times on measure 2; measure 3, the last, is a second
        // ending placed on staff 1 (48 EVPUs up).
        final Document doc = export("#slots 1" ,
                "OT_MEASURE_SPEC 1 0 forRepBar=true" , "OT_MEASURE_SPEC 2 0 backRepBar=true" , "OT_MEASURE_SPEC 3 0 barEnding=true" ,
                "OT_BACKWARD_REPEAT 2 0 actuate=3 repUntilAct=true" ,
                "OT_ENDING_REPEAT 3 0 numTotalPasses=1 multiTotalPasses=2 indivPlac=true" ,
                "OT_ENDING_REPEAT_PLACEMENT 3 0 instno=1 y1add=48 y2add=48" ,
                "DT_GFHOLD 1 1 0 frames=1,0,0,0" , "DT_GFHOLD 1 2 0 frames=2,0,0,0" ,
                "OT_FRAME 1 0 startEntry=1 endEntry=1" , "OT_FRAME 2 0 startEntry=2 endEntry=2" ,
                "ENTRY 1 elldur=4096" , "ENTRY 2 elldur=4096");
        assertEquals(Arrays.asList("attributes" , "" , "note") , names(measure(doc , 0 , 0)));
        assertEquals(1 , kids(kid(measure(doc , 0 , 0) , 1) , null).size());
        final Element second = measure(doc , 0 , 1);
        assertEquals(Arrays.asList("note" , "") , names(second));
        // the bar style and the repeat
        final Element right = kid(second , 1);
        assertEquals(2 , kids(right , null).size());
        assertEquals("3" , kid(right , 1).getAttribute(""));
        // the ending's start and stop; the staff's stop length lands on the first blank-named child of the right
        // barline without a blank attribute, the final bar style
        final Element third = measure(doc , 0 , 2);
        assertEquals(Arrays.asList("" , "") , names(third));
        assertEquals("20" , kid(kid(third , 1) , 0).getAttribute(""));
    }

    @Test
    public void clefListHoldingNoClef() throws IOException
    {
        // The blank signs write no clef (GfholdTest finds the clefs of a list); a list that holds none is no clef
        // at the measure's start, nor before its note.
        final Document doc = export("#slots 1" , "OT_MEASURE_SPEC 1 0" , "DT_GFHOLD 1 1 0 clef=8 flag=1024 frames=1,0,0,0" ,
                "OT_FRAME 1 0 startEntry=1 endEntry=1" , "ENTRY 1 elldur=4096");
        assertEquals(Arrays.asList("attributes" , "note" , "") , names(measure(doc , 0 , 0)));
    }

    @Test
    public void compositeTime() throws IOException
    {
        final Document doc = export("#slots 1" , "OT_MEASURE_SPEC 1 0" ,
                "OT_COMPOSITE_TIME_UPPER 1 0 main1=3 main2=2" , "OT_COMPOSITE_TIME_LOWER 1 0 main1=8" ,
                "OT_COMPOSITE_TIME_UPPER 1 1 main1=2 main2=0" , "OT_COMPOSITE_TIME_LOWER 1 1 main1=4");
        // divisions, key, time
        final Element time = kid(kids(measure(doc , 0 , 0) , "attributes").get(0) , 2);
        assertEquals(Arrays.asList("3+2" , "8" , "2" , "4") , texts(time));
    }

    @Test
    public void multimeasureRest() throws IOException
    {
        final Document doc = export("#slots 1" ,
                "OT_MEASURE_SPEC 1 0" , "OT_MEASURE_SPEC 2 0" , "OT_MEASURE_SPEC 3 0" , "OT_MEASURE_SPEC 4 0" ,
                "OT_MULTIMEASURE_REST 2 0 stopBefore=5");
        final Element attributes = kids(measure(doc , 0 , 1) , "attributes").get(0);
        assertEquals(Arrays.asList("3") , texts(kid(attributes , 0)));
        assertTrue(kids(measure(doc , 0 , 2) , "attributes").isEmpty());
    }

    @Test
    public void chordSymbolsWithRootBassAndAFretFrame() throws IOException
    {
        // In D major: the first chord's root is scale step 4 lowered (A flat), its bass step 2 (F sharp);
        // its fretboard (5 frets of 768 EFIXes: 25 tenths high); its offset, 512 EDUs, goes to the first
        // commit's helper, which finds no blank-named harmony. The second's fret style is missing; the third's
        // fretboard is off.
        final Document doc = export("#slots 1" , "OT_MEASURE_SPEC 1 0 keySig=2" ,
                "XOT_SETTINGS_41 0 values=0,0,12,0,0,0" ,
                "DT_CHORD_2010 1 1 0 suffix=1 showPlay=20228 altBass=66 fbStyleID=1 horzEdu=512" ,
                "DT_CHORD_2010 1 1 1 suffix=0 showPlay=16384 altBass=0 fbStyleID=2 horzEdu=0" ,
                "DT_CHORD_2010 1 1 2 suffix=0 showPlay=0 altBass=0 fbStyleID=1 horzEdu=0" ,
                "OT_CHORD_SUFFIX 1 0 symbol=109" ,
                "XOT_FRET_STYLE 1 0 defNumFrets=5 fretGapLo=768");
        final Element measure = measure(doc , 0 , 0);
        // attributes, the chords, the final barline
        assertEquals(5 , kids(measure , null).size());
        final Element chord = kid(measure , 1);
        assertEquals(Arrays.asList("root" , "bass" , "frame") , names(chord));
        // step and alteration
        assertEquals(Arrays.asList("A-1" , "F1" , "5") , texts(chord));
        assertEquals("25" , kid(chord , 2).getAttribute("height"));
        assertEquals(Arrays.asList("root") , names(kid(measure , 2)));
        assertEquals(Arrays.asList("root") , names(kid(measure , 3)));
    }

    @Test
    public void expressionsOfAStaff() throws IOException
    {
        // A text offset by 256 EDUs; a music-font character; the expression on staff 2 is not this part's.
        // The helpers place them and write their offset: their blank names match nothing here.
        final Document doc = export("#slots 1" , "OT_MEASURE_SPEC 1 0" , "OT_FONT_INFO 1 0 fontName=Times" ,
                "OT_SCORE_EXPRESSION 1 0 dynumber=1 staffAssign=1 horzEduOff=256" ,
                "OT_SCORE_EXPRESSION 1 1 dynumber=2 staffAssign=1 horzEduOff=0" ,
                "OT_SCORE_EXPRESSION 1 2 dynumber=1 staffAssign=2" ,
                "OT_TEXT_EXPRESSION 1 0 textIDKey=1 sizeFont=140" , "OT_TEXT_EXPRESSION 2 0 textIDKey=2 sizeFont=1176" ,
                "OT_TEXT_BLOCK 1 0 textID=1 textTag=2" , "OT_TEXT_BLOCK 2 0 textID=2 textTag=2" ,
                "TX_TEXT_EXPRESSION 1 text=dolce" , "TX_TEXT_EXPRESSION 2 text=f");
        final Element measure = measure(doc , 0 , 0);
        // attributes, the directions, the final barline
        assertEquals(4 , kids(measure , null).size());
        // the direction type alone: no offset, no staff in a one-staff part
        final Element above = kid(measure , 1);
        assertEquals(Arrays.asList("dolce") , texts(above));
        assertFalse(kid(kid(above , 0) , 0).hasAttributes());
        assertEquals("f" , kid(kid(kid(measure , 2) , 0) , 0).getTextContent());
    }

    @Test
    public void measureTextsAndAnExpressionsOwnText() throws IOException
    {
        // A measure text 48 EVPUs above the top line, 24 to the left; an expression with its own text, no block.
        final Document doc = export("#slots 1" , "OT_MEASURE_SPEC 1 0" ,
                "DT_MEASURE_TEXT 1 1 0 block=1 xdisp=-24 ydisp=48" , "OT_TEXT_BLOCK 1 0 textID=1 textTag=1" ,
                "TX_TEXT_BLOCK 1 text=^font(Times)Andante" ,
                "OT_SCORE_EXPRESSION 1 0 dynumber=1 staffAssign=1" , "OT_TEXT_EXPRESSION 1 0 text=^font(Times)dolce");
        final Element measure = measure(doc , 0 , 0);
        // attributes, the expression, the measure text
        assertEquals("dolce" , kid(measure , 1).getTextContent());
        final Element words = kid(kid(kid(measure , 2) , 0) , 0);
        assertEquals("Andante" , words.getTextContent());
        // placed by the helper, which finds no blank-named direction type
        assertFalse(words.hasAttributes());
    }

    @Test
    public void octaveShiftAndGlissandoFromTheirEndPoints() throws IOException
    {
        // The two-octave shift's start is attached to the measure (tag 34, the smart shapes'), whose vertical
        // reduction is half the score's; its stop is not. The glissando starts 12 units to the left.
        final Document doc = export("#slots 1" , "OT_MEASURE_SPEC 1 0" ,
                "MEASURE_METRICS 1 1 percent=10000 lperc=5000 attachCount=1 attach=1 attach.0.tagValue=34 attach.0.id=2" ,
                "DT_GFHOLD 1 1 0 frames=1,0,0,0" , "OT_FRAME 1 0 startEntry=1 endEntry=3" ,
                "ENTRY 1 elldur=1024 next=2" , "ENTRY 2 elldur=1024 next=3" , "ENTRY 3 elldur=2048" ,
                "OT_SMART_SHAPE 1 0 shapeType=25 startTermSeg.endPt.eduOrEntry=1 startTermSeg.endPtAdj.xoffset=-12" ,
                "ED_SMART_SHAPE_ENT_MARK 1 0 shapeNum=1" , "OT_SMART_SHAPE_MEAS_MARK 1 0 shapeNum=2" ,
                "OT_SMART_SHAPE 2 0 shapeType=21 startTermSeg.endPt.inst=1 startTermSeg.endPt.meas=1 "
                + "startTermSeg.endPtAdj.yoffset=72 endTermSeg.endPt.inst=1 endTermSeg.endPt.meas=1 endTermSeg.endPt.eduOrEntry=1024 endTermSeg.endPtAdj.yoffset=48");
        final Element measure = measure(doc , 0 , 0);
        // attributes, start, three notes with the stop before the third; the helpers' default-y and relative-x
        // (past its threshold) share the blank name, the last written shows
        final Element start = kid(kid(kid(measure , 1) , 0) , 0);
        assertEquals("15" , start.getAttribute(""));
        final Element stop = kid(kid(kid(measure , 4) , 0) , 0);
        assertEquals("20" , stop.getAttribute(""));
        assertEquals("15" , stop.getAttribute("size"));
        assertEquals("-5" , kid(kids(kid(measure , 2) , "notations").get(0) , 0).getAttribute(""));
    }

    @Test
    public void systemLayoutOnANewSystem() throws IOException
    {
        // Measure 2 starts system 2, 120 units below system 1's bottom; staff 2's top lies 24 units below staff 1's bottom.
        final Document doc = export("#slots 1 2" , "OT_MEASURE_SPEC 1 0" , "OT_MEASURE_SPEC 2 0" ,
                "MEASURE_METRICS 1 1 ssys=1" , "MEASURE_METRICS 1 2 ssys=1 bottom=-96" ,
                "MEASURE_METRICS 2 1 ssys=2 ssysTop=-216 bottom=-312" , "MEASURE_METRICS 2 2 ssys=2 top=-336");
        assertEquals(Arrays.asList("50") , texts(kid(kid(measure(doc , 0 , 1) , 0) , 0)));
        final Element staff = kid(kid(measure(doc , 1 , 1) , 0) , 0);
        assertEquals("1" , staff.getAttribute("number"));
        assertEquals(Arrays.asList("10") , texts(staff));
    }

    @Test
    public void notesOfATwoStaffPart() throws IOException
    {
        // Staff 1: a dotted note crossing to staff 2 with a glissando and a lyric, a two-note chord
        // ending a word extension, a rest; an octave shift over the first two entries, its stop 24 units to the
        // right. Staff 2: one note, a rest in layer 2, an expression and a measure text.
        final Document doc = export("#slots 1 2" , "OT_MEASURE_SPEC 1 0" ,
                "OT_MULTI_STAFF_INST_GROUP 1 0 staffNum1=1 staffNum2=2" ,
                "DT_GFHOLD 1 1 0 frames=1,0,0,0" , "DT_GFHOLD 2 1 0 frames=2,5,0,0" ,
                "OT_FRAME 1 0 startEntry=1 endEntry=3" , "OT_FRAME 2 0 startEntry=4 endEntry=4" , "OT_FRAME 5 0 startEntry=5 endEntry=5" ,
                "ENTRY 1 elldur=1536 next=2" , "ENTRY 2 elldur=512 next=3" , "ENTRY 3 elldur=1024" , "ENTRY 4 elldur=3072" , "ENTRY 5 elldur=2048" ,
                "NOTE 1 1" , "NOTE 2 1" , "NOTE 2 2" , "NOTE 4 1" ,
                "ED_CROSS_STAFF 1 0 noteID=1 instrument=2" ,
                "ED_LYRIC_ENTRY_INFO 1 0 flag=1" ,
                "OT_SMART_SHAPE 1 0 shapeType=25 startTermSeg.endPt.eduOrEntry=1 endTermSeg.endPt.eduOrEntry=2" ,
                "ED_SMART_SHAPE_ENT_MARK 1 0 shapeNum=1" ,
                "OT_SMART_SHAPE 2 0 shapeType=5 startTermSeg.endPt.inst=1 startTermSeg.endPt.meas=1 endTermSeg.endPt.meas=1 endTermSeg.endPt.eduOrEntry=1536 endTermSeg.endPtAdj.xoffset=24" ,
                "OT_SMART_SHAPE_MEAS_MARK 1 0 shapeNum=2" ,
                "OT_SMART_SHAPE 3 0 shapeType=39 startLyricTag=5 startLyricNum=1 endLyricNum=1 endTermSeg.endPt.eduOrEntry=2" ,
                "ED_SMART_SHAPE_ENT_MARK 2 0 shapeNum=3" , "ED_NOTEHEAD_MODS_2002 4 0 noteID=1 fontChar=120" ,
                "OT_SCORE_EXPRESSION 1 0 dynumber=1 staffAssign=2" , "OT_TEXT_EXPRESSION 1 0" , "DT_MEASURE_TEXT 2 1 0");
        final Element measure = measure(doc , 0 , 0);
        assertEquals(Arrays.asList("attributes" , "direction" , "direction" , "direction" , "note" , "note" , "note" , "direction" , "note" , "" , "note" , "" , "note" , "") , names(measure));
        // direction type and staff: staff 2's expression and measure text, staff 1's octave shift
        assertEquals(Arrays.asList("" , "2") , texts(kid(measure , 1)));
        assertEquals(Arrays.asList("" , "2") , texts(kid(measure , 2)));
        assertEquals(Arrays.asList("" , "1") , texts(kid(measure , 3)));
        // the octave shift starts (up 1 octave: written down 8) and stops, placed by its stop's relative-x (blank-named)
        assertEquals("down" , kid(kid(kid(measure , 3) , 0) , 0).getAttribute("type"));
        final Element stop = kid(kid(kid(measure , 7) , 0) , 0);
        assertEquals("stop" , stop.getAttribute("type"));
        assertEquals("10" , stop.getAttribute(""));
        // duration, voice, type, dot, staff 2, notations (the glissando), lyric
        final Element dotted = kid(measure , 4);
        assertEquals(Arrays.asList("1536" , "1" , "" , "" , "2" , "" , "") , texts(dotted));
        assertEquals("notations" , kid(dotted , 5).getNodeName());
        assertEquals(1 , kids(kid(dotted , 5) , null).size());
        // the chord's first note ends the verse's word extension: duration, voice, type, staff, the extension's lyric
        assertEquals(5 , kids(kid(measure , 5) , null).size());
        // the chord's second note: chord, duration, voice, type, staff
        assertEquals(Arrays.asList("" , "512" , "1" , "" , "1") , texts(kid(measure , 6)));
        // the rest: rest, duration, voice, type, staff
        assertEquals(Arrays.asList("" , "1024" , "1" , "" , "1") , texts(kid(measure , 8)));
        assertEquals("3072" , kid(measure , 9).getTextContent());
        assertEquals(Arrays.asList("3072" , "1" , "" , "" , "2") , texts(kid(measure , 10)));
        // staff 2's layer 2 after a backup: a rest in voice 2
        assertEquals("3072" , kid(measure , 11).getTextContent());
        assertEquals(Arrays.asList("" , "2048" , "2" , "" , "2") , texts(kid(measure , 12)));
    }

    @Test
    public void graphicsOfAPage() throws IOException
    {
        final Element score = export("OT_PAGE_GRAPHIC 2 0 fileType=13" , "OT_PAGE_GRAPHIC 2 1 fileType=14").getDocumentElement();
        final List<Element> credits = kids(score , "credit");
        assertEquals(2 , credits.size());
        assertEquals("2" , credits.get(1).getAttribute("page"));
        assertEquals(1 , kids(credits.get(1) , null).size());
    }

    @Test
    public void versionFromTheSaveVersion() throws IOException
    {
        final FinaleToXml toXml = new FinaleToXml(Pdk.read(folder.newFile()));
        toXml.setSaveVersion(20);
        assertEquals("2.0" , toXml.createXml().getDocumentElement().getAttribute("version"));
    }
}
