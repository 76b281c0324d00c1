package com.talvovia.finaletools;

/**
 * Extag ClefDef implementation.
 * 
 */
final class ClefDef extends Globals
{
	private short adjust = 0; 
	private short clefCharNative = 0; 
	private int clefChar = 0; 
	private short clefYdisp = 0; 
	private short baseAdjust = 0; 
	private short shapeID = 0; 
	private short font = 0; 
	private short size = 0; 
	private short efx = 0; 
	private short flag = 0; 

	
	/**
	 * "Composite structure contained in an {@link Extag#OBJECT_CLASS_DEF}. An instance of {@code GB_CLEF_DEF}
	 * defines a clef, including the point over which the clef is to be aligned. Onstaff the clef is
	 * clipped against the staffrect, if a staff exists, or else drawn with a line width of 0 wherever it
	 * appears. This way, clefs can be either visible or invisible onstaff: e.g., when one transposing
	 * instrument clef ends and another begins, the clef before the one changes should be invisible. In the
	 * palette, a clef must always be visible."
	 * 
	 * @param pdk {@link Pdk}, not {@code null}.
	 * @param version {@link Version}, not {@code null}.
	 * @throws NullPointerException if {@code pdk} is {@code null} or if {@code version} is {@code null}.
	 */
	ClefDef(final Pdk pdk, final Version version)
	{
		super(pdk, Extag.GB_CLEF_DEF, version);
	}
	
	/**
	 * Set the flag's bit value.
	 * 
	 * @param bitmask short, the bit to set.
	 * @param flagValue boolean
	 */
	private void setFlagBit(short bitmask, boolean flagValue)
	{
		if (flagValue)
			flag |=  bitmask;
		else flag &= ~bitmask;
	}
	
	/**
	 * The stored offset in half-spaces from the clef's normal resting position on staff to the position
	 * actually required on the staff. The actual location will be this position plus the resting 
	 * position adjusted by any global offset.
	 * 
	 * @return short
	 */
	public short getAdjust()
	{
		return adjust;
	}

	/**
	 * Set stored offset.
	 * 
	 * @param <code>adjust</code> as {@code short}
	 */
	public void setAdjust(final short adjust)
	{
		this.adjust = adjust;
	}
	
	/**
	 * Unicode character to use for drawing the clef in {@code font} and {@code size}, when
	 * {@code useOwnFont} is set and {@code Shape == false}. Note that if the font is not installed,
	 * this value is used as a default only, since {@code clefCharNative} is preferred.
	 * 
	 * @return int
	 */
	public int getClefChar()
	{
		return clefChar;
	}

	/**
	 * Set the clef character.
	 * 
	 * @param <code>clefChar</code> as int
	 */
	public void setClefChar(final int clefChar)
	{
		this.clefChar = clefChar;
	}
	
	/**
	 * For {@code useOwnFont} and {@code Shape == false}: The native-only unsigned char character code to
	 * use for drawing the clef in {@code font} and {@code size}. This value should be used by default,
	 * since it promises consistent metrics. However, unlike {@code clefChar}, this is not Unicode and
	 * should not be used on the macOS platform. If the font is not present, {@code clefChar} is used.
	 * 
	 * @return short
	 */
	public short getClefCharNative()
	{
		return clefCharNative;
	}

	/**
	 * Set the clef character (native).
	 * 
	 * @param clefCharNative short
	 */
	public void setClefCharNative(final short clefCharNative)
	{
		this.clefCharNative = clefCharNative;
	}

	/**
	 * For {@code useOwnFont} and {@code Shape == false}: If needed, a distance to drop when printing as
	 * text in a non-wrapped line in order to align the clef with the non-wrapped system context. This is
	 * needed only if (a) {@code baseAdjust != 0}, (b) the clef is always displayed beyond the first
	 * system (because it is displayed beyond the first measure on the first system, whether by default
	 * or through {@link ClefList}), (c) the clef is output by a font whose top is not the top of the
	 * reference area of the font (e.g. sans serif fonts output as in {@code fonttype} {@code F_ARIAL}),
	 * and (d) the note displayed immediately after the clef is negative (i.e., does not sit on the
	 * staff).
	 * 
	 * @return short
	 */
	public short getClefYdisp()
	{
		return clefYdisp;
	}

	/**
	 * Set vertical alignment.
	 * 
	 * @param <code>clefYdisp</code> as {@code short}
	 */
	public void setClefYdisp(final short clefYdisp)
	{
		this.clefYdisp = clefYdisp;
	}
	
	/**
	 * The stored offset in half-spaces from the resting position on staff (with up-stems) to the natural
	 * position on staff, counting from the second staff position up. This is in addition to
	 * {@link #adjust}. For treble this is 2; +1 for moving up by half-spaces, –2 for engraving
	 * (transposing) treble when writing in bass.
	 * 
	 * @return short
	 */
	public short getBaseAdjust()
	{
		return baseAdjust;
	}

