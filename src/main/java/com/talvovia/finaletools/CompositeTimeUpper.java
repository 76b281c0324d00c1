package com.talvovia.finaletools;

/**
 * Extag {@link Other} implementation for composite time signatures.
 * 
 */
final class CompositeTimeUpper extends Other
{
	private short main1 = 0;
	private short fraction1 = 0;
	private boolean chainstart1 = false;
	private short main2 = 0;
	private short fraction2 = 0;
	private boolean chainstart2 = false;
	
	/**
	 * Extag {@code OT_COMPOSITE_TIME_UPPER} record holding up to two main numbers of a composite
	 * time signature, each with its fraction and chain start flag.
	 * 
	 * @param pdk {@link Pdk}, not {@code null}
	 * @throws NullPointerException if {@code pdk} is {@code null}
	 */
	CompositeTimeUpper(Pdk pdk)
	{
		super(pdk, Extag.OT_COMPOSITE_TIME_UPPER);
	}

	/**
	 * Retrieve main number by position.
	 * 
	 * @param pos indexed item (0-1)
	 * @return main number by index (0 if index out of range)
	 */
	public short getMain(final int pos)
	{
		switch (pos)
		{
		case 0:
			return main1;
		case 1:
			return main2;
		}
		return 0;
	}

	/**
	 * Save main number by position; an index out of range (0-1) is ignored.
	 * 
	 * @param pos indexed item (0-1)
	 * @param <code>main</code> as {@code short}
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
		}
	}

	/**
	 * Retrieve fraction by position.
	 * 
	 * @param pos indexed item (0-1)
	 * @return fraction by index (0 if index out of range)
	 */
	public short getFraction(final int pos)
	{
		switch (pos)
		{
		case 0:
			return fraction1;
		case 1:
			return fraction2;
		}
		return 0;
	}

	/**
	 * Save fraction by item position; an index out of range (0-1) is ignored.
	 * 
	 * @param pos indexed item (0-1)
	 * @param <code>fraction</code> as {@code short}
	 */
	public void setFraction(final int pos, final short fraction)
	{
		switch (pos)
		{
		case 0:
			fraction1 = fraction;
			break;
		case 1:
			fraction2 = fraction;
			break;
		}
	}

	/**
	 * Retrieve chain start flag indexed by position.
	 * 
	 * @param pos index (0-1)
	 * @return true if {@link #chainstart1} or {@link #chainstart2} when index = 0 or 1 respectively;
	 *         false if {@code pos} is out of range
	 */
	public boolean isChainstart(final int pos)
	{
		switch (pos)
		{
		case 0:
			return chainstart1;
		case 1:
			return chainstart2;
		}
		return false;
	}

	/**
	 * Set chain start flag indexed by position; an index out of range is ignored.
	 * 
	 * @param pos index (0-1)
	 * @param <code>chainStart</code> as {@code boolean}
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
		final CompositeTimeUpper other = (CompositeTimeUpper) obj;
		if (chainstart1 != other.chainstart1)
			return false;
		if (chainstart2 != other.chainstart2)
			return false;
		if (fraction1 != other.fraction1)
			return false;
		if (fraction2 != other.fraction2)
			return false;
		if (main1 != other.main1)
			return false;
		if (main2 != other.main2)
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 0;
		result = prime * result + main1;
		result = prime * result + fraction1;
		result = prime * result + (chainstart1 ? 1 : 0);
		result = prime * result + main2;
		result = prime * result + fraction2;
		result = prime * result + (chainstart2 ? 1 : 0);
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
			final CompositeTimeUpper srcCtu = new CompositeTimeUpper(pdk);
			final CompositeTimeUpper dstCtu = new CompositeTimeUpper(pdk);
			short itemNum = 0;
			while (true)
			{
				if (itemNum > Short.MAX_VALUE)
					break;
				final boolean srcFound = srcCtu.load(srcNum, itemNum);
				final boolean dstFound = dstCtu.load(dstNum, itemNum);
				if (srcFound && dstFound)
				{
					if (!srcCtu.equals(dstCtu))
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
			throw new DoletRuntimeException(e, ERROR_MESSAGES[0]);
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
			final CompositeTimeUpper ctu = new CompositeTimeUpper(pdk);
			short itemNum = 0;
			while (ctu.load(num, itemNum))
			{
				itemNum++;
			}
			while (--itemNum >= 0)
			{
				ctu.load(num, itemNum);
				ctu.delete();
			}
		}
		catch (final Exception e)
		{
			throw new DoletRuntimeException(e, ERROR_MESSAGES[1]);
		}
	}
	
	// ----------------------------  Encrypted Error messages ---------------------------------
	
	private static final String[] ERROR_MESSAGES = { decode(""), decode("") };
	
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
			case 0: key = 117; break;
			case 1: key = 44; break;
			case 2: key = 80; break;
			case 3: key = 121; break;
			default: key = 111; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
