package com.talvovia.finaletools;

import java.util.ArrayList;

/**
 * finale class gfhold 
 * record for graphic elements
 */
final class Gfhold extends DetailNoInci {
	private short clef = 0;
	private short flag = 0;
	private short clefPercent = 0;
	private final short frames[];
	private transient int maxLayers = 0;
	private transient int clefMax = 0;
	private final ArrayList<Clef> clefs = new ArrayList<Clef>();	// clefinfo object array list of clefs
	private final ArrayList<Integer> clefEdus = new ArrayList<Integer>(); // clef edu positions
	private transient int clefIndex = 0;
	private final Pdk fx;
	private transient boolean clefListsSet = false;
	private transient boolean clefLoaded = false;
	private transient int framePtr = 0;
	private static final String errorText = "".intern();
	
	private interface Flags {
		short CLEF_IS_LIST = 1024;
		short MIRROR_FRAME = 64;
		short HIDE_CLEF = 16;
		short CLEF_AFTER_BARLINE = 1;
	}
	
	Gfhold(final Pdk fx) {
		super(fx, Extag.DT_GFHOLD);
		this.fx = fx;
		this.maxLayers = fx.getMaxLayers();
        this.frames = new short[this.maxLayers];
        for (int i = 0; i < this.maxLayers; ++i) {
        	this.frames[i] = 0;
        }
	}
	Gfhold(final Pdk fx, final Version version) {
		super(fx, Extag.DT_GFHOLD, version);
		this.fx = fx;
		this.maxLayers = fx.getMaxLayers();
        this.frames = new short[this.maxLayers];
        for (int i = 0; i < this.maxLayers; ++i) {
        	this.frames[i] = 0;
        }
	}
	
	private void setFlagBit(short bit, boolean on) {
		if (on) {
			this.flag |= bit;
		}
		else {
			this.flag &= ~bit;
		}
	}
	
	/**
	 * @return the clef
	 */
	public short getClef() {
		return clef;
	}
	
	/**
	 * @param clef the clef id to set
	 */
	public void setClef(final short clef) {
		this.clef = clef;
	}
	/**
	 * @return the flag
	 */
	public short getFlag() {
		return flag;
	}
	/**
	 * @param flag the flag to set
	 */
	public void setFlag(final short flag) {
		this.flag = flag;
	}
	/**
	 * @return the clefPercent
	 */
	public short getClefPercent() {
		return clefPercent;
	}
	/**
	 * @param clefPercent the clefPercent to set
	 */
	public void setClefPercent(final short clefPercent) {
		this.clefPercent = clefPercent;
	}

	/**
	 * @param frameNum the frame number to retrieve
	 * @return the frame field at the index, treat negative values as unsigned.
	 */
	public int getFrame(final int frameNum) {
		if (this.frames[frameNum] < 0) {
			return this.frames[frameNum] & 0xFFFF;
		}
		return this.frames[frameNum];
	}
	/**
	 * @param position the frame index
	 * @param frame the frame to set
	 */
	public void setFrame(final int position, final short frame) {
		this.frames[position] = frame;
	}

	/**
	 * @return true if the clef is after the barline
	 */
	public boolean isClefAfterBarline() {
		return (0 != (this.flag & Flags.CLEF_AFTER_BARLINE))? true : false;
	}
	/**
	 * @param afterBarline the clefAfterBarline to set
	 */
	public void setClefAfterBarline(final boolean afterBarline) {
		this.setFlagBit(Flags.CLEF_AFTER_BARLINE, afterBarline);
	}

	/**
	 * @return true if the clef list is active
	 */
	public boolean isClefList() {
		return (0 != (this.flag & Flags.CLEF_IS_LIST))? true : false;
	}
	/**
	 * @param clefList the clefList to set
	 */
	public void setClefList(final boolean clefList) {
		this.setFlagBit(Flags.CLEF_IS_LIST, clefList);
	}
	
	
	/**
	 * Return an edu value in the clef list at clefIndex, -1 means clefIndex value is beyond clefMax
	 */
	public int getClefEdus() {
		if (this.clefLoaded) {
			if (!this.clefListsSet) {
				this.setClefLists();
			}
		}
		if (this.clefIndex < this.clefMax) {
			return this.clefEdus.get(this.clefIndex);
		}
		return -1;
	}
	
	/**
	 * Return an edu value in the clef list at parameterized index
	 */
	public int getClefEdus(final  int index) {
		if (this.clefLoaded) {
			if (!this.clefListsSet) {
				this.setClefLists();
			}
		}
		return this.clefEdus.get(index);
	}

