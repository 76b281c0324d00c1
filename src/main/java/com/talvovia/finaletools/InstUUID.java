/*
 * Converts Finale instrument UUIDs between 16 raw bytes and 36-character hyphenated hex text, and
 * answers lookups between XML instrument names and solo or ensemble UUID text, XML names and GM
 * numbers, and a fixed multi-staff set. initializeMaps must run before the map lookups give
 * results. It reads a table path from the Pdk preferences and derives two sibling file names from
 * it. For FIN_2012 and later it parses one validated XML table into four string maps; otherwise,
 * on a full version, it reads a glyph file into the GM map. It then locks the maps and sets a flag
 * so later calls return at once. Tag names, attribute names and error messages come from the
 * strings array, which is built when the class loads.
 */
package com.talvovia.finaletools;

import com.talvovia.util.StringHashSet;
import com.talvovia.util.StringIntHashMap;
import com.talvovia.util.StringStringHashMap;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/******************************************************************************
 * InstUUID is a helper class to generate Finale UUIDs (16-bytes) from
 * MusicXML strings (36-characters) and vice versa.
 *
 * The mapping is read from two XML files that must be deployed on the
 * system running this software.
 *
 * There are also multi-staff percussion instruments whose
 * UUIDs do not appear in the tables above.
 */

final class InstUUID {
    /**
     * The constructor is private because every member is static.
     */
    private InstUUID() {
        // This space intentionally left blank.
    }

    /**************************************************************************
     * uuidToString converts a 16-byte UUID value to a 36-character string.
     */

    public static String uuidToString(byte[] uuid) {
        try {
            StringBuffer result = new StringBuffer(UUID_STRING_SIZE);

            // An array of the wrong length yields an empty string instead of an exception.
            if (uuid.length != INST_UUID_SIZE) {
                return "";
            }

            for (int i = 0; i < INST_UUID_SIZE; i++) {
                // Masking with 0xff keeps negative bytes from sign-extending, so byte -1 becomes
                // "ff". A value such as 0x0a gives the single digit "a", which is padded to "0a"
                // just above.
                String hex = Integer.toHexString(uuid[i] & 0xff);

                if (hex.length() == 1) {
                    result.append('0');
                }

                result.append(hex);

                // The true entries at indices 3, 5, 7 and 9 produce groups of 8-4-4-4-12 hex
                // digits. That is 32 digits plus 4 hyphens, which matches UUID_STRING_SIZE.
                if (hyphensAfter[i]) {
                    result.append('-');
                }
            }

            return result.toString();
        } catch (Exception e) {
            // A null array or any other failure is wrapped in DoletRuntimeException.
            throw new DoletRuntimeException(e, strings[1]);
        }
    }

    /**************************************************************************
     * stringToUuid converts a 36-character value to a 16-byte UUID.
     */

