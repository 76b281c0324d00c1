/*
 * Holds up to three staff numbers and a group ID for one instrument group, and checks whether a
 * GroupSpec's start and end staves fit inside it. getSize treats a staff number of zero or less as
 * an empty slot. matches uses that size to pick its test, and for three staves it compares score
 * positions obtained from fx.instToSlot.
 */
package com.talvovia.finaletools;

final class MultiStaffInstGroup extends OtherNoInci {
    private short staffNum1 = 0;
    private short staffNum2 = 0;
    private short staffNum3 = 0;
    private short staffGroupID = 0;
    private final Pdk fx;

    MultiStaffInstGroup(final Pdk fx) {
        super(fx, Extag.OT_MULTI_STAFF_INST_GROUP);
        this.fx = fx;
    }

    public short getStaffNum1() {
        return staffNum1;
    }

    public void setStaffNum1(final short num) {
        this.staffNum1 = num;
    }

    public short getStaffNum2() {
        return staffNum2;
    }

    public void setStaffNum2(final short num) {
        this.staffNum2 = num;
    }

    public short getStaffNum3() {
        return staffNum3;
    }

    public void setStaffNum3(final short num) {
        this.staffNum3 = num;
    }

    public short getStaffGroupID() {
        return staffGroupID;
    }

    public void setStaffGroupID(final short id) {
        this.staffGroupID = id;
    }

    /**
     * Counts the staff numbers above 0, so the result ranges from 0 to 3.
     */
    public int getSize() {
        int size = 0;

        if (staffNum1 > 0)
            size++;
        if (staffNum2 > 0)
            size++;
        if (staffNum3 > 0)
            size++;

        return size;
    }

    /**
     * This is plain equality, so 0 also matches an unused slot.
     */
    public boolean includes(final short staffNum) {
        return (staffNum == staffNum1) || (staffNum == staffNum2)
                || (staffNum == staffNum3);
    }

    /**
     * @param spec
     * @param endInclude
     * @return If the spec start and end staff is included in the MultiStaffInstGroup
     */
    public boolean matches(final GroupSpec spec, final boolean endInclude) {

        try {
            final int size = getSize();

            // A null spec never matches.
            if (spec == null) {
                return false;
            }

            // An empty group falls through to return false.
            if (size != 0) {
                short specStartInst = spec.getStartInst();
                short specEndInst = spec.getEndInst();
                if (!includes(specStartInst) || !includes(specEndInst)) {
                    return false;
                }

                // With one staff, the spec must start and end on it. With two, it must start on
                // one and end on the other.
                if (size == 1) {
                    return specStartInst == specEndInst;
                }
                if (size == 2) {
                    return specStartInst != specEndInst;
                }

                // convert staffnum to staff slot
                short staff1Slot, staff2Slot, staff3Slot, startSlot, endSlot;

                // With three staves, every member's slot must lie between the spec's start and end
                // slots.
                staff1Slot = fx.instToSlot(staffNum1);
                staff2Slot = fx.instToSlot(staffNum2);
                staff3Slot = fx.instToSlot(staffNum3);
                startSlot = fx.instToSlot(specStartInst);
                endSlot = fx.instToSlot(specEndInst);

                if ((staff1Slot < startSlot)
                        || (staff2Slot < startSlot)
                        || (staff3Slot < startSlot)) {
                    return false;
                }

                // When endInclude is false, the end bound is widened by one slot. Example: member
                // slots 3, 4 and 5 with a spec from slot 3 to slot 4 fail when endInclude is true,
                // but match when it is false because the bound becomes 5.
                if (!endInclude) {
                    endSlot++;
                }

                if ((staff1Slot <= endSlot) && (staff2Slot <= endSlot)
                        && (staff3Slot <= endSlot)) {
                    return true;
                }

            }

        } catch (Exception e) {
            // Failures from instToSlot or the spec getters are rethrown as DoletRuntimeException
            // tagged with label.
            throw new DoletRuntimeException(e, label);
        }
        return false;
    }

    // strings are stored XOR-masked
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        // Each character is XORed with one of five masks chosen by its index modulo 5, and the
        // result is interned.
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 73;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 90;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String label = decode("");

}
