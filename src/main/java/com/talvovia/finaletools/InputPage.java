package com.talvovia.finaletools;

final class InputPage {
    private static final int bottomMarginSlack = 2; // slack allowed for rounding error when comparing heights against the page fill
    private final short pageCmper;
    private boolean blankPage = false;	// account for any blank pages    
    private int height = 0;
	private int width = 0;
	private short stavestr = 0; // first staff system on the page
	private short margTop = 0;
	private short margLeft = 0;
	private short margBottom = 0;
	private short margRight = 0;
    private short percent = 0;
    private short firstMeasure = 0; // first measure on the page, used when inserting a page break
    
	private final Pdk fx;
	private final Version version;
	
    InputPage(Pdk fx, Version version, short pageCmper) {
        this.fx = fx;
        this.version = version;
        this.pageCmper = pageCmper;
    }
    
    public short getPageCmper() {
        return this.pageCmper;
    }

    public boolean isBlankPage() {
        return this.blankPage;
    }

    public void setBlankPage(boolean blankPage) {
        this.blankPage = blankPage;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public short getStavestr() {
        return this.stavestr;
    }

    public void setStavestr(short stavestr) {
        this.stavestr = stavestr;
    }

    public short getMargTop() {
        return this.margTop;
    }

    public void setMargTop(short margTop) {
        this.margTop = margTop;
    }

    public short getMargLeft() {
        return this.margLeft;
    }

    public void setMargLeft(short margLeft) {
        this.margLeft = margLeft;
    }

    public short getMargBottom() {
        return this.margBottom;
    }

    public void setMargBottom(short margBottom) {
        this.margBottom = margBottom;
    }

    public short getMargRight() {
        return this.margRight;
    }

    public void setMargRight(short margRight) {
        this.margRight = margRight;
    }

    public short getPercent() {
        return this.percent;
    }

    public void setPercent(short percent) {
        this.percent = percent;
    }

    public short getFirstMeasure() {
        return this.firstMeasure;
    }

    public void setFirstMeasure(short firstMeasure) {
        this.firstMeasure = firstMeasure;
    }

    /**
     * Calculate the height of the systems on this page, adjust the bottom coordinate of the last
     * system to fit on the page, and insert a page break as necessary.
     * 
     * Also adjust the bottom page margin if necessary so that the systems fill the page.
     */
    public void adjustSystemsAndPages(InputPage nextPage) {
        try {       
            int sysHeight = 0;
            int nextSysHeight = 0;
            boolean morePages = true;
            int nSystems = 0;
            int bottom = 0;
            short lastStaffOnPage;  // "last" staff for the current page
            short firstMeasOnNextPage = 0;
            
            lastStaffOnPage = this.stavestr;
            
            StaffSystemSpec systemSpec = new StaffSystemSpec(this.fx, this.version);
            
            if (nextPage != null) {
            	
                short nextPageStartStaff = nextPage.getStavestr();
                firstMeasOnNextPage = nextPage.getFirstMeasure();
                
                for (short curStaffNum = this.stavestr; curStaffNum < nextPageStartStaff; curStaffNum++) {
                    if (systemSpec.load(curStaffNum)) {
                        nSystems++;
                        sysHeight += Math.round(Position.getPageScalingFactor() * systemSpec.computeTotalHeight());
                        lastStaffOnPage = curStaffNum;
                        // scaled bottom of the system, offset by 96
                        bottom = (int)Math.round((systemSpec.getBottom() + 96) * Position.getPageScalingFactor());
                        
                    } else {
                        return;
                    }
                }
                if (systemSpec.load(nextPageStartStaff)){
                    nextSysHeight = (int) Math.round(Position.getPageScalingFactor() * systemSpec.computeTotalHeight());
                }
            } else {
                for (int curStaffNum = this.stavestr; morePages; curStaffNum++) {
                    if (systemSpec.load((short)curStaffNum)){
                        nSystems++;
                        sysHeight += Math.round(Position.getPageScalingFactor() * systemSpec.computeTotalHeight());
                        lastStaffOnPage = (short)curStaffNum;
                        bottom = (int)Math.round((systemSpec.getBottom() + 96) * Position.getPageScalingFactor());
                    } else {
                        morePages = false;
                        break;
                    }
                }
            }
            
            final int minFillThreshold = height + margTop - margBottom;
            final int minFillThresholdWithSlack = minFillThreshold + bottomMarginSlack;
            final int minFillThresholdLessSlack = minFillThreshold - bottomMarginSlack;
            
            if ((sysHeight + nextSysHeight) <= minFillThresholdWithSlack) {
                // this page is too empty; insert a page break
                if (firstMeasOnNextPage <= 0) {
                    return;
                }
                MeasureSpec measSpec = new MeasureSpec(this.fx);
                if (measSpec.load(firstMeasOnNextPage)) {
                    measSpec.setPageBreak(true);
                    measSpec.save();
                }
                return;
            }
            
            // only adjust a filled page that holds more than one system
            if (sysHeight >= minFillThresholdLessSlack && nSystems > 1) {
                int deltaHeight = sysHeight - minFillThresholdLessSlack;
                if (deltaHeight < margBottom) {
                    // adjust the page margin so that the fill threshold matches (or nearly matches).
                    margBottom -= deltaHeight;
                    PageSpec pageSpec = new PageSpec(this.fx);
                    if (pageSpec.load(this.pageCmper)) {
                        pageSpec.setMargBottom(margBottom);
                        pageSpec.save();
                    }
                    return;
                }
                if (deltaHeight < -bottom) {
                    // Adjust the bottom placement of the last system on the page so that it fits nicely.
                    deltaHeight = (int)Math.round((1.0 * deltaHeight) / Position.getPageScalingFactor());
                    StaffSystemSpec systemSpecLastOnPage = new StaffSystemSpec(this.fx, this.version);
                    if (systemSpecLastOnPage.load(lastStaffOnPage)) {
                        systemSpecLastOnPage.setBottom((short)(systemSpecLastOnPage.getBottom() + deltaHeight));
                        systemSpecLastOnPage.save();    
                    }    
                }
            }
            
        } catch (Exception ex) {
            throw new DoletRuntimeException(ex, InputPage.errorText);
        }
    }
    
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
            case 0:k=7;break;
            case 1:k=59;break;
            case 2:k=78;break;
            case 3:k=8;break;
            default:k=17;break;
            }
            cs[i]=(char)(txt.charAt(i) ^ k);
        }
        errorText=new String(cs).intern();
    }    
}
