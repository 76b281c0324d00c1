/*
 * Checks which part groups OutputGroups keeps from the group records of a document whose slots 1-4
 * hold instruments 1-4.
 */
package com.talvovia.finaletools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The part groups written for the staff groups of a document.
 */
public class OutputGroupsTest
{
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void twoGroupsTheLaterOfTwoSameSpansKept() throws Exception
    {
        // Groups 1 and 3 span staves 1-2, group 2 staves 3-4: group 3 replaces group 1.
        final File file = folder.newFile();
        // Each group record is keyed as cmper1 0, cmper2 the group number, inci 0.
        Files.write(file.toPath() , Arrays.asList(
                "#slots 1 2 3 4" ,
                "DT_GROUP_SPEC 0 1 0 startInst=1 endInst=2 startMeas=1" ,
                "DT_GROUP_SPEC 0 2 0 startInst=3 endInst=4 startMeas=1" ,
                "DT_GROUP_SPEC 0 3 0 startInst=1 endInst=2 startMeas=1") , StandardCharsets.UTF_8);
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.setStrictErrorChecking(false);
        final OutputGroups groups = new OutputGroups(Pdk.read(file) , Version.FIN_2012 , doc , (short)4);
        groups.initialize();
        // Group 3 takes group 1's place, first in the list, instead of being added after group 2.
        assertEquals(2 , groups.getCount());
        assertEquals(3 , groups.getGroup(0).getCmper2());
        assertEquals(2 , groups.getGroup(1).getCmper2());
    }
}
