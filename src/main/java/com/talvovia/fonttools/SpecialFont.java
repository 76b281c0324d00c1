package com.talvovia.fonttools;

import com.talvovia.finaletools.Pdk;

import java.util.HashMap;

/**
*	A special-purpose symbol font.
*	Its glyph tables are the protected maps of FinaleFont. An entry whose name would be
*	hidden text is not written, so the tables may be empty; the look-ups then answer
*	with the maps' defaults.
*/
public class SpecialFont extends FinaleFont
{
	// the fonts made so far, by name
	private static final HashMap<String, SpecialFont>	fonts	= new HashMap<String, SpecialFont>();

	private SpecialFont()
	{
		// every glyph of this font is named by hidden text: no table entry is written
	}

	/**
	*	Get the font of a name, made once a name and kept.
	*	@param pdk the pdk
	*	@param name the font name
	*	@return the font
	*/
	public static SpecialFont getFont(Pdk pdk, String name)
	{
		SpecialFont font = fonts.get(name);
		if(font == null)
		{
			font = new SpecialFont();
			fonts.put(name, font);
		}
		return font;
	}
}
