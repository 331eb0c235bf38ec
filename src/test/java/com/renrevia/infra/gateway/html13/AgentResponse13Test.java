/*
 * Tests how AgentResponse13.createResponse sorts an engine reply by what the message holds. A
 * normal reply becomes a templated DOM response that keeps its type, language and charset and has
 * its session cut out. An HttpPassThrough element becomes a text or base64-decoded binary
 * response, a Redirect element becomes a redirect, and cookies become string arrays.
 */
package com.renrevia.infra.gateway.html13;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * The engine's replies as AgentResponse13.createResponse sorts them.
 */
public class AgentResponse13Test {

    @Test
    public void templatedReplyKeepsLanguageCharsetAndCutsOutTheSession() throws Exception {
        // The language comes from constraint, the charset from the param named charset while the
        // other param is ignored, and the session from the session element's inner markup.
        AgentResponse13 rs = AgentResponse13.createResponse("<message type=\"info\">"
                + "<constraint><language>fr-FR</language></constraint>"
                + "<params><param name=\"other\">x</param><param name=\"charset\">ISO-8859-1</param></params>"
                + "<session><count>3</count></session></message>");

        assertTrue(rs instanceof AgentDOMResponse);
        assertFalse(rs.isPassThrough());
        assertFalse(rs.isRedirect());
        assertEquals("info", rs.getResponseType());
        assertEquals("fr-FR", rs.getLanguage());
        // The charset field is read directly, since the test shares the package.
        assertEquals("ISO-8859-1", rs.charset);
        assertEquals("<count>3</count>", rs.getSession());
        // Once its text is taken out as a string, the session element must be gone from the
        // document.
        assertEquals(0, rs.getDocument().getElementsByTagName("session").getLength());
    }

    @Test
    public void replyWithoutTypeIsAResponse() throws Exception {
        // A message with no type attribute defaults to "response", and with no session element the
        // session is null.
        AgentResponse13 rs = AgentResponse13.createResponse("<message><answer/></message>");

        assertEquals("response", rs.getResponseType());
        assertNull(rs.getSession());
    }

    @Test
    public void textPassThrough() throws Exception {
        // The CDATA text comes back unescaped, and the ContentType, Language and Charset
        // attributes map to their getters.
        AgentResponse13 rs = AgentResponse13.createResponse("<message>"
                + "<HttpPassThrough ContentType=\"text/plain\" Language=\"de\" Charset=\"UTF-8\">"
                + "<![CDATA[a <b> & c]]></HttpPassThrough></message>");

        assertTrue(rs.isPassThrough());
        AgentTextResponse atr = (AgentTextResponse) rs;
        assertEquals("a <b> & c", atr.getContent());
        assertEquals("text/plain", atr.getContentType());
        assertEquals("de", atr.getLang());
        assertEquals("UTF-8", atr.getCharset());
    }

    @Test
    public void binaryPassThroughIsDecodedFromBase64() throws Exception {
        // With binary="true" the text is base64-decoded, and the newline and spaces around it must
        // not break decoding. The type becomes "binary".
        AgentResponse13 rs = AgentResponse13.createResponse("<message>"
                + "<HttpPassThrough binary=\"true\" ContentType=\"image/png\">\n AAEC/w==\n</HttpPassThrough>"
                + "</message>");

        assertTrue(rs.isPassThrough());
        AgentBinaryResponse abr = (AgentBinaryResponse) rs;
        assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xff}, abr.getContent());
        assertEquals("image/png", abr.getContentType());
        assertEquals("binary", abr.getResponseType());
    }

    @Test
    public void redirect() throws Exception {
        // The parser turns &amp; into &, so the content is the plain URL. The redirect's type
        // attribute is kept as the content type.
        AgentResponse13 rs = AgentResponse13.createResponse("<message type=\"response\">"
                + "<Redirect type=\"http\">http://localhost/next?a=1&amp;b=2</Redirect></message>");

        assertTrue(rs.isRedirect());
        assertFalse(rs.isPassThrough());
        assertEquals("http://localhost/next?a=1&b=2", ((AgentTextResponse) rs).getContent());
        assertEquals("http", rs.getContentType());
    }

    @Test
    public void cookiesWithAndWithoutPath() throws Exception {
        // The cookie without a name is dropped. Each kept cookie is {name, domain, value} with the
        // path added as a fourth item only when present.
        AgentResponse13 rs = AgentResponse13.createResponse("<message type=\"response\"><cookies>"
                + "<cookie name=\"a\" domain=\"example.org\" path=\"/p\">one</cookie>"
                + "<cookie domain=\"example.org\">no name</cookie>"
                + "<cookie name=\"b\" domain=\"example.org\">two</cookie>"
                + "</cookies></message>");

        List cookies = rs.getCookies();
        assertEquals(2, cookies.size());
        assertArrayEquals(new String[] {"a", "example.org", "one", "/p"}, (String[]) cookies.get(0));
        assertArrayEquals(new String[] {"b", "example.org", "two"}, (String[]) cookies.get(1));
    }
}
