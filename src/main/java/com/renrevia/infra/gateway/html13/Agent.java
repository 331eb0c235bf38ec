package com.renrevia.infra.gateway.html13;

import com.renrevia.infra.client.ClientException;
import com.renrevia.infra.client.ClientHelper;
import com.renrevia.infra.client.IClient;
import com.renrevia.infra.gateway.AgentException;
import com.renrevia.infra.gateway.AgentRequest;
import com.renrevia.infra.gateway.AgentResponse;
import com.renrevia.infra.gateway.html.AbstractAgent;
import com.renrevia.infra.gateway.html.RequestItemsFilterFactory;
import com.renrevia.util.io.StreamUtils;
import com.renrevia.util.security.SecurityHelper13;
import com.renrevia.util.xml.XMLUtil;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
*   Base class for all HTML agents, this class holds the processing
*   logic for all the request made through the agents.
*
*  @see com.renrevia.infra.gateway
*/

public class Agent extends AbstractAgent {

    static {
        new String("$Id: Agent.java 42649 2012-06-18 16:26:55Z build.user@vendor.example $");
    }

    /** Name of property for error logging */
    protected static final String ERROR_LOG_PROPERTY_NAME="com.renrevia.infra.gateway.html.errorLogFile";

    /** Error Log */
    protected static PrintWriter errorPW;

    /**  If there is a not a configuration property set for the log file
       log through the container */
    protected static boolean logThroughContainer = false;

    static {
        // Tries the fully qualified property first, then the bare last segment, "errorLogFile", so
        // either -Dcom.renrevia.infra.gateway.html.errorLogFile=... or -DerrorLogFile=... selects
        // the log file. A blank value counts as unset.
        String tmp = System.getProperty(ERROR_LOG_PROPERTY_NAME);
        if((tmp == null) || ((tmp = tmp.trim()).length() == 0)) {
            tmp = System.getProperty(ERROR_LOG_PROPERTY_NAME.substring(ERROR_LOG_PROPERTY_NAME.lastIndexOf(".") + 1));
        }
        // FileOutputStream truncates an existing file, so every class load starts a fresh log.
        // Every branch below assigns errorPW, so it is never null after class init, which the many
        // synchronized(errorPW) blocks rely on.
        if((tmp != null) && ((tmp = tmp.trim()).length() > 0)) {
            try {
                errorPW = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8")));
                System.err.println("##############################################################################");
                System.err.println("Created error log file " + tmp);
                System.err.println("##############################################################################");
            } catch(IOException ex) {
                System.err.println("##############################################################################");
                System.err.println("Unable to create error log file " + tmp + " Cause: " + ex.toString());
                System.err.println("##############################################################################");
                // If the file cannot be opened, output falls back to System.err, but
                // logThroughContainer stays false. Only a missing property routes messages to the
                // container log as well.
                errorPW = new PrintWriter(new OutputStreamWriter(System.err));
            }
        } else {
            // With no log file configured, errorPW writes to System.err, and callers that check
            // this flag also write to the servlet context log.
            logThroughContainer = true;
            errorPW = new PrintWriter(new OutputStreamWriter(System.err));
        }
    }

    /** Counter for the transaction ids */
    protected static int counter = 0;

    /** Key to store session in the http session */
    protected static final String HTTP_SESSION_KEY = "com.renrevia.session13";
    /** Key to store user name in the http session */
    protected static final String HTTP_USER_NAME_KEY = "com.renrevia.userName";

    /** Client to be used for processing all the requests */
    protected IClient client = null;

    /**  Request being processed */
    protected String xmlRequest = null;

    /**  Session language */
    protected String sessionLanguage = null;
    /**  Last working language */
    protected String workLanguage = null;
    
        
    /**
	*   Constructor that gets the whole environment for this HTML Agent. No JSP support.
	*   @param client The client to be used.
	*	@param request The http servlet request.
	*	@param response The http servlet response.
	*	@param config The servlet configuration.
	*	@param httpSession The http servlet session, can be null.
	*	@exception AgentException Thrown if there's missing or incorrect information.
	*/
	public Agent(IClient client, HttpServletRequest request, HttpServletResponse response, ServletConfig config, HttpSession httpSession) throws AgentException
	{
	    this(client, request, response, config, httpSession, null);
	}
	
