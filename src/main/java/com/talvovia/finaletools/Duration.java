/*
 * Converts note lengths between EDU counts and a type name plus dot count, where a quarter note is
 * 1024 EDUs and a dot adds half of the previous addition. A static block fills locked lookup
 * tables: EDU length to type and to dot count, type to undotted EDUs, and beam count to type and
 * back. An instance records its last parse in the edus, type, dots and valid fields. The static
 * getEdus overloads scale a duration counted in divisions per quarter into EDUs, optionally
 * adjusted by a ratio read from two child elements.
 */
package com.talvovia.finaletools;

import com.talvovia.util.IntIntHashMap;
import com.talvovia.util.IntStringHashMap;
import com.talvovia.util.StringIntHashMap;

import org.w3c.dom.Element;

final class Duration {

    private int             edus                       = 0;
    private String          type                       = "";
    private int             dots                       = 0;
    /**
     * Set by both parse methods; false until one of them succeeds.
     */
    private boolean         valid                      = false;

    private final Pdk       pdk;

    /**
     * Maps each EDU length listed in the static block to a type name; parse(int) reads it.
     */
    private static final IntStringHashMap               toTypeMap;
    /**
     * Dot count for each EDU length in toTypeMap; built with -1, and parse counts a negative dot
     * value as invalid.
     */
    private static final IntIntHashMap               dotsMap;
    /**
     * Type name to undotted EDU length, read by symbolicEdus.
     */
    private static final StringIntHashMap               fromTypeMap;
    /**
     * Type name to beam count 1 through 8, read by getBeams; typeBeamsMap below holds the keys 1
     * through 8 for the reverse lookup.
     */
    private static final StringIntHashMap               beamsTypeMap;
    private static final IntStringHashMap               typeBeamsMap;

    public static final short   SLACK             = 48;

    private static final String[] strings = {descramble(descramble("")), descramble(descramble("")),
            descramble(descramble(""))};

    /**
     * Undotted EDU lengths, each a power of two doubling from 4 up to 16384; QUARTER is 1024, so
     * WHOLE is 4096 and EIGHTH is 512.
     */
    interface Type {

