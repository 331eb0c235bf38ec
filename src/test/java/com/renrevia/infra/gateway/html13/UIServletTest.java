package com.renrevia.infra.gateway.html13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrevia.util.security.SecurityHelper13;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The HTML gateway (UIServlet through web.xml) against the engine's stand-in.
 */
public class UIServletTest {

    /**
     * Finds the first table row whose header is the name and returns its cell text, or null if
     * there is none; this relies on the whitespace between tags having been removed already.
     */
    private static String param(String page, String name) {
        Matcher m = Pattern.compile("<th>" + Pattern.quote(name) + "</th><td>([^<]*)</td>").matcher(page);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void questionIsRenderedFromTheEngineEchoAndTheSessionIsKept() throws Exception {
        String[] first = GatewayServer.get("/ui?ui_mode=question&question_box=how+do+I+reset+my+password%3F", null);

        assertEquals("200", first[0]);
        assertEquals("text/html;charset=utf-8", first[1]);
        assertTrue(first[2].contains("<title>RenreVia</title>"));
        assertTrue(first[2].contains("<html lang=\"en-US\">"));
        assertEquals("AnswerQuestion", param(first[2], "type"));
        assertEquals("how do I reset my password?", param(first[2], "user-agent.parameters.question_box"));
        assertTrue(first[2].contains("<dt>RequestCount</dt><dd>1</dd>"));

        String[] second = GatewayServer.get("/ui?ui_mode=navigate", first[3]);

        assertEquals("Navigate", param(second[2], "type"));
        assertTrue(second[2].contains("<dt>RequestCount</dt><dd>2</dd>"));
    }

    @Test
    public void unknownModeGivesTheErrorPage() throws Exception {
        String[] page = GatewayServer.get("/ui?ui_mode=bogus", null);

        // An unknown mode still answers 200; the error shows only in the page.
        assertEquals("200", page[0]);
        assertTrue(page[2].contains("<div class=\"error\">"));
        assertTrue(page[2].contains("INVALID_MODE, Invalid ui_mode: bogus"));
    }

    @Test
    public void feedbackAnswersNoContent() throws Exception {
        String[] page = GatewayServer.get("/ui?ui_mode=feedback&rating=5", null);

        assertEquals("204", page[0]);
        assertEquals("", page[2]);
    }

    @Test
    public void pagingPicksTheRequestTypeByDirection() throws Exception {
        assertEquals("NextResults",
                param(GatewayServer.get("/ui?ui_mode=paging&PagingDirection=PagingNext", null)[2], "type"));
        assertEquals("PreviousResults",
                param(GatewayServer.get("/ui?ui_mode=paging&PagingDirection=PagingPrevious", null)[2], "type"));
        // With no PagingDirection, the type falls back to CurrentResults.
        assertEquals("CurrentResults", param(GatewayServer.get("/ui?ui_mode=paging", null)[2], "type"));
    }

    @Test
    public void loginSendsTheEncodedPasswordAndNeverTheRawOne() throws Exception {
        String[] page = GatewayServer.get("/ui?ui_mode=login&field:USERNAME=bob&sfield:PASSWORD=s3cr3t!", null);

        assertEquals("Login", param(page[2], "type"));
        assertFalse(page[2].contains("s3cr3t"));
        // The transaction id shown in the echo is the one the encoding used, so it is read back to
        // recompute the expected value.
        int transactionId = Integer.parseInt(param(page[2], "TransactionId"));
        assertEquals(SecurityHelper13.encodePassword("bob", "s3cr3t!", transactionId),
                param(page[2], "user-agent.parameters.sfield:PASSWORD"));
    }

    @Test
    public void checkResourceShowsWhereTheTemplatesLoadFrom() throws Exception {
        String[] page = GatewayServer.get("/ui?ui_mode=check_resource&resource=xsl/main.xsl", null);

        assertTrue(page[1].startsWith("text/plain"));
        assertTrue(page[2].contains("Looking for resource: xsl/main.xsl"));
        assertTrue(page[2].contains("xsl/main.xsl no-tag!"));
    }
}
