/*
 * Keeps a per-slot channel table (device name, port, channel, bank, program, output channel and an
 * assigned flag), with 64 slots before FIN_2K6 and 128 from then on. initialize fills every slot
 * not yet assigned with defaults: 16 slots per port, channels 1 to 16, and a device name per port
 * that from FIN_2K9 may come from a loaded VirtualInstrument. first finds a slot by device name or
 * port. setProgram and setOutputChannel also track the highest slot index they have been given.
 */
package com.talvovia.finaletools;

final class FinaleChannels
{
	private final Pdk fx;
	private final Version version;
	/**
	 * MAX_BANK is the port count and always equals MAX_CHANNEL / 16 (4 for 64 slots, 8 for 128),
	 * which keeps port index j / 16 inside portDeviceNames.
	 */
	private final int MAX_CHANNEL;
	private final int MAX_BANK;
	private final boolean[] assigned;
	private final String[] deviceName;
	private final short[] port;
	private final short[] channel;
	private final short[] bank;
	private final short[] program;
	private final short[] outputChannel;
	private boolean multiDevice = false;
	/**
	 * Highest index passed to setProgram or setOutputChannel, starting at 0; setBank does not move
	 * it.
	 */
	private int lastChannelProgrammed = 0;
	
	FinaleChannels( Pdk fx, Version version )
	{
		this.fx = fx;
		this.version = version;
		
		if( version.LT( Version.FIN_2K6 ) )
		{
			MAX_BANK = HALF_MAX_BANK;
			MAX_CHANNEL = HALF_MAX_CHANNEL;
		}
		else
		{
			MAX_BANK = WHOLE_MAX_BANK;
			MAX_CHANNEL = WHOLE_MAX_CHANNEL;
		}
		
		assigned = new boolean[MAX_CHANNEL];
		deviceName = new String[MAX_CHANNEL];
		port = new short[MAX_CHANNEL];
		channel = new short[MAX_CHANNEL];
		bank = new short[MAX_CHANNEL];
		program = new short[MAX_CHANNEL];
		outputChannel = new short[MAX_CHANNEL];
	}
	
	/**
	 * Getters and setters take a slot index from 0 to MAX_CHANNEL - 1 and throw
	 * ArrayIndexOutOfBoundsException outside it; device names are null until initialize has run.
	 */
	public boolean getAssigned( int i )
	{
		return assigned[i];
	}
	
	public String getDeviceName( int i )
	{
		return deviceName[i];
	}
	
	public short getPort( int i )
	{
		return port[i];
	}
	
	public short getChannel( int i )
	{
		return channel[i];
	}
	
	public short getBank( int i )
	{
		return bank[i];
	}
	
	public void setBank( int i, short value )
	{
		bank[i] = value;
	}
	
	public short getProgram( int i )
	{
		return program[i];
	}
	
	public void setProgram( int i, short value )
	{
		program[i] = value;
		if( i > lastChannelProgrammed )
		{
			lastChannelProgrammed = i;
		}
	}
	
	public short getOutputChannel( int i )
	{
		return outputChannel[i];
	}
	
	public void setOutputChannel( int i, short value )
	{
		outputChannel[i] = value;
		if( i > lastChannelProgrammed )
		{
			lastChannelProgrammed = i;
		}
	}
	
	public int getMaxChannel()
	{
		return MAX_CHANNEL;
	}
	
	public boolean isMultiDevice()
	{
		return multiDevice;
	}
	
	public int getLastChannelProgrammed()
	{
		return lastChannelProgrammed;
	}
	
