package com.talvovia.fonttools;

import com.talvovia.finaletools.Pdk;

import java.util.HashMap;

/**
*	A percussion font.
*	Its glyph tables are the protected maps of FinaleFont. An entry whose name would be
*	hidden text is not written, so the tables may be empty; the look-ups then answer
*	with the maps' defaults.
*/
class PercussionFont extends FinaleFont
{
	// the fonts made so far, by name
	private static final HashMap<String, PercussionFont>	fonts	= new HashMap<String, PercussionFont>();

	private PercussionFont()
	{
		// every glyph of this font is named by hidden text: no table entry is written
	}

	/**
	*	Get the font of a name, made once a name and kept.
	*	@param pdk the pdk
	*	@param name the font name
	*	@return the font
	*/
	static PercussionFont getFont(Pdk pdk, String name)
	{
		PercussionFont font = fonts.get(name);
		if(font == null)
		{
			font = new PercussionFont();
			fonts.put(name, font);
		}
		return font;
	}
}
