/*
 * Tracks octave shifts per staff as ranges over measure and EDU position. activate opens a range
 * with no end, bound closes the first open range with the same start, and getAdd returns the shift
 * of the first range, in insertion order, that covers a position, or 0. clearEndOfMeasure drops
 * closed ranges once playback passes them, and clear resets all staves. Staff numbers outside 0 to
 * staves-1 are ignored, and getAdd returns 0 for them.
 */
package com.talvovia.finaletools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

final class OctaveAdd {
    /**
     * One list per staff, indexed from 0 to staves-1, keeping ranges in the order activate added
     * them.
     */
    private final ArrayList<LinkedList<OctaveData>> adds;
    private final int staves;
    private static final String[] strings;
    static {
        String[] decoded = new String[5];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        strings = decoded;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5 (71, 46, 80, 117, 117), then
     * interns the result.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates an empty list for every staff up front, so the other methods can index adds
     * directly; the staff count is fixed for the object's lifetime.
     */
    OctaveAdd(int staves) {
        this.staves = staves;
        adds = new ArrayList<LinkedList<OctaveData>>(staves);
        for (int j = 0; j < staves; j++) {
            adds.add(new LinkedList<OctaveData>());
        }
    }

    void activate(int add, int staff, int startMeasure, int startEdu) {
        try {
            if (0 > staff || staff >= staves) {
                return;
            }
            // End measure and end EDU start at 0, which getAdd, bound and clearEndOfMeasure treat
            // as an open range.
            final OctaveData data = new OctaveData(add, startMeasure, startEdu, 0, 0);
            final LinkedList<OctaveData> staffAdds = adds.get(staff);
            staffAdds.add(data);
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[3]);
        }
    }

    /**
     * Closes only the first range that starts at exactly this measure and EDU and is still open; a
     * start never activated, or one already closed, changes nothing.
     */
    void bound(int staff, int startMeasure, int startEdu, int endMeasure, int endEdu) {
        try {
            if (0 > staff || staff >= staves) {
                return;
            }
            for (final OctaveData data : adds.get(staff)) {
                // Example: after activate at measure 3, EDU 512, bound(staff, 3, 512, 5, 256)
                // closes it; a second identical call finds no open match. Bounding with endMeasure
                // 0 leaves the range open.
                if (data.startMeasure == startMeasure && data.startEdu == startEdu && data.endMeasure == 0) {
                    data.endMeasure = endMeasure;
                    data.endEdu = endEdu;
                    break;
                }
            }
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[1]);
        }
    }

    /**
     * Walks the staff's ranges in insertion order and returns the first matching shift, so
     * overlapping ranges resolve to the earliest added; no match gives 0.
     */
    int getAdd(int staff, int measure, int edu) {
        try {
            if (0 > staff || staff >= staves) {
                return 0;
            }
            if (adds.get(staff).isEmpty()) {
                return 0;
            }
            for (final OctaveData data : adds.get(staff)) {
                // Example with range (3, 512) to (5, 256): measure 2 is skipped; measure 3, EDU
                // 600 matches the start-measure case; measure 4 matches the middle case; measure
                // 5, EDU 300 exceeds 256 and falls through; measure 6 matches no branch. End EDUs
                // are inclusive.
                if (measure < data.startMeasure) {
                    // do nothing
                } else if (data.endMeasure == 0) {
                    // For an open range, any later measure matches, and the start measure matches
                    // from startEdu onward.
                    if (measure > data.startMeasure || edu >= data.startEdu) {
                        return data.add;
                    }
                } else if (measure == data.startMeasure && measure < data.endMeasure) {
                    if (edu >= data.startEdu) {
                        return data.add;
                    }
                } else if (measure == data.endMeasure && measure > data.startMeasure) {
                    if (edu <= data.endEdu) {
                        return data.add;
                    }
                } else if (measure == data.startMeasure && measure == data.endMeasure) {
                    if (edu >= data.startEdu && edu <= data.endEdu) {
                        return data.add;
                    }
                } else if (measure > data.startMeasure && measure < data.endMeasure) {
                    return data.add;
                }
            }
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[4]);
        }
        return 0;
    }

    void clearEndOfMeasure(int measure) {
        try {
            for (int j = 0; j < staves; j++) {
                final Iterator iter = adds.get(j).iterator();
                while (iter.hasNext()) {
                    final OctaveData data = (OctaveData) iter.next();
                    // Open ranges (endMeasure 0) are kept; closed ones ending at or before the
                    // measure are removed through the iterator, so the list can change while it is
                    // being walked.
                    if (data.endMeasure > 0 && data.endMeasure <= measure) {
                        iter.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[0]);
        }
    }

    /**
     * Empties each staff's list but keeps the lists, so the object can be reused with the same
     * staff count.
     */
    void clear() {
        try {
            for (int j = 0; j < staves; j++) {
                adds.get(j).clear();
            }
        } catch (Exception e) {
            throw new DoletRuntimeException(e, strings[2]);
        }
    }

    /**
     * One octave range: the shift amount, its start, and an end where endMeasure 0 means not yet
     * bounded; OctaveAdd reads and writes these private fields directly.
     */
    static final class OctaveData {
        private int add = 0;
        private int startMeasure = 0;
        private int startEdu = 0;
        private int endMeasure = 0;
        private int endEdu = 0;

        OctaveData(int add, int startMeasure, int startEdu, int endMeasure, int endEdu) {
            this.add = add;
            this.startMeasure = startMeasure;
            this.startEdu = startEdu;
            this.endMeasure = endMeasure;
            this.endEdu = endEdu;
        }
    }
}
