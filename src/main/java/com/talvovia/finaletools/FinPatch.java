/*
 * Holds the three patch and bank slots of the xotFIN_PATCH extag, addressed by index 0 to 2, and
 * turns one slot into 1-based patch and bank numbers. createXmlValues reads the chosen slot
 * through the same index getters, splits the patch word into a type byte and a patch byte, and
 * stores the results in xmlPatch and xmlBank. getXmlPatch and getXmlBank only return what the last
 * createXmlValues call stored, so they read 0 until it has run.
 */
package com.talvovia.finaletools;

/**
 * xotFIN_PATCH extag.
 */
final class FinPatch extends Other
{
	private final Pdk fx;
	
	FinPatch( Pdk fx )
	{
		super( fx, Extag.XOT_FIN_PATCH );
		this.fx = fx;
	}
	
	private short patchAndPatchType1 = 0;
	private short bankData1 = 0;
	private short patchAndPatchType2 = 0;
	private short bankData2 = 0;
	private short patchAndPatchType3 = 0;
	private short bankData3 = 0;
	private int xmlPatch = 0;
	private int xmlBank = 0;
	
	/**
	 * Values for the patch type taken from the patch word; only PC changes the outcome in
	 * createXmlValues, where it makes the bank number 0.
	 */
	interface PatchType
	{
		short PC = 0;
		short C0_C32_PC = 1;
		short C0_PC = 2;
		short C32_PC = 3;
		short PC_PC = 4;
	}
	
	/**
	 * Indexes outside 0 to 2 return 0 here and in getPatchAndPatchType, and the two setters ignore
	 * them silently.
	 */
	public short getBankData( int index )
	{
		switch( index )
		{
			case 0:
				return bankData1;
			case 1:
				return bankData2;
			case 2:
				return bankData3;
		}
		return 0;
	}
	
	public void setBankData( int index, short data )
	{
		switch( index )
		{
			case 0:
				bankData1 = data;
				break;
			case 1:
				bankData2 = data;
				break;
			case 2:
				bankData3 = data;
				break;
		}
	}
	
	public short getPatchAndPatchType( int index )
	{
		switch( index )
		{
			case 0:
				return patchAndPatchType1;
			case 1:
				return patchAndPatchType2;
			case 2:
				return patchAndPatchType3;
		}
		return 0;
	}
	
	public void setPatchAndPatchType( int index, short data )
	{
		switch( index )
		{
			case 0:
				patchAndPatchType1 = data;
				break;
			case 1:
				patchAndPatchType2 = data;
				break;
			case 2:
				patchAndPatchType3 = data;
				break;
		}
	}
	
	public int getXmlPatch()
	{
		return xmlPatch;
	}
	
	public int getXmlBank()
	{
		return xmlBank;
	}
	
	/**
	 * An out-of-range index reads 0 from both getters, which yields xmlPatch 1 and xmlBank 0.
	 * Failures are wrapped in a DoletRuntimeException.
	 */
	public void createXmlValues( short index )
	{
		try
		{
			short patchData = getPatchAndPatchType( index );
			short bankData = getBankData( index );
			
			short patchType = Pdk.hiOneByte( patchData );
			// Only the low byte is kept, so patch data 0x0105 gives patch 6, and the result always
			// lies between 1 and 256.
			xmlPatch = ( patchData & 0x00FF ) + 1;
			// For types other than PC, the bank is high byte times 128 plus low byte plus one:
			// bank data 0x0203 gives 2 * 128 + 3 + 1 = 260.
			if( patchType != PatchType.PC )
			{
				// bank MSB in the high byte, LSB in the low byte
				xmlBank = ( ( bankData >>> 8 ) * 128 ) + ( bankData & 0x00FF ) + 1;
			}
			else
			{
				xmlBank = 0;
			}
		}
		catch( Exception e )
		{
			throw new DoletRuntimeException( e, MESSAGES );
		}
	}
	
	private static final String MESSAGES = decodeString( "".toCharArray() );
	
	private static String decodeString( char[] chars )
	{
		boolean go = 0 < chars.length;
		int j = 0;
		char key = 1;
		while( go )
		{
			switch( j % 5 )
			{
				case 0:
					key = 'k';
					break;
				case 1:
					key = ')';
					break;
				case 2:
					key = 27;
					break;
				case 3:
					key = 'M';
					break;
				case 4:
					key = 'O';
					break;
			}
			chars[j++] ^= key;
			go = j < chars.length;
		}
		return new String( chars ).intern();
	}
}
