package com.talvovia.finaletools;

import org.w3c.dom.Element;

/**
 * The {@code DefaultFontPrefs} class is one of the document's default
 * fonts (prefs numbered by their use): the font number, size and effects.
 */

final class DefaultFontPrefs extends Prefs
{
    DefaultFontPrefs(final Pdk fx , final Version version)
    {
        super(fx , Extag.PF_DEFAULT_FONT , version);
        this.fx = fx;
    }

    /**
     * Copies the font, size and effects of another default font.
     *
     * @param prefs
     *            The default font to be copied.
     */
    void copyFrom(final DefaultFontPrefs prefs)
    {
        font = prefs.font;
        size = prefs.size;
        efx = prefs.efx;
    }

    /**
     * Returns the caret commands that set this font, size and effects at
     * the start of a text.
     *
     * @return The caret commands.
     */
    String carets()
    {
        try {
            final FontInfo fontInfo = new FontInfo(fx , getVersion());
            fontInfo.load(font);
            return fontInfo.carets(true) + SizeFont.sizeCarets(size) + Efx.carets(efx , getVersion());
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , "DefaultFontPrefs.carets");
        }
    }

    public short getFont()
    {
        return font;
    }

    public String getFontName()
    {
        return fx.fontNumToName(font);
    }

    public short getSize()
    {
        return size;
    }

    public short getEfx()
    {
        return efx;
    }

    public void setEfx(final short efx)
    {
        this.efx = efx;
    }

    /**
     * @param prefs
     *            Another default font.
     * @return Whether it has the same font, size and effects as this one.
     */
    boolean fontMatches(final DefaultFontPrefs prefs)
    {
        return font == prefs.font && size == prefs.size && efx == prefs.efx;
    }

    /**
     * Adds to an element the font attributes in which another font differs
     * from this one, the font the score's defaults give.
     *
     * @param element
     *            The element that gets the attributes.
     * @param scaling
     *            The scaling of the font size: the page scaling, or the page
     *            and system scaling.
     * @param prefs
     *            The font of the element's text.
     */
    void addFontAttributes(final Element element , final double scaling , final DefaultFontPrefs prefs)
    {
        try {
            final String fontName = prefs.getFontName();
            if(!fontName.equals(getFontName())) {
                element.setAttribute("font-family" , fontName);
            }
            if(prefs.size != size) {
                // the system scaling applies when the caller's scaling holds more than the page's
                DomTools.addFontSize(element , prefs.size , prefs.efx , !Pdk.almostEquals(scaling , Position.getPageScalingFactor()));
            }
            final boolean italic = Efx.setItalic(prefs.efx , false) != prefs.efx;
            if(italic != (Efx.setItalic(efx , false) != efx)) {
                element.setAttribute("font-style" , italic ? "italic" : "normal");
            }
            final boolean bold = Efx.setBold(prefs.efx , false) != prefs.efx;
            if(bold != (Efx.setBold(efx , false) != efx)) {
                element.setAttribute("font-weight" , bold ? "bold" : "normal");
            }
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , "DefaultFontPrefs.addFontAttributes");
        }
    }

    private final Pdk fx;

    private short font = 0;

    private short size = 0;

    private short efx = 0;
}
