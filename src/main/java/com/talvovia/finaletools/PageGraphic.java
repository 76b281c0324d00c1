package com.talvovia.finaletools;

/**
 * The {@code PageGraphic} class holds a graphic placed on a page, keyed by
 * the page and an inci: the type of its file.
 */

final class PageGraphic extends Other
{
    PageGraphic(final Pdk fx , final Version version)
    {
        super(fx , Extag.OT_PAGE_GRAPHIC , version);
    }

    /**
     * @return the type of the graphic's file, a {@code FileType} value.
     */
    short getFileType()
    {
        return fileType;
    }

    void setFileType(final short fileType)
    {
        this.fileType = fileType;
    }

    private short fileType = 0;
}