	/**
	*   Constructor that gets the whole environment for this HTML Agent. No JSP support.
	*   @param client The client to be used.
	*	@param request The http servlet request.
	*	@param response The http servlet response.
	*	@param config The servlet configuration.
	*	@param httpSession The http servlet session, can be null.
    *   @param charEncoding Character encoding to be used, if null the default is used.
	*	@exception AgentException Thrown if there's missing or incorrect information.
	*/
	public Agent(IClient client, HttpServletRequest request, HttpServletResponse response, ServletConfig config, HttpSession httpSession, String charEncoding) throws AgentException
	{
	    this(client, request, response, config, httpSession, charEncoding, true);
	}

    /**
	*   Constructor that gets the whole environment for this HTML Agent.
	*   @param client The client to be used.
	*	@param request The http servlet request.
	*	@param response The http servlet response.
	*	@param context The page context.
	*	@param httpSession The http servlet session, can be null.
	*	@param out The page output stream.
	*	@exception AgentException Thrown if there's missing or incorrect information.
	*/
	public Agent(IClient client, HttpServletRequest request, HttpServletResponse response, PageContext context, HttpSession httpSession, JspWriter out) throws AgentException
	{
	    this(client, request, response, context, httpSession, out, null);
	}
	
	/**
	*   Constructor that gets the whole environment for this HTML Agent.
	*   @param client The client to be used.
	*	@param request The http servlet request.
	*	@param response The http servlet response.
	*	@param context The page context.
	*	@param httpSession The http servlet session, can be null.
	*	@param out The page output stream.
    *   @param charEncoding Character encoding to be used, if null the default is used.
	*	@exception AgentException Thrown if there's missing or incorrect information.
	*/
	public Agent(IClient client, HttpServletRequest request, HttpServletResponse response, PageContext context, HttpSession httpSession, JspWriter out, String charEncoding) throws AgentException
	{
	    this(client, request, response, context.getServletConfig(), httpSession, charEncoding, true);
	}
	
    /**
	*   Constructor that gets the whole environment for this HTML Agent.
	*   @param client The client to be used.
	*	@param request The http servlet request.
	*	@param response The http servlet response.
	*	@param config The servlet configuration.
	*	@param httpSession The http servlet session, can be null.
	*	@param charEncoding Character encoding to be used
    *   @param loadTemplates Where to load the templates, specially for disabling for wizards.
	*	@exception AgentException Thrown if there's missing or incorrect information.
	*/
	protected Agent(IClient client, HttpServletRequest request, HttpServletResponse response, ServletConfig config, HttpSession httpSession, String charEncoding, boolean loadTemplates) throws AgentException
	{
	    super(request, response, config, httpSession, charEncoding, loadTemplates);
	    this.client = client;

	    // Get the session
	    if(httpSession == null) {
	        // Need to create one since all agents require persistance
	        httpSession = request.getSession(true);
	    } else {
            // sessionLanguage is seeded only from a session passed in by the caller. A session
            // created above starts without it and falls back to the request or web app language in
            // createRequest.
            sessionLanguage = (String)httpSession.getAttribute("com.renrevia.language");
        }
	}

