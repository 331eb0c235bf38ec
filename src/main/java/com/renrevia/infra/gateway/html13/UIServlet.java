/*
 * Serves each HTTP request in two steps: it makes sure one IClient exists, built and connected
 * from context init parameters, and then hands the request to a new Agent method chosen by the
 * ui_mode parameter. The client lives in a static field, so all instances of the servlet share it.
 * Creation runs under a static lock, so concurrent first requests build at most one client. When
 * the configuration yields no client, the field stays null and the next request tries again. Any
 * exception, including a failed connection, reaches the container as a ServletException.
 */
package com.renrevia.infra.gateway.html13;

import com.renrevia.infra.client.ClientException;
import com.renrevia.infra.client.IClient;
import com.renrevia.infra.client.soap13.Client;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Java Servlet implementation for the RenreVia JSP Gateway and UI.
 * <p/>
 * This class receives a request and routes it to the correct method on
 * the corresponding IClient implementation.
 */
public class
        UIServlet
        extends HttpServlet
{
    private static final long serialVersionUID = 8100L;

    static
    {
        new String("$Id: UIServlet.java 42649 2012-06-18 16:26:55Z dev@vcs.example $");
    }

    /**
     * shared client connection
     */
    private static IClient client = null;

    /**
     * Every request takes this lock before testing client, even after the client exists, so the
     * null check and the assignment are seen consistently across threads.
     */
    private static Object lockObject = new Object();

    /**
     * called for each request, checks if IQ Client object exists, and if not, initializes it
     * then dispatches the request according to its ui_mode
     */
    protected void service(HttpServletRequest request,
                           HttpServletResponse response)
            throws ServletException, IOException
    {
        try
        {
            ServletConfig config = getServletConfig();
            ServletContext context = getServletContext();

            synchronized (lockObject)
            {
                //
                // initialize client if this is the first time run
                //
                if (client == null)
                {
                    context.log("Initializing Connection with RenreVia Gateway");

                    // Stays null unless gateway_type is soap. A null here skips connecting and
                    // leaves client null, so initialization runs again on the next request.
                    IClient lclient = null;
                    Properties props = new Properties();

                    //
                    // get initialize parameters for the current servlet system
                    //
                    String gatewaytype = context.getInitParameter("gateway_type");


                    //
                    // if gatewaytype is not defined
                    //
                    if (gatewaytype == null)
                    {
                        context.log("Invalid gateway_type value.");
                    }
                    //
                    // if SOAP client
                    //
                    else if (gatewaytype.equals("soap"))
                    {
                        String soapurl = context.getInitParameter("soap_gateway_url");
                        String soapurn = context.getInitParameter("soap_gateway_urn");
                        String timeout = context.getInitParameter("soap_gateway_timeout");

                        lclient = new Client();

                        // Properties rejects null values, so a missing soap_gateway_urn or
                        // soap_gateway_url makes setProperty throw NullPointerException, which the
                        // outer catch turns into a ServletException.
                        props.setProperty("urn", soapurn);
                        props.setProperty("url", soapurl);
                        // The timeout is optional; when the init parameter is absent, no timeout
                        // entry is passed to the client.
                        if (timeout != null) props.setProperty("timeout", timeout);

                        context.log("Initializing SOAP client for " + soapurn + " at " + soapurl);
                    }
                    //
                    // if RMI client
                    //
                    else if (gatewaytype.equals("rmi"))
                    {
                        context.log("WARNING: RMI Client is not supported!");
                    }
                    //
                    // invalid value
                    //
                    else
                    {
                        context.log("Invalid gateway_type value.");
                    }

                    //
                    // connect to client
                    //
                    if (lclient == null)
                    {
                        context.log("Invalid client configuration");
                    } else
                    {
                        try
                        {
                            //
                            // connect client
                            //
                            lclient.setConnectionProperties(props);
                            lclient.connect();
                        }
                        catch (ClientException ex)
                        {
                            //
                            // if client could not connect, then throw exception
                            //
                            ex.printStackTrace();
                            // The static field is assigned only after connect succeeds, so a
                            // failed connect leaves client null and a later request retries from
                            // scratch. This RuntimeException is caught by the outer handler and
                            // rethrown as a ServletException.
                            RuntimeException rex = new RuntimeException("Unable to connect to client.\n" +
                                                                        "Reason: " + ex.toString());
                            throw rex;
                        }
                    }

                    //
                    // set the static client variable
                    //
                    client = lclient;
                }
            }

            //
            // initialize agent object
            //
            Agent agent = new Agent(client, request, response, config, request.getSession(true));

            //
            // get ui_mode and select destination accordingly
            //
            String mode = request.getParameter("ui_mode");
            // The assignment inside the condition trims mode for every later comparison, so "
            // answer " dispatches as answer. Null, blank or initial_screen all open the initial
            // screen.
            if ((mode == null) || ((mode = mode.trim()).length() == 0) || (mode.equals("initial_screen")))
            {
                agent.processInitialScreen();
            } else if (mode.equals("question"))
            {
                agent.processQuestionMode();
            } else if (mode.equals("navigate"))
            {
                agent.processNavigateMode();
            } else if (mode.equals("answer"))
            {
                agent.processAnswerMode();
            } else if (mode.equals("feedback"))
            {
                //
                // send default blank response
                //
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);

                // The 204 status is set before the agent runs, so it stays in place unless the
                // agent's own handling changes it.
                agent.processFeedbackMode();
            } else if (mode.equals("paging"))
            {
                agent.processPagingMode();
            } else if (mode.equals("get_page"))
            {
                agent.processGetPage();
            } else if (mode.equals("dummy"))
            {
                agent.processDummyMode();
            } else if (mode.equals("login"))
            {
                agent.processLoginMode();
            } else if (mode.equals("check_resource"))
            {
                agent.processCheckLocation();
            } else if (mode.equals("search_within"))
            {
                agent.processSearchWithin();
            } else
            {
                // Any other value, including a case variant such as "Question", goes to the
                // invalid-mode handler with the trimmed text.
                agent.processInvalidMode(mode);
            }
        }
        catch (Exception ex)
        {
            // Wraps every failure, IOException and ServletException included, so callers always
            // see a ServletException whose cause is the original exception.
            throw new ServletException(ex);
        }
    }
}

/* EOS */
