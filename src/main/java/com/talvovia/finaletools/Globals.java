package com.talvovia.finaletools;

/**
 * finale class globals 
 * globals record entry point
 */
abstract class Globals {
	private short globalsNumber = 0;
	private final Extag tag;
	private final Version version;
	private final int tagValue;
	private final int versionValue;
	private final Pdk fx;
	private static final String namePrefix = "".intern();
	
	/**
	 * Create a new globals with the 2000 file version
	 */
	Globals(final Pdk fx, final Extag tag) {
		this.fx = fx;
		this.tag = tag;
		this.tagValue = this.tag.getValue();
		this.version = Version.FIN_2K;
		this.versionValue = this.version.getValue();
	}
	
	/**
	 * Create a new globals with a specific version
	 */
	Globals(final Pdk fx, final Extag tag, final Version version) {
		this.fx = fx;
		this.tag = tag;
		this.tagValue = this.tag.getValue();
		this.version = version;
		this.versionValue = this.version.getValue();
	}

	/**
	 * @return the version of file that this globals is configured for
	 */
	public final Version getVersion() {
		return this.version;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder outStr = new StringBuilder();
		
		outStr.append(Globals.namePrefix);
		outStr.append(this.tag.getCode());
		outStr.append('(');
		outStr.append(Integer.toString(this.globalsNumber));
		outStr.append(')');
		
		return outStr.toString();
	}

	boolean load(final short entnum) {
		return this.fx.loadGlobals(this, entnum);
	}
	
	boolean save() {
		return this.fx.saveGlobals(this);
	}
}
