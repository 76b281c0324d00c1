/*
 * Runs FinaleFromXml.createFinale once per test over a small MusicXML tree built in memory, then
 * loads records back from the Pdk document and compares their fields. Each test starts from one of
 * three documents: an empty one, the host's new document, or one read from lines written to a
 * temporary file. tree() turns the placeholder name _ into the empty name, so one placeholder
 * element can stand for several MusicXML names at once.
 */
package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The import, run by the import command on a tree whose frame has its
 * MusicXML names and whose content has the blank names that the
 * conversion classes look for, asserting on the
 * records written.
 */
public class ImportTest
{
    /**
     * A fresh folder for each test; document() writes its file here and JUnit deletes it when the
     * test ends.
     */
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * @return the tree of the xml, each element and attribute named
     *         {@code _} renamed to the blank name (strict checking off).
     */
    static Document tree(final String xml) throws Exception
    {
        // Parsed from the UTF-8 bytes of the string, so the tree does not depend on the platform
        // charset.
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // Switched off before any rename, because the renames below give nodes the empty name,
        // which strict DOM name checking rejects.
        doc.setStrictErrorChecking(false);
        // getElementsByTagName gives a live list that would shrink as elements lose the name _, so
        // its items are copied into an array before anything is renamed; in document order an
        // outer blank comes before the blanks inside it.
        final NodeList list = doc.getElementsByTagName("_");
        final Element[] blanks = new Element[list.getLength()];
        for(int i = 0 ; i < blanks.length ; ++i) {
            blanks[i] = (Element)list.item(i);
        }
        for(final Element element : blanks) {
            // Only an attribute named _ on an element named _ is renamed; such an attribute on any
            // other element keeps its name.
            final Attr attr = element.getAttributeNode("_");
            if(attr != null) {
                // The attribute is renamed while its element still holds it, before the element
                // itself is renamed.
                doc.renameNode(attr , null , "");
            }
            doc.renameNode(element , null , "");
        }
        return doc;
    }

    /**
     * Writes the lines one per line in the Pdk file form (header lines starting with #, or TAG
     * key... name=value), then reads them back, so record errors name this file.
     */
    private Pdk document(final String... lines) throws IOException
    {
        final File file = folder.newFile();
        Files.write(file.toPath() , Arrays.asList(lines) , StandardCharsets.UTF_8);
        return Pdk.read(file);
    }

    @Test
    public void clearingRemovesWhatTheImportReplacesAndReadsTheDefaults() throws Exception
    {
        // Starts from the host's new document, read relative to the working directory, and adds
        // one record of each kind the import is expected to clear.
        final Pdk fx = Pdk.read(Host.NEW_DOCUMENT);
        new MeasureText(fx).create((short)1 , (short)1 , (short)0);
        new MultimeasureRest(fx).create((short)2);
        new InstDefinitionName(fx , Version.FIN_2012).create((short)1);
        new CompositeTimeUpper(fx).create((short)1 , (short)0);
        new CompositeTimeLower(fx).create((short)1 , (short)0);
        final FinaleFromXml importer = new FinaleFromXml(fx);

        // 7.0556 mm for 40 tenths: 2 EVPUs a tenth
        importer.createFinale(tree("<score-partwise><defaults><scaling><millimeters>7.0556</millimeters><tenths>40</tenths></scaling>"
                + "<appearance><line-width type='bracket'>2</line-width><other-appearance type='hook-length'>2</other-appearance></appearance>"
                + "</defaults><part><measure><attributes><measure-style><multiple-rest>2</multiple-rest></measure-style></attributes>"
                + "</measure><measure/></part></score-partwise>"));

        // None of the records created before the import can be loaded at its old key any more.
        assertFalse(new MeasureText(fx).load((short)1 , (short)1 , (short)0));
        assertFalse(new MultimeasureRest(fx).load((short)2));
        assertFalse(new InstDefinitionName(fx , Version.FIN_2012).load((short)1));
        assertFalse(new CompositeTimeUpper(fx).load((short)1 , (short)0));
        assertFalse(new CompositeTimeLower(fx).load((short)1 , (short)0));
        // The import saves these settings: getOtherSyllAlign 1 and isStartSysUseAlignJusti false.
        final Settings87 settings = new Settings87(fx);
        assertTrue(settings.load());
        assertEquals(1 , settings.getOtherSyllAlign());
        assertFalse(settings.isStartSysUseAlignJusti());
        // 2 tenths: the line width in 64ths of an EVPU, the hook in EVPUs
        assertEquals(2 * 2 * 64 , importer.getDefaultLineThickness());
        assertEquals(2 * 2 , importer.getDefaultHookLength());
        // the new document's rest options, and its measure number region as it was (numbers on each system)
        final MultimeasureRest rest = new MultimeasureRest(fx);
        assertTrue(rest.load((short)1));
        assertEquals(432 , rest.getMeasureWidth());
        assertEquals(48 , rest.getSpaceBetween());
        final MeasNumberRegion region = new MeasNumberRegion(fx , Version.FIN_2012);
        assertTrue(region.load((short)1 , (short)0));
        // measureNumberingText(true, 2) of region 1 reads "system".
        assertEquals("system" , region.measureNumberingText(true , 2));
    }

