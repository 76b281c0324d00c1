/*
 * Holds one repeat's staff selection and, through assignStaffList, writes it to that repeat. The
 * selection is first turned into a staff list record, or an existing record is reused. The repeat
 * named by type and cmper is then loaded, given the list cmper, has its top-staff-only flag
 * cleared, and is saved. Display flags are read and written directly on the wrapped
 * InputStaffList, so they must be set before assignStaffList runs. Type tags and the error message
 * come from the texts table, which the static initializer builds once.
 */
package com.talvovia.finaletools;

/*
 * A staff list assigned to a repeat, with the type, cmper and inci of the repeat it belongs to.
 */
final class InputStaffListAssign {

    private final String type;
    private final short cmper;
    private final short inci;
    private final Pdk fx;
    private final Version version;
    private final InputStaffList list;
    
    // constructor
    InputStaffListAssign(Pdk fx, Version version, String type, short cmper, short inci, int instruments) {
    	this.type = type;
    	this.cmper = cmper;
    	this.inci = inci;
    	this.fx = fx;
        this.version = version;
        this.list = new InputStaffList(fx, instruments);
    }
      
    public String getType() {
    	return this.type;
    }
    
    public short getCmper() {
    	return this.cmper;
    }
    
    public short getInci() {
    	return this.inci;
    }
    
    public int getCount() {
        return this.list.getCount();
    }
    
    public boolean isDisplayOn(int n) {
        return this.list.isDisplayOn(n);
    }

    public void setDisplayOn(int n, boolean display) { 
        this.list.setDisplayOn(n, display);
    }
    
    public void assignStaffList() {
    	try {
    		if (version.LT(Version.FIN_2K5)) {
    			// versions before FIN_2K5 get no staff list
    			return;
    		}

    		// create a list record in finale if necessary
    		short listCmper = this.list.createStaffListScore();
    		// createStaffListScore returns 0 when no staff is shown or a create fails, and in that
    		// case no repeat is touched.
    		if (listCmper <= 0) {
    			return;
    		}

    		// The type is matched against texts[3], texts[2] and texts[1] in turn. A type that
    		// matches none still leaves the staff list record created and cached, but changes no
    		// repeat.
    		if (this.type.equals(texts[3])) {
    			TextRepeat textRpt = new TextRepeat(this.fx, this.version);
    			// Text repeats are looked up by both cmper and inci, while the other two kinds use
    			// cmper alone. If load fails, the repeat is left unchanged and the method returns
    			// without error.
    			if (textRpt.load(this.cmper, this.inci)) {
    				textRpt.setStaffList(listCmper);
    				textRpt.setTopStaffOnly(false);  // make sure flag is consistent with staff list
    				textRpt.save(); 
    			}
    			return;
    		}

    		if (this.type.equals(texts[2])) {
    			BackwardRepeat backRep = new BackwardRepeat(this.fx, this.version);
    			if (backRep.load(cmper)) {
    				backRep.setStaffList(listCmper);
    				backRep.setTopStaffOnly(false); // make sure flag is consistent with staff list
    				backRep.save();   				
    			}
    			return;
    		}

    		if (this.type.equals(texts[1])) {
    			EndingRepeat endRep = new EndingRepeat(this.fx, this.version);
    			if (endRep.load(cmper)) {
    				endRep.setStaffList(listCmper);
    				endRep.setTopStaffOnly(false); // make sure flag is consistent with staff list
    				endRep.save();
    			}
    		}
    	} catch (Exception ex) {
    		// Any exception, including one from load or save, is rethrown wrapped, with texts[0]
    		// as the message.
    		throw new DoletRuntimeException(ex, texts[0]);
    	}
    	return;
    }
    
    /**
     * Index 0 is the failure message; indexes 1 to 3 are the type tags compared in
     * assignStaffList.
     */
    private static final String[] texts;
    
    static {
        // Each of the four entries is built in turn from txt by the same character loop with the
        // same repeating five-value key.
        String[] list = new String[4];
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
        n = txt.length();
        cs = new char[n];
        for (i = 0, j = 0, k = 0; i < n; i++, j++) {
            switch (j % 5) {
            case 0:k = 51;break;
            case 1:k = 117;break;
            case 2:k = 66;break;
            case 3:k = 116;break;
            default:k = 71;break;
            }
            cs[i] = (char)(txt.charAt(i) ^ k);
        }
        list[0] = new String(cs).intern();
        n = txt.length();
        cs = new char[n];
        for (i = 0, j = 0, k = 0; i < n; i++, j++) {
            switch (j % 5) {
            case 0:k = 51;break;
            case 1:k = 117;break;
            case 2:k = 66;break;
            case 3:k = 116;break;
            default:k = 71;break;
            }
            cs[i] = (char)(txt.charAt(i) ^ k);
        }
        list[1] = new String(cs).intern();
        
        n = txt.length();
        cs = new char[n];
        for (i = 0, j = 0, k = 0; i < n; i++, j++) {
            switch (j % 5) {
            case 0:k = 51;break;
            case 1:k = 117;break;
            case 2:k = 66;break;
            case 3:k = 116;break;
            default:k = 71;break;
            }
            cs[i] = (char)(txt.charAt(i) ^ k);
        }
        list[2] = new String(cs).intern();
        n = txt.length();
        cs = new char[n];
        for (i = 0, j = 0, k = 0; i < n; i++, j++) {
            switch (j % 5) {
            case 0:k = 51;break;
            case 1:k = 117;break;
            case 2:k = 66;break;
            case 3:k = 116;break;
            default:k = 71;break;
            }
            cs[i] = (char)(txt.charAt(i) ^ k);
        }
        list[3] = new String(cs).intern();
        
        texts = list;
    }
}
