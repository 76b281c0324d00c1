package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Page numbers read from the page texts of a document.
 */
public class PageNumberingTest
{
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 10000)
    public void pageTextsWithoutPageInsertNumberNoPage() throws IOException
    {
        // Two page texts over pages 1-2 and 2-3, one annotation; their block's
        // text holds no page insert the blank insert string can read, so no page gets a number.
        final File file = folder.newFile();
        Files.write(file.toPath() , Arrays.asList(
                "OT_PAGE_TEXT 0 0 block=1 startPage=1 endPage=2" ,
                "OT_PAGE_TEXT 0 1 block=1 startPage=2 endPage=0" ,
                "OT_PAGE_TEXT 0 2 block=1 startPage=1 endPage=3 annotation=true" ,
                "OT_TEXT_BLOCK 1 0 textID=1 textTag=1" ,
                "TX_TEXT_BLOCK 1 text=12") , StandardCharsets.UTF_8);
        final PageNumbering numbering = new PageNumbering(Pdk.read(file) , Version.FIN_2012 , 3);
        numbering.initialize();
        for(int page = 1 ; page <= 3 ; ++page) {
            assertFalse(numbering.isNumbered(page));
            assertEquals(0 , numbering.getNumber(page));
        }
        assertFalse(numbering.isFirstPageEven());
    }
}