    /**
     * Part 1 has two staves (instruments 1 and 2) and part 2 one (instrument 3). The Pdk starts
     * with no slots, so slotToInst(3) returning 3 shows that the import set them.
     */
    @Test
    public void partNameAndInstrumentGoToEachStaffOfThePart() throws Exception
    {
        // Part 2's display name (its display-text blank-named, as NameDisplay looks it up) comes before its name.
        final Pdk fx = new Pdk();

        new FinaleFromXml(fx).createFinale(tree("<score-partwise><part-list><score-part><part-name>Oboe</part-name></score-part>"
                + "<score-part><part-name>Fl</part-name><part-name-display><_>Flute</_></part-name-display></score-part></part-list>"
                + "<part><measure><attributes><staves>2</staves></attributes></measure></part><part><measure/></part></score-partwise>"));

        assertEquals(3 , fx.slotToInst((short)3));
        // The full name of each staff is a text block whose parsed raw text is the part's name:
        // Oboe on both staves of part 1, and Flute rather than Fl on the third.
        for(short inst = 1 ; inst <= 3 ; ++inst) {
            final StaffSpec staff = new StaffSpec(fx , Version.FIN_2012);
            assertTrue(staff.load(inst));
            final TextBlock block = new TextBlock(fx , Version.FIN_2012);
            assertTrue(block.load(staff.getFullName()));
            assertEquals(inst < 3 ? "Oboe" : "Flute" , RawText.getParsedText(fx , Version.FIN_2012 , block.getTextTag() , block.getTextID()));
        }
    }

    @Test
    public void midiInstrumentWritesThePatchAndPlayDataOfItsChannel() throws Exception
    {
        // Part 2 plays another program on MIDI channel 2: the channel of the next port (17).
        final Pdk fx = new Pdk();

        new FinaleFromXml(fx).createFinale(tree("<score-partwise><part-list><score-part><part-name>Oboe</part-name><midi-instrument>"
                + "<midi-channel>2</midi-channel><midi-bank>129</midi-bank><midi-program>69</midi-program><volume>80</volume><pan>-45</pan>"
                + "</midi-instrument></score-part><score-part><part-name>Piano</part-name><midi-instrument><midi-channel>2</midi-channel>"
                + "<midi-program>1</midi-program></midi-instrument></score-part></part-list><part/><part/></score-partwise>"));

        // Both parts name channel 2, yet staff 2 (part 2) gets instrument 17 while staff 1 keeps
        // instrument 1.
        final StaffSpec staff = new StaffSpec(fx , Version.FIN_2012);
        assertTrue(staff.load((short)2));
        assertEquals(17 , staff.getInstrument());
        assertTrue(staff.load((short)1));
        assertEquals(1 , staff.getInstrument());
        final FinPatch patch = new FinPatch(fx);
        // Patch record 1, inci 0, holds part 1's program 69 and bank 129, read through the Xml
        // getters after createXmlValues(0).
        assertTrue(patch.load((short)1 , (short)0));
        patch.createXmlValues((short)0);
        assertEquals(69 , patch.getXmlPatch());
        assertEquals(129 , patch.getXmlBank());
        final ChannelPlayData play = new ChannelPlayData(fx);
        // Play data record 1 carries part 1's volume 80 and pan -45.
        assertTrue(play.load((short)1));
        play.createXmlValues();
        assertEquals(80 , play.getXmlVolume());
        assertEquals(-45 , play.getXmlPan());
    }

    @Test
    public void partOfTwoStavesBecomesAMultiStaffInstrument() throws Exception
    {
        final Pdk fx = new Pdk();

        new FinaleFromXml(fx).createFinale(tree("<score-partwise><part><measure/></part><part><measure><attributes><staves>2</staves>"
                + "</attributes></measure></part></score-partwise>"));

        // Part 1's single staff is instrument 1 and part 2's two staves are instruments 2 and 3.
        // So group 1 lists 2 and 3 with a third staff of 0, and no group 2 exists.
        final MultiStaffInstGroup group = new MultiStaffInstGroup(fx);
        assertTrue(group.load((short)1));
        assertEquals(2 , group.getStaffNum1());
        assertEquals(3 , group.getStaffNum2());
        assertEquals(0 , group.getStaffNum3());
        assertFalse(group.load((short)2));
    }

