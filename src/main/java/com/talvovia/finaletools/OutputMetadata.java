/*
 * Holds score metadata as plain strings plus optional key and time DOM elements, and copies it all
 * onto an OsfMetadata in saveToOsf. Text fields are copied as they are. The key element's
 * signature and mode children become a root and an accidental through lookup tables indexed by
 * signature plus 7. The time element's beats and beat type are copied as unparsed text. Setters
 * must run before saveToOsf for their values to appear, and any failure is wrapped in
 * DoletRuntimeException.
 */
package com.talvovia.finaletools;

import com.talvovia.mxl.OsfMetadata;

import org.w3c.dom.Element;

final class OutputMetadata {
	
	/**
	 * Text fields start empty rather than null, so saveToOsf passes an empty string for any value
	 * that was never set.
	 */
	private String composerCreator="";
	private String createdDate="";	
	private String issuedDate="";
	private String modifiedDate="";
	private String copyrightedDate="";
	private String description="";
	private String rights="";
	private String title="";
	private String medium="";
	/**
	 * Null means no key or time data, in which case saveOsfKey and saveOsfTime write empty values
	 * instead of reading children.
	 */
	private Element xmlKey=null;
	private Element xmlTime=null;
	
	/**
	 * Key names, indexed by the key signature value plus 7.
	 */
	private static final String[] majorRoots = {
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
	};
	