	/**
	 * Set the base adjustment.
	 * 
	 * @param <code>baseAdjust</code> as {@code short}
	 * @see #getBaseAdjust()
	 */
	public void setBaseAdjust(final short baseAdjust)
	{
		this.baseAdjust = baseAdjust;
	}
	
	/**
	 * If {@code Shape == true && useOwnFont}, the shape number is stored here. Otherwise a font and symbol are chosen
	 * (from the native C font or the associated Unicode font for {@code clefChar}), and this field is unused. In the
	 * shape palette {@code 60001} is G-clef, {@code 60002} is F-clef, and {@code 60003} is C-clef.
	 * 
	 * @return short
	 */
	public short getShapeID()
	{
		return shapeID;
	}

	/**
	 * Set {@code GB_CLEF_DEF}'s shape ID.
	 * 
	 * @param <code>shapeID</code> as {@code short}
	 */
	public void setShapeID(final short shapeID)
	{
		this.shapeID = shapeID;
	}
	
	/**
	 * If {@code useOwnFont && Shape == true}, {@code font} is filled in as described in the section
	 * "Font Handling" in {@code OTHER.doc}. Otherwise {@code font}
	 * is {@code F_DEFAULT} when this is a text clef, {@code F_MUSIC} when this is a shape clef. The
	 * default font size for F-clef is 16, and for the other two clefs is 19. Negative sizes and sizes
	 * over 255 are reserved.
	 * 
	 * @return short
	 */
	public short getFont()
	{
		return font;
	}
	
	/**
	 * Saves font index to {@code GB_CLEF_DEF}.
	 * 
	 * @param <code>font</code> as {@code short}
	 */
	public void setFont(final short font)
	{
		this.font = font;
	}
	
	/**
	 * If {@code useOwnFont && Shape == true}, {@code size} is filled in as described in the section
	 * "Font Handling" in {@code OTHER.doc}. Otherwise
	 * {@code size} is 24 when this is a shape clef, 0 when this is a text clef, and clef size should
	 * be taken from context.
	 * 
	 * @return short
	 */
	public short getSize()
	{
		return size;
	}
	
	/**
	 * Set the size of the font.
	 * 
	 * @param <code>size</code> as {@code short}
	 */
	public void setSize(final short size)
	{
		this.size = size;
	}
	
	/**
	 * {@code 0}, {@code FX_SMALL}, or {@code FX_TINY}. This selector applies if the clef symbol is
	 * from the music font or is a user-defined graphic.
	 * 
	 * @return short
	 */
	public short getEfx()
	{
		return efx;
	}
	
	/**
	 * Set effects bit map.
	 * 
	 * @param <code>efx</code> as {@code short}
	 */
	public void setEfx(final short efx)
	{
		this.efx = efx;
	}
	
	/**
	 * Flag bit map.
	 * 
	 * @return short (bit map)
	 */
	public short getFlag()
	{
		return flag;
	}
	
	/**
	 * Set flag bit map.
	 * 
	 * @param flag short flag settings
	 */
	public void setFlag(short flag)
	{
		this.flag = flag;
	}
	
	/**
	 * {@code false} for a text clef, {@code true} for a clef that should be drawn with a shape font or
	 * out of the shape palette. However, if this value is {@code true} but {@link #isUseOwnFont()} is not also set and
	 * {@code Shape == false}, this is treated as an G-clef, F-clef, or C-clef in the default font.
	 * 
	 * @return boolean
	 */
	public boolean isShape()
	{
		return (flag & Flags.IS_SHAPE) != 0;
	}

	/**
	 * Set the shape flag.
	 * 
	 * @param <code>shape</code> as {@code boolean}
	 */
	public void setShape(final boolean shape)
	{
		setFlagBit(Flags.IS_SHAPE, shape);
	}
	
	/**
	 * For text and shape clefs. {@code true} if the clef symbol is from a font other than the default
	 * music font, or there is a boost in the clef size other than what should be default from context (as
	 * currently happens for staves that are scaled down).
	 * 
	 * @return boolean
	 */
	public boolean isUseOwnFont()
	{
		return (flag & Flags.USE_OWN_FONT) != 0;
	}
	
	/**
	 * Set the use of an author defined font for the clef.
	 * 
	 * @param <code>ownFont</code> as {@code boolean}
	 */
	public void setUseOwnFont(final boolean ownFont)
	{
		setFlagBit(Flags.USE_OWN_FONT, ownFont);
	}

	private interface Flags
	{
		/**
		 * See {@link ClefDef#isShape()}.
		 */
		short IS_SHAPE = 0x0001;

		/**
		 * See {@link ClefDef#isUseOwnFont()}.
		 */
		short USE_OWN_FONT = 0x0002;
	}
	
}
