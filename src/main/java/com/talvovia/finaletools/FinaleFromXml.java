package com.talvovia.finaletools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

import com.talvovia.util.StringIntHashMap;

/**
 * The {@code FinaleFromXml} class is the import command that the host
 * calls: it walks a parsed MusicXML score, hands each part of it to the
 * class that converts it, and leaves the records in the document.
 */

public final class FinaleFromXml
{
    public FinaleFromXml(final Pdk fx)
    {
        this.fx = fx;
        this.version = fx.getVersion();
        this.clef = new Clef(fx);
    }

    Version getVersion()
    {
        return version;
    }

    /**
     * @return the MusicXML version of the file read, times ten.
     */
    int getImportVersion()
    {
        return importVersion;
    }

    boolean isUsingOsfpvgSchema()
    {
        return usingOsfpvgSchema;
    }

    Layout getLayout()
    {
        return layout;
    }

    DefaultFontPrefs getTextFont()
    {
        return layout.getWordFont();
    }

    DefaultFontPrefs getMusicFont()
    {
        return layout.getMusicFont();
    }

    /**
     * @return the text expressions created so far, by their text key.
     */
    StringIntHashMap getTextExpressions()
    {
        return textExpressions;
    }

    short getDefaultLineThickness()
    {
        return defaultLineThickness;
    }

    short getDefaultDashLength()
    {
        return defaultDashLength;
    }

    short getDefaultDashSpace()
    {
        return defaultDashSpace;
    }

    short getDefaultHookLength()
    {
        return defaultHookLength;
    }

    short getBothBracketTextID()
    {
        return bothBracketTextID;
    }

    void setBothBracketTextID(final short bothBracketTextID)
    {
        this.bothBracketTextID = bothBracketTextID;
    }

