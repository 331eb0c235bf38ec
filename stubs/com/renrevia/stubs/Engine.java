/*
 * Stand-in for the RenreVia application engine, a server program that cannot be had here.
 * It is not the engine: it serves the engine's SOAP RPC methods process(String) and
 * processToHTML(String) through Apache SOAP's own RPCRouterServlet on localhost, and answers
 * each request message with an echo of it, so that the gateway and the command-line client
 * can run against it.
 */
package com.renrevia.stubs;

import com.renrevia.util.xml.XMLUtil;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.soap.server.DeploymentDescriptor;
import org.apache.soap.server.http.RPCRouterServlet;
import org.apache.soap.server.http.ServerHTTPUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The engine's stand-in: a SOAP service with the methods process and processToHTML.
 */
public class Engine {

    /** Service id (urn) of the stand-in. */
    public static final String URN = "urn:RenreViaEngine";

    /** Path of the SOAP router under the server. */
    public static final String PATH = "/soap/servlet/rpcrouter";

    /**
     * Starts the stand-in on localhost.
     *
     * @param port the port, 0 for any free one
     * @return the running server
     * @throws Exception if it cannot start
     */
    public static Server start(int port) throws Exception {
        Server server = new Server(new InetSocketAddress("localhost", port));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/soap");
        // Apache SOAP keeps its registry of deployed services in the context's folder
        File dir = Files.createTempDirectory("engine-stand-in").toFile();
        dir.deleteOnExit();
        context.setResourceBase(dir.getPath());
        context.addServlet(RPCRouterServlet.class, "/servlet/rpcrouter");
        server.setHandler(context);
        server.start();

        DeploymentDescriptor dd = new DeploymentDescriptor();
        dd.setID(URN);
        dd.setProviderType(DeploymentDescriptor.PROVIDER_JAVA);
        dd.setProviderClass(Engine.class.getName());
        dd.setScope(DeploymentDescriptor.SCOPE_APPLICATION);
        dd.setMethods(new String[] {"process", "processToHTML"});
        ServerHTTPUtils.getServiceManagerFromContext(context.getServletContext()).deploy(dd);
        return server;
    }

    /**
     * The URL of a running stand-in's SOAP router.
     *
     * @param server the running server
     * @return the URL
     */
    public static String url(Server server) {
        return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + PATH;
    }

    /**
     * Runs the stand-in until it is stopped.
     *
     * @param args the port (8081 when none is given)
     * @throws Exception if it cannot start
     */
    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Engine stand-in: url=" + url(server) + " urn=" + URN);
        server.join();
    }

    /**
     * Answers a request message with a response message that echoes it: the request's params
     * (its type and parameters), its language as the constraint, and a session that counts the
     * requests made in it (also shown as RequestCount).
     *
     * @param request the request message
     * @return the response message
     * @throws Exception if the request is not XML
     */
    public String process(String request) throws Exception {
        Document in = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(request)));
        Document out = in.getImplementation().createDocument(null, "message", null);
        Element message = out.getDocumentElement();
        message.setAttribute("type", "response");

        Node params = XMLUtil.getChildByName(in.getDocumentElement(), "params");
        if (params != null) {
            message.appendChild(out.importNode(params, true));
        }
        Node constraint = XMLUtil.getChildByName(in.getDocumentElement(), "constraint");
        Node language = (constraint == null) ? null : XMLUtil.getChildByName(constraint, "language");
        if (language != null) {
            Element echo = out.createElement("constraint");
            echo.appendChild(out.importNode(language, true));
            message.appendChild(echo);
        }
        Node session = XMLUtil.getChildByName(in.getDocumentElement(), "session");
        String count = String.valueOf((session == null) ? 1 : Integer.parseInt(session.getTextContent().trim()) + 1);
        message.appendChild(out.createElement("RequestCount")).setTextContent(count);
        message.appendChild(out.createElement("session")).setTextContent(count);

        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter sw = new StringWriter();
        t.transform(new DOMSource(out), new StreamResult(sw));
        return sw.toString();
    }

    /**
     * Answers a request message with the four strings of a formatted response: the content
     * type, an HTML page with the echo that process gives, the session and the cookies.
     *
     * @param request the request message
     * @return content type, page, session and cookies
     * @throws Exception if the request is not XML
     */
    public String[] processToHTML(String request) throws Exception {
        String echo = process(request);
        String session = echo.substring(echo.indexOf("<session>") + 9, echo.indexOf("</session>"));
        String page = "<html><body><pre>" + echo.replace("&", "&amp;").replace("<", "&lt;")
                + "</pre></body></html>";
        return new String[] {"text/html; charset=UTF-8", page, session, "<cookies/>"};
    }
}
