package com.talvovia.finaletools;

import static com.talvovia.finaletools.ImportTest.tree;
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

/**
 * The import inside the measures: chord symbols,
 * directions, multiple rests and graphics, notes, pages and measure
 * number regions, run by the import command.
 */
public class ImportMeasureTest
{
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    /** A text long enough for CustomLineDefinition's blank prefixes: it makes a text line of it. */
    private static final String LINE = "0123456789012345678901234567890123456789";

    private Pdk document(final String... lines) throws IOException
    {
        final File file = folder.newFile();
        Files.write(file.toPath() , Arrays.asList(lines) , StandardCharsets.UTF_8);
        return Pdk.read(file);
    }

    @Test
    public void chordSymbolPlacedAtItsPositionWithItsSuffixRootAndBass() throws Exception
    {
        // At a quarter, and an eighth more (its offset). In G (one sharp), F is the 7th degree (6) a half
        // step down, B flat the 3rd (2) a half step down; measure 2 keeps the key, which a part without one leaves.
        // The blank suffix is read as a degree too: its child's 1 gives its type, value and alteration (+1).
        final Pdk fx = new Pdk();

        new FinaleFromXml(fx).createFinale(tree("<score-partwise><part><measure><attributes><divisions>2</divisions><key><fifths>1</fifths></key>"
                + "</attributes><note><duration>2</duration></note><harmony><root><root-step>F</root-step></root><_ _='m7'><_>1</_></_>"
                + "<bass><bass-step>B</bass-step><bass-alter>-1</bass-alter></bass><offset>1</offset></harmony></measure><measure/></part><part><measure/><measure/></part></score-partwise>"));

        final Chord2010 chord = new Chord2010(fx , Version.FIN_2012);
        assertTrue(chord.load((short)1 , (short)1 , (short)0));
        assertEquals(1536 , chord.getHorzEdu());
        final ChordSuffix suffix = new ChordSuffix(fx , Version.FIN_2012);
        final StringBuilder symbols = new StringBuilder();
        for(short inci = 0 ; suffix.load(chord.getSuffix() , inci) ; ++inci) {
            symbols.append((char)suffix.getSymbol());
        }
        assertEquals("m7+1" , symbols.toString());
        assertEquals(6 , chord.getRootScaleNum());
        assertEquals(-1 , chord.getRootAlter());
        assertEquals(2 , chord.getAltBassScaleNum());
        assertEquals(-1 , chord.getAltBassAlter());
        assertTrue(chord.isShowAltBass());
        final MeasureSpec spec = new MeasureSpec(fx , Version.FIN_2012);
        assertTrue(spec.load((short)2));
        assertEquals(1 , spec.getKeySig());
    }

    @Test
    public void directionTextBecomesAScoreExpressionOfItsStaffAndALine() throws Exception
    {
        // The blank direction type holds a line. Staff 2 is half size: its default distance (96 EVPUs
        // down) doubles. With no hook length in the file, the new document's holds.
        final Pdk fx = Pdk.read(Host.NEW_DOCUMENT);
        final FinaleFromXml importer = new FinaleFromXml(fx);

        importer.createFinale(tree("<score-partwise><part><measure><attributes><staves>2</staves><staff-details number='2'>"
                + "<staff-size>50</staff-size></staff-details></attributes><note><duration>1</duration></note>"
                + "<direction placement='above'><direction-type><words>dolce</words></direction-type><_><_>" + LINE + "</_></_>"
                + "<staff>2</staff><sound tempo='96'/></direction></measure></part></score-partwise>"));

        final ScoreExpression assigned = new ScoreExpression(fx , Version.FIN_2012);
        assertTrue(assigned.load((short)1 , (short)0));
        assertEquals(1024 , assigned.getHorzEduOff());
        assertEquals(2 , assigned.getStaffAssign());
        assertEquals(-2 * 96 , assigned.getVertOff());
        assertEquals(12 , importer.getDefaultHookLength());
        final TextExpression expression = new TextExpression(fx , Version.FIN_2012);
        assertTrue(expression.load(assigned.getDynumber()));
        assertTrue(expression.getText().endsWith("dolce"));
        final CustomLineDefinition line = new CustomLineDefinition(fx , Version.FIN_2012);
        assertTrue(line.load((short)1));
        assertTrue(RawText.getParsedText(fx , Version.FIN_2012 , Extag.TX_SMART_SHAPE , line.getCenterFullTextID()).endsWith(LINE.substring(30)));
    }

