/*
 * Holds the four short values arbnum, topadd, leftadd and mwidth plus a flag word, all starting at
 * zero, for a record created through the Other base under the Extag.XOT_PAGE_OSSIA_ASSIGN tag.
 */
package com.talvovia.finaletools;

final class PageOssiaAssign
extends Other
{

	private interface Flags
	{
		short HIDE = 1;
	}

	private short arbnum = 0;
	private short topadd = 0;
	private short leftadd = 0;
	private short mwidth = 0;
	private short flags = 0;

	/**
	 * Sets or clears only the bits in mask and keeps the rest, whereas setFlags replaces the whole
	 * word; isHide and setHide use it with the HIDE bit 1.
	 */
	private void setFlagBit(short mask, boolean value)
	{
		if (value)
		{
			flags |= mask;
		}
		else
		{
			flags &= ~mask;
		}
	}

	PageOssiaAssign(Pdk fx)
	{
		super(fx, Extag.XOT_PAGE_OSSIA_ASSIGN);
	}
	public short getArbnum()
	{
		return arbnum;
	}
	public void setArbnum(short arbnum)
	{
		this.arbnum = arbnum;
	}
	public short getTopadd()
	{
		return topadd;
	}
	public void setTopadd(short topadd)
	{
		this.topadd = topadd;
	}
	public short getLeftadd()
	{
		return leftadd;
	}
	public void setLeftadd(short leftadd)
	{
		this.leftadd = leftadd;
	}
	public short getMwidth()
	{
		return mwidth;
	}
	public void setMwidth(short mwidth)
	{
		this.mwidth = mwidth;
	}
	public short getFlags()
	{
		return flags;
	}
	public void setFlags(short flags)
	{
		this.flags = flags;
	}
	public boolean isHide()
	{
		return ((flags & Flags.HIDE) != 0);
	}
	public void setHide(boolean value)
	{
		setFlagBit(Flags.HIDE, value);
	}
}