    /**
     * Imports a MusicXML file into the document.
     *
     * @param in
     *            The file read.
     */
    public void importFile(final File in)
    {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new ParserErrorHandler(fx , in.getPath()));
            builder.setEntityResolver(new ParserEntityResolver(fx));
            source = in.getPath();
            createFinale(builder.parse(in));
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , in.getPath());
        }
    }

    /**
     * Writes the records of a parsed MusicXML score into the document: the
     * defaults, the credits, the staves of the part list, the measures of
     * every part, then the staff lists of the repeats, the systems and pages and the
     * measure number regions.
     */
    void createFinale(final Document doc)
    {
        try {
            final Element score = doc.getDocumentElement();
            importVersion = (int)Math.round(10 * DomTools.getDoubleAttribute(score , "version" , 1.0));
            final Element[] parts = children(score , "part");
            clear(score , parts);
            readExisting(doc);
            for(final Element credit : children(score , "credit")) {
                new InputText(credit , this , fx , version).createAllText();
                for(final Element image : children(credit , "credit-image")) {
                    final PageGraphic graphic = new PageGraphic(fx , version);
                    graphic.setFileType(FileType.getGraphicsValue(image.getAttribute("type") , version , fx.finalePlatform()));
                    graphic.create(DomTools.getShortAttribute(credit , "page" , (short)1) , (short)-1);
                }
            }
            final int[] staves = createPartList(DomTools.getFirstChild(score , "part-list") , parts);
            repeats = new InputRepeats(fx , version , count(staves));
            pages.clear();
            pages.add(new short[] {1 , 1});
            systems.clear();
            // system 1, with a print element of each part (of one where there are none)
            systems.add(new Element[Math.max(1 , parts.length)]);
            defaults = DomTools.getFirstChild(score , "defaults");
            short slot = 1;
            for(int p = 0 ; p < parts.length ; ++p) {
                repeats.setPart(slot , staves[p]);
                system = 1;
                createPart(parts[p] , new PartFromXml(slot) , staves[p] , p);
                slot += staves[p];
            }
            repeats.assignStaffLists();
            createSystemsAndPages(staves);
            adjustPages();
            final Element numbering = (Element)doc.getElementsByTagName("measure-numbering").item(0);
            if(numbering != null) {
                MeasureNumbering.updateImportRegions(fx , version , DomTools.getText(numbering) , true , false);
            }
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , source);
        }
    }

    /**
     * Clears what the import replaces, and sets the defaults: the page
     * scaling ({@code Position}) and the layout of the document, the scaling
     * of the file, and the line defaults of the document and the file.
     */
    private void clear(final Element score , final Element[] parts)
    {
        MeasureText.deleteAll(fx);
        MultimeasureRest.deleteAll(fx);
        InstDefinitionName.deleteAfter(fx , version , (short)0);
        final int measures = parts.length == 0 ? 0 : children(parts[0] , "measure").length;
        for(short meas = 1 ; meas <= measures ; ++meas) {
            CompositeTimeUpper.deleteAllIncis(fx , meas);
            CompositeTimeLower.deleteAllIncis(fx , meas);
        }
        Settings87.setCenterDefaults(fx);
        InputStaffList.clear();
        PageSpec.computeStatics(fx , "");
        Position.computeOriginalEvpuFactor(fx , version);
        layout = Layout.load(fx , version);
        Harmony.setLayout(layout);
        Harmony.setChordFont(layout.getWordFont());
        final Settings72 hooks = new Settings72(fx);
        if(hooks.load()) {
            defaultHookLength = hooks.getFrontHookLength();
        }
        // the scaling of the defaults gives the EVPUs (288 an inch) of a tenth, else the default
        final Element scaling = DomTools.getFirstOfAll(score , "scaling");
        final double millimeters = DomTools.getDoubleText(scaling == null ? null : DomTools.getFirstChild(scaling , "millimeters"));
        final double tenths = DomTools.getDoubleText(scaling == null ? null : DomTools.getFirstChild(scaling , "tenths"));
        Position.setEvpuFactor(millimeters > 0 && tenths > 0 ? millimeters / tenths * 288 / 25.4 : Position.defaultEvpuFactor);
        final Element defaults = DomTools.getFirstChild(score , "defaults");
        final Element appearance = defaults == null ? null : DomTools.getFirstChild(defaults , "appearance");
        if(appearance != null) {
            defaultLineThickness = tenths(appearance , "line-width" , "bracket" , 64 , defaultLineThickness);
            defaultDashLength = tenths(appearance , "other-appearance" , "dash-length" , 64 , defaultDashLength);
            defaultDashSpace = tenths(appearance , "other-appearance" , "dash-space" , 64 , defaultDashSpace);
            defaultHookLength = tenths(appearance , "other-appearance" , "hook-length" , 1 , defaultHookLength);
        }
    }

    /**
     * @return the value in tenths of the appearance's child of that name and
     *         type, in host units (EVPUs times units), or otherwise.
     */
    private static short tenths(final Element appearance , final String name , final String type , final int units , final short otherwise)
    {
        final Element element = DomTools.getFirstChildWithAttr(appearance , name , "type" , type);
        return element == null ? otherwise : (short)Math.round(DomTools.getDoubleText(element) * Position.getEvpuFactor() * units);
    }

    /**
     * Sets up the staves of the parts (as many as a part's largest staves
     * element gives) and writes each staff's record: the name of its part,
     * the UUID of its instrument and the channel of its sound; a part of
     * several staves gets a multi-staff instrument.
     *
     * @return the number of staves of each part.
     */
    private int[] createPartList(final Element partList , final Element[] parts)
    {
        final int[] staves = new int[parts.length];
        for(int p = 0 ; p < parts.length ; ++p) {
            staves[p] = 1;
            final NodeList elements = parts[p].getElementsByTagName("staves");
            for(int k = 0 ; k < elements.getLength() ; ++k) {
                staves[p] = Math.max(staves[p] , DomTools.getIntText(elements.item(k) , 1));
            }
        }
        final short[] insts = new short[count(staves)];
        for(short inst = 1 ; inst <= insts.length ; ++inst) {
            insts[inst - 1] = inst;
        }
        fx.setSlots(insts);
        InstUUID.initializeMaps(fx , version);
        final Element[] scoreParts = partList == null ? new Element[0] : children(partList , "score-part");
        final FinaleChannels channels = new FinaleChannels(fx , version);
        channels.initialize(false);
        short slot = 1;
        for(int p = 0 ; p < parts.length ; ++p) {
            final Element scorePart = p < scoreParts.length ? scoreParts[p] : null;
            final String name = partName(scorePart);
            final byte[] uuid = InstUUID.uuidFromXml(DomTools.getText(scorePart == null ? null : DomTools.getFirstOfAll(scorePart , "instrument-sound")).trim() , false);
            final short block = name.length() > 0 ? TextBlock.create(fx , version , Extag.TX_TEXT_BLOCK , name , null) : 0;
            final short channel = createSound(channels , scorePart);
            createMultiStaff(slot , staves[p]);
            for(int k = 0 ; k < staves[p] ; ++k , ++slot) {
                final StaffSpec staff = new StaffSpec(fx , version);
                staff.setFullName(block);
                staff.setInstrument(channel);
                if(uuid != null) {
                    staff.setInstUuid(uuid);
                }
                staff.create(fx.slotToInst(slot));
            }
        }
        return staves;
    }

    /**
     * @return the name of a score part: the text of its part-name-display,
     *         else of its part-name; "" when it has neither.
     */
    private static String partName(final Element scorePart)
    {
        final String display = NameDisplay.toFinaleString(scorePart == null ? null : DomTools.getFirstChild(scorePart , "part-name-display"));
        return display.length() > 0 ? display : DomTools.getText(scorePart == null ? null : DomTools.getFirstChild(scorePart , "part-name")).trim();
    }

    /**
     * Writes the sound of a score part's MIDI instrument, keyed by the
     * channel (of {@code FinaleChannels}) that plays its MIDI channel, shared
     * with an earlier part only where it plays the same program: the program
     * and bank ({@code FinPatch}), the volume and pan ({@code ChannelPlayData}).
     *
     * @return the channel, 0 when the part has no MIDI instrument.
     */
    private short createSound(final FinaleChannels channels , final Element scorePart)
    {
        final Element midi = scorePart == null ? null : DomTools.getFirstChild(scorePart , "midi-instrument");
        if(midi == null) {
            return 0;
        }
        final int midiChannel = DomTools.getIntText(DomTools.getFirstChild(midi , "midi-channel") , 1);
        final short program = (short)(DomTools.getIntText(DomTools.getFirstChild(midi , "midi-program") , 1) - 1);
        final int bank = DomTools.getIntText(DomTools.getFirstChild(midi , "midi-bank") , 0);
        short channel = 0;
        while(channel + 1 < channels.getMaxChannel() && (channels.getChannel(channel) != midiChannel || channels.getOutputChannel(channel) != 0 && channels.getProgram(channel) != program)) {
            ++channel;
        }
        channels.setOutputChannel(channel , (short)midiChannel);
        channels.setProgram(channel , program);
        channels.setBank(channel , (short)bank);
        // the patch type in the high byte, the program in the low; a bank (from 1) as its MSB and LSB
        final FinPatch patch = new FinPatch(fx);
        patch.setPatchAndPatchType(0 , (short)((bank > 0 ? FinPatch.PatchType.C0_C32_PC << 8 : FinPatch.PatchType.PC) | program));
        patch.setBankData(0 , (short)(bank > 0 ? (bank - 1) / 128 << 8 | (bank - 1) % 128 : 0));
        patch.create(channel , (short)0);
        final ChannelPlayData play = new ChannelPlayData(fx);
        final Element volume = DomTools.getFirstChild(midi , "volume");
        final Element pan = DomTools.getFirstChild(midi , "pan");
        play.setVolControlOn(volume != null);
        play.setXmlVolume(DomTools.getIntText(volume , 100));
        play.setPanControlOn(pan != null);
        play.setXmlPan(DomTools.getIntText(pan , 0));
        play.create(channel);
        return channel;
    }

    /**
     * Writes the multi-staff instrument of a part of several staves (up to
     * three), from its first slot.
     */
    private void createMultiStaff(final short slot , final int staves)
    {
        if(staves < 2) {
            return;
        }
        final MultiStaffInstGroup group = new MultiStaffInstGroup(fx);
        group.setStaffNum1(fx.slotToInst(slot));
        group.setStaffNum2(fx.slotToInst((short)(slot + 1)));
        group.setStaffNum3(staves > 2 ? fx.slotToInst((short)(slot + 2)) : 0);
        group.create((short)-1);
    }

    /**
     * Walks the measures of a part, then writes the staff styles of its
     * staves and the repeat styles of its barlines.
     */
    private void createPart(final Element part , final PartFromXml fromXml , final int staves , final int index)
    {
        this.staves = staves;
        clefs = new short[staves];
        keySig = 0;
        voices = new ArrayList<List<String>>();
        for(int k = 0 ; k < staves ; ++k) {
            voices.add(new ArrayList<String>());
        }
        barlines = new Barlines(fx , version);
        styles = new InputStaffStyleAssigns(fx , staves);
        styleLines = new short[staves];
        Arrays.fill(styleLines , (short)5);
        styleNotations = new short[staves];
        short meas = 0;
        for(final Element measure : children(part , "measure")) {
            fromXml.setFinaleMeasure(++meas);
            createMeasure(measure , fromXml , index);
        }
        for(int k = 0 ; k < staves ; ++k) {
            if(!styles.isDone(k) && styles.load(k)) {
                styles.setDone(k , true);
            }
        }
        createRepeatStyles();
    }

    /**
     * Writes the repeat styles that won the polls of the part's barlines to
     * the settings that the export reads: the wings and the back-to-back style.
     */
    private void createRepeatStyles()
    {
        if(barlines.isWingPollUsed()) {
            final Settings71 wings = new Settings71(fx);
            wings.load();
            wings.setRepeatWingStyle(barlines.getWingPollWinner());
            wings.save();
        }
        if(barlines.isBackToBackPollUsed()) {
            final Settings70 backToBack = new Settings70(fx);
            backToBack.load();
            backToBack.setRepeatBackToBackStyle(barlines.getBackToBackPollWinner());
            backToBack.save();
        }
    }

    /**
     * Walks a measure: its barlines and repeats, its key, then its elements in
     * order along its time line (in divisions); last, the frames of the
     * entries of each staff and layer, held by the staff's {@code Gfhold}
     * with its clef.
     */
    private void createMeasure(final Element measure , final PartFromXml fromXml , final int index)
    {
        final short meas = fromXml.getFinaleMeasure();
        final MeasureSpec spec = new MeasureSpec(fx , version);
        if(!spec.load(meas)) {
            spec.create(meas);
        }
        barlines.createForFinale(measure , spec , repeats);
        // the measure holds one key: the first that the measure gives, else the first part's one before, else its own
        final Element fifths = DomTools.getFirstOfAll(measure , "fifths");
        keySig = fifths != null ? (short)DomTools.getIntText(fifths , 0) : index == 0 ? keySig : spec.getKeySig();
        spec.setKeySig(keySig);
        spec.save();
        final int layers = fx.getMaxLayers();
        final Entry[][] firsts = new Entry[staves][layers];
        final Entry[][] lasts = new Entry[staves][layers];
        final List<Element> pending = new ArrayList<Element>();
        final List<Integer> pendingAt = new ArrayList<Integer>();
        clefLists = new ArrayList<List<int[]>>();
        for(int k = 0 ; k < staves ; ++k) {
            clefLists.add(new ArrayList<int[]>(Arrays.asList(new int[] {clefs[k] , 0})));
        }
        Entry entry = null;
        int entryStaff = 0;
        short noteID = 0;
        int position = 0;
        for(Node node = measure.getFirstChild() ; node != null ; node = node.getNextSibling()) {
            if(node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            final Element element = (Element)node;
            final String name = element.getTagName();
            final int duration = DomTools.getIntText(DomTools.getFirstChild(element , "duration") , 0);
            if(name.equals("attributes")) {
                readAttributes(element , fromXml , position);
            }
            else if(name.equals("harmony")) {
                final Chord2010 chord = new Chord2010(fx , version);
                chord.setSuffix((short)Math.max(0 , Harmony.createSuffix(fx , element , version)));
                setRoot(chord , element , spec.getKeySig());
                chord.setHorzEdu(Duration.getEdus(position + DomTools.getIntText(DomTools.getFirstChild(element , "offset") , 0) , fromXml.getDivisions()));
                chord.create(inst(fromXml , staffOf(element)) , meas , (short)-1);
            }
            else if(name.equals("direction")) {
                createDirection(element , fromXml , position , pending , pendingAt);
            }
            else if(name.equals("note")) {
                final int staff = staffOf(element);
                final short inst = inst(fromXml , staff);
                if(entry == null || DomTools.getFirstChild(element , "chord") == null) {
                    final Duration value = new Duration(fx);
                    value.parse(Duration.getEdus(duration , fromXml.getDivisions() , DomTools.getFirstChild(element , "time-modification")));
                    entry = new Entry(fx);
                    entry.setElldur(value.getEdus());
                    entry.create(-1);
                    entryStaff = staff;
                    noteID = 0;
                    final int layer = layerOf(staff , DomTools.getText(DomTools.getFirstChild(element , "voice")).trim());
                    if(lasts[staff - 1][layer] == null) {
                        firsts[staff - 1][layer] = entry;
                    }
                    else {
                        lasts[staff - 1][layer].setNext(entry.getEntnum());
                        lasts[staff - 1][layer].save();
                    }
                    lasts[staff - 1][layer] = entry;
                    for(final Element direction : pending) {
                        createTexts(direction , entry , fromXml , 0);
                    }
                    pending.clear();
                    pendingAt.clear();
                    styles.setInst(staff - 1 , inst);
                    if(styles.getStartMeas(staff - 1) == 0) {
                        styles.setStartMeas(staff - 1 , meas);
                        styles.setStartEdu(staff - 1 , Duration.getEdus(position , fromXml.getDivisions()));
                    }
                    styles.setEndMeas(staff - 1 , meas);
                    styles.setEndEdu(staff - 1 , Duration.getEdus(position + duration , fromXml.getDivisions()));
                    position += duration;
                }
                if(DomTools.getFirstChild(element , "rest") == null) {
                    final Note note = new Note(fx);
                    note.create(entry.getEntnum() , ++noteID);
                    if(staff != entryStaff) {
                        CrossStaff.add(fx , entry , inst , note);
                        note.save();
                    }
                    final Element text = DomTools.getFirstChild(element , "notehead-text");
                    final int notehead = text != null ? Notehead.createFinaleText(fx , text , layout.getMusicFont().getFontName() , entry.getElldur())
                            : Notehead.createFinale(fx , DomTools.getFirstChild(element , "notehead") , layout.getMusicFont().getFontName() , entry.getElldur());
                    if(notehead > 0 && notehead != Notehead.getNormalNotehead(entry.getElldur())) {
                        final NoteheadMods mods = new NoteheadMods(fx , version);
                        mods.setNoteID(noteID);
                        if(version.GE(Version.FIN_2012)) {
                            mods.setFontChar(notehead);
                        }
                        else {
                            mods.setFontCharNative((short)notehead);
                        }
                        mods.create(entry.getEntnum() , (short)-1);
                    }
                }
                entry.save();
                for(final Element lyric : children(element , "lyric")) {
                    if(DomTools.getFirstChild(lyric , "extend") == null) {
                        new LyricNoExtend(entry.getEntnum() , DomTools.getShortAttribute(lyric , "number" , (short)1) , (short)(Extag.TX_VERSE_LYRIC.getValue() & 0xFFFF)).deleteExtension(fx , version);
                    }
                }
            }
            else if(name.equals("backup")) {
                position -= duration;
            }
            else if(name.equals("forward")) {
                position += duration;
            }
            else if(name.equals("print")) {
                readPrint(element , meas , index);
            }
        }
        for(int k = 0 ; k < pending.size() ; ++k) {
            createTexts(pending.get(k) , null , fromXml , pendingAt.get(k));
        }
        for(int k = 0 ; k < staves ; ++k) {
            final short inst = inst(fromXml , k + 1);
            final Gfhold gfhold = new Gfhold(fx , version);
            final boolean found = gfhold.load(inst , meas);
            setClefs(gfhold , clefLists.get(k));
            for(int layer = 0 ; layer < layers ; ++layer) {
                if(firsts[k][layer] == null) {
                    continue;
                }
                final Frame frame = new Frame(fx);
                frame.setStartEntry(firsts[k][layer].getEntnum());
                frame.setEndEntry(lasts[k][layer].getEntnum());
                frame.create((short)-1);
                gfhold.setFrame(layer , frame.getCmper());
            }
            if(found) {
                gfhold.save();
            }
            else {
                gfhold.create(inst , meas);
            }
        }
    }

    /**
     * Reads the attributes of a measure at a position: the divisions and the
     * staff details of the part, the clefs of each staff, the multimeasure
     * rest that starts in the measure, which takes the document's rest
     * options, and the staff styles that the details and measure styles call for.
     */
    private void readAttributes(final Element attributes , final PartFromXml fromXml , final int position)
    {
        final Element divisions = DomTools.getFirstChild(attributes , "divisions");
        if(divisions != null) {
            fromXml.setDivisions(DomTools.getIntText(divisions , fromXml.getDivisions()));
        }
        for(final Element details : children(attributes , "staff-details")) {
            final int staff = DomTools.getIntAttribute(details , "number" , 1);
            final Element lines = DomTools.getFirstChild(details , "staff-lines");
            if(lines != null) {
                fromXml.setStaffLines(staff - 1 , DomTools.getIntText(lines , 5));
                callStyle(fromXml , staff - 1 , position , (short)fromXml.getStaffLines(staff - 1) , styleNotations[staff - 1]);
            }
            final Element size = DomTools.getFirstChild(details , "staff-size");
            if(size != null) {
                fromXml.setInstStaffPercent(inst(fromXml , staff) , DomTools.getIntText(size , 100));
            }
        }
        for(final Element element : children(attributes , "clef")) {
            addClef(DomTools.getIntAttribute(element , "number" , 1) - 1 , clef.createFinale(element , version) , Duration.getEdus(position , fromXml.getDivisions()));
        }
        for(final Element style : children(attributes , "measure-style")) {
            final Element multiple = DomTools.getFirstChild(style , "multiple-rest");
            if(multiple != null) {
                final Settings25 options = new Settings25(fx);
                options.load();
                final MultimeasureRest rest = new MultimeasureRest(fx);
                rest.copyFrom(options);
                rest.setStopBefore((short)(fromXml.getFinaleMeasure() + DomTools.getIntText(multiple , 1)));
                rest.create(fromXml.getFinaleMeasure());
            }
            final int number = DomTools.getIntAttribute(style , "number" , 0);
            for(short notation = StaffStyle.AltNotation.SLASH ; notation <= StaffStyle.AltNotation.MEASURE_REPEAT ; ++notation) {
                final Element element = DomTools.getFirstChild(style , NOTATIONS[notation - 1]);
                // without a number, a measure style is of every staff of the part
                for(int k = number > 0 ? number - 1 : 0 ; element != null && k < (number > 0 ? number : staves) ; ++k) {
                    callStyle(fromXml , k , position , styleLines[k] , element.getAttribute("type").equals("stop") ? StaffStyle.AltNotation.NONE : notation);
                }
            }
        }
    }

    /**
     * Notes a clef of a staff at a position of the measure, in the place of
     * a clef noted at the same position (the clef the staff had at its start).
     */
    private void addClef(final int staff , final short value , final int edu)
    {
        final List<int[]> list = clefLists.get(staff);
        if(list.get(list.size() - 1)[1] == edu) {
            list.remove(list.size() - 1);
        }
        list.add(new int[] {value , edu});
        clefs[staff] = value;
    }

    /**
     * Sets a staff's clef in its Gfhold: the one clef of the measure, or,
     * where the clef changes in the measure, a new list of its clefs
     * ({@code ClefElement}) with their positions.
     */
    private void setClefs(final Gfhold gfhold , final List<int[]> list)
    {
        gfhold.setClefList(list.size() > 1);
        gfhold.setClef((short)list.get(0)[0]);
        if(list.size() > 1) {
            final ClefElement element = new ClefElement(fx);
            for(short k = 0 ; k < list.size() ; ++k) {
                element.setClef((short)list.get(k)[0]);
                element.setClefEdu(list.get(k)[1]);
                element.create(k == 0 ? -1 : element.getCmper() , k);
            }
            gfhold.setClef(element.getCmper());
        }
    }

    /**
     * Ends the staff style of a staff, where its staff lines and the
     * notation of its measures change at a position, and starts the one
     * that they call for, unless they are five lines and plain notation: a
     * staff style of the document that changes both so, else a new one.
     */
    private void callStyle(final PartFromXml fromXml , final int staff , final int position , final short lines , final short notation)
    {
        if(lines == styleLines[staff] && notation == styleNotations[staff]) {
            return;
        }
        styleLines[staff] = lines;
        styleNotations[staff] = notation;
        styles.load(staff);
        styles.clear(staff);
        if(lines == 5 && notation == StaffStyle.AltNotation.NONE) {
            return;
        }
        final StaffStyle style = new StaffStyle(fx);
        boolean found = false;
        for(short cmper = 0 ; !found && style.next(cmper) ; cmper = style.getCmper()) {
            found = style.getStaffLines() == lines && style.getAltNotation() == notation;
        }
        if(!found) {
            style.setStaffLines(lines);
            style.setAltNotation(notation);
            style.create((short)-1);
        }
        styles.setInst(staff , inst(fromXml , staff + 1));
        styles.setStyleID(staff , style.getCmper());
        // it ends where it starts until the notes of the staff go on
        styles.setStartMeas(staff , fromXml.getFinaleMeasure());
        styles.setEndMeas(staff , fromXml.getFinaleMeasure());
        styles.setStartEdu(staff , Duration.getEdus(position , fromXml.getDivisions()));
        styles.setEndEdu(staff , Duration.getEdus(position , fromXml.getDivisions()));
    }

    /**
     * Sets a chord's root and alternate bass from the harmony's root and
     * bass, each counted from the key (in fifths) of its measure.
     */
    private static void setRoot(final Chord2010 chord , final Element harmony , final int fifths)
    {
        final short[] root = degree(DomTools.getFirstChild(harmony , "root") , "root" , fifths);
        if(root != null) {
            chord.setRootScaleNum(root[0]);
            chord.setRootAlter(root[1]);
        }
        final short[] bass = degree(DomTools.getFirstChild(harmony , "bass") , "bass" , fifths);
        if(bass != null) {
            chord.setAltBassScaleNum(bass[0]);
            chord.setAltBassAlter(bass[1]);
            chord.setShowAltBass(true);
        }
    }

    /**
     * @return the scale number (0 the tonic) and the alteration (against the
     *         key's) of the step of a root or bass element in a key (in
     *         fifths), or null when it names no step.
     */
    private static short[] degree(final Element element , final String name , final int fifths)
    {
        final String text = element == null ? "" : DomTools.getText(DomTools.getFirstChild(element , name + "-step")).trim();
        final int step = text.length() == 1 ? "CDEFGAB".indexOf(text) : -1;
        if(step < 0) {
            return null;
        }
        final int alter = DomTools.getIntText(DomTools.getFirstChild(element , name + "-alter") , 0);
        // the tonic is a fifth (4 steps) up for each sharp; the key alters a step
        // by its place in the order of sharps (F C G D A E B) against the fifths
        return new short[] {(short)Math.floorMod(step - 4 * fifths , 7) , (short)(alter - Math.floorDiv(fifths + 6 - Math.floorMod(2 * (step - 3) , 7) , 7))};
    }

    /**
     * Imports a direction: {@code Direction} tells its kinds; its texts go
     * to {@code InputText}, now at its position or, before 2009, when its
     * staff expressions hang on entries, on the next entry of the measure;
     * its lines and graphics (the elements of its direction types) to the
     * line definitions and to the graphics of the current page.
     */
    private void createDirection(final Element direction , final PartFromXml fromXml , final int position , final List<Element> pending , final List<Integer> pendingAt)
    {
        final Direction kinds = new Direction(direction , version);
        kinds.analyze();
        if(version.LT(Version.FIN_2K9)) {
            pending.add(direction);
            pendingAt.add(position);
        }
        else {
            createTexts(direction , null , fromXml , position);
        }
        if(kinds.getTypeCount() == 0) {
            return;
        }
        final NodeIterator types = ((DocumentTraversal)direction.getOwnerDocument()).createNodeIterator(direction , NodeFilter.SHOW_ELEMENT , new DirectionFilter() , true);
        for(Node node = types.nextNode() ; node != null ; node = types.nextNode()) {
            final Element type = (Element)node;
            if(Direction.isSmartShapeTag(type.getTagName())) {
                CustomLineDefinition.createFromXml(fx , DomTools.getText(type) , this);
            }
            if(Direction.isGraphicTag(type.getTagName())) {
                final PageGraphic graphic = new PageGraphic(fx , version);
                graphic.setFileType(FileType.getGraphicsValue(type.getAttribute("type") , version , fx.finalePlatform()));
                graphic.create(pageOf(fromXml.getFinaleMeasure()) , (short)-1);
            }
        }
    }

    /**
     * Hands {@code InputText} each element of the direction types of a
     * direction, then its sound, each with the direction's placement, offset
     * and staff: at the entry when one is given, else at the position in the
     * measure.
     */
    private void createTexts(final Element direction , final Entry entry , final PartFromXml fromXml , final int position)
    {
        final List<Element> elements = new ArrayList<Element>();
        for(final Element type : children(direction , "direction-type")) {
            for(Node node = type.getFirstChild() ; node != null ; node = node.getNextSibling()) {
                if(node.getNodeType() == Node.ELEMENT_NODE) {
                    elements.add((Element)node);
                }
            }
        }
        elements.addAll(Arrays.asList(children(direction , "sound")));
        for(final Element element : elements) {
            final InputText text = new InputText(element , direction.getAttribute("placement") , DomTools.getIntText(DomTools.getFirstChild(direction , "offset") , 0) , staffOf(direction) - 1 , this , fx , version);
            if(entry != null) {
                text.createAllText(entry , fromXml);
            }
            else {
                text.createAllText(fromXml.getFinaleMeasure() , Duration.getEdus(position , fromXml.getDivisions()) , fromXml);
            }
        }
    }

    /**
     * Names the document's text expressions by their text key, so that a
     * text already in the document is reused, and its line definitions,
     * which primes the text of their brackets.
     */
    private void readExisting(final Document doc)
    {
        final TextExpression expression = new TextExpression(fx , version);
        for(short cmper = 0 ; expression.next(cmper) ; cmper = expression.getCmper()) {
            textExpressions.put(InputText.toString(fx , expression) , expression.getCmper());
        }
        final CustomLineDefinition line = new CustomLineDefinition(fx , version);
        for(short cmper = 0 ; line.next(cmper) ; cmper = line.getCmper()) {
            line.getName(this , doc);
        }
    }

    /**
     * Notes the print element of a part (by its index) that starts a system
     * in the measure (the first system's when in the first measure); the
     * first part's start the systems and pages.
     */
    private void readPrint(final Element print , final short meas , final int index)
    {
        final boolean newPage = print.getAttribute("new-page").equals("yes");
        if(newPage || print.getAttribute("new-system").equals("yes")) {
            if(++system > systems.size() && index == 0) {
                systems.add(new Element[systems.get(0).length]);
            }
        }
        else if(meas > 1) {
            return;
        }
        if(system <= systems.size()) {
            systems.get(system - 1)[index] = print;
        }
        if(newPage && index == 0) {
            pages.add(new short[] {meas , system});
        }
    }

    /**
     * Writes a system record for each system of the file and a page record
     * for each page with its first system. Their sizes come from the layouts
     * of the print element that starts them (the first part's, and each
     * part's for the distances of its staves from the staff above), else of
     * the defaults, else from the new document's first system and page; the
     * new document's system has one staff, with its space above it also
     * between its staves.
     */
    private void createSystemsAndPages(final int[] staves)
    {
        final StaffSystemSpec spec = new StaffSystemSpec(fx , version);
        spec.load((short)1);
        final int top = spec.getTop();
        for(short s = 1 ; s <= systems.size() ; ++s) {
            final Element[] prints = systems.get(s - 1);
            boolean first = false;
            for(final short[] page : pages) {
                first |= page[1] == s;
            }
            spec.setTop((short)evpus(prints[0] , "system-layout" , first ? "top-system-distance" : "system-distance" , top));
            int bottom = -count(staves) * spec.getStaffHeight();
            for(int p = 0 ; p < staves.length ; ++p) {
                for(int k = p == 0 ? 2 : 1 ; k <= staves[p] ; ++k) {
                    bottom -= evpus(prints[p] , "staff-layout" , k , "staff-distance" , top);
                }
            }
            spec.setBottom((short)bottom);
            spec.create(s);
        }
        final PageSpec blank = new PageSpec(fx);
        blank.load((short)1);
        for(short k = 1 ; k <= pages.size() ; ++k) {
            final Element print = systems.get(pages.get(k - 1)[1] - 1)[0];
            final PageSpec page = new PageSpec(fx);
            page.setHeight(evpus(print , "page-layout" , "page-height" , blank.getHeight()));
            page.setWidth(evpus(print , "page-layout" , "page-width" , blank.getWidth()));
            page.setMargTop((short)-evpus(print , "page-margins" , "top-margin" , -blank.getMargTop()));
            page.setMargLeft((short)evpus(print , "page-margins" , "left-margin" , blank.getMargLeft()));
            page.setMargBottom((short)evpus(print , "page-margins" , "bottom-margin" , blank.getMargBottom()));
            page.setMargRight((short)-evpus(print , "page-margins" , "right-margin" , -blank.getMargRight()));
            page.setPercent(blank.getPercent());
            page.setStavestr(pages.get(k - 1)[1]);
            page.create(k);
        }
    }

    /**
     * @return the value of a layout that is not a staff's: as of staff 1.
     */
    private int evpus(final Element print , final String layout , final String name , final int otherwise)
    {
        return evpus(print , layout , 1 , name , otherwise);
    }

    /**
     * @return the value in tenths, in EVPUs, of the child of that name of the
     *         first layout element of that name and staff number in the print
     *         element, else of the first one in the defaults, else otherwise.
     */
    private int evpus(final Element print , final String layout , final int number , final String name , final int otherwise)
    {
        Element element = child(print , layout , number , name);
        element = element == null ? child(defaults , layout , 0 , name) : element;
        return element == null ? otherwise : (int)Math.round(DomTools.getDoubleText(element) * Position.getEvpuFactor());
    }

    /**
     * @return the child of that name of the first layout element of that
     *         name and staff number (1 where it gives none; any for number 0)
     *         in the parent, null where there is none.
     */
    private static Element child(final Element parent , final String layout , final int number , final String name)
    {
        final NodeList list = parent == null ? null : parent.getElementsByTagName(layout);
        for(int k = 0 ; list != null && k < list.getLength() ; ++k) {
            if(number == 0 || DomTools.getIntAttribute((Element)list.item(k) , "number" , 1) == number) {
                return DomTools.getFirstChild((Element)list.item(k) , name);
            }
        }
        return null;
    }

    /**
     * Hands the pages of the file (their first measure and system) to
     * {@code InputPage}, with the size and margins of the page records
     * written for them, so that the systems fill each page or it ends with
     * a page break.
     */
    private void adjustPages()
    {
        final InputPage[] inputs = new InputPage[pages.size()];
        for(short k = 0 ; k < inputs.length ; ++k) {
            final InputPage page = new InputPage(fx , version , (short)(k + 1));
            final PageSpec spec = new PageSpec(fx);
            spec.load(page.getPageCmper());
            page.setHeight(spec.getHeight());
            page.setWidth(spec.getWidth());
            page.setMargTop(spec.getMargTop());
            page.setMargLeft(spec.getMargLeft());
            page.setMargBottom(spec.getMargBottom());
            page.setMargRight(spec.getMargRight());
            page.setPercent(spec.getPercent());
            page.setFirstMeasure(pages.get(k)[0]);
            page.setStavestr(pages.get(k)[1]);
            inputs[k] = page;
        }
        for(int k = 0 ; k < inputs.length ; ++k) {
            inputs[k].adjustSystemsAndPages(k + 1 < inputs.length ? inputs[k + 1] : null);
        }
    }

    /**
     * @return the page (from 1) that the measure is on.
     */
    private short pageOf(final short meas)
    {
        short page = 0;
        while(page < pages.size() && pages.get(page)[0] <= meas) {
            ++page;
        }
        return page;
    }

    /**
     * @return the layer of a voice on a staff of the part: the order in which
     *         the voice first came on the staff, up to the last layer.
     */
    private int layerOf(final int staff , final String voice)
    {
        final List<String> seen = voices.get(staff - 1);
        if(!seen.contains(voice)) {
            seen.add(voice);
        }
        return Math.min(seen.indexOf(voice) , fx.getMaxLayers() - 1);
    }

    /**
     * @return the staff (from 1) of the part that the element is on.
     */
    private static int staffOf(final Element element)
    {
        return DomTools.getIntText(DomTools.getFirstChild(element , "staff") , 1);
    }

    /**
     * @return the instrument (staff) of the part's staff (from 1).
     */
    private short inst(final PartFromXml fromXml , final int staff)
    {
        return fx.slotToInst((short)(fromXml.getStartSlot() + staff - 1));
    }

    private static int count(final int[] staves)
    {
        int count = 0;
        for(final int n : staves) {
            count += n;
        }
        return count;
    }

    /**
     * @return the child elements of that name, none when there are none.
     */
    private static Element[] children(final Element parent , final String name)
    {
        final Element[] children = DomTools.getChildren(parent , name);
        return children == null ? new Element[0] : children;
    }

    private final Pdk fx;

    private final Version version;

    private int importVersion = 10;

    private boolean usingOsfpvgSchema = false;

    /** What a failure of the conversion names: the file read, else the command. */
    private String source = "FinaleFromXml.createFinale";

    private Layout layout;

    private final StringIntHashMap textExpressions = new StringIntHashMap();

    private short defaultLineThickness = 0;

    private short defaultDashLength = 0;

    private short defaultDashSpace = 0;

    private short defaultHookLength = 0;

    private short bothBracketTextID = 0;

    private final Clef clef;

    private InputRepeats repeats;

    /** The first measure and the first system of each page, in order. */
    private final List<short[]> pages = new ArrayList<short[]>();

    /** The system (from 1) that the part being read is in. */
    private short system = 1;

    /** The print elements of the parts that start each system, in order (null where none). */
    private final List<Element[]> systems = new ArrayList<Element[]>();

    private Element defaults;

    // the state of the part being read: its staves, the clef of each staff, its key,
    // the voices seen on each staff, its barlines and its staff styles

    private int staves = 0;

    private short[] clefs;

    /** The key of the measure being read, in fifths. */
    private short keySig;

    /** The clefs of each staff in the measure being read, with their positions (EDUs). */
    private List<List<int[]>> clefLists;

    /** The staff lines and the notation of each staff that its staff style is for. */
    private short[] styleLines;

    private short[] styleNotations;

    /** The measure styles of the notations of a staff style, in their order. */
    private static final String[] NOTATIONS = {"slash" , "beat-repeat" , "measure-repeat"};

    private List<List<String>> voices;

    private Barlines barlines;

    private InputStaffStyleAssigns styles;
}