    /**
    *  This creates the <code>AgentRequest</code> to represent the request to the
    *  processor. The method gathers all the data from the http servlet request and stores it in
    *  the request.
    *  @param requestType The type of servlet that makes the request created.
    */
    protected AgentRequest createRequest (String requestType)
    {
        AgentRequest13 rc = null;

        // The user name stored by storeUserInSession takes precedence over the container
        // principal. With neither present, the request carries a null user name.
        String userName = null;
        if(httpSession != null) {
            userName = (String)httpSession.getAttribute(HTTP_USER_NAME_KEY);
        }
        if(userName == null) {
            Principal p = request.getUserPrincipal();
            if(p != null) {
                userName =  p.getName();
            }
        }
        String userHost = request.getRemoteHost();
        String userAddress = request.getRemoteAddr();

        String baseURL = getBaseURL();

        String extSessionId = null;
        boolean hasSessionExpired = false;
        if(httpSession != null) {
            extSessionId = httpSession.getId();
            // A brand new session while the client still sent a session id means the old session
            // is gone, and the request reports it as expired. A first visit with no id is not
            // treated as expired.
            if(httpSession.isNew() && (request.getRequestedSessionId() != null)) {
                hasSessionExpired = true;
            }
        }
        String xmlSession = null;
        if(httpSession != null) {
            xmlSession = (String)httpSession.getAttribute(HTTP_SESSION_KEY);
        }

        // Gather all the data needed for the request
        String language = getRequestParameter("language");
        // Language precedence: non-blank "language" parameter (trimmed), then the language
        // remembered in the session, then webAppLanguage. workLanguage tracks the winner so
        // handleException can use it later.
        if((language != null) && ((language = language.trim()).length() > 0)) {
            workLanguage = language;
        } else if((sessionLanguage != null) && (sessionLanguage.length() > 0)) {
            language = sessionLanguage;
            workLanguage = sessionLanguage;
        } else {
            language = webAppLanguage;
            workLanguage = webAppLanguage;
        }

        // Resolve the result language
        String resultLang = getRequestParameter("result_language");
        // result_language defaults to the language just resolved, so one "language=fr" parameter
        // sets both.
        if((resultLang == null) || ((resultLang = resultLang.trim()).length() <= 0)) {
            resultLang = language;
        }
            
        String domain = request.getParameter("domaingroup");
        if(domain != null) {
            domain = domain.trim();
        }

        // segment and QuestionType are trimmed but not cleared, so a blank parameter reaches the
        // request as an empty string rather than null.
        String segment = getRequestParameter("segment");
        if(segment != null) {
            segment = segment.trim();
        }
        
        // Get question type
        String questionType = getRequestParameter("QuestionType");
        if(questionType != null) {
            questionType = questionType.trim();
        }

        rc = new AgentRequest13(requestType, language, resultLang, domain,
                                charEncoding, userName, userAddress, userHost,
                                baseURL, extSessionId, segment, questionType,
                                hasSessionExpired, xmlSession);
        rc.addArgument("agentAddress", request.getRequestURL().toString());
		rc.addArgument("processorAddress", client.getProcessorAddress());
        
        // If the application is set in the request
        String application = request.getParameter("application");
        // The application parameter is passed untrimmed and only when present.
        if(application != null) {
            rc.setApplication(application);
        }
        
        // Get the facet collection id
        String facetCollectionID = getRequestParameter("facetCollectionID");
        // FacetCollectionID is added only when non-blank after trimming.
        if((facetCollectionID != null) && ((facetCollectionID = facetCollectionID.trim()).length() > 0)) {
            rc.addArgument("FacetCollectionID", facetCollectionID);
        }

        return rc;
    }

    /**
    *   Get the next transaction id to uniquely identify the request.
    *   @return int The transaction id.
    */
    protected int getNextTransactionId()
    {
        // counter is static and shared by every agent, so the lock is on the class rather than the
        // instance. Ids start at 0, and after Integer.MAX_VALUE the int wraps to
        // Integer.MIN_VALUE.
        synchronized (Agent.class) {
            return counter++;
        }
    }

    /**
    *  Get the XSL transformer
    *  @param templates Templates to get the stylesheet from.
    *  @param response DOM response to see if the XSL mode has been set.
    *  @return Transformer XSL Transformer.
    *  @exception TransformerException Thrown if an internal exception occurs.
    */
    protected Transformer getStyleSheet (Templates templates, AgentDOMResponse response) throws TransformerException
    {
        // Get the XSL transformer.
        String xslMode = response.getAttribute("XSL_MODE");
        // The XSL_MODE root attribute overrides the passed templates only for the exact,
        // case-sensitive values "ADMIN" and "CONTACT". Any other value keeps the caller's
        // templates.
        if(xslMode != null) {
            if(xslMode.equals("ADMIN")) {
                templates = adminStyleTemplate;
            } else if(xslMode.equals("CONTACT")) {
                templates = contactStyleTemplate;
            }
        }
        // A new Transformer is built per call because a Templates object may be shared across
        // threads while a Transformer may not.
        return templates.newTransformer();
    }

