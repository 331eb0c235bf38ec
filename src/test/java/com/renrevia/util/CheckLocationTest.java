/*
 * Checks that CheckLocation.locate returns, per name and in order, a list holding where the
 * resource was found and its tag, or an empty list when the resource is not found. It also checks
 * that the overload taking a PrintWriter reports a missing resource.
 */
package com.renrevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Where resources load from, with their $Id tags.
 */
public class CheckLocationTest {

    @Test
    public void locatesResourcesAndReadsTheirTags() {
        List found = CheckLocation.locate(CheckLocation.class,
                Arrays.asList(new String[] {"com/renrevia/util/CheckLocation.class", "xsl/main.xsl", "no/such.txt"}),
                true);

        // Each element is a list: the location first, then the tag read from the resource.
        List checkLocation = (List) found.get(0);
        assertTrue(((String) checkLocation.get(0)).endsWith("com/renrevia/util/CheckLocation.class"));
        assertEquals("Id: CheckLocation.java 42649 2012-06-18 16:26:55Z builder@vcs.example", checkLocation.get(1));
        List mainXsl = (List) found.get(1);
        assertTrue(((String) mainXsl.get(0)).endsWith("xsl/main.xsl"));
        // main.xsl is found but carries no tag, so the second entry is null.
        assertEquals(null, mainXsl.get(1));
        assertEquals(0, ((List) found.get(2)).size());

        StringWriter out = new StringWriter();
        CheckLocation.locate(new PrintWriter(out), CheckLocation.class,
                new ArrayList(Arrays.asList(new String[] {"no/such.txt"})), false);
        assertTrue(out.toString().contains("Looking for resource: no/such.txt"));
        assertTrue(out.toString().contains("!!!Unable to locate resource!"));
    }
}
