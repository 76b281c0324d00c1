package com.talvovia.fonttools;

import com.talvovia.finaletools.Pdk;

import java.util.HashMap;

/**
*	A music font.
*	Its glyph tables are the protected maps of FinaleFont. An entry whose name would be
*	hidden text is not written, so the tables may be empty; the look-ups then answer
*	with the maps' defaults.
*/
public class MusicFont extends FinaleFont
{
	// the fonts made so far, by name
	private static final HashMap<String, MusicFont>	fonts	= new HashMap<String, MusicFont>();
	// the generic music font, whose tables use the generic glyph names
	private static final MusicFont	generic	= new MusicFont();

	private MusicFont()
	{
		// every glyph of this font is named by hidden text: no table entry is written
	}

	/**
	*	Get the font of a name, made once a name and kept.
	*	@param pdk the pdk
	*	@param name the font name
	*	@return the font
	*/
	public static MusicFont getFont(Pdk pdk, String name)
	{
		MusicFont font = fonts.get(name);
		if(font == null)
		{
			font = new MusicFont();
			fonts.put(name, font);
		}
		return font;
	}
	/**
	*	Get the generic music font, which maps generic glyph names to characters.
	*	@return the generic music font
	*/
	public static MusicFont getGeneric()
	{
		return generic;
	}
	/**
	*	Test a name for one of the known music fonts.
	*	@param name the font name
	*	@return true if a known music font, or false if other or unknown
	*/
	public static boolean hasFont(String name)
	{
		return musicFonts.contains(name);
	}
}
