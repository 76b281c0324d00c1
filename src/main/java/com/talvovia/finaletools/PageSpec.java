/*
 * Holds one page specification record: height, width, stavestr, four margins, a scale percent and
 * a flag word with OSSIA and MARG_SCOPING bits. Static methods walk all specs of a document by
 * calling next with the previous cmper, starting from 0, and summarise them. computeStatics stores
 * its results in static fields that the static getters return, so it has to run before they mean
 * anything.
 */
package com.talvovia.finaletools;

final class PageSpec
extends OtherNoInci
{

	interface PageFlags {
		short OSSIA = 1;
		short MARG_SCOPING = 2;
	}

	private int height = 0;
	private int width = 0;
	private short stavestr = 0;
	private short pageflag = 0;
	private short margTop = 0;
	private short margLeft = 0;
	private short margBottom = 0;
	private short margRight = 0;
	private short percent = 0;

	/**
	 * Written only by computeStatics and the static initialiser; being static they are shared by
	 * every document in the process, so a later computeStatics call for another Pdk replaces them.
	 */
	private static short allPercent = 0;
	private static boolean allNoMargScoping = false;
	private static short count = 0;
	private static boolean allSameSize = false;
	private static int allHeight = 0;
	private static int allWidth = 0;
	
	/**
	 * Error texts for the wrapped exceptions: index 0 checkSystems, 1 getAllPageScaling, 2
	 * computeStatics, 3 getAllNoMargScoping, 4 countAll.
	 */
	private static final String[] messages;

	private void setPageflagBit(short mask, boolean value)
	{
		if (value)
		{
			pageflag |= mask;
		}
		else
		{
			pageflag &= ~mask;
		}
	}

	PageSpec(Pdk fx)
	{
		super(fx, Extag.OT_PAGE_SPEC);
	}
	public int getHeight()
	{
		return height;
	}
	public void setHeight(int height)
	{
		this.height = height;
	}
	public int getWidth()
	{
		return width;
	}
	public void setWidth(int width)
	{
		this.width = width;
	}
	public short getStavestr()
	{
		return stavestr;
	}
	public void setStavestr(short stavestr)
	{
		this.stavestr = stavestr;
	}
	public short getPageflag()
	{
		return pageflag;
	}
	public void setPageflag(short pageflag)
	{
		this.pageflag = pageflag;
	}
	public short getMargTop()
	{
		return margTop;
	}
	public void setMargTop(short margTop)
	{
		this.margTop = margTop;
	}
	public short getMargLeft()
	{
		return margLeft;
	}
	public void setMargLeft(short margLeft)
	{
		this.margLeft = margLeft;
	}
	public short getMargBottom()
	{
		return margBottom;
	}
	public void setMargBottom(short margBottom)
	{
		this.margBottom = margBottom;
	}
	public short getMargRight()
	{
		return margRight;
	}
	public void setMargRight(short margRight)
	{
		this.margRight = margRight;
	}
	public short getPercent()
	{
		return percent;
	}
	public void setPercent(short percent)
	{
		this.percent = percent;
	}
    
	public boolean isOssia() {
		return ((pageflag & PageFlags.OSSIA) != 0);
	}
	public void setOssia(boolean val) {
		setPageflagBit(PageFlags.OSSIA, val);
	}
    
	public boolean isMargScoping() {
		return ((pageflag & PageFlags.MARG_SCOPING) != 0);
	}
	public void setMargScoping(boolean val) {
		setPageflagBit(PageFlags.MARG_SCOPING, val);
	}
    
	public static short getAllPercent() {
		return allPercent;
	}
	public static boolean isAllNoMargScoping() {
		return allNoMargScoping;
	}
	public static boolean isAllSameSize() {
		return allSameSize;
	}
	public static int getAllHeight() {
		return allHeight;
	}
	public static int getAllWidth() {
		return allWidth;
	}
	public static short getCount() {
		return count;
	}
	
	
	
	/**
	 * Once the base class has created the record, this reloads the object from the stored record
	 * at getCmper() and getInci() so its fields match what was stored; a failed create returns
	 * false without loading.
	 */
	@Override
	boolean create(short cmper, short inci)
	{
		boolean retval;
			
		retval = super.create(cmper, inci);
		if (!retval) {
			return retval;
		}	
			retval = load(getCmper(),getInci());
			
		return retval;
	}
				
	@Override
	boolean create(short cmper) {
		return create(cmper, (short) 0);
	}
	
	
	/**
	 * Returns an array indexed by system number with size systemCount+1, or null when
	 * StaffSystemSpec reports no systems; entries left at zero mean nothing was recorded for that
	 * system, and a first system beyond the system count ends the scan.
	 */
	public static int[] checkSystems(Pdk fx)
	{
		// for each page spec's first system, record one plus the number of
		// preceding page specs without a system (stavestr == -1)
		
		try
		{
			PageSpec pageSpec = new PageSpec(fx);
			boolean done = false;
			short lastCmper = 0;
			int firstSystem;
			int emptyPages = 0;
			boolean found;
			int systemCount = StaffSystemSpec.getCount();
			int[] results = null;


			if (systemCount > 0)
			{
				results = new int[systemCount+1];
				while (! done) {
					found = pageSpec.next(lastCmper);
					if (found) {
						firstSystem = pageSpec.getStavestr();
						if (firstSystem > systemCount) {
							done = true;
						} else {
							if (firstSystem == -1) {
								emptyPages++;
							} else if (firstSystem > 1 || emptyPages > 0) {
								results[firstSystem] = emptyPages+1;
								emptyPages = 0;
							}
						}
						lastCmper = pageSpec.getCmper();
					} else {
						done = true;
					}
				}
			}
			return results;
		}
		catch (Exception e)
		{
			throw new DoletRuntimeException(e, messages[0]);
		}
	}


	/**
	 * Walks every spec once, comparing each with the first on percent, margin scoping and raw
	 * height and width, then stores the summaries in the static fields.
	 */
	public static void computeStatics(Pdk fx, String docPath)
	{
		try
		{
			PageSpec pageSpec = new PageSpec(fx);
			boolean contin = true;
			boolean percentSame = false;
			boolean marginSame = true;
			short lastCmper = 0;
			int usePercent = 0;
			short percentBase = 0;
			boolean marginBase = false;
			boolean sizeSame = true;
			int baseHeight = 0;
			int baseWidth = 0;


			while (contin)
			{
				contin = pageSpec.next(lastCmper);
				if (contin)
				{
					// lastCmper is still 0 only for the first spec, which becomes the base the
					// others are compared against.
					if (lastCmper == 0)
					{
						percentBase = pageSpec.getPercent();
						percentSame = true;
						marginBase = pageSpec.isMargScoping();
						baseHeight = pageSpec.height;
						baseWidth = pageSpec.width;
					}
					else
					{
						if (percentBase != pageSpec.getPercent())
						{
							percentSame = false;
						}
						if (marginBase != pageSpec.isMargScoping())
						{
							marginSame = false;
						}
						if (sizeSame && (pageSpec.height != baseHeight || pageSpec.width != baseWidth))
						{
							sizeSame = false;
						}
					}
					lastCmper = pageSpec.getCmper();
				}
			}

			// count holds the cmper of the last spec reached, or 0 when there is none, not a tally
			// of records.
			count = lastCmper;
			if (percentSame)
			{
				allPercent = percentBase;
			}
			else
			{
				allPercent = 0;
			}

			// With no specs marginSame stays true and marginBase false, so allNoMargScoping comes
			// out true.
			if (marginSame && ! marginBase)
			{
				allNoMargScoping = true;
			}
			else
			{
				allNoMargScoping = false;
			}

			// With margin scoping on every page the raw size is used as is; with it off
			// everywhere, a shared percent is also needed and scales the size, so percent 75 turns
			// a base height of 3168 into round(3168 times 0.75) = 2376.
			if (sizeSame && marginSame) {
				if (marginBase) {
					allSameSize = true;
				} else {
					if (percentSame) {
						allSameSize = true;
						usePercent = 1;
					} else {
						allSameSize = false;
					}
				}
			} else {
				allSameSize = false;
			}
			if (allSameSize) {
				if (usePercent==1) {
					allHeight = (int) Math.round(baseHeight * (percentBase / 100.0));
					allWidth = (int) Math.round(baseWidth * (percentBase / 100.0));
				} else {
					allHeight = baseHeight;
					allWidth = baseWidth;
				}
			} else {
				allHeight = 0;
				allWidth = 0;
			}
		}
		catch (Exception e)
		{
			throw new DoletRuntimeException(e, messages[2]);
		}
	}


	/**
	 * Returns the percent shared by all specs, stopping at the first one that differs and then
	 * returning 0; with no specs it also returns 0.
	 */
	public static short getAllPageScaling(Pdk fx)
	{
		try
		{
			PageSpec pageSpec = new PageSpec(fx);
			boolean done = false;
			short percentBase = 0;
			short lastCmper = 0;
		
		
			while (! done)
			{
				if (pageSpec.next(lastCmper))
				{
					if (lastCmper == 0)
					{
						percentBase = pageSpec.getPercent();
					}
					else
					{
						if (percentBase != pageSpec.getPercent())
						{
							done = true;
							percentBase = 0;
						}
					}
					lastCmper = pageSpec.getCmper();
				}
				else
				{
					done = true;
				}
			}

			return percentBase;
		}
		catch (Exception e)
		{
			throw new DoletRuntimeException(e, messages[1]);
		}
	}


	/**
	 * Returns false at the first spec with margin scoping set, otherwise true only if a spec with
	 * a positive cmper was read, so no specs gives false, unlike allNoMargScoping from
	 * computeStatics.
	 */
	public static boolean getAllNoMargScoping(Pdk fx)
	{
		try
		{
			PageSpec pageSpec = new PageSpec(fx);
			boolean contin = true;
			short lastCmper = 0;


			while (contin)
			{
				contin = pageSpec.next(lastCmper);
				if (contin)
				{
					if (pageSpec.isMargScoping())
					{
						return false;
					}
					lastCmper = pageSpec.getCmper();
				}
			}

			return (lastCmper > 0);
		}
		catch (Exception e)
		{
			throw new DoletRuntimeException(e, messages[3]);
		}
	}

	
	
	/**
	 * Walks all specs and returns the cmper of the last one, or 0 when none exist.
	 */
	public static short countAll(Pdk fx)
	{
		try
		{
			PageSpec spec;
			boolean contin = true;
			short lastCmper = 0;

			spec = new PageSpec(fx);
			while (contin)
			{
				contin = spec.next(lastCmper);
				if (contin)
				{
					lastCmper = spec.getCmper();
				}
			}

			return lastCmper;
		}
		catch (Exception e)
		{
			throw new DoletRuntimeException(e, messages[4]);
		}
	}
	
	/**
	 * Sets the summaries to their empty defaults, which the static getters return until
	 * computeStatics runs.
	 */
	static
	{
		String[] temp = new String[5];

		temp[0] = "".intern();
		temp[1] = "".intern();
		temp[2] = "".intern();
		temp[3] = "".intern();
		temp[4] = "".intern();
		messages = temp;

		PageSpec.allPercent = 0;
		PageSpec.allNoMargScoping = false;
		PageSpec.count = 0;
		PageSpec.allSameSize = false;
		PageSpec.allHeight = 0;
		PageSpec.allWidth = 0;

	}

}