	/**
	*   Eat up the response if it's a Stream response type otherwise transform it using the XSLT templates.
	*   @param template Template to be used.
	*	@param arq Original request to the processor.
	*	@param ars Response page of the processing.
	*   @return Object The JSP like object. In this case null.
	*	@exception AgentException Thrown if there's a problem resolving the request.
	*/
	public Object transformResponse(Templates template, AgentRequest arq, AgentResponse ars) throws AgentException
    {
        try {
            AgentResponse13 rs = (AgentResponse13)ars;
            // Pass-through responses are written as-is with no XSLT step. Text goes to the writer,
            // and binary goes to the output stream.
            if(rs.isPassThrough()) {
                if(rs instanceof AgentTextResponse) {
                    AgentTextResponse atr = (AgentTextResponse)rs;

                    // Populate the cookies
                    populateCookies(rs);

                    pw(atr.getContentType()).print(atr.getContent());
                } else {
                    AgentBinaryResponse abr = (AgentBinaryResponse)rs;

                    byte[] bytes = abr.getContent();
                    String contentType = abr.getContentType();

                    // reset() clears any buffered output and headers before the binary body is
                    // written, so it must precede setContentLength. It throws
                    // IllegalStateException once the response is committed, which the catch below
                    // wraps. Response cookies are not sent on this path.
                    response.reset();

                    response.setContentLength(bytes.length);


                    OutputStream os = os(contentType);
                    StreamUtils.writeFromByteArray(bytes, os);
                    os.flush();

                    // Tell the container to flush the buffer
                    response.flushBuffer();
                }
            } else {
                boolean processed = false;
                if(rs.isRedirect()) {
                    AgentTextResponse atr = (AgentTextResponse)rs;
                    // Only a redirect that handleRedirect reports as handled skips the rendering
                    // below. Otherwise the response is rendered as a DOM response.
                    processed = handleRedirect(atr.getContent(), atr.getContentType());
                }

                if(!processed) {
                    // Apply the correct template
                    Transformer transformerStyleSheet = null;
                    AgentDOMResponse atr = (AgentDOMResponse)rs;
                    String responseType = atr.getResponseType();
                    // Only "error", "info" and "response" are accepted. A null type throws
                    // NullPointerException here and is wrapped like any other failure.
                    if (responseType.equals("error")) {
                        transformerStyleSheet = getStyleSheet(errorStyleTemplate, atr);
                    } else if (responseType.equals("info")) {
                        // "error" and "info" go through getStyleSheet, so XSL_MODE can switch
                        // their templates. "response" always uses the caller's template.
                        transformerStyleSheet = getStyleSheet(infoStyleTemplate, atr);
                    } else if (responseType.equals("response")) {
                        // Apply the default.
                        transformerStyleSheet = template.newTransformer();
                    } else {
                        pw().println("got a bad response type <" + responseType + ">!");
                        // This AgentException is caught below and rethrown wrapped inside a new
                        // AgentException. The message text printed first may already be in the
                        // page.
                        throw new AgentException("BAD_RESPONSE_TYPE", responseType);
                    }

                    if(transformerStyleSheet != null) {
                        // Transform the document to String
                        DOMSource xslIn = new DOMSource(atr.getDocument());
                        // Cookies are added after pw() is obtained but before transform writes any
                        // output, while headers can still be set.
                        StreamResult xslOut = new StreamResult(pw());

                        // Set cookie information
                        populateCookies(rs);

                        // Set the needed output properties
                        transformerStyleSheet.setOutputProperty("encoding", (charEncoding != null) ? charEncoding : webAppCharEncoding);

                        // The encoding output property must be set before transform, or the
                        // serializer uses its own default.
                        transformerStyleSheet.transform(xslIn, xslOut);

                        // If there's debug information
                        if (debug) {
                            // Debug output is appended after the rendered page, with the raw
                            // request and response XML inside XMP blocks.
                            pw().println("<P><H4>Request</H4><BR><XMP>" + xmlRequest + "</XMP></P>");
                            pw().print("<P><H4>Response</H4><BR><XMP>");
                            XMLUtil.writeXML(atr.getDocumentElement().getOwnerDocument(), pw(), true);
                            pw().println("</XMP></P>");
                        }
                    } else {
                        throw new AgentException("NULL_TEMPLATE_FOUND");
                    }
                }
            }

            return null;
        }
        catch (Exception ex) {
            throw new AgentException(ex);
        }
    }