    public static byte[] stringToUuid(String uuidString) {
        try {
            // Only 36-character text is accepted; any other length returns null rather than
            // throwing.
            if (uuidString.length() != UUID_STRING_SIZE) {
                return null;
            }

            byte[] uuid = new byte[INST_UUID_SIZE];

            // Here i indexes characters and j indexes bytes. Each step parses two hex digits and
            // then skips one hyphen if one follows. For example, after the fourth byte i is 8; if
            // that character is '-', i becomes 9. Values above 127 wrap when cast, so "ff" gives
            // 255 and then byte -1. Non-hex digits throw NumberFormatException, which is wrapped
            // below.
            for (int i = 0, j = 0; j < INST_UUID_SIZE; j++) {
                uuid[j] = (byte) Integer.parseInt(uuidString.substring(i, i + 2), 16);
                i += 2;

                // The bounds test comes before charAt because i reaches 36 after the last byte.
                if ((i < UUID_STRING_SIZE) && uuidString.charAt(i) == '-') {
                    i++;
                }
            }

            return uuid;
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[3]);
        }
    }

    /**************************************************************************
     * isEnsembleUuid returns true if uuid is a member of
     * the ensemble instrument map.
     */

    public static boolean isEnsembleUuid(String uuid) {
        // The UUID-keyed maps hold the UUID text exactly as read from the table, after trimming.
        return finaleEnsembleToXml.containsKey(uuid);
    }

    /**************************************************************************
     * isSoloUuid returns true if uuid is a member of
     * the solo instrument map.
     */

    public static boolean isSoloUuid(String uuid) {
        return finaleSoloToXml.containsKey(uuid);
    }

    /**************************************************************************
     * isEnsembleXml returns true if xml is a key of
     * the ensemble instrument map.
     */

    public static boolean isEnsembleXml(String xml) {
        return xmlToFinaleEnsemble.containsKey(xml);
    }

    /**************************************************************************
     * isSoloXml returns true if xml is a key of
     * the solo instrument map.
     */

    public static boolean isSoloXml(String xml) {
        return xmlToFinaleSolo.containsKey(xml);
    }

    /**************************************************************************
     * isMultiStaffInst returns true if the uuid is the UUID of an instrument
     * that is part of a multi-staff percussion kit.
     */

    public static boolean isMultiStaffInst(byte[] uuid) {
        // The set holds text, so the bytes are first turned into their 36-character form.
        return multiStaffInst.contains(uuidToString(uuid));
    }

    /**************************************************************************
     * uuidDefaultInstrument returns the identifier for the
     * default instrument.
     */

    public static byte[] uuidDefaultInstrument() {
        // Each call parses strings[0] again and returns a new array.
        return stringToUuid(strings[0]);
    }

    /**************************************************************************
     * uuidFromXml returns the UUID (bytes) associated with xml name.
     * "Undefined" types return default instrument's UUID.
     *
     * Note that the xml value may be of the form <name>.<number>.
     * If there is no exact match, the part before the last period
     * is looked up instead.
     */

    public static byte[] uuidFromXml(String xml, boolean ensemble) {
        // Lookup order is the map selected by ensemble first, then the other map. An empty result
        // is treated as not found.
        try {
            String uuid = "";

            if (ensemble) {
                uuid = xmlToFinaleEnsemble.get(xml);

                if (uuid.length() == 0) {
                    uuid = xmlToFinaleSolo.get(xml);
                }
            } else {
                uuid = xmlToFinaleSolo.get(xml);

                if (uuid.length() == 0) {
                    uuid = xmlToFinaleEnsemble.get(xml);
                }
            }

            // If there is still no match, the part before the last period is tried in the same
            // order; for example "a.b.c" is retried as "a.b". Because period must be greater than
            // 0, a name starting with its only period is not shortened.
            if (uuid.length() == 0) {
                int period = xml.lastIndexOf('.');

                if (period > 0) {
                    String xmlGeneric = xml.substring(0, period);

                    if (ensemble) {
                        uuid = xmlToFinaleEnsemble.get(xmlGeneric);

                        if (uuid.length() == 0) {
                            uuid = xmlToFinaleSolo.get(xmlGeneric);
                        }
                    } else {
                        uuid = xmlToFinaleSolo.get(xmlGeneric);

                        if (uuid.length() == 0) {
                            uuid = xmlToFinaleEnsemble.get(xmlGeneric);
                        }
                    }
                }
            }

            if (uuid.length() > 0) {
                return stringToUuid(uuid);
            }

            // If no UUID is found at all, the default instrument's bytes are returned.
            return uuidDefaultInstrument();
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[2]);
        }
    }

    /**************************************************************************
     * xmlFromUuidEnsemble returns the xml name associated with uuid.
     */

    public static String xmlFromUuidEnsemble(String uuid) {
        return finaleEnsembleToXml.get(uuid);
    }

    /**************************************************************************
     * xmlFromUuidSolo returns the xml name associated with uuid.
     */

    public static String xmlFromUuidSolo(String uuid) {
        return finaleSoloToXml.get(uuid);
    }

    /**************************************************************************
     * isGmXml returns true if xml is a key of the GM instrument map.
     */

    public static boolean isGmXml(String xml) {
        return xmlToGm.containsKey(xml);
    }

    /**************************************************************************
     * gmFromXml returns the GM number associated
     * with the xml name.
     */

    public static short gmFromXml(String xml) {
        // The narrowing cast is lossless because only positive values that parsed as short are
        // stored.
        return (short) xmlToGm.get(xml);
    }

    /**************************************************************************
     * initializeGmMap initializes the instrument to GM map.
     */

    private static boolean initializeGmMap(Pdk pdk, String glyphsSource) {
        // Parsing validates and is not namespace-aware. Errors go to a ParserErrorHandler, and
        // entities are resolved through ParserEntityResolver.
        try {
            InputSource docSrc = new InputSource(glyphsSource);

            DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(true);

            DocumentBuilder builder = factory.newDocumentBuilder();
            ParserErrorHandler errorHandler =
                new ParserErrorHandler(pdk, glyphsSource);
            ParserEntityResolver resolver = new ParserEntityResolver(pdk);

            builder.setErrorHandler(errorHandler);
            builder.setEntityResolver(resolver);

            Document doc = builder.parse(docSrc);
            Element docEl = doc.getDocumentElement();

            // A root element other than strings[14] rejects the file and returns false with
            // nothing stored.
            if (!docEl.getTagName().equals(strings[14])) {
                return false;
            }

            //
            // iterate through instrument list
            //

            NodeList instrumentList =
                docEl.getElementsByTagName(strings[9]);
            int instrumentListLength = instrumentList.getLength();

            for (int instrumentIndex = 0;
                 instrumentIndex < instrumentListLength; instrumentIndex++) {
                Element instrument = (Element) instrumentList.item(
                        instrumentIndex);
                String xmlId = instrument.getAttribute(strings[5]);
                Element glyphNameEl = DomTools.getFirstChild(instrument,
                        strings[16]);

                if (glyphNameEl != null) {
                    String glyphName = DomTools.getText(glyphNameEl).trim();

                    //
                    // For the instruments that are mapped
                    // to a GM number, we save a mapping
                    // from its XML id to its GM #.
                    // The leading character of the glyph
                    // name is not part of the number.
                    //

                    if (glyphName.startsWith("")) {
                        // The leading character is dropped before parsing; for example "x12" gives
                        // "12", so 12 is stored for that instrument's id.
                        String gmString = glyphName.substring(1);
                        short gmNumber = 0;

                        try {
                            // Text that is not a number, or is outside the short range, leaves
                            // gmNumber at 0, so the entry is skipped rather than failing the whole
                            // file.
                            gmNumber = Short.parseShort(gmString);
                        } catch (NumberFormatException e) {
                        }

                        if (gmNumber > 0) {
                            xmlToGm.put(xmlId, gmNumber);
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            // Every failure returns false, but entries stored before the failure stay in xmlToGm.
            return false;
        } catch (SAXException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**************************************************************************
     * initializeMaps initializes the instrument maps.
     */

    public static boolean initializeMaps(Pdk pdk, Version version) {
        try {
            //
            // Each xml name is mapped to a Finale UUID
            // that identifies that instrument.
            //

            if (mapsInitialized) {
                return true;
            }

            String instTableName = pdk.getPreferences().get(strings[4], "");

            // A missing path returns false with the flag still clear, so a later call tries again.
            if (instTableName.length() == 0) {
                return false;
            }

            // Both sibling file names replace everything from the last occurrence of strings[12].
            // If that separator is absent, lastDot is -1, substring throws, and the catch below
            // returns false.
            int lastDot = instTableName.lastIndexOf(strings[12]);
            String scriptName = instTableName;
            String finaleTableSource = scriptName.substring(0, lastDot) +
                strings[7];
            String glyphsSource = scriptName.substring(0, lastDot) +
                strings[15];

            //
            // Load the instrument table, and create lookup maps for xml name
            // to solo identifier, and vice versa, and ensemble.
            //

            if (version.GE(Version.FIN_2012)) {
                InputSource docSrc = new InputSource(finaleTableSource);

                DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(false);
                factory.setValidating(true);

                DocumentBuilder builder = factory.newDocumentBuilder();
                ParserErrorHandler errorHandler =
                    new ParserErrorHandler(pdk, finaleTableSource);
                ParserEntityResolver resolver = new ParserEntityResolver(pdk);

                builder.setErrorHandler(errorHandler);
                builder.setEntityResolver(resolver);

                Document doc = builder.parse(docSrc);
                Element docEl = doc.getDocumentElement();

                if (!docEl.getTagName().equals(strings[14])) {
                    return false;
                }

                //
                // Iterate through instrument list.
                // Save in solo and ensemble maps; for a UUID
                // the first entry is kept unless a later
                // entry is marked as preferred.
                //

                NodeList instrumentList =
                    docEl.getElementsByTagName(strings[9]);
                int instrumentListLength = instrumentList.getLength();

                for (int instrumentIndex = 0;
                     instrumentIndex < instrumentListLength;
                     instrumentIndex++) {
                    Element instrument = (Element) instrumentList.item(
                            instrumentIndex);
                    // Each instrument may claim the reverse mapping for its UUIDs when the
                    // strings[8] attribute equals strings[6].
                    boolean preferenceAllowed = instrument.getAttribute(
                            strings[8]).equals(strings[6]);
                    String xmlId = instrument.getAttribute(strings[5]);
                    Element soloEl = DomTools.getFirstChild(instrument,
                            strings[11]);
                    Element ensembleEl = DomTools.getFirstChild(instrument,
                            strings[10]);

                    if (soloEl != null) {
                        String uuidSolo = DomTools.getText(soloEl).trim();

                        // In the name-to-UUID maps a repeated xmlId overwrites the earlier one, so
                        // the last entry wins.
                        xmlToFinaleSolo.put(xmlId, uuidSolo);

                        // A solo child whose strings[8] attribute equals strings[13] clears the
                        // claim. Because the same variable is then used for the ensemble child,
                        // that child loses the claim too.
                        if (preferenceAllowed &&
                                soloEl.getAttribute(strings[8]).equals(
                                    strings[13])) {
                            preferenceAllowed = false;
                        }

                        // In the reverse map the first xmlId seen for a UUID is kept unless a
                        // later one still holds the claim. For example, if A and then B both name
                        // UUID U, U maps to B only when B claims it, and otherwise U maps to A.
                        if (preferenceAllowed ||
                                !finaleSoloToXml.containsKey(uuidSolo)) {
                            finaleSoloToXml.put(uuidSolo, xmlId);
                        }
                    }

                    if (ensembleEl != null) {
                        String uuidEnsemble = DomTools.getText(ensembleEl)
                                          .trim();

                        xmlToFinaleEnsemble.put(xmlId, uuidEnsemble);

                        // The ensemble child follows the same rule, using its own strings[8]
                        // attribute.
                        if (preferenceAllowed &&
                                ensembleEl.getAttribute(strings[8]).equals(
                                    strings[13])) {
                            preferenceAllowed = false;
                        }

                        if (preferenceAllowed ||
                                !finaleEnsembleToXml.containsKey(
                                    uuidEnsemble)) {
                            finaleEnsembleToXml.put(uuidEnsemble, xmlId);
                        }
                    }
                }
            } else if (pdk.isFullVersion()) {
                // The result of initializeGmMap is not checked, so the maps are still locked and
                // the flag is still set when the glyph file cannot be read.
                initializeGmMap(pdk, glyphsSource);
            }

            // All five maps are locked only after loading has finished. A failure before this
            // point leaves them unlocked.
            xmlToFinaleSolo.lock();
            xmlToFinaleEnsemble.lock();
            finaleSoloToXml.lock();
            finaleEnsembleToXml.lock();
            xmlToGm.lock();

            mapsInitialized = true;
        } catch (ParserConfigurationException e) {
            // Any failure returns false with the flag clear. Entries already added stay in the
            // maps, and a retry parses the table into them again.
            return false;
        } catch (SAXException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        }

        return mapsInitialized;
    }

    //
    // String decoding helpers.
    //

    private static char[] toScrambled(String str) {
        // Only a one-character string has its char XORed with 2 here. fromScrambled then XORs that
        // same char with 79.
        char[] a = str.toCharArray();

        if (a.length == 1) {
            a[0] ^= 2;
        }

        return a;
    }

    private static String fromScrambled(char[] a) {
        // The XOR key cycles every five characters through 79, 94, 28, 110 and 2. Interning makes
        // equal results share one instance.
        for (int i = 0; i < a.length; i++) {
            switch (i % 5) {
            case 0:
                a[i] ^= 79;
                break;

            case 1:
                a[i] ^= 94;
                break;

            case 2:
                a[i] ^= 28;
                break;

            case 3:
                a[i] ^= 110;
                break;

            default:
                a[i] ^= 2;
                break;
            }
        }

        return new String(a).intern();
    }

    //
    // (private data)
    //

    static final int INST_UUID_SIZE = 16;
    /**
     * The value 36 is 32 hex digits plus 4 hyphens.
     */
    static final int UUID_STRING_SIZE = 36;
    /**
     * This array has one entry per UUID byte, and a true entry puts a hyphen after that byte in
     * uuidToString.
     */
    static final boolean[] hyphensAfter = {
        false, false, false, true, false, true, false, true, false, true, false,
        false, false, false, false, false
    };
    /**
     * The four string maps are filled only by initializeMaps, and the name-keyed and UUID-keyed
     * maps come in reverse pairs.
     */
    static private final StringStringHashMap xmlToFinaleSolo = new StringStringHashMap();
    static private final StringStringHashMap finaleSoloToXml = new StringStringHashMap();
    static private final StringStringHashMap xmlToFinaleEnsemble = new StringStringHashMap();
    static private final StringStringHashMap finaleEnsembleToXml = new StringStringHashMap();
    /**
     * This map is filled only by initializeGmMap and stores positive GM numbers.
     */
    static private final StringIntHashMap xmlToGm = new StringIntHashMap();
    static private final StringHashSet multiStaffInst = new StringHashSet();
    static private boolean mapsInitialized = false;

    /**
     * The array is built at class load, in order, before the static block runs. Code throughout
     * the class depends on these index positions.
     */
    static private final String[] strings = {
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled("")),
        fromScrambled(toScrambled(""))
    };

    static {
        // The multi-staff set is filled once at class load and then locked at the end of this
        // block.
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.add(fromScrambled(toScrambled("")));
        multiStaffInst.lock();
    }
}
