package com.talvovia.finaletools;

/**
 * The {@code TextExpression} class is the definition of a text expression,
 * keyed by its cmper. Before 2004 it holds its text, font, size and
 * effects itself; from 2004 on its text is in a text block named by its
 * text ID key.
 */

final class TextExpression extends Expression
{
    TextExpression(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_TEXT_EXPRESSION , version);
        this.fx = fx;
    }

    public String getText()
    {
        return text;
    }

    public void setText(final String text)
    {
        this.text = text;
    }

    public short getFont()
    {
        return SizeFont.getFont(sizeFont);
    }

    public short getSize()
    {
        return SizeFont.getSize(sizeFont);
    }

    /**
     * @param sizeFont
     *            The size and the font number, packed as {@code SizeFont} packs them.
     */
    public void setSizeFont(final short sizeFont)
    {
        this.sizeFont = sizeFont;
    }

    public short getEfx()
    {
        return efx;
    }

    public void setEfx(final short efx)
    {
        this.efx = efx;
    }

    public String getEncoding()
    {
        return encoding;
    }

    /**
     * @return the cmper of the text block that holds the text (2004 on).
     */
    public short getTextIDKey()
    {
        return textIDKey;
    }

    /**
     * @return Whether the expression has an enclosure record.
     */
    public boolean isNewEnclosure()
    {
        return newEnclosure;
    }

    public short getMeasExprAlign()
    {
        return measExprAlign;
    }

    public short getNoteExprAlign()
    {
        return noteExprAlign;
    }

    /**
     * @return the cmper of the marking category of the expression.
     */
    public short getCategoryID()
    {
        return categoryID;
    }

    public boolean isDirective()
    {
        return directive;
    }

    /**
     * Creates this text expression from an imported direction: from 2004 on
     * its text goes into a raw text and a text block that the expression
     * names. The expression takes the playback of the sound, the alignment
     * of the justification, the directive flag and the marking category;
     * an enclosure other than none is written as the expression's
     * enclosure record. The values are those that
     * {@code InputText.toString(Pdk, TextExpression)} reads back.
     *
     * @param encoding
     *            The encoding of the text, kept before 2012.
     * @param sound
     *            The sound of the direction, already parsed, or {@code null}.
     * @param enclosure
     *            The enclosure of the direction.
     * @param justify
     *            The justification of the direction.
     * @param halign
     *            The horizontal alignment of the direction.
     * @param directive
     *            Whether the direction is a directive.
     * @param categoryID
     *            The marking category of the expression.
     * @param importer
     *            The import under way.
     * @return Whether the expression was created.
     */
    boolean addDirection(final String encoding , final InputSound sound , final String enclosure , final String justify , final String halign , final String directive , final short categoryID , final FinaleFromXml importer)
    {
        try {
            if(getVersion().LT(Version.FIN_2012)) {
                this.encoding = encoding;
            }
            if(sound != null) {
                setAuxdata1(sound.getType());
                setValue(sound.getValue());
            }
            final short align = justify.equals("left") ? 0 : justify.equals("center") ? (short)1 : justify.equals("right") ? (short)2 : measExprAlign;
            measExprAlign = align;
            if(getVersion().LT(Version.FIN_2K9)) {
                noteExprAlign = align;
            }
            this.directive = directive.equals("yes");
            this.categoryID = categoryID;
            newEnclosure = enclosure.length() > 0 && !enclosure.equals("none");
            if(getVersion().GE(Version.FIN_2K4)) {
                textIDKey = TextBlock.create(fx , getVersion() , Extag.TX_TEXT_EXPRESSION , text , encoding);
                if(textIDKey == 0) {
                    return false;
                }
            }
            if(!create((short)-1)) {
                return false;
            }
            if(newEnclosure) {
                final TextExpEnclosure textExpEnclosure = new TextExpEnclosure(fx);
                final Enclosure shape = textExpEnclosure.getEnclosure();
                // the shapes in the order InputText.toString names them
                shape.setSides(enclosure.equals("circle") || enclosure.equals("oval") ? (short)2 : enclosure.equals("square") || enclosure.equals("rectangle") ? (short)1 : 0);
                shape.setEqualAspect(enclosure.equals("circle") || enclosure.equals("square"));
                return textExpEnclosure.create(getCmper());
            }
            return true;
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , "TextExpression.addDirection");
        }
    }

    private final Pdk fx;

    private String text = "";

    private short sizeFont = 0;

    private short efx = 0;

    private String encoding = "";

    private short textIDKey = 0;

    private boolean newEnclosure = false;

    private short measExprAlign = 0;

    private short noteExprAlign = 0;

    private boolean directive = false;

    private short categoryID = 0;
}
