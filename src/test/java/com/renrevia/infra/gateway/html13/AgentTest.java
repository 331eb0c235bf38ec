/*
 * Tests how Agent hands engine replies on to the HTTP response. The test class is the IClient
 * itself: Agent sends its request XML to process, which records it and returns the reply field. A
 * null reply makes it throw, which stands for a failed engine. Servlet objects are mocks, the
 * writer output is caught in page and the stream output in bytes.
 */
package com.renrevia.infra.gateway.html13;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.renrevia.infra.client.ClientException;
import com.renrevia.infra.client.IClient;
import com.renrevia.infra.gateway.FormattedResponse;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

/**
 * The engine's replies as Agent hands them on to the HTTP response; an IClient of the
 * test stands for the engine.
 */
public class AgentTest implements IClient {

    /**
     * Set by question before each call, and null makes process fail with ENGINE_DOWN.
     */
    private String reply;
    /**
     * Holds the last request XML, so a test can check what Agent sent.
     */
    private String lastRequest;

    private HttpServletRequest request;
    private HttpServletResponse response;
    private HttpSession session;
    private ServletConfig config;
    private final StringWriter page = new StringWriter();
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void setConnectionProperties(Properties props) {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public String process(String request) throws ClientException {
        lastRequest = request;
        if (reply == null) {
            throw new ClientException("ENGINE_DOWN");
        }
        return reply;
    }

    public FormattedResponse processToHTML(String request) {
        return null;
    }

    public String getProcessorAddress() {
        return "test";
    }

    @Before
    public void setUp() throws Exception {
        request = mock(HttpServletRequest.class);
        // Empty name lists mean no parameters or headers pass the filter into the request.
        when(request.getParameterNames()).thenReturn(Collections.enumeration(Collections.emptyList()));
        when(request.getHeaderNames()).thenReturn(Collections.enumeration(Collections.emptyList()));
        when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost/gateway/ui"));
        response = mock(HttpServletResponse.class);
        when(response.getWriter()).thenReturn(new PrintWriter(page));
        // Only write needs a body. isReady and setWriteListener are there because
        // ServletOutputStream declares them abstract.
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                bytes.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        });
        session = mock(HttpSession.class);
        config = mock(ServletConfig.class);
        // The context mock returns null for every init parameter, so the AbstractAgent constructor
        // falls back to UTF-8 for charset and false for debug.
        when(config.getServletContext()).thenReturn(mock(ServletContext.class));
    }

    /**
     * A new Agent is built for each question, while page is shared, so a test that asks more than
     * once must clear it in between.
     */
    private String question(String engineReply) throws Exception {
        reply = engineReply;
        new Agent(this, request, response, config, session).processQuestionMode();
        return page.toString();
    }

    @Test
    public void textPassThroughAndCookiesReachTheResponse() throws Exception {
        // The second cookie has a name but no domain.
        String out = question("<message><HttpPassThrough ContentType=\"text/plain; charset=UTF-8\">plain text"
                + "</HttpPassThrough><cookies><cookie name=\"c\" domain=\"localhost\" path=\"/p\">v</cookie>"
                + "<cookie name=\"nodomain\">x</cookie></cookies></message>");

        assertEquals("plain text", out);
        verify(response).setContentType("text/plain; charset=UTF-8");
        verify(response).addCookie(argThat(c -> c.getName().equals("c") && c.getValue().equals("v")
                && c.getDomain().equals("localhost") && c.getPath().equals("/p")));
        // verify with no count expects exactly one matching call, and this matcher takes any
        // cookie, so only the cookie with a domain may be added.
        verify(response).addCookie(argThat(c -> true));
    }

    @Test
    public void binaryPassThroughReachesTheResponse() throws Exception {
        question("<message><HttpPassThrough binary=\"true\" ContentType=\"image/gif\">R0lGODlh</HttpPassThrough>"
                + "</message>");

        assertArrayEquals("GIF89a".getBytes("US-ASCII"), bytes.toByteArray());
        verify(response).setContentType("image/gif");
        // The content length is the decoded size, the six bytes of the array checked above.
        verify(response).setContentLength(6);
    }

    @Test
    public void redirectIsSent() throws Exception {
        question("<message><Redirect type=\"http\">http://localhost/elsewhere</Redirect></message>");

        verify(response).sendRedirect("http://localhost/elsewhere");
        // A redirect must write nothing to the page.
        assertEquals("", page.toString());
    }

    @Test
    public void templatedRepliesByTypeAndXslMode() throws Exception {
        String out = question("<message type=\"response\"><constraint><language>fr-FR</language></constraint>"
                + "<answer>42</answer><session>s-1</session></message>");
        assertTrue(out.contains("<title>RenreVia</title>"));
        // The reply's constraint language ends up in the page's lang attribute and, with the
        // session text, in the session attributes checked below.
        assertTrue(out.contains("<html lang=\"fr-FR\">"));
        assertTrue(out.contains("<dt>answer</dt>"));
        verify(session).setAttribute("com.renrevia.session13", "s-1");
        verify(session).setAttribute("com.renrevia.language", "fr-FR");

        // The earlier page is cleared, so each check sees only the new reply's output.
        page.getBuffer().setLength(0);
        assertTrue(question("<message type=\"info\"><Message>note</Message></message>")
                .contains("<title>RenreVia Information</title>"));
        page.getBuffer().setLength(0);
        // An XSL_MODE attribute picks the template within a type: info with CONTACT gives the
        // Contact page instead of the Information page.
        assertTrue(question("<message type=\"info\" XSL_MODE=\"CONTACT\"/>")
                .contains("<title>RenreVia Contact</title>"));
        page.getBuffer().setLength(0);
        // An error reply with XSL_MODE ADMIN is rendered by the Administration template and still
        // shows its code and message.
        out = question("<message type=\"error\" XSL_MODE=\"ADMIN\"><MessageCode>NotAuthorized</MessageCode>"
                + "<Message>log in first</Message></message>");
        assertTrue(out.contains("<title>RenreVia Administration</title>"));
        assertTrue(out.contains("NotAuthorized"));
        assertTrue(out.contains("log in first"));
    }

    @Test
    public void engineFailureIsShownThroughTheErrorTemplate() throws Exception {
        String out = question(null);

        // The request still went out as AnswerQuestion before process threw, and the failure is
        // rendered by the error template as PROCESSING_ERROR.
        assertTrue(lastRequest.contains("<param name=\"type\">AnswerQuestion</param>"));
        assertTrue(out.contains("<div class=\"error\">"));
        assertTrue(out.contains("PROCESSING_ERROR"));
    }

    @Test
    public void badResponseTypeIsAnError() throws Exception {
        // A type the agent doesn't know is rendered as an error that names the type.
        String out = question("<message type=\"strange\"/>");

        assertTrue(out.contains("got a bad response type <strange>!"));
        assertTrue(out.contains("<div class=\"error\">"));
    }
}