    @Test
    public void aTextAlreadyInTheDocumentIsReused() throws Exception
    {
        final Pdk fx = Pdk.read(Host.NEW_DOCUMENT);
        final String xml = "<score-partwise><part><measure><direction><direction-type><words>dolce</words></direction-type></direction></measure></part></score-partwise>";
        new FinaleFromXml(fx).createFinale(tree(xml));

        new FinaleFromXml(fx).createFinale(tree(xml));

        final ScoreExpression assigned = new ScoreExpression(fx , Version.FIN_2012);
        assertTrue(assigned.load((short)1 , (short)1));
        assertEquals(1 , assigned.getDynumber());
        assertFalse(new TextExpression(fx , Version.FIN_2012).load((short)2));
    }

    @Test
    public void bracketTextOfTheDocumentsLinesIsPrimed() throws Exception
    {
        // The line's start text is only a font command: a bracket's.
        final Pdk fx = document("OT_CUSTOM_LINE_DEFINITION_2012 1 0 leftStartTextID=2" , "TX_SMART_SHAPE 2 text=^font(1)");
        final FinaleFromXml importer = new FinaleFromXml(fx);

        importer.createFinale(tree("<score-partwise><part><measure/></part></score-partwise>"));

        assertEquals(2 , importer.getBothBracketTextID());
    }

    @Test
    public void creditImageGoesOnItsPage() throws Exception
    {
        // The hidden types are blank, so all are the last one put (PNG): an image of no type is one, a named type none (0).
        final Pdk fx = new Pdk();

        new FinaleFromXml(fx).createFinale(tree("<score-partwise><credit page='2'><credit-image source='a.png' type='image/png' height='9' width='9'/></credit>"
                + "<credit page='2'><credit-image source='b.png' height='9' width='9'/></credit><part><measure/></part></score-partwise>"));

        final PageGraphic graphic = new PageGraphic(fx , Version.FIN_2012);
        assertTrue(graphic.load((short)2 , (short)0));
        assertEquals(0 , graphic.getFileType());
        assertTrue(graphic.load((short)2 , (short)1));
        assertEquals(FileType.Value.PNG , graphic.getFileType());
    }

    @Test
    public void multipleRestEndsAfterItsMeasuresAndGraphicGoesOnItsPage() throws Exception
    {
        final Pdk fx = new Pdk();

        new FinaleFromXml(fx).createFinale(tree("<score-partwise><part><measure><attributes><measure-style><multiple-rest>2</multiple-rest>"
                + "</measure-style></attributes></measure><measure><print new-page='yes'/>"
                + "<direction><_><_ type='image/png'>" + LINE + "</_></_></direction></measure></part></score-partwise>"));

        final MultimeasureRest rest = new MultimeasureRest(fx);
        assertTrue(rest.load((short)1));
        assertEquals(3 , rest.getStopBefore());
        final PageGraphic graphic = new PageGraphic(fx , Version.FIN_2012);
        assertTrue(graphic.load((short)2 , (short)0));
        assertEquals(0 , graphic.getFileType());
    }