	private void initializeDefault( boolean readNames )
	{
		try
		{
			String[] portDeviceNames = new String[MAX_BANK];
			// Instrument names are read only when the caller asks and the version is FIN_2K9 or
			// later; otherwise every port keeps the default label names[1] followed by its 1-based
			// number.
			boolean loadNames = readNames && version.GE( Version.FIN_2K9 );
			// i runs from 1 to MAX_BANK and is stored at i - 1, so port index 0 gets the label and
			// instrument number 1.
			short i = 1;
			boolean go = i <= MAX_BANK;
			while( go )
			{
				portDeviceNames[i - 1] = names[1] + i;
				if( loadNames )
				{
					VirtualInstrument instrument = new VirtualInstrument( fx, version );
					// The default label is kept when loading fails or the loaded name is empty.
					if( instrument.load( i ) && instrument.getName().length() > 0 )
					{
						portDeviceNames[i - 1] = instrument.getName();
					}
				}
				++i;
				go = i <= MAX_BANK;
			}
			
			int j = 0;
			go = j < MAX_CHANNEL;
			while( go )
			{
				// Set up the following only if not overridden
				if( !assigned[j] )
				{
					assigned[j] = true;
					// Slot 17 gets port 1 and channel (17 + 1) % 16 = 2, while slot 15 gives 16 %
					// 16 = 0, which becomes 16, so each port spans channels 1 to 16.
					port[j] = (short) ( j / 16 );
					deviceName[j] = portDeviceNames[port[j]];
					channel[j] = (short) ( ( j + 1 ) % 16 );
					if( channel[j] == 0 )
					{
						channel[j] = 16;
					}
					// Bank and program are reset to 0, but outputChannel keeps whatever value it
					// already holds.
					bank[j] = 0;
					program[j] = 0;
				}
				++j;
				go = j < MAX_CHANNEL;
			}
		}
		catch( Exception e )
		{
			throw new DoletRuntimeException( e, names[0] );
		}
	}
	
	/**
	 * An exact device-name match wins when a name is given; otherwise the first slot on the port
	 * is returned. A result of 0 means either no match or a match at slot 0, and null names before
	 * initialize end in a DoletRuntimeException.
	 */
	public short first( String deviceName, short portNumber )
	{
		try
		{
			if( deviceName.length() > 0 )
			{
				short i = 0;
				boolean go = i < MAX_CHANNEL;
				while( go )
				{
					if( this.deviceName[i].equals( deviceName ) )
					{
						return i;
					}
					++i;
					go = i < MAX_CHANNEL;
				}
			}
			short i = 0;
			boolean go = i < MAX_CHANNEL;
			while( go )
			{
				if( port[i] == portNumber )
				{
					return i;
				}
				++i;
				go = i < MAX_CHANNEL;
			}
			return 0;
		}
		catch( Exception e )
		{
			throw new DoletRuntimeException( e, names[2] );
		}
	}
	
	/**
	 * Slots already assigned, including by an earlier call, keep their values, so a repeated call
	 * only fills slots that are still unset.
	 */
	public void initialize( boolean loadInstrumentNames )
	{
		initializeDefault( loadInstrumentNames );
	}
	
	private final static int HALF_MAX_BANK = 4;
	private final static int HALF_MAX_CHANNEL = 64;
	private final static int WHOLE_MAX_BANK = HALF_MAX_BANK * 2;
	private final static int WHOLE_MAX_CHANNEL = HALF_MAX_CHANNEL * 2;
	
	/**
	 * Index 0 is the failure message for initialize, index 1 is the default device label prefix,
	 * and index 2 is the failure message for first.
	 */
	private static final String[] names =
	{
		decodeString( "".toCharArray() ),
		decodeString( "".toCharArray() ),
		decodeString( "".toCharArray() )
	};
	
	/**
	 * Same in-place five-key XOR scheme as the other decoders, with its own keys; it changes only
	 * the array from toCharArray.
	 */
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
					key = 'c';
					break;
				case 1:
					key = 'r';
					break;
				case 2:
					key = 'x';
					break;
				case 3:
					key = 'E';
					break;
				case 4:
					key = 'J';
					break;
			}
			chars[j++] ^= key;
			go = j < chars.length;
		}
		return new String( chars ).intern();
	}
}
