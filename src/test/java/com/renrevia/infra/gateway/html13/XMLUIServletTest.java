/*
 * Makes the same round trips as the HTML gateway tests but against /xmlui, sharing the one
 * embedded server through GatewayServer. The checks look for adjacent tags, which works because
 * GatewayServer strips the whitespace between tags.
 */
package com.renrevia.infra.gateway.html13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The XML gateway (XMLUIServlet and XMLAgent through web.xml) against the engine's stand-in.
 */
public class XMLUIServletTest {

    @Test
    public void questionIsRenderedWithTheQuestionAnswerTemplateAndTheSessionIsKept() throws Exception {
        String[] first = GatewayServer.get("/xmlui?ui_mode=question&question_box=what+is+new", null);

        assertEquals("200", first[0]);
        assertEquals("text/html;charset=utf-8", first[1]);
        assertTrue(first[2].contains("<h1>RenreVia</h1>"));
        assertTrue(first[2].contains("<th>type</th><td>AnswerQuestion</td>"));
        assertTrue(first[2].contains("<th>user-agent.parameters.question_box</th><td>what is new</td>"));
        assertTrue(first[2].contains("<dt>RequestCount</dt><dd>1</dd>"));

        String[] second = GatewayServer.get("/xmlui?ui_mode=get_page", first[3]);

        assertTrue(second[2].contains("<th>type</th><td>GetPage</td>"));
        assertTrue(second[2].contains("<dt>RequestCount</dt><dd>2</dd>"));
    }

    @Test
    public void dummyWritesTheEngineReplyAsXml() throws Exception {
        String[] page = GatewayServer.get("/xmlui?ui_mode=dummy", null);

        assertTrue(page[1].startsWith("text/xml"));
        assertTrue(page[2].contains("<message type=\"response\">"));
        assertTrue(page[2].contains("<param name=\"type\">Dummy</param>"));
    }

    @Test
    public void unknownModeRendersTheErrorDocument() throws Exception {
        String[] page = GatewayServer.get("/xmlui?ui_mode=bogus", null);

        assertTrue(page[2].contains("<div class=\"error\">"));
        assertTrue(page[2].contains("INVALID_MODE, Invalid ui_mode: bogus"));
    }
}
