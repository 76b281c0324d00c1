package com.talvovia.mxl;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class {@code OsfMetadata} holds the metadata that is written with a score
 * saved as OSF: identification, dates, key and meter.
 */

public class OsfMetadata
{
    private String title = "";
    private String composerCreator = "";
    private String createdDate = "";
    private String issuedDate = "";
    private String modifiedDate = "";
    private String copyrightedDate = "";
    private String description = "";
    private String medium = "";
    private String rights = "";
    private String keyMode = "";
    private String keyRoot = "";
    private String keyAccidental = "";
    private String meterBeats = "";
    private String meterBeatType = "";

    public void setTitle(final String title) { this.title = title; }
    public void setComposerCreator(final String composerCreator) { this.composerCreator = composerCreator; }
    public void setCreatedDate(final String createdDate) { this.createdDate = createdDate; }
    public void setIssuedDate(final String issuedDate) { this.issuedDate = issuedDate; }
    public void setModifiedDate(final String modifiedDate) { this.modifiedDate = modifiedDate; }
    public void setCopyrightedDate(final String copyrightedDate) { this.copyrightedDate = copyrightedDate; }
    public void setDescription(final String description) { this.description = description; }
    public void setMedium(final String medium) { this.medium = medium; }
    public void setRights(final String rights) { this.rights = rights; }
    public void setKeyMode(final String keyMode) { this.keyMode = keyMode; }
    public void setKeyRoot(final String keyRoot) { this.keyRoot = keyRoot; }
    public void setKeyAccidental(final String keyAccidental) { this.keyAccidental = keyAccidental; }
    public void setMeterBeats(final String meterBeats) { this.meterBeats = meterBeats; }
    public void setMeterBeatType(final String meterBeatType) { this.meterBeatType = meterBeatType; }

    /**
     * Writes the metadata as a document: a root element holding one text
     * element a value, in the order of the setters above.
     *
     * @return The document, with strict error checking off.
     * @throws ParserConfigurationException
     *             If no document builder can be made.
     */

    public Document toDocument() throws ParserConfigurationException
    {
        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.setStrictErrorChecking(false);
        final String[] values = {
            title , composerCreator , createdDate , issuedDate , modifiedDate , copyrightedDate , description ,
            medium , rights , keyMode , keyRoot , keyAccidental , meterBeats , meterBeatType ,
        };
        final Element root = document.createElement("metadata");
        for(int k = 0 ; k < values.length ; k++) {
            final Element element = document.createElement(names[k]);
            element.appendChild(document.createTextNode(values[k]));
            root.appendChild(element);
        }
        document.appendChild(root);
        return document;
    }

    // the element names of the values, in the order of values
    private static final String[] names = {
        "title" , "composer" , "created-date" , "issued-date" , "modified-date" , "copyrighted-date" , "description" ,
        "medium" , "rights" , "key-mode" , "key-root" , "key-accidental" , "meter-beats" , "meter-beat-type" ,
    };
}
