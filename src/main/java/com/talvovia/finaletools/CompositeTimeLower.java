package com.talvovia.finaletools;

/**
 * Extag {@link Other} implementation for composite time signatures.
 * 
 */
final class CompositeTimeLower extends Other
{
	private short main1 = 0;
	private boolean chainstart1 = false;
	private short main2 = 0;
	private boolean chainstart2 = false;
	private short main3 = 0;
	private boolean chainstart3 = false;
	
	/**
	 * Extag {@code OT_COMPOSITE_TIME_LOWER} record holding up to three main numbers of a composite
	 * time signature, each with its chain start flag.
	 * <p>
	 * @param pdk {@link Pdk}, not {@code null}
	 * @throws NullPointerException if {@code pdk} is {@code null}
	 */
	CompositeTimeLower(Pdk pdk)
	{ 
		super(pdk, Extag.OT_COMPOSITE_TIME_LOWER);
	}
	
	/**
	 * Retrieve main number by position.
	 * 
	 * @param pos indexed item (0-2)
	 * @return main number by index (0 if index out of range)
	 */
	public short getMain(final int pos)
	{
		switch (pos)
		{
			case 0: return main1;
			case 1: return main2;
			case 2: return main3;
		}
		return 0;
	}
	
	/**
	 * Save main number by position; an index out of range (0-2) is ignored.
	 * 
	 * @param pos indexed item (0-2)
	 * @param main main number
	 */
	public void setMain(final int pos, final short main)
	{
		switch (pos)
		{
			case 0: 
				main1 = main;
				break;
			case 1: 
				main2 = main;
				break;
			case 2: 
				main3 = main;
				break;
		}
	}
	
	/**
	 * Retrieve chain start flag indexed by position.
	 * 
	 * @param pos index (0-2)
	 * @return true if {@link #chainstart1}, {@link #chainstart2} or {@link #chainstart3} when index = 0, 1, or 2 respectively;
	 *         false if {@code pos} is out of range
	 */
	public boolean isChainstart(final int pos)
	{
		switch (pos)
		{
			case 0: return chainstart1;
			case 1: return chainstart2;
			case 2: return chainstart3;
		}
		return false;
	}
	
	/**
	 * Set chain start flag indexed by position; an index out of range is ignored.
	 * 
	 * @param pos index (0-2)
	 * @param chainStart chain start flag
	 */
	public void setChainstart(final int pos, final boolean chainStart)
	{
		switch (pos)
		{
			case 0: 
				chainstart1 = chainStart;
				break;
			case 1: 
				chainstart2 = chainStart;
				break;
			case 2: 
				chainstart3 = chainStart;
				break;
		}
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final CompositeTimeLower other = (CompositeTimeLower) obj;
		if (chainstart1 != other.chainstart1)
			return false;
		if (chainstart2 != other.chainstart2)
			return false;
		if (chainstart3 != other.chainstart3)
			return false;
		if (main1 != other.main1)
			return false;
		if (main2 != other.main2)
			return false;
		if (main3 != other.main3)
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 0;
		result = prime * result + main1;
		result = prime * result + (chainstart1 ? 1 : 0);
		result = prime * result + main2;
		result = prime * result + (chainstart2 ? 1 : 0);
		result = prime * result + main3;
		result = prime * result + (chainstart3 ? 1 : 0);
		return result;
	}

	/**
	 * Check if all incis {@code srcNum} are equal to {@code dstNum}
	 * incis.
	 * 
	 * @param pdk Pdk instance
	 * @param srcNum item number to be found
	 * @param dstNum item number to be evaluated against
	 * @return true if both incis are equal
	 */
	public static boolean allIncisEqual(final Pdk pdk, final short srcNum, final short dstNum)
	{
		try
		{
			final CompositeTimeLower srcCtl = new CompositeTimeLower(pdk);
			final CompositeTimeLower dstCtl = new CompositeTimeLower(pdk);
			short itemNum = 0;
			while (true)
			{
				if (itemNum > Short.MAX_VALUE)
					break;
				final boolean srcFound = srcCtl.load(srcNum, itemNum);
				final boolean dstFound = dstCtl.load(dstNum, itemNum);
				if (srcFound && dstFound)
				{
					if (!srcCtl.equals(dstCtl))
						break;
				}
				// both incis iterated
				else if (!srcFound && !dstFound)
					return itemNum > 0;
				else break; // but either loop didn't finish iterating; not equal
				itemNum++;
			}
		}
		catch (final Exception e)
		{
			throw new DoletRuntimeException(e, ERROR_RETRIEVE);
		}
		return false;
	}

	/**
	 * Delete all incis with {@code num}.
	 * 
	 * @param pdk Pdk instance
	 * @param num incis number to delete
	 */
	public static void deleteAllIncis(final Pdk pdk, final short num)
	{
		try
		{
			final CompositeTimeLower ctl = new CompositeTimeLower(pdk);
			short itemNum = 0;
			while (ctl.load(num, itemNum))
			{
				itemNum++;
			}
			while (--itemNum >= 0)
			{
				ctl.load(num, itemNum);
				ctl.delete();
			}
		}
		catch (final Exception e)
		{
			throw new DoletRuntimeException(e, ERROR_DELETE);
		}
	}
	
	// ----------------------------  Encrypted Error messages ---------------------------------
	
	private static final String ERROR_DELETE = decode("");
	private static final String ERROR_RETRIEVE = decode("");
	
	/**
	 * Decode an encrypted message by XOR with a repeating five character key.
	 * 
	 * @param encoded encrypted text
	 * @return decoded, interned text
	 */
	private static String decode(final String encoded)
	{
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0: key = 109; break;
				case 1: key = 68; break;
				case 2: key = 50; break;
				case 3: key = 16; break;
				default: key = 32; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
