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
            system = 1;
            systems.clear();
            systems.add(null);
            defaults = DomTools.getFirstChild(score , "defaults");
            short slot = 1;
            for(int p = 0 ; p < parts.length ; ++p) {
                repeats.setPart(slot , staves[p]);
                createPart(parts[p] , new PartFromXml(slot) , staves[p] , p == 0);
                slot += staves[p];
            }
            repeats.assignStaffLists();
            createSystemsAndPages(count(staves));
            adjustPages();
            final Element numbering = (Element)doc.getElementsByTagName("measure-numbering").item(0);
            MeasureNumbering.updateImportRegions(fx , version , numbering == null ? "" : DomTools.getText(numbering) , true , false);
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , "FinaleFromXml.createFinale");
        }
    }

    /**
     * Clears what the import replaces, and sets the defaults: the layout
     * of the document, the scaling of the file, and the line defaults of
     * the document and the file.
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
     * element gives) and writes each staff's record: the name of its part
     * and the UUID of its instrument.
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
        short slot = 1;
        for(int p = 0 ; p < parts.length ; ++p) {
            final Element scorePart = p < scoreParts.length ? scoreParts[p] : null;
            final String name = NameDisplay.toFinaleString(scorePart == null ? null : DomTools.getFirstChild(scorePart , "part-name"));
            final byte[] uuid = InstUUID.uuidFromXml(DomTools.getText(scorePart == null ? null : DomTools.getFirstOfAll(scorePart , "instrument-sound")).trim() , false);
            final short block = name.length() > 0 ? TextBlock.create(fx , version , Extag.TX_TEXT_BLOCK , name , null) : 0;
            for(int k = 0 ; k < staves[p] ; ++k , ++slot) {
                final StaffSpec staff = new StaffSpec(fx , version);
                staff.setFullName(block);
                if(uuid != null) {
                    staff.setInstUuid(uuid);
                }
                staff.create(fx.slotToInst(slot));
            }
        }
        return staves;
    }

    /**
     * Walks the measures of a part, then writes the staff styles of its staves.
     */
    private void createPart(final Element part , final PartFromXml fromXml , final int staves , final boolean first)
    {
        this.staves = staves;
        clefs = new short[staves];
        voices = new ArrayList<List<String>>();
        for(int k = 0 ; k < staves ; ++k) {
            voices.add(new ArrayList<String>());
        }
        barlines = new Barlines(fx , version);
        styles = new InputStaffStyleAssigns(fx , staves);
        short meas = 0;
        for(final Element measure : children(part , "measure")) {
            fromXml.setFinaleMeasure(++meas);
            createMeasure(measure , fromXml , first);
        }
        for(int k = 0 ; k < staves ; ++k) {
            if(!styles.isDone(k) && styles.load(k)) {
                styles.setDone(k , true);
            }
        }
    }

    /**
     * Walks a measure: its barlines and repeats, then its elements in
     * order along its time line (in divisions); last, the frames of the
     * entries of each staff and layer, held by the staff's {@code Gfhold}
     * with its clef.
     */
    private void createMeasure(final Element measure , final PartFromXml fromXml , final boolean first)
    {
        final short meas = fromXml.getFinaleMeasure();
        final MeasureSpec spec = new MeasureSpec(fx , version);
        if(!spec.load(meas)) {
            spec.create(meas);
        }
        barlines.createForFinale(measure , spec , repeats);
        spec.save();
        final int layers = fx.getMaxLayers();
        final Entry[][] firsts = new Entry[staves][layers];
        final Entry[][] lasts = new Entry[staves][layers];
        final List<Element> pending = new ArrayList<Element>();
        final List<Integer> pendingAt = new ArrayList<Integer>();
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
                readAttributes(element , fromXml);
            }
            else if(name.equals("harmony")) {
                final Chord2010 chord = new Chord2010(fx , version);
                chord.setSuffix((short)Math.max(0 , Harmony.createSuffix(fx , element , version)));
                chord.setHorzEdu(Duration.getEdus(position , fromXml.getDivisions()));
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
                    final int notehead = Notehead.createFinale(fx , DomTools.getFirstChild(element , "notehead") , layout.getMusicFont().getFontName() , entry.getElldur());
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
            else if(name.equals("print") && first) {
                readPrint(element , meas);
            }
        }
        for(int k = 0 ; k < pending.size() ; ++k) {
            createTexts(pending.get(k) , null , fromXml , pendingAt.get(k));
        }
        for(int k = 0 ; k < staves ; ++k) {
            final short inst = inst(fromXml , k + 1);
            final Gfhold gfhold = new Gfhold(fx , version);
            final boolean found = gfhold.load(inst , meas);
            gfhold.setClef(clefs[k]);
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
     * Reads the attributes of a measure: the divisions and the staff details
     * of the part, the clef of each staff, and the multimeasure rest that
     * starts in the measure, which takes the document's rest options.
     */
    private void readAttributes(final Element attributes , final PartFromXml fromXml)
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
            }
            final Element size = DomTools.getFirstChild(details , "staff-size");
            if(size != null) {
                fromXml.setInstStaffPercent(inst(fromXml , staff) , DomTools.getIntText(size , 100));
            }
        }
        for(final Element element : children(attributes , "clef")) {
            clefs[DomTools.getIntAttribute(element , "number" , 1) - 1] = clef.createFinale(element , version);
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
        }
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
     * Notes the start of a page or a system in the measure, with the print
     * element that starts it (the first system's when in the first measure).
     */
    private void readPrint(final Element print , final short meas)
    {
        final boolean page = print.getAttribute("new-page").equals("yes");
        if(page || print.getAttribute("new-system").equals("yes")) {
            ++system;
            systems.add(print);
        }
        else if(meas == 1) {
            systems.set(0 , print);
        }
        if(page) {
            pages.add(new short[] {meas , system});
        }
    }

    /**
     * Writes a system record for each system of the file and a page record
     * for each page with its first system. Their sizes come from the layouts
     * of the print element that starts them, else of the defaults, else from
     * the new document's first system and page; the new document's system
     * has one staff, with its space above it also between its staves.
     */
    private void createSystemsAndPages(final int staves)
    {
        final StaffSystemSpec spec = new StaffSystemSpec(fx , version);
        spec.load((short)1);
        final int top = spec.getTop();
        for(short s = 1 ; s <= system ; ++s) {
            final Element print = systems.get(s - 1);
            boolean first = false;
            for(final short[] page : pages) {
                first |= page[1] == s;
            }
            spec.setTop((short)evpus(print , "system-layout" , first ? "top-system-distance" : "system-distance" , top));
            spec.setBottom((short)-(staves * spec.getStaffHeight() + (staves - 1) * evpus(print , "staff-layout" , "staff-distance" , top)));
            spec.create(s);
        }
        final PageSpec blank = new PageSpec(fx);
        blank.load((short)1);
        for(short k = 1 ; k <= pages.size() ; ++k) {
            final Element print = systems.get(pages.get(k - 1)[1] - 1);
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
     * @return the value in tenths, in EVPUs, of the child of that name of the
     *         first layout element of that name in the print element, else in
     *         the defaults, else otherwise.
     */
    private int evpus(final Element print , final String layout , final String name , final int otherwise)
    {
        Element element = print == null ? null : DomTools.getFirstOfAll(print , layout);
        if(element == null && defaults != null) {
            element = DomTools.getFirstOfAll(defaults , layout);
        }
        element = element == null ? null : DomTools.getFirstChild(element , name);
        return element == null ? otherwise : (int)Math.round(DomTools.getDoubleText(element) * Position.getEvpuFactor());
    }

    /**
     * Hands the pages of the file (their first measure and system) to
     * {@code InputPage}, with the size and margins of the document's page
     * records where it has them (else the size of the layout), so that the
     * systems fill each page or it ends with a page break.
     */
    private void adjustPages()
    {
        final InputPage[] inputs = new InputPage[pages.size()];
        for(short k = 0 ; k < inputs.length ; ++k) {
            final InputPage page = new InputPage(fx , version , (short)(k + 1));
            final PageSpec spec = new PageSpec(fx);
            if(spec.load(page.getPageCmper())) {
                page.setHeight(spec.getHeight());
                page.setWidth(spec.getWidth());
                page.setMargTop(spec.getMargTop());
                page.setMargLeft(spec.getMargLeft());
                page.setMargBottom(spec.getMargBottom());
                page.setMargRight(spec.getMargRight());
                page.setPercent(spec.getPercent());
            }
            else {
                page.setHeight(layout.getPageHeight());
                page.setWidth(layout.getPageWidth());
            }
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

    private short system = 1;

    /** The print element that starts each system, in order (null where none). */
    private final List<Element> systems = new ArrayList<Element>();

    private Element defaults;

    // the state of the part being read: its staves, the clef of each staff,
    // the voices seen on each staff, its barlines and its staff styles

    private int staves = 0;

    private short[] clefs;

    private List<List<String>> voices;

    private Barlines barlines;

    private InputStaffStyleAssigns styles;
}