    @Test
    public void endingAndBackwardRepeatGetTheStavesOfEveryPart() throws Exception
    {
        // The blank barline is both the left and the right one, with an ending (one pass, its next
        // end measure 2) and a repeat that ends it. A second import in the run, into another
        // document, writes its staff list again.
        for(int run = 0 ; run < 2 ; ++run) {
            // A new document on each pass, so the second pass shows that nothing left from the
            // first import stops the staff list from being written.
            final Pdk fx = new Pdk();

            new FinaleFromXml(fx).createFinale(tree("<score-partwise><part><measure><_ _=''><_>1</_></_></measure></part>"
                    + "<part><measure><_ _=''><_>1</_></_></measure></part></score-partwise>"));

            final MeasureSpec spec = new MeasureSpec(fx , Version.FIN_2012);
            assertTrue(spec.load((short)1));
            assertTrue(spec.isForRepBar());
            assertTrue(spec.isBackRepBar());
            assertTrue(spec.isBarEnding());
            final EndingRepeat ending = new EndingRepeat(fx , Version.FIN_2012);
            assertTrue(ending.load((short)1));
            // The ending on measure 1 has one pass in total, a first multi-pass value of 1, and a
            // computed next end of measure 2.
            assertEquals(2 , ending.getComputedNextEnd());
            assertEquals(1 , ending.getNumTotalPasses());
            assertEquals(1 , ending.getMultiTotalPasses(0));
            final BackwardRepeat repeat = new BackwardRepeat(fx , Version.FIN_2012);
            assertTrue(repeat.load((short)1));
            assertEquals(0 , repeat.getActuate());
            // The staff list at key 1, 0, 0 equals exactly the set {1, 2}, one staff from each
            // part and no other.
            assertEquals(new HashSet<Short>(Arrays.asList((short)1 , (short)2)) , new StaffListScore(fx).getInstSet((short)1 , (short)0 , (short)0));
        }
    }

    @Test
    public void repeatStylesThatWinTheVotesGoToTheSettings() throws Exception
    {
        // Every blank wing name maps to the last style put (2); a back repeat of blank style is thick (2).
        final Pdk fx = new Pdk();

        new FinaleFromXml(fx).createFinale(tree("<score-partwise><part><measure><_ _=''><_ _=''/></_></measure></part></score-partwise>"));

        // The document starts empty, so every settings record loaded here was saved by the import.
        final Settings70 backToBack = new Settings70(fx);
        assertTrue(backToBack.load());
        assertEquals(2 , backToBack.getRepeatBackToBackStyle());
        final Settings71 wings = new Settings71(fx);
        assertTrue(wings.load());
        assertEquals(2 , wings.getRepeatWingStyle());
    }

    @Test
    public void clefsOfEveryStaffWrittenIntoItsGfholdsWithTheirPositions() throws Exception
    {
        // Gfholds left with clef 9. Staff 2's clef at the start takes the place of its clef before;
        // its next comes after the backup (at a quarter), staff 1's after the forward (at three eighths).
        final Pdk fx = document("DT_GFHOLD 1 2 0 clef=9" , "DT_GFHOLD 2 2 0 clef=9");

        // With 2 divisions a quarter, the note of 4 fills a half. The backup of 2 returns to a
        // quarter, where staff 2's G clef sits, and the forward of 1 moves on to three eighths,
        // where staff 1's C clef sits.
        new FinaleFromXml(fx).createFinale(tree("<score-partwise><part><measure><attributes><divisions>2</divisions><staves>2</staves>"
                + "<clef number='2'><sign>F</sign><line>4</line></clef></attributes><note><duration>4</duration></note>"
                + "<backup><duration>2</duration></backup><attributes><clef number='2'><sign>G</sign><line>2</line></clef></attributes>"
                + "<forward><duration>1</duration></forward><attributes><clef><sign>C</sign><line>3</line></clef></attributes>"
                + "</measure><measure/></part></score-partwise>"));

        for(short inst = 1 ; inst <= 2 ; ++inst) {
            final Gfhold gfhold = new Gfhold(fx , Version.FIN_2012);
            assertTrue(gfhold.load(inst , (short)1));
            assertTrue(gfhold.isClefList());
            final ClefElement clef = new ClefElement(fx);
            // Entry 0 of each staff's clef list is at EDU 0.
            assertTrue(clef.load(gfhold.getClef() , (short)0));
            assertEquals(0 , clef.getClefEdu());
            assertTrue(clef.load(gfhold.getClef() , (short)1));
            // Entry 1 gives 1024 EDUs to a quarter: 1024 for staff 2's G clef at a quarter, and
            // 1536 = 1.5 × 1024 for staff 1's C clef at three eighths. There is no entry 2.
            assertEquals(inst == 1 ? 1536 : 1024 , clef.getClefEdu());
            assertFalse(clef.load(gfhold.getClef() , (short)2));
            // The measure 2 gfholds, stored with clef 9 before the import, now carry no clef list
            // and clef 0.
            assertTrue(gfhold.load(inst , (short)2));
            assertFalse(gfhold.isClefList());
            assertEquals(0 , gfhold.getClef());
        }
    }
}