    /**
    *   Process the request created from the http agent and pass it to the client.
    *   @param arq Request parameter.
    *   @return AgentResponse The response.
    *   @exception AgentException
    */
    protected AgentResponse processRequest(AgentRequest arq) throws AgentException
    {
        AgentResponse13 rc = null;
        try {
            AgentRequest13 rq = (AgentRequest13)arq;
            // Stored before calling the client so that handleException can log the request XML
            // even when processing fails.
            xmlRequest = rq.toString();

            String xmlResponse = client.process(xmlRequest);
            rc = AgentResponse13.createResponse(xmlResponse);

            // Get the session from the response and store it
            String xmlSession = rc.getSession();
            // Need to put it in the session
            if (httpSession != null) {
                // The session XML is written back on every response. Setting null removes the
                // attribute under the Servlet API.
                httpSession.setAttribute(HTTP_SESSION_KEY, xmlSession);

                // Get the language from the response and store it
                String language = rc.getLanguage();
                if(language != null) {
                    workLanguage = language;
                    // The session attribute is rewritten only when the language changes.
                    // workLanguage is updated on every response that carries a language.
                    if((sessionLanguage == null) || !sessionLanguage.equals(language)) {
                        httpSession.setAttribute("com.renrevia.language", language);
                        sessionLanguage = language;
                    }
                }
            }
        } catch (Throwable t) {
            // Any Throwable, including Errors and ClassCastException on a foreign request type,
            // surfaces as PROCESSING_ERROR.
            throw new AgentException("PROCESSING_ERROR", t);
        }

        return rc;
    }

	/**
	*   If there's an exception transform an error to the user interface.
	*   @param t Throwable or AgentException.
	*	@param arq Original request to the processor.
	*	@param ars Response page of the processing.
	*   @return Object The JSP like object. In this case null.
	*/
	public Object handleException(Throwable t, AgentRequest arq, AgentResponse ars)
    {
        // Builds the error page in three tiers: XSLT-rendered error page, then fixed HTML text if
        // that fails, then log only if even writing fails. Always returns null.
        ErrorResponse13 ers = null;
        try {
            // Build the ErrorResponse
            ers = new ErrorResponse13("ServerError", t.toString(), t);

            // To preserve most of the information, try to get the arguments from the request.
            if(arq != null) {
                AgentRequest13 rq = (AgentRequest13)arq;
                ers.copyArguments(rq);
                // The request's language wins, then the last working language. With neither, the
                // error response keeps its default.
                String lang = rq.getLanguage();
                if (lang != null) {
                    ers.setLanguage(lang);
                } else if(workLanguage != null) {
                    ers.setLanguage(workLanguage);
                }
            } else if(workLanguage != null) {
                ers.setLanguage(workLanguage);
            }

            // Resolve the message code
            if (t instanceof AgentException) {
                AgentException ae = (AgentException) t;
                ers.setMessageCode(ae.getMessageCode());
            }

            // Log the error
            synchronized(errorPW) {
                errorPW.println("##############################################################################");
                errorPW.println("Error processing request:");
                errorPW.println("    Time:         " + new Date());
                errorPW.println("    User Address: " + request.getRemoteAddr());
                errorPW.println("    Request:");
                errorPW.println("        URL:         " + request.getRequestURL());
                errorPW.println("        QueryString: " + request.getQueryString());
                errorPW.println("        XML:         " + xmlRequest);
                errorPW.println("    Cause: ");
                t.printStackTrace(errorPW);
                errorPW.println("##############################################################################");
                errorPW.flush();
            }

            // Build the response
            Transformer transformerStyleSheet =
                    errorStyleTemplate.newTransformer();
            StreamSource xslIn = new StreamSource(new StringReader(
                                                  ers.toString()));
            StreamResult xslOut = new StreamResult(pw());

            transformerStyleSheet.transform(xslIn, xslOut);

            // If there's debug information
            if (debug) {
                pw().println("<P><H4>Request</H4><BR><XMP>" + xmlRequest +
                                    "</XMP></P>");
                pw().println("<P><H4>Response</H4><BR><XMP>" + ers.toString() +
                                    "</XMP></P>");
            }
        } catch (Exception ex) {
            try {
                synchronized(errorPW) {
                    errorPW.println("##############################################################################");
                    errorPW.println("Error sending error response:");
                    errorPW.println("    Time:         " + new Date());
                    errorPW.println("    User Address: " + request.getRemoteAddr());
                    errorPW.println("    Request:");
                    errorPW.println("        URL:         " + request.getRequestURL());
                    errorPW.println("        QueryString: " + request.getQueryString());
                    errorPW.println("    Cause: ");
                    ex.printStackTrace(errorPW);
                    errorPW.println("##############################################################################");
                    errorPW.flush();
                }
                // Fixed HTML is written without a template so it works when the template itself is
                // the failure. Only an IOException from writing is caught here.
                pw().println("<H2>Error</H2><BR>");
                pw().println("We are sorry but we are unable to process the request due to an internal processing error.<BR>");
                pw().println("If this error persist please contact the support staff.");
            } catch (IOException ex2) {
                synchronized(errorPW) {
                    errorPW.println("##############################################################################");
                    errorPW.println("Error sending error text:");
                    errorPW.println("    Time:         " + new Date());
                    errorPW.println("    User Address: " + request.getRemoteAddr());
                    errorPW.println("    Request:");
                    errorPW.println("        URL:         " + request.getRequestURL());
                    errorPW.println("        QueryString: " + request.getQueryString());
                    errorPW.println("    Cause: ");
                    ex2.printStackTrace(errorPW);
                    errorPW.println("##############################################################################");
                    errorPW.flush();
                }
            }
        }
        return null;
    }

