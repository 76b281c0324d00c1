package com.talvovia.finaletools;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * finale class for the file header structure
 *
 */
final class Header  {
	public static final int MAX_TITLE = 64;
	public static final int MAX_COMPOSER = 32;
	public static final int MAX_USER_COPYRIGHT = 64;

	private final Pdk fx;
	private final Version version;
	private final int versionValue;
	
	// Members
	private String type = "";
	private String copyright = "";
	private byte status[] = {0, 0, 0, 0};
	private FileVersionInfo created = new FileVersionInfo();
	private FileVersionInfo modified = new FileVersionInfo();
	private FileVersionInfo printed = new FileVersionInfo();
	private String title = "";
	private String composer = "";
	private String userCopyright = "";
	private String description = "";
	private String encoding = "";
	private static final String errorText = "".intern();
	
	private interface StatusFlags {
		byte TEXT_ENCODING_MAC = 1;
		byte CLEAN_2K1 = 2;
		byte TEXT_ENCODING_KNOWN = 4;
	}
	
	Header(final Pdk fx, final Version version) {
		this.fx = fx;
		this.version = version;
		this.versionValue = this.version.getValue();
	}
	
	private void setStatusBit(final int index, final short bit, final boolean on) {
		if (on) {
			status[index] |= bit;
		}
		else {
			status[index] &= ~bit;
		}
	}
	
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(final String type) {
		this.type = type;
	}
	/**
	 * @return the copyright
	 */
	public String getCopyright() {
		return copyright;
	}
	/**
	 * @param copyright the copyright to set
	 */
	public void setCopyright(final String copyright) {
		this.copyright = copyright;
	}
	/**
	 * @return the status
	 */
	public byte[] getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(final byte[] status) {
		this.status = status;
	}
	/**
	 * @return the created
	 */
	public FileVersionInfo getCreated() {
		return created;
	}
	/**
	 * @param created the created to set
	 */
	public void setCreated(final FileVersionInfo created) {
		this.created = created;
	}
	/**
	 * @return the modified
	 */
	public FileVersionInfo getModified() {
		return modified;
	}
	/**
	 * @param modified the modified to set
	 */
	public void setModified(final FileVersionInfo modified) {
		this.modified = modified;
	}
	/**
	 * @return the printed
	 */
	public FileVersionInfo getPrinted() {
		return printed;
	}
	/**
	 * @param printed the printed to set
	 */
	public void setPrinted(final FileVersionInfo printed) {
		this.printed = printed;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(final String title) {
		this.title = title;
	}
	/**
	 * @return the composer
	 */
	public String getComposer() {
		return composer;
	}
	/**
	 * @param composer the composer to set
	 */
	public void setComposer(final String composer) {
		this.composer = composer;
	}
	/**
	 * @return the userCopyright
	 */
	public String getUserCopyright() {
		return userCopyright;
	}
	/**
	 * @param userCopyright the userCopyright to set
	 */
	public void setUserCopyright(final String userCopyright) {
		this.userCopyright = userCopyright;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(final String description) {
		this.description = description;
	}
	/**
	 * @return the isTextEncodingMac
	 */
	public boolean isTextEncodingMac() {
		return (0 != (this.status[0] & StatusFlags.TEXT_ENCODING_MAC))? true : false;
	}
	/**
	 * @param on the isTextEncodingMac to set
	 */
	public void setTextEncodingMac(final boolean on) {
		this.setStatusBit(0, StatusFlags.TEXT_ENCODING_MAC, on);
	}
	/**
	 * @return the isClean2K1
	 */
	public boolean isClean2K1() {
		return (0 != (this.status[0] & StatusFlags.CLEAN_2K1))? true : false;
	}
	/**
	 * @param on the isClean2K1 to set
	 */
	public void setClean2K1(final boolean on) {
		this.setStatusBit(0, StatusFlags.CLEAN_2K1, on);
	}
	
	/**
	 * @return the isTextEncodingKnown
	 */
	public boolean isTextEncodingKnown() {
		return (0 != (this.status[0] & StatusFlags.TEXT_ENCODING_KNOWN))? true : false;
	}
	/**
	 * @param on the isTextEncodingKnown to set
	 */
	public void setTextEncodingKnown(final boolean on) {
		this.setStatusBit(0, StatusFlags.TEXT_ENCODING_KNOWN, on);
	}
	
	/**
	 * @return the encoding name
	 */
	public String getEncoding() {
		return this.encoding;
	}
	/**
	 * @param encoding the encoding name to set
	 */
	public void setEncoding(final String encoding) {
		this.encoding = encoding;
	}
	
	boolean load() {
		return this.fx.loadHeader(this);
	}
	
	boolean save() {
		return this.fx.saveHeader(this);
	}
	
    /**
     * Preload the version codes based on the version of software requested
     */
    public void setVersions() {
        int fin;
        int ver;
        int file;
        try {
            switch (this.version.getYear()) {
            case 2007:
                fin = 0xC000218;
                ver = 0xC000402;
                file = 0xC000244;
                break;
            case 2006:
                fin = 0xB00020D;
                ver = 0xB000403;
                file = 0xB00020D;
                break;
            case 2005:
                fin = 0xA00010A;
                ver = 0xA000401;
                file = 0xA00010A;
                break;
            case 2004:
                fin = 0x9000216;
                ver = 0x9000401;
                file = 0x9000216;
                break;
            case 2003:
                fin = 0x8000205;
            	ver = 0x8000402;
                file = 0x8000205;
                break;
            case 2002:
                fin = 0x7000210;
                ver = 0x7000401;
                file = 0x7000210;
                break;
            case 2001:
                fin = 0x6000107;
                ver = 0x6020402;
                file = 0x6000107;
                break;
            default:
            	return;
            }
            this.created.enigmaVersion = fin;
            this.created.appVersion = ver;
            this.created.fileVersion = file;
            this.modified.enigmaVersion = fin;
            this.modified.appVersion = ver;
            this.modified.fileVersion = file;
        } catch (Exception e) {
            throw new DoletRuntimeException(e, errorText);
        }
    }


	/**
	 * Inner class to encapsulate a file version structure
	 *
	 */
	static final class FileVersionInfo {
		private short year = 0;
		private short month = 0;
		private short day = 0;
		private String modifiedBy = "";
		private int enigmaVersion = 0;
		private FinVersion enigmaFinVersion = new FinVersion();
		private String application = "";
		private String platform = "";
		private int appVersion = 0;
		private FinVersion appFinVersion = new FinVersion();
		private int fileVersion = 0;
		private FinVersion fileFinVersion = new FinVersion();
		private static final String strings[] = {"".intern(), "".intern(), "".intern()};
		
		/**
		 * @return the year
		 */
		public short getYear() {
			return year;
		}
		/**
		 * @param year the year to set
		 */
		public void setYear(final short year) {
			this.year = year;
		}
		/**
		 * @return the month
		 */
		public short getMonth() {
			return month;
		}
		/**
		 * @param month the month to set
		 */
		public void setMonth(final short month) {
			this.month = month;
		}
		/**
		 * @return the day
		 */
		public short getDay() {
			return day;
		}
		/**
		 * @param day the day to set
		 */
		public void setDay(final short day) {
			this.day = day;
		}
		/**
		 * @return the modifiedBy
		 */
		public String getModifiedBy() {
			return modifiedBy;
		}
		/**
		 * @param modifiedBy the modifiedBy to set
		 */
		public void setModifiedBy(final String modifiedBy) {
			this.modifiedBy = modifiedBy;
		}
		/**
		 * @return the enigmaVersion
		 */
		public int getEnigmaVersion() {
			return enigmaVersion;
		}
		/**
		 * @param enigmaVersion the enigmaVersion to set
		 */
		public void setEnigmaVersion(final int enigmaVersion) {
			this.enigmaVersion = enigmaVersion;
		}
		/**
		 * @return the enigmaFinVersion
		 */
		public FinVersion getEnigmaFinVersion() {
			return enigmaFinVersion;
		}
		/**
		 * @param enigmaFinVersion the enigmaFinVersion to set
		 */
		public void setEnigmaFinVersion(final FinVersion enigmaFinVersion) {
			this.enigmaFinVersion = enigmaFinVersion;
		}
		/**
		 * @return the application
		 */
		public String getApplication() {
			return application;
		}
		/**
		 * @param application the application to set
		 */
		public void setApplication(final String application) {
			this.application = application;
		}
		/**
		 * @return the platform
		 */
		public String getPlatform() {
			return platform;
		}
		/**
		 * @param platform the platform to set
		 */
		public void setPlatform(final String platform) {
			this.platform = platform;
		}
		/**
		 * @return the appVersion
		 */
		public int getAppVersion() {
			return appVersion;
		}
		/**
		 * @param appVersion the appVersion to set
		 */
		public void setAppVersion(final int appVersion) {
			this.appVersion = appVersion;
		}
		/**
		 * @return the appFinVersion
		 */
		public FinVersion getAppFinVersion() {
			return appFinVersion;
		}
		/**
		 * @param appFinVersion the appFinVersion to set
		 */
		public void setAppFinVersion(final FinVersion appFinVersion) {
			this.appFinVersion = appFinVersion;
		}
		/**
		 * @return the fileVersion
		 */
		public int getFileVersion() {
			return fileVersion;
		}
		/**
		 * @param fileVersion the fileVersion to set
		 */
		public void setFileVersion(final int fileVersion) {
			this.fileVersion = fileVersion;
		}
		/**
		 * @return the fileFinVersion
		 */
		public FinVersion getFileFinVersion() {
			return fileFinVersion;
		}
		/**
		 * @param fileFinVersion the fileFinVersion to set
		 */
		public void setFileFinVersion(final FinVersion fileFinVersion) {
			this.fileFinVersion = fileFinVersion;
		}
		/**
		 * @return the date in ISO 8601 format, if there is no date value present
		 * then return today's date
		 */
		public String getIsoDate() {
			try {
				if ((this.month == 0) && (this.day == 0)) {
					return IsoDate.now();
				}
				final NumberFormat yearFmt = new DecimalFormat(strings[2]);
				final NumberFormat dateFmt = new DecimalFormat(strings[0]);
				return yearFmt.format(this.year) + '-' + dateFmt.format(this.month) + '-' + dateFmt.format(this.day);
			} catch (Exception e) {
				throw new DoletRuntimeException(e, strings[1]);
			}
		}
	}

	/**
	 * Inner class to encapsulate a Finale version structure
	 *
	 */
	static final class FinVersion {
		private int majorVersion = 0;
	    private int minorVersion = 0;
	    private int maintVersion = 0;
	    private short devStatus = 0;
	    private int buildNumber = 0;
	    private boolean debug = false;
	    
		/**
		 * @return the majorVersion
		 */
		public int getMajorVersion() {
			return majorVersion;
		}
		/**
		 * @param majorVersion the majorVersion to set
		 */
		public void setMajorVersion(final int majorVersion) {
			this.majorVersion = majorVersion;
		}
		/**
		 * @return the minorVersion
		 */
		public int getMinorVersion() {
			return minorVersion;
		}
		/**
		 * @param minorVersion the minorVersion to set
		 */
		public void setMinorVersion(final int minorVersion) {
			this.minorVersion = minorVersion;
		}
		/**
		 * @return the maintVersion
		 */
		public int getMaintVersion() {
			return maintVersion;
		}
		/**
		 * @param maintVersion the maintVersion to set
		 */
		public void setMaintVersion(final int maintVersion) {
			this.maintVersion = maintVersion;
		}
		/**
		 * @return the devStatus
		 */
		public short getDevStatus() {
			return devStatus;
		}
		/**
		 * @param devStatus the devStatus to set
		 */
		public void setDevStatus(final short devStatus) {
			this.devStatus = devStatus;
		}
		/**
		 * @return the buildNumber
		 */
		public int getBuildNumber() {
			return buildNumber;
		}
		/**
		 * @param buildNumber the buildNumber to set
		 */
		public void setBuildNumber(final int buildNumber) {
			this.buildNumber = buildNumber;
		}
		/**
		 * @return the isDebug
		 */
		public boolean isDebug() {
			return debug;
		}
		/**
		 * @param debug the isDebug to set
		 */
		public void setDebug(final boolean debug) {
			this.debug = debug;
		}
	    
	}
	
}
