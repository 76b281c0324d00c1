package com.talvovia.finaletools;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
            throw new DoletRuntimeException(e , strings[0]);
        }
    }

    /**
     * Writes the records of a parsed MusicXML score into the document.
     */
    void createFinale(final Document doc)
    {
        try {
            final Element score = doc.getDocumentElement();
            importVersion = (int)Math.round(10 * DomTools.getDoubleAttribute(score , "version" , 1.0));
            clear();
            new InputText(doc.getElementsByTagName("credit") , this , fx , version).createAllText();
            short slot = 1;
            for(final Element part : DomTools.getChildren(score , "part")) {
                final PartFromXml fromXml = new PartFromXml(slot++);
                short meas = 0;
                for(final Element measure : DomTools.getChildren(part , "measure")) {
                    fromXml.setFinaleMeasure(++meas);
                    createMeasure(measure , fromXml);
                }
            }
            final Element numbering = (Element)doc.getElementsByTagName("measure-numbering").item(0);
            MeasureNumbering.updateImportRegions(fx , version , numbering == null ? "" : DomTools.getText(numbering) , true , false);
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , strings[1]);
        }
    }

    /**
     * Clears what the import replaces, and sets the defaults.
     */
    private void clear()
    {
        MeasureText.deleteAll(fx);
        MultimeasureRest.deleteAll(fx);
        InstDefinitionName.deleteAfter(fx , version , (short)0);
        Settings87.setCenterDefaults(fx);
        PageSpec.computeStatics(fx , "");
        layout = Layout.load(fx , version);
    }

    private void createMeasure(final Element measure , final PartFromXml fromXml)
    {
        final MeasureSpec spec = new MeasureSpec(fx , version);
        if(!spec.load(fromXml.getFinaleMeasure())) {
            spec.create(fromXml.getFinaleMeasure());
        }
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

    private static final String[] strings = {"" , ""};
}