    /**
    *   Method to populate the cookies on the response
    *   @param ars The response
    */
    protected void populateCookies(AgentResponse ars) {
        AgentResponse13 rs = (AgentResponse13)ars;
        // Each entry is a String array of name, domain, value and an optional path at index 3.
        List cookies = rs.getCookies();
        if(cookies != null) {
            for(int i = 0; i < cookies.size(); i++) {
                String[] cookie = (String[])cookies.get(i);
                try {
                    // Entries with a null or empty domain are skipped without logging.
                    if((cookie[1] != null) && (cookie[1].length() > 0)) {
                        Cookie sendingCookie = new Cookie(cookie[0], cookie[2]);
                        sendingCookie.setDomain(cookie[1]);
                        if(cookie.length > 3) {
                            String path = cookie[3];
                            if((path != null) && (path.length() > 0)) {
                                sendingCookie.setPath(path);
                            }
                        }
                        // Failures, such as an invalid cookie name rejected by the Cookie
                        // constructor, are logged per cookie, and the loop continues with the next
                        // entry.
                        response.addCookie(sendingCookie);
                    }
                } catch(Exception ex) {
                    synchronized(errorPW) {
                        errorPW.println("##############################################################################");
                        if(cookie.length > 3) {
                            errorPW.println("Error adding Cookie: " + cookie[0] + "->" + cookie[2] + " for " + cookie[1] + " path " + cookie[3]);
                        } else {
                            errorPW.println("Error adding Cookie: " + cookie[0] + "->" + cookie[2] + " for " + cookie[1]);
                        }
                        errorPW.println("    Time:         " + new Date());
                        errorPW.println("    User Address: " + request.getRemoteAddr());
                        errorPW.println("    Request:");
                        errorPW.println("        URL:         " + request.getRequestURL());
                        errorPW.println("        QueryString: " + request.getQueryString());
                        errorPW.println("    Cause: ");
                        ex.printStackTrace(errorPW);
                        errorPW.flush();
                    }
                }
            }
        }
    }

    /**
     *   Method to encode the password if needed
     *   @param userName User name
     *   @param rawPassword Raw password
     *   @param newTransactionId Transaction id for the request
     *   @return String The encoded password.
     */
    protected String encodePassword(String userName, String rawPassword, int newTransactionId) throws Exception {
        return SecurityHelper13.encodePassword(userName, rawPassword, newTransactionId);
    }

    /**
     *   Method to store the user in the session.
     *   @param ars The response
     */
    protected void storeUserInSession(AgentResponse ars) {
        AgentResponse13 rs = (AgentResponse13)ars;
        String userName = rs.getUserName();
        // Only a non-null name is stored, so an earlier name stays in the session when a response
        // carries none.
        if((userName != null) && (httpSession != null)) {
            httpSession.setAttribute(HTTP_USER_NAME_KEY, userName);
        }
    }
    
