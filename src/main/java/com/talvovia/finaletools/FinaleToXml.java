package com.talvovia.finaletools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.talvovia.mxl.OsfMetadata;
import com.talvovia.util.IntIntHashMap;

/**
 * The {@code FinaleToXml} class is the export command that the host calls:
 * it walks the open document and hands each part of it to the class that
 * converts it, and places what comes back in a MusicXML score.
 */

public final class FinaleToXml
{
    public FinaleToXml(final Pdk fx)
    {
        this.fx = fx;
        this.version = fx.getVersion();
    }

    int getSaveVersion()
    {
        return saveVersion;
    }

    void setSaveVersion(final int saveVersion)
    {
        this.saveVersion = saveVersion;
    }

    boolean isSaveAsOsf()
    {
        return saveAsOsf;
    }

    void setSaveAsOsf(final boolean saveAsOsf)
    {
        this.saveAsOsf = saveAsOsf;
    }

    /**
     * Exports the document to a MusicXML file; when saving as OSF, the
     * score's metadata goes beside it, in the file named as the output with
     * {@code .osf} added.
     *
     * @param out
     *            The file written.
     */
    public void export(final File out)
    {
        try {
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT , "yes");
            transformer.transform(new DOMSource(createXml()) , new StreamResult(out));
            if(osf != null) {
                transformer.transform(new DOMSource(osf.toDocument()) , new StreamResult(new File(out.getPath() + ".osf")));
            }
        }
        catch(Exception e) {
            // a failure inside the conversion keeps its cause and is named by the file
            throw new DoletRuntimeException(e instanceof DoletRuntimeException ? e.getCause() : e , out.getPath());
        }
    }

    /**
     * Builds the MusicXML tree of the document.
     *
     * @return The tree.
     */
    Document createXml()
    {
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.setStrictErrorChecking(false);
            final Element score = doc.createElement("score-partwise");
            score.setAttribute("version" , saveVersion / 10 + "." + saveVersion % 10);
            doc.appendChild(score);
            setUp();
            final OutputMetadata metadata = createIdentification(score);
            createDefaults(score);
            for(final PageGraphic graphic = new PageGraphic(fx , version) ; graphic.next(graphic.getCmper() , graphic.getInci()) ; ) {
                final Element credit = doc.createElement("credit");
                credit.setAttribute("page" , Short.toString(graphic.getCmper()));
                final Element image = doc.createElement("credit-image");
                image.setAttribute("type" , FileType.getGraphicsMimeType(graphic.getFileType() , version));
                credit.appendChild(image);
                score.appendChild(credit);
            }
            final Element partList = doc.createElement("part-list");
            score.appendChild(partList);
            for(final PartToXml toXml : createPartList(partList)) {
                final Element part = doc.createElement("part");
                part.setAttribute("id" , "P" + toXml.getStartSlot());
                score.appendChild(part);
                createPart(part , toXml);
            }
            metadata.setXmlKey(firstKey);
            metadata.setXmlTime(firstTime);
            osf = null;
            if(saveAsOsf) {
                osf = new OsfMetadata();
                metadata.saveToOsf(osf);
            }
            return doc;
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , "FinaleToXml.createXml");
        }
    }

    /**
     * Document set-up: the statics of the conversion classes and the layout.
     */
    private void setUp()
    {
        PageSpec.computeStatics(fx , "");
        StaffSystemSpec.computeStatics(fx , version);
        Position.computeOriginalEvpuFactor(fx , version);
        FontInfo.resetStatics(fx , version);
        Barlines.initializeSettings(fx , version);
        InstUUID.initializeMaps(fx , version);
        layout = Layout.load(fx , version);
        Harmony.setLayout(layout);
        Harmony.setChordFont(layout.getWordFont());
        RawText.setLayout(layout);
        RawText.setSaveVersion(saveVersion);
        RawText.setPageCount(PageSpec.getCount());
        pageNumbering = new PageNumbering(fx , version , PageSpec.getCount());
        pageNumbering.initialize();
        settings41 = new Settings41(fx , version);
        settings41.load();
        firstKey = null;
        firstTime = null;
        measureCount = 0;
        for(final MeasureSpec spec = new MeasureSpec(fx) ; spec.next(measureCount) ; ) {
            measureCount = spec.getCmper();
        }
    }

    /**
     * Identification: the header's title, composer and copyright, in the
     * score and in the metadata (and the inserts of the texts).
     */
    private OutputMetadata createIdentification(final Element score)
    {
        final Header header = new Header(fx , version);
        header.load();
        final OutputMetadata metadata = new OutputMetadata();
        metadata.setTitle(header.getTitle());
        metadata.setComposerCreator(header.getComposer());
        metadata.setRights(header.getUserCopyright());
        metadata.setDescription(header.getDescription());
        metadata.setCreatedDate(header.getCreated().getIsoDate());
        metadata.setModifiedDate(header.getModified().getIsoDate());
        RawText.setTitleText(metadata.getTitle());
        RawText.setComposerText(metadata.getComposerCreator());
        RawText.setCopyrightText(metadata.getRights());
        RawText.setDescriptionText(metadata.getDescription());
        score.appendChild(DomTools.createTextElement(doc , "movement-title" , metadata.getTitle()));
        final Element identification = doc.createElement("identification");
        final Element composer = DomTools.createTextElement(doc , "creator" , metadata.getComposerCreator());
        composer.setAttribute("type" , "composer");
        identification.appendChild(composer);
        createFileInfo(identification);
        identification.appendChild(DomTools.createTextElement(doc , "rights" , metadata.getRights()));
        score.appendChild(identification);
        return metadata;
    }

    /**
     * The file info texts that the header does not hold, for the inserts of
     * the texts: lyricist, arranger and subtitle; the lyricist and the
     * arranger are creators too.
     */
    private void createFileInfo(final Element identification)
    {
        RawText.setLyricistText(RawText.getFileInfo(fx , version , RawText.FileInfoID.LYRICIST));
        RawText.setArrangerText(RawText.getFileInfo(fx , version , RawText.FileInfoID.ARRANGER));
        RawText.setSubtitleText(RawText.getFileInfo(fx , version , RawText.FileInfoID.SUBTITLE));
        final String[] creators = {"lyricist" , RawText.getLyricistText() , "arranger" , RawText.getArrangerText()};
        for(int i = 0 ; i < creators.length ; i += 2) {
            if(creators[i + 1].length() > 0) {
                final Element creator = DomTools.createTextElement(doc , "creator" , creators[i + 1]);
                creator.setAttribute("type" , creators[i]);
                identification.appendChild(creator);
            }
        }
    }

    /**
     * Defaults: the scaling and page size that the page and system records
     * give, and the music and word fonts.
     */
    private void createDefaults(final Element score)
    {
        final Element defaults = doc.createElement("defaults");
        final Element scaling = doc.createElement("scaling");
        // the staff height, 40 tenths, in millimetres: 288 EVPUs an inch
        final double millimeters = Position.getEvpuScaledStaffHeight() * Position.getPageScalingFactor() * 25.4 / 288;
        scaling.appendChild(DomTools.createTextElement(doc , "millimeters" , Double.toString(Math.round(millimeters * 10000) / 10000.0)));
        scaling.appendChild(DomTools.createTextElement(doc , "tenths" , 4 * Position.XML_SPACE));
        defaults.appendChild(scaling);
        if(layout.getPageHeight() > 0) {
            final Element page = doc.createElement("page-layout");
            // the page size is in printed units: those of a tenth, scaled by the page
            final double unit = Position.getEvpuFactor() * Position.getPageScalingFactor();
            page.appendChild(DomTools.createTextElement(doc , "page-height" , (int)Math.round(layout.getPageHeight() / unit)));
            page.appendChild(DomTools.createTextElement(doc , "page-width" , (int)Math.round(layout.getPageWidth() / unit)));
            createPageMargins(page);
            defaults.appendChild(page);
        }
        place(defaults , createSystemLayout());
        blankPages = PageSpec.checkSystems(fx);
        final DefaultFontPrefs[] fonts = {layout.getMusicFont() , layout.getWordFont()};
        for(int i = 0 ; i < fonts.length ; ++i) {
            final Element font = doc.createElement(i == 0 ? "music-font" : "word-font");
            DomTools.setTextAttribute(font , "font-family" , fonts[i].getFontName() , false);
            DomTools.addFontSize(font , fonts[i].getSize() , fonts[i].getEfx() , false);
            defaults.appendChild(font);
        }
        score.appendChild(defaults);
    }

    /**
     * The margins of the first page, in tenths; its top and right margins
     * are offsets from the top and right edges, so negative.
     */
    private void createPageMargins(final Element page)
    {
        final PageSpec spec = new PageSpec(fx);
        if(spec.load((short)1)) {
            final Element margins = doc.createElement("page-margins");
            final String[] names = {"left-margin" , "right-margin" , "top-margin" , "bottom-margin"};
            final int[] values = {spec.getMargLeft() , -spec.getMargRight() , -spec.getMargTop() , spec.getMargBottom()};
            for(int i = 0 ; i < names.length ; ++i) {
                margins.appendChild(DomTools.createTextElement(doc , names[i] , tenths(values[i])));
            }
            page.appendChild(margins);
        }
    }

    /**
     * @return the system layout, in tenths, or null when there is no first
     *         system. A system's top is the space above it, as the import
     *         writes it: between systems, that of the first system that
     *         starts no page (the first system's when each starts one);
     *         above the first system, its own.
     */
    private Element createSystemLayout()
    {
        final StaffSystemSpec system = new StaffSystemSpec(fx , version);
        if(!system.load((short)1)) {
            return null;
        }
        final int top = system.getTop();
        short between = 2;
        while(pageOf(between) > 0) {
            ++between;
        }
        final Element systemLayout = doc.createElement("system-layout");
        systemLayout.appendChild(DomTools.createTextElement(doc , "system-distance" , tenths(system.load(between) ? system.getTop() : top)));
        systemLayout.appendChild(DomTools.createTextElement(doc , "top-system-distance" , tenths(top)));
        return systemLayout;
    }

    /**
     * @return a length of the page and system records in tenths: they are
     *         scaled by the page as a tenth is.
     */
    private static int tenths(final int evpus)
    {
        return (int)Math.round(evpus / Position.getEvpuFactor());
    }

    /**
     * Sets the blank pages that the page records put before a measure that
     * starts a new page: those before the page of its system.
     */
    private void setBlankPages(final Element print , final int page , final short system)
    {
        if(page > 1 && blankPages != null && system < blankPages.length && blankPages[system] > 1) {
            print.setAttribute("blank-page" , Integer.toString(blankPages[system] - 1));
        }
    }

    /**
     * Part list: one part for each staff slot, or for each multi-staff
     * instrument; the part groups around them.
     *
     * @return The parts, in the order of the list.
     */
    private List<PartToXml> createPartList(final Element partList)
    {
        slotCount = 0;
        while(fx.slotToInst((short)(slotCount + 1)) != 0) {
            ++slotCount;
        }
        final Element[] scoreParts = new Element[slotCount + 1];
        final List<PartToXml> parts = new ArrayList<PartToXml>();
        final FinaleChannels channels = new FinaleChannels(fx , version);
        channels.initialize(true);
        for(short slot = 1 ; slot <= slotCount ; slot += parts.get(parts.size() - 1).getStaves()) {
            final MultiStaffInstGroup staves = multiStaffGroup(fx.slotToInst(slot));
            parts.add(new PartToXml(slot , staves == null ? 1 : staves.getSize()));
            final Element scorePart = createScorePart(slot , channels);
            partList.appendChild(scorePart);
            for(int i = slot ; i < slot + parts.get(parts.size() - 1).getStaves() && i <= slotCount ; ++i) {
                scoreParts[i] = scorePart;
            }
        }
        final OutputGroups groups = new OutputGroups(fx , version , doc , slotCount);
        groups.initialize();
        for(int i = 0 ; i < groups.getCount() ; ++i) {
            final GroupSpec group = groups.getGroup(i);
            final MultiStaffInstGroup staves = multiStaffGroup(group.getStartInst());
            if(staves != null && staves.matches(group , true)) {
                continue;
            }
            // a first staff that no slot holds is clamped to the first slot, as the groups are
            final Element first = scoreParts[Math.max(fx.instToSlot(group.getStartInst()) , 1)];
            final Element last = scoreParts[fx.instToSlot(group.getEndInst())];
            for(final String type : new String[] {"start" , "stop"}) {
                final Element partGroup = doc.createElement("part-group");
                partGroup.setAttribute("type" , type);
                partGroup.setAttribute("number" , Integer.toString(i + 1));
                partList.insertBefore(partGroup , type.equals("start") ? first : last == null ? null : last.getNextSibling());
            }
        }
        return parts;
    }

    /**
     * A score part: the name of the slot's staff from its raw text, and its
     * sound from its channel, patch, play data and instrument.
     */
    private Element createScorePart(final short slot , final FinaleChannels channels)
    {
        final Element scorePart = doc.createElement("score-part");
        scorePart.setAttribute("id" , "P" + slot);
        final StaffSpec staff = new StaffSpec(fx , version);
        staff.load(fx.slotToInst(slot));
        final TextBlock block = new TextBlock(fx , version);
        block.load(staff.getFullName());
        // an auto-numbered staff's name carries its number, as its display does
        final String name = staff.getAutoNumber() == 0 ? RawText.getParsedText(fx , version , block.getTextTag() , block.getTextID())
                : RawText.getParsedText(fx , version , Extag.TX_TEXT_BLOCK , fx.autoNumberedName(block.getTextID() , staff.getAutoNumber() , true) , block.getTextID() , "");
        RawText.setPartnameText(name);
        scorePart.appendChild(DomTools.createTextElement(doc , "part-name" , name));
        place(scorePart , staff.getAutoNumber() == 0 ? RawText.getNameDisplay(fx , version , doc , "part-name-display" , block.getTextTag() , block.getTextID())
                : RawText.getNameDisplay(fx , version , doc , "part-name-display" , block.getTextTag() , block.getTextID() , block.getTextID() , staff.getAutoNumber()));
        final Element instrument = doc.createElement("score-instrument");
        instrument.setAttribute("id" , "P" + slot + "-I1");
        instrument.appendChild(DomTools.createTextElement(doc , "instrument-name" , name));
        final String uuid = InstUUID.uuidToString(staff.getInstUuid());
        instrument.appendChild(DomTools.createTextElement(doc , "instrument-sound" , InstUUID.isEnsembleUuid(uuid) ? InstUUID.xmlFromUuidEnsemble(uuid) : InstUUID.xmlFromUuidSolo(uuid)));
        scorePart.appendChild(instrument);
        final short channel = staff.getInstrument();
        scorePart.appendChild(DomTools.createTextElement(doc , "midi-device" , channels.getDeviceName(channel)));
        final Element midi = doc.createElement("midi-instrument");
        midi.setAttribute("id" , "P" + slot + "-I1");
        midi.appendChild(DomTools.createTextElement(doc , "midi-channel" , channels.getChannel(channel)));
        final FinPatch patch = new FinPatch(fx);
        patch.load(channel , (short)0);
        patch.createXmlValues((short)0);
        if(patch.getXmlBank() > 0) {
            midi.appendChild(DomTools.createTextElement(doc , "midi-bank" , patch.getXmlBank()));
        }
        midi.appendChild(DomTools.createTextElement(doc , "midi-program" , patch.getXmlPatch()));
        final ChannelPlayData play = new ChannelPlayData(fx);
        play.load(channel);
        play.createXmlValues();
        midi.appendChild(DomTools.createTextElement(doc , "volume" , play.getXmlVolume()));
        midi.appendChild(DomTools.createTextElement(doc , "pan" , play.getXmlPan()));
        scorePart.appendChild(midi);
        return scorePart;
    }

    /**
     * @return the multi-staff instrument that holds the staff, or null.
     */
    private MultiStaffInstGroup multiStaffGroup(final short inst)
    {
        final MultiStaffInstGroup group = new MultiStaffInstGroup(fx);
        for(short cmper = 0 ; group.next(cmper) ; cmper = group.getCmper()) {
            if(group.includes(inst)) {
                return group;
            }
        }
        return null;
    }

    /**
     * The measures of a part: number, page and system starts, attributes,
     * barlines, chords, expressions and the entries of each staff.
     */
    private void createPart(final Element part , final PartToXml toXml)
    {
        final int staves = toXml.getStaves();
        final short[] insts = new short[staves];
        for(int k = 0 ; k < staves ; ++k) {
            insts[k] = fx.slotToInst((short)(toXml.getStartSlot() + k));
        }
        final MeasureNumbering numbering = new MeasureNumbering(fx , version);
        numbering.initialize(measureCount);
        final Barlines barlines = new Barlines(fx , version);
        final OctaveAdd octaves = new OctaveAdd(staves);
        final Clef[] clefs = new Clef[staves];
        final int[] adds = new int[staves];
        final short[] shifts = new short[staves];
        short system = 0;
        short keySig = 0;
        for(short meas = 1 ; meas <= measureCount ; ++meas) {
            final Element measure = doc.createElement("measure");
            part.appendChild(measure);
            final MeasureSpec spec = new MeasureSpec(fx , version);
            spec.load(meas);
            numbering.nextMeasure(false);
            measure.setAttribute("number" , numbering.getNumber());
            if(numbering.isImplicit()) {
                measure.setAttribute("implicit" , "yes");
            }
            final MeasureMetrics metrics = metrics(meas , insts[0]);
            final Element print = doc.createElement("print");
            final boolean newSystem = meas > 1 && metrics.getSsys() != system;
            final int page = meas == 1 ? 1 : newSystem ? pageOf(metrics.getSsys()) : 0;
            system = metrics.getSsys();
            if(newSystem) {
                print.setAttribute(page > 1 ? "new-page" : "new-system" , "yes");
                createSystemLayout(print , meas , toXml , page == 0);
            }
            setBlankPages(print , page , system);
            if(page > 0 && pageNumbering.isNumbered(page)) {
                print.setAttribute("page-number" , Integer.toString(pageNumbering.getNumber(page)));
            }
            if(meas == 1 && numbering.getMeasureNumberingText().length() > 0) {
                print.appendChild(DomTools.createTextElement(doc , "measure-numbering" , numbering.getMeasureNumberingText()));
            }
            if(print.hasAttributes() || print.hasChildNodes()) {
                measure.appendChild(print);
            }
            final Element attributes = doc.createElement("attributes");
            if(meas == 1) {
                attributes.appendChild(DomTools.createTextElement(doc , "divisions" , Duration.getEdus(1 , 1)));
            }
            if(meas == 1 || spec.getKeySig() != keySig) {
                keySig = spec.getKeySig();
                final Element key = doc.createElement("key");
                key.appendChild(DomTools.createTextElement(doc , "fifths" , keySig));
                attributes.appendChild(key);
                firstKey = firstKey == null ? key : firstKey;
            }
            final Element time = createTime(meas);
            place(attributes , time);
            firstTime = firstTime == null ? time : firstTime;
            if(meas == 1 && staves > 1) {
                attributes.appendChild(DomTools.createTextElement(doc , "staves" , staves));
            }
            final Gfhold[] gfholds = new Gfhold[staves];
            for(int k = 0 ; k < staves ; ++k) {
                gfholds[k] = new Gfhold(fx , version);
                if(gfholds[k].load(insts[k] , meas) && gfholds[k].getClefs() != null && !gfholds[k].getClefs().equals(clefs[k])) {
                    clefs[k] = gfholds[k].getClefs();
                    place(attributes , clefs[k].createXml(doc));
                }
            }
            final MultimeasureRest rest = new MultimeasureRest(fx);
            if(rest.load(meas)) {
                final Element style = doc.createElement("measure-style");
                style.appendChild(DomTools.createTextElement(doc , "multiple-rest" , rest.getStopBefore() - meas));
                attributes.appendChild(style);
            }
            if(attributes.hasChildNodes()) {
                measure.appendChild(attributes);
            }
            barlines.setFinalBarline(meas == measureCount);
            barlines.createXml(doc , spec , layout , false , insts[0] , insts[0]);
            place(measure , barlines.getClonedLeft(insts[0]));
            for(int k = 0 ; k < staves ; ++k) {
                createHarmonies(measure , insts[k] , meas , toXml);
                createExpressions(measure , insts[k] , meas , toXml , staves > 1 ? k + 1 : 0);
                createMeasureTexts(measure , insts[k] , meas , staves > 1 ? k + 1 : 0);
                activateOctaves(octaves , k , insts[k] , meas , shifts);
            }
            int position = 0;
            for(int k = 0 ; k < staves ; ++k) {
                for(int layer = 0 ; layer < fx.getMaxLayers() ; ++layer) {
                    final Frame frame = new Frame(fx);
                    if(gfholds[k].getFrame(layer) == 0 || !frame.load((short)gfholds[k].getFrame(layer))) {
                        continue;
                    }
                    if(position > 0) {
                        DomTools.appendBackup(measure , position);
                    }
                    position = 0;
                    final Entry entry = new Entry(fx);
                    for(int entnum = frame.getStartEntry() ; entnum != 0 && entry.load(entnum) ; entnum = entry.getNext()) {
                        // clefs and octave shifts are the staff's: its first layer places them
                        final Clef clef = layer == 0 ? gfholds[k].findClef(position) : null;
                        if(clef != null && !clef.equals(clefs[k])) {
                            clefs[k] = clef;
                            final Element change = doc.createElement("attributes");
                            place(change , clef.createXml(doc));
                            place(measure , change.hasChildNodes() ? change : null);
                        }
                        if(layer == 0 && octaves.getAdd(k , meas , position) != adds[k]) {
                            final int stopped = adds[k];
                            adds[k] = octaves.getAdd(k , meas , position);
                            final Element shift = doc.createElement("octave-shift");
                            // a shift up an octave is written an octave down, as MusicXML names it
                            shift.setAttribute("type" , adds[k] == 0 ? "stop" : adds[k] > 0 ? "down" : "up");
                            // a stop has the size of the shift it stops
                            shift.setAttribute("size" , Math.abs(adds[k] == 0 ? stopped : adds[k]) == 2 ? "15" : "8");
                            placeShape(shift , shifts[k] , adds[k] == 0);
                            final Element direction = direction(staves > 1 ? k + 1 : 0);
                            direction.getFirstChild().appendChild(shift);
                            measure.appendChild(direction);
                        }
                        createNotes(measure , entry , toXml , k , layer);
                        position += entry.getElldur();
                        if(entnum == frame.getEndEntry()) {
                            break;
                        }
                    }
                }
            }
            octaves.clearEndOfMeasure(meas);
            place(measure , barlines.getClonedRight(insts[0]));
        }
    }

    /**
     * The layout of the system that a measure starts, in tenths, from the
     * metrics' vertical positions (growing upwards): in the first part, the
     * distance from the bottom of the previous system's last staff to this
     * system's top (none on a new page); for each staff below the first, its
     * distance from the bottom of the staff above it.
     */
    private void createSystemLayout(final Element print , final short meas , final PartToXml toXml , final boolean samePage)
    {
        if(toXml.getStartSlot() == 1 && samePage) {
            final int distance = metrics((short)(meas - 1) , fx.slotToInst(slotCount)).getBottom() - metrics(meas , fx.slotToInst((short)1)).getSsysTop();
            final Element system = doc.createElement("system-layout");
            system.appendChild(DomTools.createTextElement(doc , "system-distance" , tenths(distance)));
            print.appendChild(system);
        }
        for(short slot = (short)Math.max(2 , toXml.getStartSlot()) ; slot < toXml.getStartSlot() + toXml.getStaves() ; ++slot) {
            final int distance = metrics(meas , fx.slotToInst((short)(slot - 1))).getBottom() - metrics(meas , fx.slotToInst(slot)).getTop();
            final Element staff = doc.createElement("staff-layout");
            staff.setAttribute("number" , Integer.toString(slot - toXml.getStartSlot() + 1));
            staff.appendChild(DomTools.createTextElement(doc , "staff-distance" , tenths(distance)));
            print.appendChild(staff);
        }
    }

    /**
     * @return the metrics of a measure on a staff, their reductions computed.
     */
    private MeasureMetrics metrics(final short meas , final short inst)
    {
        final MeasureMetrics metrics = new MeasureMetrics(fx , version);
        metrics.load(meas , inst);
        metrics.computeReductions();
        return metrics;
    }

    /**
     * @return the page whose first system is the one given, or 0.
     */
    private int pageOf(final short system)
    {
        final PageSpec page = new PageSpec(fx);
        for(short cmper = 1 ; cmper <= PageSpec.getCount() ; ++cmper) {
            if(page.load(cmper) && page.getStavestr() == system) {
                return cmper;
            }
        }
        return 0;
    }

    /**
     * @return the composite time of a measure, or null when it has none.
     */
    private Element createTime(final short meas)
    {
        final CompositeTimeUpper upper = new CompositeTimeUpper(fx);
        final CompositeTimeLower lower = new CompositeTimeLower(fx);
        final Element time = doc.createElement("time");
        for(short inci = 0 ; upper.load(meas , inci) ; ++inci) {
            time.appendChild(DomTools.createTextElement(doc , "beats" , upper.getMain(0) + (upper.getMain(1) != 0 ? "+" + upper.getMain(1) : "")));
            if(lower.load(meas , inci)) {
                time.appendChild(DomTools.createTextElement(doc , "beat-type" , lower.getMain(0)));
            }
        }
        return time.hasChildNodes() ? time : null;
    }

    /**
     * The chord symbols of a measure on a staff, with their fret frames.
     */
    private void createHarmonies(final Element measure , final short inst , final short meas , final PartToXml toXml)
    {
        final Chord2010 chord = new Chord2010(fx , version);
        final MeasureSpec spec = new MeasureSpec(fx , version);
        spec.load(meas);
        for(short inci = 0 ; chord.load(inst , meas , inci) ; ++inci) {
            final Harmony harmony = new Harmony(fx , version);
            harmony.loadFromFinale(chord.getSuffix() , false);
            final Element element = doc.createElement("harmony");
            final Element root = createPitch("root" , spec.getKeySig() , chord.getRootScaleNum() , chord.getRootAlter());
            element.appendChild(root);
            harmony.loadXml(element);
            if(chord.isShowAltBass()) {
                // the bass follows the kind, before the degrees
                final Node kind = root.getNextSibling();
                element.insertBefore(createPitch("bass" , spec.getKeySig() , chord.getAltBassScaleNum() , chord.getAltBassAlter()) , kind == null ? null : kind.getNextSibling());
            }
            final FretStyle style = new FretStyle(fx);
            if(settings41.isShowFretboards() && chord.isShowFretboard() && style.load(chord.getFbStyleID())) {
                final short frets = style.getDefNumFrets();
                final Element frame = doc.createElement("frame");
                // the style's sizes are in EFIXes, the space's fractions that Position gives
                setSize(frame , "height" , style.getFrameHeight(frets) * (double)Position.defaultEvpuSpace / Position.defaultEfixSpace);
                DomTools.setTextAttribute(frame , "valign" , style.getFrameVAlign(frets) , false);
                frame.appendChild(DomTools.createTextElement(doc , "frame-frets" , frets));
                element.appendChild(frame);
            }
            if(chord.getHorzEdu() != 0) {
                DomTools.insertOffset(element , chord.getHorzEdu() , false , toXml);
            }
            measure.appendChild(element);
        }
    }

    /**
     * @return a chord's root or bass: the step its scale number counts from
     *         the tonic of the key (a major key of so many fifths), with the
     *         key's alteration of that step and the chord's own added.
     */
    private Element createPitch(final String name , final int fifths , final int scaleNum , final int alter)
    {
        final int step = (Math.floorMod(fifths * 4 , 7) + scaleNum) % 7;
        // the step's place in the order of sharps, F C G D A E B, gives the key's alteration of it
        final int alteration = Math.floorDiv(fifths - (step * 2 + 1) % 7 + 6 , 7) + alter;
        final Element pitch = doc.createElement(name);
        pitch.appendChild(DomTools.createTextElement(doc , name + "-step" , "CDEFGAB".substring(step , step + 1)));
        if(alteration != 0) {
            pitch.appendChild(DomTools.createTextElement(doc , name + "-alter" , alteration));
        }
        return pitch;
    }

    /**
     * The expressions assigned to a measure on a staff: their text or music
     * characters, placed above or below the staff as their category says, with
     * the staff's number in its part (0 for none).
     */
    private void createExpressions(final Element measure , final short inst , final short meas , final PartToXml toXml , final int staff)
    {
        final ScoreExpression assigned = new ScoreExpression(fx , version);
        for(short inci = 0 ; assigned.load(meas , inci) ; ++inci) {
            final TextExpression expression = new TextExpression(fx , version);
            if(assigned.getStaffAssign() != inst || !expression.load(assigned.getDynumber())) {
                continue;
            }
            String text = RawText.getParsedText(fx , version , Extag.TX_TEXT_EXPRESSION , expression.getText() , (short)0 , expression.getEncoding());
            if(expression.getTextIDKey() > 0) {
                final TextBlock block = new TextBlock(fx , version);
                block.load(expression.getTextIDKey());
                text = RawText.getParsedText(fx , version , block.getTextTag() , block.getTextID());
            }
            final Element direction = direction(staff);
            final Element type = (Element)direction.getFirstChild();
            final String font = fx.fontNumToName(expression.getFont());
            if(FontInfo.isMusicFont(fx , font)) {
                for(int i = 0 ; i < text.length() ; ++i) {
                    place(type , MusicChar.create(fx , doc , text.charAt(i) , font , version).getElement());
                }
            }
            if(!type.hasChildNodes()) {
                type.appendChild(DomTools.createTextElement(doc , "words" , text));
            }
            final MarkingCategory category = new MarkingCategory(fx , version);
            final boolean below = category.load(expression.getCategoryID()) && category.getVertAlign() == MarkingCategory.VertMeasAlign.BELOW_STAFF;
            final double y = (below ? Position.EXPR_BELOW : Position.EXPR_ABOVE) + assigned.getVertOff();
            // the measure's metrics place the expression when it is attached to the measure
            final MeasureMetrics metrics = metrics(meas , inst);
            DomTools.addDirectionPosition(direction , 0 , (int)Math.round(Position.adjustDefaultY(y , metrics.getAttachment(assigned) == null ? null : metrics , true) / Position.defaultEvpuFactor) , false);
            if(assigned.getHorzEduOff() != 0) {
                DomTools.insertOffset(direction , assigned.getHorzEduOff() , false , toXml);
            }
            measure.appendChild(direction);
        }
    }

    /**
     * The texts assigned to a measure on a staff: words, placed from their
     * offsets, with the staff's number in its part (0 for none).
     */
    private void createMeasureTexts(final Element measure , final short inst , final short meas , final int staff)
    {
        final MeasureText text = new MeasureText(fx);
        for(short inci = 0 ; text.load(inst , meas , inci) ; ++inci) {
            final TextBlock block = new TextBlock(fx , version);
            block.load(text.getBlock());
            final Element direction = direction(staff);
            direction.getFirstChild().appendChild(DomTools.createTextElement(doc , "words" , RawText.getParsedText(fx , version , block.getTextTag() , block.getTextID())));
            DomTools.addDirectionPosition(direction , (int)Math.round(text.getXdisp() / Position.defaultEvpuFactor) ,
                    (int)Math.round(Position.adjustDefaultY(text.getYdisp() , metrics(meas , inst) , true) / Position.defaultEvpuFactor) , false);
            measure.appendChild(direction);
        }
    }

    /**
     * @return a direction with an empty direction type, on the staff given
     *         (none for 0).
     */
    private Element direction(final int staff)
    {
        final Element direction = doc.createElement("direction");
        direction.appendChild(doc.createElement("direction-type"));
        DomTools.appendStaff(direction , staff);
        return direction;
    }

    /**
     * Tracks the octave shifts that start in a measure on a staff, and the
     * shape of the last one on each staff.
     */
    private void activateOctaves(final OctaveAdd octaves , final int staff , final short inst , final short meas , final short[] shifts)
    {
        final SmartShapeMeasMark mark = new SmartShapeMeasMark(fx);
        final SmartShape shape = new SmartShape(fx , version);
        for(short inci = 0 ; mark.load(meas , inci) ; ++inci) {
            if(!shape.load(mark.getShapeNum()) || shape.getStartMeas() != meas || shape.getStartInst() != inst) {
                continue;
            }
            final int add;
            switch(shape.getShapeType()) {
                case SmartShape.Preset.OCTAVE_UP:
                    add = 1;
                    break;
                case SmartShape.Preset.OCTAVE_DOWN:
                    add = -1;
                    break;
                case SmartShape.Preset.TWO_OCTAVE_UP:
                    add = 2;
                    break;
                case SmartShape.Preset.TWO_OCTAVE_DOWN:
                    add = -2;
                    break;
                default:
                    continue;
            }
            shifts[staff] = mark.getShapeNum();
            octaves.activate(add , staff , meas , shape.getStartEduEntry());
            octaves.bound(staff , meas , shape.getStartEduEntry() , shape.getEndMeas() , shape.getEndEduEntry());
        }
    }

    /**
     * The notes of an entry (a rest when it has none): duration, type and
     * dots, notehead, staff, glissandos, lyric alignment and extensions.
     */
    private void createNotes(final Element measure , final Entry entry , final PartToXml toXml , final int staff , final int layer)
    {
        final int entnum = entry.getEntnum();
        final Duration duration = new Duration(fx);
        duration.parse(entry.getElldur());
        final IntIntHashMap slots = CrossStaff.createSlotMap(fx , entnum);
        final Note note = new Note(fx);
        boolean found = note.load(entnum , (short)1);
        for(short id = 1 ; id == 1 || found ; found = note.load(entnum , ++id)) {
            final Element element = doc.createElement("note");
            if(id > 1) {
                element.appendChild(doc.createElement("chord"));
            }
            if(!found) {
                element.appendChild(doc.createElement("rest"));
            }
            DomTools.appendDuration(element , entry.getElldur());
            DomTools.appendVoice(element , layer + 1);
            element.appendChild(DomTools.createTextElement(doc , "type" , duration.getType()));
            for(int dot = 0 ; dot < duration.getDots() ; ++dot) {
                element.appendChild(doc.createElement("dot"));
            }
            final NoteheadMods mods = new NoteheadMods(fx , version);
            for(short inci = 0 ; mods.load(entnum , inci) ; ++inci) {
                if(mods.getNoteID() == id) {
                    final String font = mods.isCustomFont() ? fx.fontNumToName(mods.getFontID()) : layout.getMusicFont().getFontName();
                    place(element , Notehead.createXml(fx , doc , mods.getFontChar() , font , (short)entry.getElldur() , false));
                }
            }
            final int slot = slots.get(id);
            DomTools.appendStaff(element , toXml.getStaves() > 1 ? slot > 0 ? slot - toXml.getStartSlot() + 1 : staff + 1 : 0);
            if(id == 1) {
                final Element notations = doc.createElement("notations");
                final List<Element> extensions = new ArrayList<Element>();
                final SmartShapeEntMark mark = new SmartShapeEntMark(fx);
                final SmartShape shape = new SmartShape(fx , version);
                for(short inci = 0 ; mark.load(entnum , inci) ; ++inci) {
                    if(!shape.load(mark.getShapeNum())) {
                        continue;
                    }
                    if(shape.getStartEduEntry() == entnum) {
                        place(notations , placeShape(shape.getNoteheadShapeTag(doc , false , this) , mark.getShapeNum() , false));
                    }
                    if(shape.getEndEduEntry() == entnum) {
                        extensions.add(shape.createLyricEndExtend(doc));
                    }
                }
                place(element , notations.hasChildNodes() ? notations : null);
                final LyricEntryInfo info = new LyricEntryInfo(fx);
                if(info.load(entnum)) {
                    final Element lyric = doc.createElement("lyric");
                    DomTools.setTextAttribute(lyric , "justify" , LyricEntryInfo.positionString(info.getJustify()) , false);
                    element.appendChild(lyric);
                }
                for(final Element extension : extensions) {
                    place(element , extension);
                }
            }
            measure.appendChild(element);
        }
    }

    /**
     * Places the start or stop element of a smart shape from its end point's
     * offsets, adjusted by the metrics of the measure of that end point when
     * the shape is attached to it.
     *
     * @return the element (null when it is null).
     */
    private Element placeShape(final Element element , final short shapeNum , final boolean stop)
    {
        final SmartShape shape = new SmartShape(fx , version);
        if(element != null && shape.load(shapeNum)) {
            final MeasureMetrics metrics = stop ? metrics(shape.getEndMeas() , shape.getEndInst()) : metrics(shape.getStartMeas() , shape.getStartInst());
            final MeasureMetrics attached = metrics.getAttachment(shape , stop) == null ? null : metrics;
            DomTools.addDefaultY(element , stop ? Position.endDefaultY(shape , attached) : Position.startDefaultY(shape , attached));
            DomTools.addRelativeX(element , stop ? Position.endRelativeX(shape , attached) : Position.startRelativeX(shape , attached));
        }
        return element;
    }

    /**
     * Sets a size attribute, in tenths, from EVPUs; none when it rounds to 0.
     */
    private static void setSize(final Element element , final String name , final double evpus)
    {
        final long tenths = Math.round(evpus / Position.defaultEvpuFactor);
        if(tenths != 0) {
            element.setAttribute(name , Long.toString(tenths));
        }
    }

    private static void place(final Element parent , final Element child)
    {
        if(child != null) {
            parent.appendChild(child);
        }
    }

    private final Pdk fx;

    private final Version version;

    private int saveVersion = 30;

    private boolean saveAsOsf = false;

    private Document doc;

    private Layout layout;

    private PageNumbering pageNumbering;

    private Settings41 settings41;

    private OsfMetadata osf;

    private Element firstKey;

    private Element firstTime;

    private int[] blankPages;

    private short measureCount;

    /** The number of staff slots, counted by the part list. */
    private short slotCount;
}