    @Test
    public void notesBecomeEntriesInTheFramesOfTheirStaves() throws Exception
    {
        // Before 2009: the direction hangs on the next entry as a staff expression.
        // The chord's second note is on staff 2: cross-staff. Lyric 1 of entry 1
        // has no extension: its one-entry word extension (shape 7) loses its end;
        // lyric 2 extends: its extension (shape 8) stays. Voice 2 is the first on staff 2
        // (its first layer) and the second on staff 1.
        final Pdk fx = document("#version FIN_2K8" , "OT_FONT_INFO 0 0" ,
                "OT_SMART_SHAPE 7 0 startLyricNum=1 startLyricTag=5 endLyricNum=1 startTermSeg.endPt.eduOrEntry=1 endTermSeg.endPt.eduOrEntry=1" ,
                "OT_SMART_SHAPE 8 0 startLyricNum=2 startLyricTag=5 endLyricNum=2 startTermSeg.endPt.eduOrEntry=1 endTermSeg.endPt.eduOrEntry=1" ,
                "ED_SMART_SHAPE_LYR_MARK 1 0 shapeNum=7" , "ED_SMART_SHAPE_LYR_MARK 1 1 shapeNum=8");
        final SmartShape extension = new SmartShape(fx , Version.FIN_2K8);

        new FinaleFromXml(fx).createFinale(tree("<score-partwise><part><measure><attributes><staves>2</staves></attributes>"
                + "<direction><direction-type><words>a</words></direction-type></direction>"
                + "<note><duration>1</duration><voice>1</voice><notehead>x</notehead><lyric number='1'/>"
                + "<lyric number='2'><extend/></lyric></note>"
                + "<note><chord/><duration>1</duration><voice>1</voice><staff>2</staff></note>"
                + "<backup><duration>1</duration></backup><note><duration>2</duration><voice>2</voice><staff>2</staff></note>"
                + "<note><duration>1</duration><voice>1</voice></note><note><duration>1</duration><voice>2</voice></note></measure></part></score-partwise>"));

        assertEquals(Arrays.asList(1 , 3) , chain(fx , (short)1 , 0));
        assertEquals(Arrays.asList(4) , chain(fx , (short)1 , 1));
        assertEquals(Arrays.asList(2) , chain(fx , (short)2 , 0));
        final Entry entry = new Entry(fx);
        assertTrue(entry.load(2));
        assertEquals(2048 , entry.getElldur());
        final Note note = new Note(fx);
        assertTrue(note.load(1 , (short)2));
        assertEquals(2 , CrossStaff.createSlotMap(fx , 1).get(2));
        final StaffExpression expression = new StaffExpression(fx);
        assertTrue(expression.load(1 , (short)0));
        assertTrue(new TextExpression(fx , Version.FIN_2K8).load(expression.getDynumber()));
        assertTrue(extension.load((short)7));
        assertEquals(-1 , extension.getEndLyricNum());
        assertTrue(extension.load((short)8));
        assertEquals(2 , extension.getEndLyricNum());
    }

    @Test
    public void staffLinesAndSlashesCallForStaffStyles() throws Exception
    {
        // Five lines end the one-line style and call for none; the slashes' stop ends theirs.
        final Pdk fx = new Pdk();

        new FinaleFromXml(fx).createFinale(tree("<score-partwise><part><measure><attributes><staff-details><staff-lines>1</staff-lines>"
                + "</staff-details></attributes><note><duration>1</duration></note></measure><measure><attributes><staff-details>"
                + "<staff-lines>5</staff-lines></staff-details><measure-style><slash type='start'/></measure-style></attributes><note>"
                + "<duration>1</duration></note></measure><measure><attributes><measure-style><slash type='stop'/></measure-style>"
                + "</attributes><note><duration>1</duration></note></measure></part></score-partwise>"));

        assertEquals("OT_STAFF_STYLE_ASSIGN 1 0 style=1 startMeas=1 startEdu=0 endMeas=1 endEdu=1024" , record(fx , "OT_STAFF_STYLE_ASSIGN 1 0 "));
        assertEquals("OT_STAFF_STYLE_ASSIGN 1 1 style=2 startMeas=2 startEdu=0 endMeas=2 endEdu=1024" , record(fx , "OT_STAFF_STYLE_ASSIGN 1 1 "));
        assertEquals("" , record(fx , "OT_STAFF_STYLE_ASSIGN 1 2 "));
        assertEquals("OT_STAFF_STYLE 2 0 staffLines=5 altNotation=1" , record(fx , "OT_STAFF_STYLE 2 "));
    }