    /**
     *   Method to get the proper request item filter factory.
     *   @param servletContext The servlet context
     *   @return RequestItemsFilterFactory The factory to be used.
     */
    protected RequestItemsFilterFactory createRequestItemsFilterFactory(ServletContext servletContext) {
        // The JDK check selects the factory implementation. The non-1.4 path also reports the
        // choice.
        boolean useBuiltinRegex = ClientHelper.checkJDK14();
        if (useBuiltinRegex) {
            return new RequestItemsFilterFactoryImpl14(servletContext, errorPW, logThroughContainer);
        } else {
            synchronized(errorPW) {
                errorPW.println("Using external regular expression classes");
                errorPW.flush();
            }
            if(logThroughContainer) {
                // When logging through the container, errorPW is System.err, so this message
                // appears in both places.
                servletContext.log("Using external regular expression classes");
            }
            
            return new RequestItemsFilterFactoryImpl13(servletContext, errorPW, logThroughContainer);
        }
    }

    /**
    *   Handles initializing the cause of a Throwable, depending on the type
    *   if it is an 1.4 SDK then it uses initCause to set the cause
    *   if it isn't but is a ClientException then it also uses initCause since
    *   it comes from the core which may have been delivered only for 1.4
    *   @param wrapper The throwable being wrapped
    *   @param cause The base cause for the error
    *   @return Throwable The delivered throwable
    */
    protected Throwable initCause(Throwable wrapper, Throwable cause) {
        // initCause is looked up by reflection so this class also loads where Throwable has no
        // such method. ClientException is tried even then because it may provide its own.
        if(ClientHelper.checkJDK14() || (wrapper instanceof ClientException)) {
            try {
                Method m = wrapper.getClass().getMethod("initCause", new Class[] {Throwable.class});
                if(m != null) {
                    try {
                        // Throwable.initCause throws IllegalStateException when a cause is already
                        // set. That arrives as InvocationTargetException and is only logged, and
                        // the wrapper is returned without the new cause.
                        m.invoke(wrapper, new Object[] {cause});
                    } catch (IllegalAccessException iae) {
                        handleInitCauseException(iae, wrapper, cause);
                    } catch (IllegalArgumentException iae) {
                        handleInitCauseException(iae, wrapper, cause);
                    } catch (InvocationTargetException ite) {
                        handleInitCauseException(ite, wrapper, cause);
                    }
                }
            } catch (NoSuchMethodException nsme) {
                handleInitCauseException(nsme, wrapper, cause);
            }
        } else {
            // No initCause available, so only log the cause
            synchronized(errorPW) {
                errorPW.println("##############################################################################");
                errorPW.println("Error: " + wrapper.toString());
                errorPW.print("Cause: ");
                cause.printStackTrace(errorPW);
                errorPW.println("##############################################################################");
            }
        }

        // The same wrapper instance is returned whether or not the cause was attached.
        return wrapper;
    }

    /**
    *   Handle logging when we get an exception while trying to set the cause on
    *   a Throwable through initCause
    *   @param reflectionCause A cause specifically created by the reflection mechanisms
    *   @param wrapper The wrapping thowable
    *   @param cause The cause for the base Throwable
    */
    protected void handleInitCauseException(Throwable reflectionCause, Throwable wrapper, Throwable cause) {
        synchronized(errorPW) {
            errorPW.println("##############################################################################");
            errorPW.println("Error initializing cause of Throwable " + wrapper.toString());
            errorPW.print("Original cause: ");
            cause.printStackTrace(errorPW);
            if(reflectionCause != null) {
                errorPW.print("Reflection cause: ");
                reflectionCause.printStackTrace(errorPW);
            }
            errorPW.println("##############################################################################");
        }
    }

    /**
     *   Server log call
     *   @param msg The message to be logged
     */
     public static void log(String msg) {
        // Flushes on every call so messages are not held in the BufferedWriter used for a file
        // log.
        synchronized(errorPW) {
            errorPW.println(msg);
            errorPW.flush();
        }
     }

     /**
      *   Server log call with Throwable
      *   @param msg The message to be logged
      *   @param t The Throwable to be logged
      */
     public static void log(String msg, Throwable t) {
        synchronized(errorPW) {
            errorPW.println(msg);
            // A null Throwable throws NullPointerException while the lock is held, after the
            // message line is written.
            t.printStackTrace(errorPW);
            errorPW.flush();
        }
     }
}
