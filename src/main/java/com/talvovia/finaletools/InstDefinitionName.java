/*
 * Deletes the instrument-definition name entries that come after a given cmper for one Pdk and
 * Version. The constructor binds an OtherString cursor to a fixed Extag, and deleteAfter advances
 * that cursor and deletes the entry it finds until next reports no more entries.
 */
package com.talvovia.finaletools;

/******************************************************************************
 * InstDefinitionName
 *
 * Manages generic instrument names.
 */

final class InstDefinitionName extends OtherString {
    /**
     * Every instance reads and writes only entries under OT_INST_DEFINITION_NAME for the given
     * version.
     */
    InstDefinitionName(Pdk pdk, Version version) {
        super(pdk, Extag.OT_INST_DEFINITION_NAME, version);
    }

    /**************************************************************************
     * deleteAfter deletes every entry that follows cmper.
     */

    public static void deleteAfter(Pdk pdk, Version version, short cmper) {
        // Any exception from the walk is rethrown below as an unchecked DoletRuntimeException, so
        // callers get no checked exception.
        try {
            InstDefinitionName name = new InstDefinitionName(pdk, version);

            boolean done = false;
            while (true) {
                if (!name.next(cmper)) {
                    done = true;
                }

                if (done) {
                    break;
                }

                // The current entry's cmper is saved before it is deleted, so the next call to
                // next searches past the entry just removed rather than from the original
                // argument.
                cmper = name.getCmper();
                name.delete();
            }
        } catch (Exception e) {
            throw new DoletRuntimeException(e, errorMessage);
        }
    }

    //
    // String decoding helper.
    //

    private static String fromScrambled(char[] a) {
        // Each char is XORed with a key that repeats every five positions, then interned.
        for (int i = 0; i < a.length; i++) {
            switch (i % 5) {
            case 0:
                a[i] ^= 126;
                break;

            case 1:
                a[i] ^= 39;
                break;

            case 2:
                a[i] ^= 89;
                break;

            case 3:
                a[i] ^= 36;
                break;

            default:
                a[i] ^= 54;
                break;
            }
        }

        return new String(a).intern();
    }

    static private final String errorMessage = fromScrambled("".toCharArray());
}