        short LONG                = 0x4000;
        short BREVE               = 0x2000;
        short WHOLE               = 0x1000;
        short HALF                = 0x0800;
        short QUARTER             = 0x0400;
        short EIGHTH              = 0x0200;
        short SIXTEENTH           = 0x0100;
        short THIRTY_SECOND       = 0x0080;
        short SIXTY_FOURTH        = 0x0040;
        short ONE_HUNDRED_TWENTY_EIGHT = 0x0020;
        short TWO_HUNDRED_FIFTY_SIXTH  = 0x0010;
        short FIVE_HUNDRED_TWELFTH     = 0x0008;
        short ONE_THOUSAND_TWENTY_FOURTH = 0x0004;
    }
   static {
       toTypeMap = new IntStringHashMap();
       dotsMap = new IntIntHashMap(-1);

       // Each group starts at an undotted power of two and adds successive halves, one more dot
       // per entry, stopping before a half below 1. So 4 allows two dots (6, 7), 8 allows three
       // (12, 14, 15), and 16 and above stop at four (for 16: 24, 28, 30, 31).
       toTypeMap.put(4, descramble(descramble("")));
       dotsMap.put(4, 0);
       toTypeMap.put(6, descramble(descramble("")));
       dotsMap.put(6, 1);
       toTypeMap.put(7, descramble(descramble("")));
       dotsMap.put(7, 2);

       toTypeMap.put(8, descramble(descramble("")));
       dotsMap.put(8, 0);
       toTypeMap.put(12, descramble(descramble("")));
       dotsMap.put(12, 1);
       toTypeMap.put(14, descramble(descramble("")));
       dotsMap.put(14, 2);
       toTypeMap.put(15, descramble(descramble("")));
       dotsMap.put(15, 3);

       toTypeMap.put(16, descramble(descramble("")));
       dotsMap.put(16, 0);
       toTypeMap.put(24, descramble(descramble("")));
       dotsMap.put(24, 1);
       toTypeMap.put(28, descramble(descramble("")));
       dotsMap.put(28, 2);
       toTypeMap.put(30, descramble(descramble("")));
       dotsMap.put(30, 3);
       toTypeMap.put(31, descramble(descramble("")));
       dotsMap.put(31, 4);

       toTypeMap.put(32, descramble(descramble("")));
       dotsMap.put(32, 0);
       toTypeMap.put(48, descramble(descramble("")));
       dotsMap.put(48, 1);
       toTypeMap.put(56, descramble(descramble("")));
       dotsMap.put(56, 2);
       toTypeMap.put(60, descramble(descramble("")));
       dotsMap.put(60, 3);
       toTypeMap.put(62, descramble(descramble("")));
       dotsMap.put(62, 4);

       toTypeMap.put(64, descramble(descramble("")));
       dotsMap.put(64, 0);
       toTypeMap.put(96, descramble(descramble("")));
       dotsMap.put(96, 1);
       toTypeMap.put(112, descramble(descramble("")));
       dotsMap.put(112, 2);
       toTypeMap.put(120, descramble(descramble("")));
       dotsMap.put(120, 3);
       toTypeMap.put(124, descramble(descramble("")));
       dotsMap.put(124, 4);

       toTypeMap.put(128, descramble(descramble("")));
       dotsMap.put(128, 0);
       toTypeMap.put(192, descramble(descramble("")));
       dotsMap.put(192, 1);
       toTypeMap.put(224, descramble(descramble("")));
       dotsMap.put(224, 2);
       toTypeMap.put(240, descramble(descramble("")));
       dotsMap.put(240, 3);
       toTypeMap.put(248, descramble(descramble("")));
       dotsMap.put(248, 4);

       toTypeMap.put(256, descramble(descramble("")));
       dotsMap.put(256, 0);
       toTypeMap.put(384, descramble(descramble("")));
       dotsMap.put(384, 1);
       toTypeMap.put(448, descramble(descramble("")));
       dotsMap.put(448, 2);
       toTypeMap.put(480, descramble(descramble("")));
       dotsMap.put(480, 3);
       toTypeMap.put(496, descramble(descramble("")));
       dotsMap.put(496, 4);

       toTypeMap.put(512, descramble(descramble("")));
       dotsMap.put(512, 0);
       toTypeMap.put(768, descramble(descramble("")));
       dotsMap.put(768, 1);
       toTypeMap.put(896, descramble(descramble("")));
       dotsMap.put(896, 2);
       toTypeMap.put(960, descramble(descramble("")));
       dotsMap.put(960, 3);
       toTypeMap.put(992, descramble(descramble("")));
       dotsMap.put(992, 4);

       toTypeMap.put(1024, descramble(descramble("")));
       dotsMap.put(1024, 0);
       toTypeMap.put(1536, descramble(descramble("")));
       dotsMap.put(1536, 1);
       toTypeMap.put(1792, descramble(descramble("")));
       dotsMap.put(1792, 2);
       toTypeMap.put(1920, descramble(descramble("")));
       dotsMap.put(1920, 3);
       toTypeMap.put(1984, descramble(descramble("")));
       dotsMap.put(1984, 4);

       toTypeMap.put(2048, descramble(descramble("")));
       dotsMap.put(2048, 0);
       toTypeMap.put(3072, descramble(descramble("")));
       dotsMap.put(3072, 1);
       toTypeMap.put(3584, descramble(descramble("")));
       dotsMap.put(3584, 2);
       toTypeMap.put(3840, descramble(descramble("")));
       dotsMap.put(3840, 3);
       toTypeMap.put(3968, descramble(descramble("")));
       dotsMap.put(3968, 4);

       toTypeMap.put(4096, descramble(descramble("")));
       dotsMap.put(4096, 0);
       toTypeMap.put(6144, descramble(descramble("")));
       dotsMap.put(6144, 1);
       toTypeMap.put(7168, descramble(descramble("")));
       dotsMap.put(7168, 2);
       toTypeMap.put(7680, descramble(descramble("")));
       dotsMap.put(7680, 3);
       toTypeMap.put(7936, descramble(descramble("")));
       dotsMap.put(7936, 4);

       toTypeMap.put(8192, descramble(descramble("")));
       dotsMap.put(8192, 0);
       toTypeMap.put(12288, descramble(descramble("")));
       dotsMap.put(12288, 1);
       toTypeMap.put(14336, descramble(descramble("")));
       dotsMap.put(14336, 2);
       toTypeMap.put(15360, descramble(descramble("")));
       dotsMap.put(15360, 3);
       toTypeMap.put(15872, descramble(descramble("")));
       dotsMap.put(15872, 4);

       toTypeMap.put(16384, descramble(descramble("")));
       dotsMap.put(16384, 0);
       toTypeMap.put(24576, descramble(descramble("")));
       dotsMap.put(24576, 1);
       toTypeMap.put(28672, descramble(descramble("")));
       dotsMap.put(28672, 2);
       toTypeMap.put(30720, descramble(descramble("")));
       dotsMap.put(30720, 3);
       toTypeMap.put(31744, descramble(descramble("")));
       dotsMap.put(31744, 4);

       toTypeMap.lock();
       dotsMap.lock();

       fromTypeMap = new StringIntHashMap();
       // The literals 4 to 512 equal Type's constants from ONE_THOUSAND_TWENTY_FOURTH to EIGHTH,
       // so all thirteen undotted lengths appear as values.
       fromTypeMap.put(descramble(descramble("")), 4);
       fromTypeMap.put(descramble(descramble("")), 8);
       fromTypeMap.put(descramble(descramble("")), 16);
       fromTypeMap.put(descramble(descramble("")), 32);
       fromTypeMap.put(descramble(descramble("")), 64);
       fromTypeMap.put(descramble(descramble("")), 128);
       fromTypeMap.put(descramble(descramble("")), 256);
       fromTypeMap.put(descramble(descramble("")), 512);
       fromTypeMap.put(descramble(descramble("")), Type.QUARTER);
       fromTypeMap.put(descramble(descramble("")), Type.HALF);
       fromTypeMap.put(descramble(descramble("")), Type.WHOLE);
       fromTypeMap.put(descramble(descramble("")), Type.BREVE);
       fromTypeMap.put(descramble(descramble("")), Type.LONG);
       fromTypeMap.lock();

       beamsTypeMap = new StringIntHashMap();
       beamsTypeMap.put(descramble(descramble("")), 1);
       beamsTypeMap.put(descramble(descramble("")), 2);
       beamsTypeMap.put(descramble(descramble("")), 3);
       beamsTypeMap.put(descramble(descramble("")), 4);
       beamsTypeMap.put(descramble(descramble("")), 5);
       beamsTypeMap.put(descramble(descramble("")), 6);
       beamsTypeMap.put(descramble(descramble("")), 7);
       beamsTypeMap.put(descramble(descramble("")), 8);

       beamsTypeMap.lock();

       typeBeamsMap = new IntStringHashMap();
       typeBeamsMap.put(1, descramble(descramble("")));
       typeBeamsMap.put(2, descramble(descramble("")));
       typeBeamsMap.put(3, descramble(descramble("")));
       typeBeamsMap.put(4, descramble(descramble("")));
       typeBeamsMap.put(5, descramble(descramble("")));
       typeBeamsMap.put(6, descramble(descramble("")));
       typeBeamsMap.put(7, descramble(descramble("")));
       typeBeamsMap.put(8, descramble(descramble("")));
       typeBeamsMap.lock();

   }

