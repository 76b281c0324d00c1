/*
 * Tracks, for a fixed number of instruments, which staves are shown, and turns each distinct
 * selection into a StaffListScore record through fx. Two instances with the same instrument count
 * and the same flags are equal, so the static listCmpers map lets createStaffListScore return the
 * cmper already made for an identical selection instead of writing a new record. The map is shared
 * by all instances and keeps its entries until clear() is called.
 */
package com.talvovia.finaletools;

import java.util.HashMap;
import java.util.Map;

final class InputStaffList {
    private final int instruments;
    private final boolean[] displayOn;
    private final Pdk fx;
    
    /**
     * Maps a selection to the cmper returned for it; keys are matched with equals and hashCode
     * below, so any equal instance gets the cached entry.
     */
    private static final Map<InputStaffList, Short> listCmpers = new HashMap<InputStaffList, Short>();
    
    // constructor
    InputStaffList(Pdk fx, int instruments) {
        this.fx = fx;
        this.instruments = instruments;
        this.displayOn = new boolean[instruments + 1]; // 1-based list, boolean elts default to false
    }
    
    public int getInstruments() {
        return this.instruments;
    }

    /**
     * Instrument numbers run from 1 to instruments; anything outside that range, including 0,
     * reads as hidden.
     */
    public boolean isDisplayOn(int inst) {
        if (inst > 0 && inst <= this.instruments) {
            return this.displayOn[inst];
        }
        return false;
    }

    /**
     * Out-of-range numbers are ignored without error, so slot 0 stays false for the whole life of
     * the object.
     */
    public void setDisplayOn(int inst, boolean display) { 
        if (inst > 0 && inst <= this.instruments) {
            this.displayOn[inst] = display;
        }
    }
       
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        
        return this.sameList((InputStaffList)obj);
    }
    
    @Override
    public int hashCode() {
        // Mixes the count with flags 0 to instruments-1; lists that sameList calls equal produce
        // the same value, so the hash agrees with equals.
        int hash = this.instruments;
        for (int i = 0; i < this.instruments; i++) {
            hash = 31 * hash + (this.displayOn[i] ? 1 : 0); 
        }
        return hash;
    }

    // return true if other InputStaffList instance has the same value
    public boolean sameList(InputStaffList other) {
        if (this.instruments != other.instruments) {
            return false;
        } else {
            // Slot 0 is compared too, but it is always false on both sides, so only the real
            // instruments decide the result.
            for (int i = 0; i <= this.instruments; i++) {
                if (this.displayOn[i] != other.displayOn[i]) {
                    return false;
                }
            }
        }
        return true;
    }
    
    // return the number of staves to show
    public int getCount() {   
        int count = 0;        
        for (int i = 1; i <= instruments; i++) {
            if (displayOn[i] == true) {
                count++;
            }
        }
        return count;
    }
    
    /*
     * Return Cmper of newly created StaffListScore, or return a previous Cmper if it exists.
     * Return 0 if fail.
     * StaffListScore items are limited to 6 staff numbers each; linked items can extend the
     * total list.
     */
    public short createStaffListScore() {
        short cmper = -1;
        StaffListScore listScore = null;
        final short limitInListScore = 6; 
        
        try {
            if (listCmpers.containsKey(this)) {
                return listCmpers.get(this);
            }
            
            short index = 0;
            // Staves go into the current item at positions 0 to 5, and the item is created when
            // the sixth is set. Each create is passed the cmper of the previous item (-1 for the
            // first), and the new cmper becomes the link for the next item. For example, 8 shown
            // staves make one item of 6 created with -1, then one item of 2 created with the first
            // item's cmper, and the second cmper is returned.
            for (short i = 1; i <= instruments; i++) {
                if (displayOn[i]) {
                    // every 6 staves, start a new "linked list" item
                    if (index == 0) {
                        listScore = new StaffListScore(this.fx);
                    }
                    
                    listScore.setStaves(index, i);
                    index++;

                    if (index == limitInListScore) {
                        if (!listScore.create(cmper, (short)-1)) {
                            return 0;
                        }
                        cmper = listScore.getCmper();
                        index = 0;
                    }
                }
            }
            
            // Creates the last, partly filled item; this is skipped when the shown count is a
            // multiple of 6, because the loop has already created that item.
            if (listScore != null && index > 0) { // first, or last of multiple StaffListScore items in linked list
                if (!listScore.create(cmper, (short)-1)) {
                    return 0;
                }
                cmper = listScore.getCmper();
            }
            // With no shown staves no item is created and cmper stays -1, so nothing is cached and
            // 0 is returned; a failed create also returns 0 without caching.
            if (cmper != -1) {
                listCmpers.put(this, cmper);
            }
        } catch (Exception ex) {
            throw new DoletRuntimeException(ex, InputStaffList.errorText);
        }
 
        return (cmper == -1) ? 0 : cmper;
    }
    
    /*
     * Deletes the map of lists.
     */
    public static void clear() {
        // After this, the next call for any selection creates new records.
        listCmpers.clear();
    }
    
    /**
     * Message passed with the wrapped exception when record creation fails.
     */
    private static final String errorText;
    static {
        String txt = "";
        
        /*
         * Minimal dependencies to support string-salting obfuscation.
         */
        final int n=txt.length();
        final char[] cs=new char[n];
        for (int i=0,j=0,k;i<n;i++,j++) {
            switch (j%5) {
            case 0:k=28;break;
            case 1:k=33;break;
            case 2:k=71;break;
            case 3:k=55;break;
            default:k=67;break;
            }
            cs[i]=(char)(txt.charAt(i) ^ k);
        }
        errorText=new String(cs).intern();
    }

}
