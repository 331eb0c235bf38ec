package com.renrevia.infra.gateway.html13;

import com.renrevia.stubs.Engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application, through its own web.xml, in an embedded Jetty on localhost, with the
 * engine's stand-in behind it; started once for the tests that use it.
 */
final class GatewayServer {

    /**
     * Cached so the gateway and its engine are started once per JVM. base() is synchronized so
     * concurrent callers cannot start two. The servers are never stopped.
     */
    private static String base = null;

    private GatewayServer() {
    }

    /** The gateway's URL, ending with its context path. */
    static synchronized String base() throws Exception {
        if (base == null) {
            Server engine = Engine.start(0);

            // point soap_gateway_url at the stand-in's port
            File override = File.createTempFile("override-web", ".xml");
            // The override file is only read at start-up, so it can go when the JVM exits.
            override.deleteOnExit();
            FileOutputStream out = new FileOutputStream(override);
            // Only soap_gateway_url is overridden; everything else comes from src/main/webapp's
            // own web.xml.
            out.write(("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><context-param>"
                    + "<param-name>soap_gateway_url</param-name><param-value>" + Engine.url(engine)
                    + "</param-value></context-param></web-app>").getBytes("UTF-8"));
            out.close();

            // Port 0 picks a free port; the bound port is read back from the first connector.
            Server server = new Server(new InetSocketAddress("localhost", 0));
            WebAppContext webapp = new WebAppContext("src/main/webapp", "/gateway");
            webapp.addOverrideDescriptor(override.getPath());
            // Classes are looked up in the test classpath before the webapp's own.
            webapp.setParentLoaderPriority(true);
            server.setHandler(webapp);
            server.start();
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/gateway";
        }
        return base;
    }

    /**
     * GETs a page of the gateway.
     *
     * @param pathAndQuery the path under the context, with its query
     * @param cookie the Cookie header to send, or null
     * @return the status, the content type, the body and the Set-Cookie header
     */
    static String[] get(String pathAndQuery, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + pathAndQuery).openConnection();
        // Redirects are not followed, so a test sees the 3xx status itself.
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        int status = c.getResponseCode();
        // From 400 up the body is in the error stream, which may be null; a null stream gives an
        // empty body.
        InputStream in = (status >= 400) ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
        }
        String setCookie = c.getHeaderField("Set-Cookie");
        // Whitespace between tags is removed so assertions can match adjacent elements whatever
        // the template's indentation. Only the name=value part before the first ';' of Set-Cookie
        // is kept, ready to send back as a Cookie header.
        return new String[] {String.valueOf(status), c.getContentType(),
            body.toString("UTF-8").replaceAll(">\\s+<", "><"),
            (setCookie == null) ? null : setCookie.substring(0, setCookie.indexOf(';'))};
    }
}