    Duration(Pdk pdk) {
        this.pdk = pdk;
    }

    /**
     * Looks up the beam count for the type stored by the last parse.
     */
    public int getBeams() {
        return beamsTypeMap.get(type);
    }

    public int getDots() {
        return dots;
    }

    public String getType() {
        return type;
    }

    public int getEdus() {
        return edus;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Looks up type and dot count for an exact EDU length, so only lengths listed in the static
     * tables can be valid; edus is stored even when the lookup fails.
     */
    public boolean parse(int edus) {
        try {
            this.edus = edus;
            type = toTypeMap.get(edus);
            dots = dotsMap.get(edus);

            // Valid requires a non-negative dot count and a non-empty type; if the type lookup
            // yields null, type.length() throws and the catch rethrows it as
            // DoletRuntimeException.
            valid = ((dots < 0) || (type.length() <= 0)) ? false
                    : true;
            return valid;
        } catch (Exception ex) {
            throw new DoletRuntimeException(ex, strings[0]);
        }
     }

    /**
     * Stores the given type and dots even when they are invalid; edus becomes the symbolicEdus
     * result, and valid means that result is nonzero.
     */
    public boolean parse(String type, int dots) {
        this.type = type;
        this.dots = dots;
        valid = (edus = symbolicEdus(type, dots)) != 0;
        return valid;
    }

    /**
     * Converts a duration counted in divisions per quarter note into EDUs as round(1024 * duration
     * / divisions). Example: duration 3 at divisions 2 gives 1536, the one-dot entry of toTypeMap.
     */
    public static int getEdus(int duration, int divisions, Element element) {
        // Returns 0 instead of dividing by zero.
        if (divisions == 0) {
            return 0;
        }
        int edus = (int)Math.round((double)(Type.QUARTER * duration)
                      / (double)divisions);

        // When both child values are positive, the duration is first scaled by res / bdur and
        // rounded, then converted. Example: duration 2, res 3, bdur 2 and divisions 1 give
        // round(3.0) = 3, then 3072 EDUs.
        if (element != null) {

            int res = DomTools.getIntText(DomTools.getFirstChild(element, strings[2]));
            int bdur = DomTools.getIntText(DomTools.getFirstChild(element, strings[1]));
            if (res > 0 && bdur > 0) {
                edus = (int) Math.round(
                    (double) (Type.QUARTER
                        *
                        (int)Math.round(
                              (double) (duration * res) / bdur))
                    / divisions);
            }
        }

        return edus;
    }

    /**
     * Same conversion with no element, so no res / bdur scaling is applied.
     */
    public static int getEdus(int duration, int divisions) {
        return getEdus(duration, divisions, null);
    }

    /**
     * Starts from the undotted length for the type, and each loop pass adds half of the last
     * addition. Two passes on a quarter give 1024 + 512 + 256 = 1792. Integer halving reaches 0
     * after ten passes on a quarter, so later passes add nothing. No pass runs unless the base
     * length is positive.
     */
    public static int symbolicEdus(String type, int dots) {
        int totalEdus = fromTypeMap.get(type);
        if (totalEdus > 0) {
            int guard = Version.z;
            int dotEdus = totalEdus;
            for (int d = 0; d < dots; d++) {
                totalEdus += dotEdus/2;
                dotEdus /= 2;
                if (guard != 0) {
                    break;
                }
            }
        }
        return totalEdus;
    }

    /**
     * Reverse of getBeams, through typeBeamsMap.
     */
    public static String getTypeFromBeams(int flagBeams) {
        return typeBeamsMap.get(flagBeams);
    }

    /**
     * Flips a one-character string's character with 80 before returning the array; longer or empty
     * strings pass through unchanged.
     */
    private static char[] descramble(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 80;
        }
        return chars;
    }

    /**
     * XORs the given array in place with a repeating five-value key, then interns the result so
     * equal strings share one instance.
     */
    private static String descramble(char[] key) {
        for (int c = 0; c < key.length; c++) {
          key[c] ^=(char)((c % 5 == 0) ? 23 : (c % 5 == 1) ? 65 : (c % 5 == 2) ? 41 : (c % 5 == 3) ? 102 : 80);
        }
        return new String(key).intern();
    }
}
