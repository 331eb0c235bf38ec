/*
 * Tests the command-line client's path: build a Client for a type and its properties, then process
 * a request from a reader into a writer, or into a formatted HTML response. One Engine server is
 * started before all tests and stopped after them, and every Client built here points at its URL.
 * The last test checks the three ways construction fails: an unknown type, a type whose class
 * can't be loaded, and a soap13 setup without a urn.
 */
package com.renrevia.infra.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrevia.infra.gateway.FormattedResponse;
import com.renrevia.stubs.Engine;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command-line client's path (main: new Client(type, props), then process(reader, writer))
 * against the engine's stand-in.
 */
public class ClientTest {

    /**
     * Shared by all tests, so it is static and set in the BeforeClass method.
     */
    private static Server engine;

    @BeforeClass
    public static void startEngine() throws Exception {
        engine = Engine.start(0);
    }

    @AfterClass
    public static void stopEngine() throws Exception {
        engine.stop();
    }

    /**
     * The url is always set from the running server, while the urn is set only when asked for.
     * Leaving it out lets typesThatCannotBeServed check the "bad soap configuration" failure.
     */
    private static Properties soap13(boolean withUrn) {
        Properties props = new Properties();
        props.setProperty("url", Engine.url(engine));
        if (withUrn) {
            props.setProperty("urn", Engine.URN);
        }
        return props;
    }

    @Test
    public void requestFileThroughSoap13ToResponse() throws Exception {
        // The request file is opened relative to the working directory and read as UTF-8.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("example-request.xml"), "UTF-8"));
        StringWriter out = new StringWriter();

        new Client("soap13", soap13(true)).process(in, new PrintWriter(out));

        String response = out.toString();
        // startsWith means nothing, not even an XML declaration or whitespace, may be written
        // before the message element.
        assertTrue(response.startsWith("<message type=\"response\">"));
        assertTrue(response.contains("<param name=\"type\">AnswerQuestion</param>"));
        assertTrue(response.contains("<language>en-US</language>"));
        assertTrue(response.contains("<session>1</session>"));
    }

    @Test
    public void processToHTMLGivesAFormattedResponse() throws Exception {
        FormattedResponse rs = new Client("soap13", soap13(true)).processToHTML(
                "<message type=\"request\"><params><param name=\"type\">Dummy</param></params>"
                + "<session>4</session></message>");

        assertEquals("text/html; charset=UTF-8", rs.getContentType());
        // The reply's XML shows up as text in the page: '<' is expected as &lt; while '>' is
        // expected unchanged.
        assertTrue(rs.getContent().contains("&lt;param name=\"type\">Dummy&lt;/param>"));
        // The request carries session 4 and the reply is expected to carry 5, one step on.
        assertEquals("5", rs.getXMLSession());
    }

    @Test
    public void typesThatCannotBeServed() throws Exception {
        try {
            new Client("bogus", new Properties());
            fail();
        } catch (ClientTypeNotSupportedException ex) {
            assertEquals("(CLIENT_TYPE_NOT_SUPPORTED, bogus)", ex.getMessage());
        }
        try {
            new Client("transport", new Properties());
            fail();
        } catch (ClientClassNotFoundException ex) {
            // The expected message shows the class name built from the client package, the type
            // and ".Client": "transport" gives com.renrevia.infra.client.transport.Client.
            assertEquals("(CLIENT_CLASS_NOT_FOUND, com.renrevia.infra.client.transport.Client)", ex.getMessage());
        }
        try {
            new Client("soap13", soap13(false));
            fail();
        } catch (RuntimeException ex) {
            assertEquals("bad soap configuration", ex.getMessage());
        }
    }
}