	/**
	 * @return the clefMax
	 */
	public int getClefMax() {
		if (!this.clefListsSet) {
			this.setClefLists();
		}
		return clefMax;
	}
	
	
	/**
	 * Return a clef info object from the clefs list at clef index, null
	 * means that index value is beyond clef max.
	 * @return the clefs
	 */
	public Clef getClefs() {
		if (this.clefLoaded) {
			if (!this.clefListsSet) {
				this.setClefLists();
			}
		}
		if (this.clefIndex < this.clefMax) {
			return this.clefs.get(this.clefIndex);
		}
		return null;
	}
	
	public Clef getClefs(final int index) {
		if (this.clefLoaded) {
			if (!this.clefListsSet) {
				this.setClefLists();
			}
		}
		return this.clefs.get(index);
	}
	
	/**
	 * @return the clefIndex
	 */
	public int getClefIndex() {
		return clefIndex;
	}
	/**
	 * @param clefIndex the clefIndex to set
	 */
	public void setClefIndex(final int clefIndex) {
		this.clefIndex = clefIndex;
	}

	/**
	 * Return true if there is another entry in the clef list, false otherwise
	 * @return true if clefIndex is below clefMax
	 */
	public boolean isMoreClefs() {
		if (this.clefLoaded) {
			if (!this.clefListsSet) {
				this.setClefLists();
			}
		}
		return (this.clefIndex < this.clefMax)? true : false;
	}
	
	// Overrides

	@Override
	boolean create(final short entnum, final short insnum, final short layer) {
		this.resetClefList(false);
		return super.create(entnum, insnum, layer);
	}
	@Override
	boolean load(final short entnum, final short insnum, final short layer) {
		this.resetClefList(true);
		return super.load(entnum, insnum, layer);
	}
	@Override
	boolean previous(final short entnum, final short insnum, final short layer) {
		this.resetClefList(true);
		return super.previous(entnum, insnum, layer);
	}
	@Override
	boolean next(final short entnum, final short insnum, final short layer) {
		this.resetClefList(true);
		return super.next(entnum, insnum, layer);
	}

	@Override
	boolean create(final short entnum, final short insnum) {
		return this.create(entnum, insnum, (short) 0);
	}
	@Override
	boolean load(final short entnum, final short insnum) {
		return this.load(entnum, insnum, (short) 0);
	}
	@Override
	boolean previous(final short entnum, final short insnum) {
		return this.previous(entnum, insnum, (short) 0);
	}
	@Override
	boolean next(final short entnum, final short insnum) {
		return this.next(entnum, insnum, (short) 0);
	}

	// Others
	
	private void resetClefList(final boolean load) {
		this.clefListsSet = false;
		this.clefLoaded = load;
        this.clefMax = 0;
        this.clefIndex = 0;
	}
	
	/**
	 * Convert the data in the clef list block into clef sets in arraylists
	 * If the clef is not a list, then set a default clef type based on
	 * the clef member and zero position info. This code
	 * serves to eliminate special case handling issues up the callstack
	 */
    private void setClefLists() {
        try {
            this.clefs.clear();
            this.clefEdus.clear();
            this.clefMax = 0;
            this.clefIndex = 0;
            if (this.isClefList()) {
                short index = 0;
                final ClefElement clefElement = new ClefElement(this.fx);
                while (clefElement.load(this.clef, index)) {
                	this.clefMax = ++index;
                    this.clefs.add(new Clef(this.fx, clefElement.getClef()));
                    this.clefEdus.add(clefElement.getClefEdu());
                }
            } else {
                this.clefMax = 1;
                this.clefs.add(new Clef(this.fx, this.clef));
                this.clefEdus.add(0);
            }
            this.clefListsSet = true;
        } catch (Exception e) {
            throw new DoletRuntimeException(e, Gfhold.errorText);
        }
	}

    /**
     * Return the clef info object for the matching position, this method
     * iterates the list from last to first, so will always bypass clefs
     * with positions BEYOND the specified location
     * @param edu the position to look up
     * @return the matching clef, or null if none starts at or before the position
     */
    public Clef findClef(final int edu) {
    	if (1 == this.getClefMax()) {
    		return this.clefs.get(0);
    	}
    	for (int i = this.clefMax - 1; i >= 0; --i) {
    		if (edu >= this.clefEdus.get(i)) {
    			return this.clefs.get(i);
    		}
    	}
    	return null;
    }
}
