/*
 * Buffers up to size staff style assignments as parallel arrays, one index per assignment, filled
 * field by field through the setters. load(i) turns entry i into a StaffStyleAssign created
 * through fx and stores back the inci that record was given. clear(i) resets one entry so its slot
 * can be reused. The done flags are only stored and returned here, for the caller's own
 * bookkeeping. Every accessor takes an index from 0 to size-1, and an index outside that range
 * makes the array access throw.
 */
package com.talvovia.finaletools;

import java.util.Arrays;

final class InputStaffStyleAssigns {
    
    private short[] inst = null;
    private short[] startMeas = null;
    private int[] startEdu = null;
    private short[] endMeas = null;
    private int[] endEdu = null;
    /**
     * -1 marks an entry with no style, and load treats any value below 1 as unset.
     */
    private short[] styleID = null;
    private short[] inci = null;
    private boolean[] done = null;

    private final Pdk fx;
    private final int size;

    InputStaffStyleAssigns(Pdk fx, int size) {
        this.fx = fx;
        this.size = size;
        this.inst = new short[size];
        this.startMeas = new short[size];
        this.startEdu = new int[size];
        this.endMeas = new short[size];
        this.endEdu = new int[size];
        this.styleID = new short[size];
        this.inci = new short[size];
        this.done = new boolean[size];
        Arrays.fill(styleID, (short) -1); // sets all elements to -1
    }

    public boolean isDone(int n) {
        return this.done[n];
    }

    public void setDone(int n, boolean done) {
        this.done[n] = done;
    }

    public int getEndEdu(int n) {
        return this.endEdu[n];
    }

    public void setEndEdu(int n, int edu) {
        this.endEdu[n] = edu;
    }

    public short getEndMeas(int n) {
        return this.endMeas[n];
    }

    public void setEndMeas(int n, short endMeas) {
        this.endMeas[n] = endMeas;
    }

    public short getInci(int n) {
        return this.inci[n];
    }

    public void setInci(int n, short inci) {
        this.inci[n] = inci;
    }

    public short getInst(int n) {
        return this.inst[n];
    }

    public void setInst(int n, short inst) {
        this.inst[n] = inst;
    }

    public int getStartEdu(int n) {
        return this.startEdu[n];
    }

    public void setStartEdu(int n, int startEdu) {
        this.startEdu[n] = startEdu;
    }

    public short getStartMeas(int n) {
        return this.startMeas[n];
    }

    public void setStartMeas(int n, short startMeas) {
        this.startMeas[n] = startMeas;
    }

    public short getStyleID(int n) {
        return this.styleID[n];
    }

    public void setStyleID(int n, short styleID) {
        this.styleID[n] = styleID;
    }
    
    /**
     * Returns the entry to its constructor state, with styleID back at -1 so that load skips it.
     * An out-of-range index is rethrown wrapped, with texts[0] as the message.
     */
    public void clear(int i) {
        try {
            this.inst[i] = 0;
            this.startMeas[i] = 0;
            this.startEdu[i] = 0;
            this.endMeas[i] = 0;
            this.endEdu[i] = 0;
            this.styleID[i] = -1;
            this.inci[i] = 0; 
            this.done[i] = false;
        } catch (Exception ex) {
            throw new DoletRuntimeException(ex, texts[0]);
        }
    }

    public boolean load(int i) {
        try {      
            // An entry needs a style and an instrument of at least 1. Otherwise nothing is
            // created, inci is left unchanged, and false is returned.
            if (this.styleID[i] < 1 || this.inst[i] < 1) {
                return false;
            }

            StaffStyleAssign styleAssign = new StaffStyleAssign(this.fx); 
            styleAssign.setStyle(this.styleID[i]);
            styleAssign.setStartMeas(this.startMeas[i]);
            styleAssign.setStartEdu(this.startEdu[i]);
            styleAssign.setEndMeas(this.endMeas[i]);
            styleAssign.setEndEdu(this.endEdu[i]);

            // The record is created under instrument inst[i], using the start and end measure and
            // edu positions set above. On failure false is returned and inci[i] keeps its old
            // value.
            if (!styleAssign.create(this.inst[i], (short) -1)) { // add staff style
                return false;
            }

            // The inci is read only after create succeeds, so getInci(i) then refers to the newly
            // created record.
            this.inci[i] = styleAssign.getInci();
            return true;
            
        } catch (Exception ex) {
            throw new DoletRuntimeException(ex, texts[1]);
        }
    }
    
    /**
     * Index 0 is the message for failures in clear, and index 1 for failures in load.
     */
    private static final String[] texts;
    
    static {
        // Both entries are built from txt by the same loop and five-value key.
        String list[] = new String[2];
        String txt;
        char[] cs;
        int i;
        int j;
        int n;
        int k;

        /*
         * Minimal dependencies to support string-salting obfuscation.
         */
        
        txt = "";
        n=txt.length();
        cs=new char[n];
        for (i=0,j=0,k=0;i<n;i++,j++) {
            switch (j%5) {
            case 0:k=32;break;
            case 1:k=32;break;
            case 2:k=74;break;
            case 3:k=43;break;
            default:k=84;break;
            }
            cs[i]=(char)(txt.charAt(i) ^ k);
        }
        list[0] = new String(cs).intern();
        n=txt.length();
        cs=new char[n];
        for (i=0,j=0,k=0;i<n;i++,j++) {
            switch (j%5) {
            case 0:k=32;break;
            case 1:k=32;break;
            case 2:k=74;break;
            case 3:k=43;break;
            default:k=84;break;
            }
            cs[i]=(char)(txt.charAt(i) ^ k);
        }
        list[1] = new String(cs).intern();
        
        texts = list;
    }
}
