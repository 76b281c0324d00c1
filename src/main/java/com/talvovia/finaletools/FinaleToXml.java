package com.talvovia.finaletools;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
     * Exports the document to a MusicXML file.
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
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , strings[0]);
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
            doc.appendChild(score);
            setUp();
            final Element partList = doc.createElement("part-list");
            score.appendChild(partList);
            for(short slot = 1 ; fx.slotToInst(slot) != 0 ; ++slot) {
                final Element scorePart = doc.createElement("score-part");
                scorePart.setAttribute("id" , "P" + slot);
                partList.appendChild(scorePart);
                final Element part = doc.createElement("part");
                part.setAttribute("id" , "P" + slot);
                score.appendChild(part);
                createPart(part , new PartToXml(slot , 1));
            }
            return doc;
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , strings[1]);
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
        measureCount = 0;
        for(final MeasureSpec spec = new MeasureSpec(fx) ; spec.next(measureCount) ; ) {
            measureCount = spec.getCmper();
        }
    }

    private void createPart(final Element part , final PartToXml toXml)
    {
        final short inst = fx.slotToInst(toXml.getStartSlot());
        final MeasureNumbering measureNumbering = new MeasureNumbering(fx , version);
        measureNumbering.initialize(measureCount);
        for(short meas = 1 ; meas <= measureCount ; ++meas) {
            final Element measure = doc.createElement("measure");
            part.appendChild(measure);
            final MeasureSpec spec = new MeasureSpec(fx);
            spec.load(meas);
            measureNumbering.nextMeasure(false);
            measure.setAttribute("number" , measureNumbering.getNumber());
            final Gfhold gfhold = new Gfhold(fx , version);
            if(!gfhold.load(inst , meas)) {
                continue;
            }
            for(int layer = 0 ; layer < fx.getMaxLayers() ; ++layer) {
                final Frame frame = new Frame(fx);
                if(gfhold.getFrame(layer) == 0 || !frame.load((short)gfhold.getFrame(layer))) {
                    continue;
                }
                final Entry entry = new Entry(fx);
                for(int entnum = frame.getStartEntry() ; entnum != 0 && entry.load(entnum) ; entnum = entry.getNext()) {
                    measure.appendChild(createNote(entry , inst));
                    if(entnum == frame.getEndEntry()) {
                        break;
                    }
                }
            }
        }
    }

    private Element createNote(final Entry entry , final short inst)
    {
        final Element note = doc.createElement("note");
        return note;
    }

    private final Pdk fx;

    private final Version version;

    private int saveVersion = 30;

    private boolean saveAsOsf = false;

    private Document doc;

    private Layout layout;

    private short measureCount;

    private static final String[] strings = {"" , ""};
}
