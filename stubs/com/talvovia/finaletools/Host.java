package com.talvovia.finaletools;

import java.io.File;

/**
 * The runner of the stand-in for the host notation program: it does the
 * host's part of the two commands and no more.
 * <pre>
 *   export DOCUMENT OUT.xml [--osf] [--save-version N]
 *                             opens the document file and exports it to MusicXML;
 *                             --osf also writes the score's metadata to OUT.xml.osf,
 *                             --save-version gives the MusicXML version written, times ten
 *   import IN.xml DOCUMENT    imports MusicXML into the host's new document and writes its file
 * </pre>
 * An error prints its message to stderr and exits with status 1; a usage
 * error exits with status 2.
 */
public class Host {
    /** The host's new document, which import reads into: a file of the checkout, where the runner starts. */
    static final File NEW_DOCUMENT = new File("stubs/com/talvovia/finaletools/new.doc");

    public static void main(final String[] args) {
        final boolean export = args.length >= 3 && args[0].equals("export");
        if(!export && (args.length != 3 || !args[0].equals("import"))) {
            System.err.println("usage: export DOCUMENT OUT.xml [--osf] [--save-version N] | import IN.xml DOCUMENT");
            System.exit(2);
        }
        try {
            if(export) {
                final FinaleToXml toXml = new FinaleToXml(Pdk.read(new File(args[1])));
                for(int i = 3 ; i < args.length ; ++i) {
                    if(args[i].equals("--osf")) {
                        toXml.setSaveAsOsf(true);
                    } else if(args[i].equals("--save-version") && i + 1 < args.length) {
                        toXml.setSaveVersion(Integer.parseInt(args[++i]));
                    } else {
                        throw new IllegalArgumentException("unknown option: " + args[i]);
                    }
                }
                toXml.export(new File(args[2]));
            } else {
                final Pdk pdk = Pdk.read(NEW_DOCUMENT);
                new FinaleFromXml(pdk).importFile(new File(args[1]));
                pdk.write(new File(args[2]));
            }
        } catch(final Exception e) {
            System.err.println(e.getMessage() != null ? e.getMessage() : e.toString());
            System.exit(1);
        }
    }
}
