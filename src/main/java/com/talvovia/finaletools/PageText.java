package com.talvovia.finaletools;

/**
 * The {@code PageText} class is the assignment of a text block to pages,
 * keyed by a page (0 for a range of pages) and an inci: the block, the
 * first and last page of the range, and the text's position on the page.
 */

final class PageText extends Other
{
    PageText(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_PAGE_TEXT , version);
        this.fx = fx;
    }

    /**
     * Writes a credit as a page text: its raw text, a text block that holds
     * it, and the page text that places the block on the credit's page,
     * at the credit's position, with its alignments (0, 1, 2 from the
     * start, middle and end of each; the horizontal alignment is the
     * justification where the credit gives none).
     *
     * @param text
     *            The text, with its caret commands.
     * @param encoding
     *            The encoding of the text, kept before 2012.
     * @param x
     *            The horizontal position, in tenths.
     * @param y
     *            The vertical position, in tenths.
     * @param justify
     *            The justification of the credit.
     * @param halign
     *            The horizontal alignment of the credit.
     * @param valign
     *            The vertical alignment of the credit.
     * @param page
     *            The page of the credit.
     * @return Whether the page text was created.
     */
    boolean addCredit(final String text , final String encoding , final double x , final double y , final String justify , final String halign , final String valign , final short page)
    {
        try {
            block = TextBlock.create(fx , getVersion() , Extag.TX_TEXT_BLOCK , text , encoding);
            if(block == 0) {
                return false;
            }
            startPage = page;
            endPage = page;
            xDisp = (short)Math.round(x * Position.getEvpuFactor());
            yDisp = (short)Math.round(y * Position.getEvpuFactor());
            justification = align(justify , justification);
            hAlign = align(halign , justification);
            vAlign = align(valign , vAlign);
            return create((short)0 , (short)-1);
        }
        catch(Exception e) {
            throw new DoletRuntimeException(e , "PageText.addCredit");
        }
    }

    /**
     * @return the alignment (0, 1, 2) that value names, or otherwise when it names none.
     */
    private static short align(final String value , final short otherwise)
    {
        return value.equals("left") || value.equals("top") ? 0 : value.equals("center") || value.equals("middle") ? (short)1 : value.equals("right") || value.equals("bottom") ? (short)2 : otherwise;
    }

    /**
     * @return Whether the text is an annotation, not part of the printed page.
     */
    public boolean isAnnotation()
    {
        return annotation;
    }

    /**
     * @return the cmper of the text block.
     */
    public short getBlock()
    {
        return block;
    }

    public short getStartPage()
    {
        return startPage;
    }

    /**
     * @return the last page of the range; 0 for the last page of the score.
     */
    public short getEndPage()
    {
        return endPage;
    }

    /**
     * @param page
     *            A page of the score.
     * @return Whether this text is assigned to that page: the page lies in
     *         its range, whose end 0 stands for the last page.
     */
    boolean assignOK(final int page)
    {
        return page >= startPage && (endPage <= 0 || page <= endPage);
    }

    private final Pdk fx;

    private short block = 0;

    private short startPage = 0;

    private short endPage = 0;

    private boolean annotation = false;

    private short xDisp = 0;

    private short yDisp = 0;

    private short justification = 0;

    private short hAlign = 0;

    private short vAlign = 0;
}