	/**
	 * Fifteen entries indexed by key signature plus 7, covering signatures -7 to 7; entries 6
	 * through 12 are empty literals, so major signatures -1 through 5 get no accidental.
	 */
	private static final String[] majorAccidentals = {
			decode(toChars("")), decode(toChars("")), 
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), "", "", "", "", "", "", "", 
			decode(toChars("")), decode(toChars(""))
	};
	
	
	private static final String[] minorRoots = {
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
	};
	
	/**
	 * Same indexing as the major table; entries 3 through 9 are empty literals, so minor
	 * signatures -4 through 2 get no accidental.
	 */
	private static final String[] minorAccidentals = {
			decode(toChars("")), decode(toChars("")), 
			decode(toChars("")), "", "", "", "", "", "", "",
			decode(toChars("")), decode(toChars("")), 
			decode(toChars("")), decode(toChars("")), decode(toChars(""))
			};
	
	/**
	 * Looked up by position below: 1, 2, 5 and 6 are child element names, 0 is the default mode, 3
	 * selects the minor tables, and 4, 7 and 8 are failure messages.
	 */
	private static final String strings[] = { decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
	};

	public String getCreatedDate() { return createdDate; }
	public void setCreatedDate(final String createdDate) { this.createdDate=createdDate; }
	public String getIssuedDate() { return issuedDate; }
	public void setIssuedDate(final String issuedDate) { this.issuedDate=issuedDate; }
	public String getModifiedDate() { return modifiedDate; }
	public void setModifiedDate(final String modifiedDate) { this.modifiedDate=modifiedDate; }
	public String getCopyrightedDate() { return copyrightedDate; }
	public void setCopyrightedDate(final String copyrightedDate) { this.copyrightedDate=copyrightedDate; }
	public String getDescription() { return description; }
	public void setDescription(final String description) { this.description=description; }
	public String getRights() { return rights; }
	public void setRights(final String rights) { this.rights=rights; }
	public String getTitle() { return title; }
	public void setTitle(final String title) { this.title=title; }
	public String getMedium() { return medium; }
	public void setMedium(final String medium) { this.medium=medium; }
	public String getComposerCreator() { return composerCreator; }
	public void setComposerCreator(final String composerCreator) { this.composerCreator=composerCreator; }
	public Element getXmlKey() { return xmlKey; }
	public void setXmlKey(final Element xmlKey) { this.xmlKey=xmlKey; }
	public Element getXmlTime() { return xmlTime; }
	public void setXmlTime(final Element xmlTime) { this.xmlTime=xmlTime; }
	
	/**
	 * A missing signature child counts as 0 and a missing mode child as strings[0]; for example,
	 * signature 2 reads index 9 of the chosen tables, while a signature outside -7 to 7 throws and
	 * is wrapped here.
	 */
	private void saveOsfKey(OsfMetadata meta) {
		try {
		if (xmlKey != null) {
			Element eKeySig=DomTools.getFirstChild(xmlKey, strings[2]);
			Element eMode=DomTools.getFirstChild(xmlKey, strings[1]);
			int keySig=0;
			String mode=strings[0];
			if (eKeySig != null) keySig=DomTools.getIntText(eKeySig);
			if (eMode != null) mode=DomTools.getText(eMode);
			meta.setKeyMode(mode);
			// Only a mode equal to strings[3] uses the minor tables; any other mode falls back to
			// the major ones.
			if (mode.equals(strings[3])) {
				meta.setKeyRoot(minorRoots[keySig+7]);
				meta.setKeyAccidental(minorAccidentals[keySig+7]);
			} else {
				meta.setKeyRoot(majorRoots[keySig+7]);
				meta.setKeyAccidental(majorAccidentals[keySig+7]);
			}
		} else {
			meta.setKeyRoot("");
			meta.setKeyAccidental("");
			meta.setKeyMode(strings[0]);
		}
		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[4]);
		}

	}
	
	/**
	 * Beats and beat type are copied as text without parsing; a missing child leaves its value
	 * empty.
	 */
	private void saveOsfTime(OsfMetadata meta) {
		try {
		if (xmlTime != null) {
			Element eBeats=DomTools.getFirstChild(xmlTime, strings[5]);
			Element eBeatType=DomTools.getFirstChild(xmlTime, strings[6]);
			String beats="";
			String beatType="";
			if (eBeats != null) beats=DomTools.getText(eBeats);
			if (eBeatType != null) beatType=DomTools.getText(eBeatType);
			meta.setMeterBeats(beats);
			meta.setMeterBeatType(beatType);
		} else { 
			meta.setMeterBeats("");
			meta.setMeterBeatType("");
		}
		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[7]);
		}
	}

	
	/**
	 * A DoletRuntimeException from saveOsfKey or saveOsfTime is caught again here and wrapped a
	 * second time with strings[8].
	 */
	public void saveToOsf(OsfMetadata meta) {
		try {
			meta.setComposerCreator(composerCreator);
			meta.setCreatedDate(createdDate);
			meta.setIssuedDate(issuedDate);
			meta.setModifiedDate(modifiedDate);
			meta.setCopyrightedDate(copyrightedDate);
			meta.setDescription(description);
			meta.setMedium(medium);
			meta.setRights(rights);
			meta.setTitle(title);
			saveOsfKey(meta);
			saveOsfTime(meta);
		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[8]);
		}
	}
	
	/**
	 * Returns the string's characters; a one-character array gets an extra XOR with 4 before
	 * decode applies its key.
	 */
	private static char[] toChars(String encoded) {
	    char[] ourChars = encoded.toCharArray();
	    // single-character strings get an extra mask on their only character
	    if (ourChars.length == 1) ourChars[0] ^= 4;
	    return ourChars;
	}
	 
	/**
	 * XORs each character in place with magic of its position and interns the result, so equal
	 * decoded strings share one instance.
	 */
	private static String decode(char[] encoded) {
	    char[] chars = encoded;
	    int stop = chars.length;
	    int i = 0;
	    do {
	        if (i >= stop) break;
	        chars[i] = (char) (chars[i] ^ magic(i));
	        i++;
	    } while ((stop = stop) != 0);
	    return new String(chars).intern();
	}
	
	/**
	 * The key repeats every five positions; for example, position 7 gives 7 % 5 = 2, so it returns
	 * 0xc.
	 */
	private static int magic(int i) {
	    switch (i % 5) {
	    case 0: return 0x47;
	    case 1: return 0xb;
	    case 2: return 0xc;
	    case 3: return 0x75;
	    default: return 0x4;
	    }
	}
}