    @Test
    public void pagesAndSystemsAreWrittenWithBreaksAndRegionsTheNumbering() throws Exception
    {
        // 2.4 EVPUs a tenth (the default's); page 1 (system 1, 120 + 360 high: three staves, part 2's print
        // sets its staves 20 and 10 tenths below the ones above) is too empty, so page 2 (measure 2) starts
        // with a break. System 2's layout lacks its distance, and its staves have none: the defaults' hold.
        // The region's numbers, shown at the bottom too, go on top only, still on each system. The pages'
        // scaling is the new document's (100%), not that of one before it (200%, which would fill page 1;
        // its staves of 80 EVPUs give 2 EVPUs a tenth).
        final Pdk before = document("OT_PAGE_SPEC 1 0 percent=200" , "OT_STAFF_SYSTEM_SPEC 1 0 staffHeight=80 percent=100");
        PageSpec.computeStatics(before , "");
        StaffSystemSpec.computeStatics(before , Version.FIN_2012);
        Position.computeOriginalEvpuFactor(before , Version.FIN_2012);
        final Pdk fx = Pdk.read(Host.NEW_DOCUMENT);
        final MeasNumberRegion region = new MeasNumberRegion(fx , Version.FIN_2012);
        region.load((short)1 , (short)0);
        region.setScoreShowOnBottom(true);
        region.save();

        new FinaleFromXml(fx).createFinale(tree("<score-partwise><defaults><page-layout><page-height>1000</page-height></page-layout><system-layout>"
                + "<top-system-distance>100</top-system-distance></system-layout><staff-layout><staff-distance>30</staff-distance></staff-layout></defaults><part><measure>"
                + "<print><system-layout><top-system-distance>50</top-system-distance></system-layout><measure-numbering>system</measure-numbering></print></measure>"
                + "<measure><print new-page='yes'><system-layout/></print></measure></part><part><measure><print><staff-layout number='2'>"
                + "<staff-distance>10</staff-distance></staff-layout><staff-layout><staff-distance>20</staff-distance></staff-layout></print>"
                + "<attributes><staves>2</staves></attributes></measure><measure/></part></score-partwise>"));

        final PageSpec page = new PageSpec(fx);
        assertTrue(page.load((short)2));
        assertEquals(2400 , page.getHeight());
        assertEquals(2448 , page.getWidth());
        assertEquals(2 , page.getStavestr());
        final StaffSystemSpec system = new StaffSystemSpec(fx , Version.FIN_2012);
        assertTrue(system.load((short)1));
        assertEquals(480 , system.computeTotalHeight());
        assertTrue(system.load((short)2));
        assertEquals(240 , system.getTop());
        assertEquals(-3 * 96 - 2 * 72 , system.getBottom());
        assertTrue(record(fx , "OT_MEASURE_SPEC 2 0 ").contains(" pageBreak=true"));
        assertTrue(record(fx , "OT_MEASURE_SPEC 1 0 ").contains(" pageBreak=false"));
        assertTrue(region.load((short)1 , (short)0));
        assertFalse(region.isScoreShowOnBottom());
        assertTrue(region.isPartShowOnTop());
        assertEquals("system" , region.measureNumberingText(true , 2));
    }

    /** @return the line of the record in the written document, "" when none. */
    private String record(final Pdk fx , final String start) throws IOException
    {
        final File file = folder.newFile();
        fx.write(file);
        for(final String line : Files.readAllLines(file.toPath() , StandardCharsets.UTF_8)) {
            if(line.startsWith(start)) {
                return line;
            }
        }
        return "";
    }

    /** @return the entries of the layer (from 0) of the staff in measure 1, as the export reaches them. */
    private static List<Integer> chain(final Pdk fx , final short inst , final int layer)
    {
        final List<Integer> entries = new ArrayList<Integer>();
        final Gfhold gfhold = new Gfhold(fx , fx.getVersion());
        assertTrue(gfhold.load(inst , (short)1));
        final Frame frame = new Frame(fx);
        assertTrue(frame.load((short)gfhold.getFrame(layer)));
        final Entry entry = new Entry(fx);
        for(int entnum = frame.getStartEntry() ; entnum != 0 && entry.load(entnum) ; entnum = entry.getNext()) {
            entries.add(entnum);
            if(entnum == frame.getEndEntry()) {
                break;
            }
        }
        return entries;
    }
}
