package com.renrevia.infra.gateway.html;

import com.renrevia.infra.gateway.AgentException;
import com.renrevia.infra.gateway.AgentRequest;
import com.renrevia.infra.gateway.AgentResponse;
import com.renrevia.infra.gateway.CustomResolver;
import com.renrevia.infra.requestprocessor.IRequestNames;
import com.renrevia.request.INameConstants;
import com.renrevia.util.CheckLocation;
import com.renrevia.util.xml.XMLUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * Base class of the HTML agents: it holds the servlet environment of one request,
 * filters the request items and runs each ui_mode through the request, process and
 * transform steps that the concrete agent implements.
 */
public abstract class AbstractAgent extends com.renrevia.infra.gateway.AbstractAgent {

    /** Name of the request parameter that carries the user name at login */
    public static final String USER_NAME_PARAMETER = INameConstants.FIELD_PREFIX + "USERNAME";
    /** Name of the request parameter that carries the password at login */
    public static final String PASSWORD_PARAMETER = INameConstants.SECURE_FIELD_PREFIX + "PASSWORD";
    /** Name of the request parameter that names the resources for check_resource */
    public static final String RESOURCE_PARAMETER = "resource";

    /** Request items filter factory shared by the whole application */
    protected static RequestItemsFilterFactory requestItemsFilterFactory = null;

    /** The http servlet request */
    protected HttpServletRequest request;
    /** The http servlet response */
    protected HttpServletResponse response;
    /** The http session, can be null */
    protected HttpSession httpSession;
    /** Character encoding asked for, null for the web application's */
    protected String charEncoding;
    /** Language of the web application (context parameter language) */
    protected String webAppLanguage;
    /** Character encoding of the web application (context parameter charset) */
    protected String webAppCharEncoding;
    /** Debug output (context parameter debug) */
    protected boolean debug;
    /** Filter of this request's parameters and headers */
    protected RequestItemsFilter requestItemsFilter;

    /**
     *   Constructor that gets the whole environment of the agent.
     *   @param request The http servlet request.
     *   @param response The http servlet response.
     *   @param config The servlet configuration.
     *   @param httpSession The http servlet session, can be null.
     *   @param charEncoding Character encoding to be used, if null the web application's is used.
     *   @param loadTemplates Whether to load the templates.
     *   @exception AgentException Thrown if the templates can't be loaded.
     */
    protected AbstractAgent(HttpServletRequest request, HttpServletResponse response, ServletConfig config,
            HttpSession httpSession, String charEncoding, boolean loadTemplates) throws AgentException {
        this.request = request;
        this.response = response;
        this.httpSession = httpSession;
        this.charEncoding = charEncoding;

        ServletContext context = config.getServletContext();
        webAppLanguage = context.getInitParameter("language");
        webAppCharEncoding = context.getInitParameter("charset");
        if ((webAppCharEncoding == null) || ((webAppCharEncoding = webAppCharEncoding.trim()).length() == 0)) {
            webAppCharEncoding = "UTF-8";
        }
        debug = Boolean.valueOf(context.getInitParameter("debug")).booleanValue();

        if (loadTemplates) {
            try {
                clinit(CustomResolver.getAlternateTemplateLocation(config), true);
            } catch (TransformerException ex) {
                throw new AgentException("TEMPLATES_NOT_LOADED", ex);
            }
        }

        synchronized (lock) {
            if (requestItemsFilterFactory == null) {
                requestItemsFilterFactory = createRequestItemsFilterFactory(context);
            }
        }
        requestItemsFilter = requestItemsFilterFactory.newInstance(request, debug);
    }

    /** Creates the request of the given type from the http request. */
    protected abstract AgentRequest createRequest(String requestType);

    /** Sends the request to the engine and returns its reply. */
    protected abstract AgentResponse processRequest(AgentRequest arq) throws AgentException;

    /** Renders the reply with the template, or passes it on. */
    public abstract Object transformResponse(Templates template, AgentRequest arq, AgentResponse ars)
            throws AgentException;

    /** Renders the error page for a failure. */
    public abstract Object handleException(Throwable t, AgentRequest arq, AgentResponse ars);

    /** Encodes the password for the engine. */
    protected abstract String encodePassword(String userName, String rawPassword, int newTransactionId)
            throws Exception;

    /** Stores the user that the reply names in the http session. */
    protected abstract void storeUserInSession(AgentResponse ars);

    /** Gets the next transaction id. */
    protected abstract int getNextTransactionId();

    /** Creates the request items filter factory of the application. */
    protected abstract RequestItemsFilterFactory createRequestItemsFilterFactory(ServletContext servletContext);

    /**
     *   Get a request parameter that passed the request filters.
     *   @param name The parameter name.
     *   @return String The first accepted value, or null.
     */
    public String getRequestParameter(String name) {
        return requestItemsFilter.getParameter(name);
    }

    /**
     *   Get the base URL of the web application.
     *   @return String The URL of the context root, ending with a slash.
     */
    public String getBaseURL() {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath() + "/";
    }

    /**
     *   Get the response writer for an HTML page in the agent's encoding.
     *   @return PrintWriter The writer.
     *   @exception IOException Thrown if the writer can't be had.
     */
    protected PrintWriter pw() throws IOException {
        return pw("text/html; charset=" + ((charEncoding != null) ? charEncoding : webAppCharEncoding));
    }

    /**
     *   Get the response writer for the content type.
     *   @param contentType The content type.
     *   @return PrintWriter The writer.
     *   @exception IOException Thrown if the writer can't be had.
     */
    protected PrintWriter pw(String contentType) throws IOException {
        if (contentType != null) {
            response.setContentType(contentType);
        }
        return response.getWriter();
    }

    /**
     *   Get the response output stream for the content type.
     *   @param contentType The content type.
     *   @return OutputStream The output stream.
     *   @exception IOException Thrown if the stream can't be had.
     */
    protected OutputStream os(String contentType) throws IOException {
        if (contentType != null) {
            response.setContentType(contentType);
        }
        return response.getOutputStream();
    }

    /**
     *   Send the redirect that the engine asked for.
     *   @param content The URL to redirect to.
     *   @param type The redirect type given by the engine.
     *   @return boolean True if the redirect was sent.
     *   @exception IOException Thrown if the redirect can't be sent.
     */
    protected boolean handleRedirect(String content, String type) throws IOException {
        if ((content == null) || ((content = content.trim()).length() == 0)) {
            return false;
        }
        response.sendRedirect(content);
        return true;
    }

    /**
     *   Create the request and add the filtered request parameters and headers to it.
     *   @param requestType The request type.
     *   @param skipParameter A parameter not to be added, can be null.
     *   @return AgentRequest The request.
     */
    protected AgentRequest createUserAgentRequest(String requestType, String skipParameter) {
        AgentRequest arq = createRequest(requestType);

        Iterator it = requestItemsFilter.getParameterMap().keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            String value = requestItemsFilter.getParameter(name);
            if ((value != null) && !name.equals(skipParameter)) {
                arq.addUserAgentRequestParameter(name, value);
            }
        }

        it = requestItemsFilter.getHeaderMap().keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            String value = requestItemsFilter.getHeader(name);
            if ((value != null) && (value.length() > 0)) {
                arq.addUserAgentRequestHeader(name, value);
            }
        }
        return arq;
    }

    /**
     *   Process a request of the given type and transform the reply with the template.
     *   @param requestType The request type.
     *   @param template The template.
     *   @return Object What transformResponse returns, or handleException on a failure.
     */
    protected Object process(String requestType, Templates template) {
        AgentRequest arq = null;
        AgentResponse ars = null;
        try {
            arq = createUserAgentRequest(requestType, null);
            ars = processRequest(arq);
            return transformResponse(template, arq, ars);
        } catch (Throwable t) {
            return handleException(t, arq, ars);
        }
    }

    /** Initial screen. */
    public Object processInitialScreen() {
        return process(IRequestNames.REQUEST_INITIAL, initialScreenStyleTemplate);
    }

    /** Question asked. */
    public Object processQuestionMode() {
        return process(IRequestNames.REQUEST_ANSWER_QUESTION, questionAnswerStyleTemplate);
    }

    /** Navigation. */
    public Object processNavigateMode() {
        return process(IRequestNames.REQUEST_NAVIGATE, questionAnswerStyleTemplate);
    }

    /** Answer. */
    public Object processAnswerMode() {
        return process(IRequestNames.REQUEST_PROCESS_ANSWER, processAnswerStyleTemplate);
    }

    /** Feedback on a question. */
    public Object processFeedbackMode() {
        return process(IRequestNames.REQUEST_RATE_QUESTION, feedbackStyleTemplate);
    }

    /** Paging in the direction that the PagingDirection parameter asks for. */
    public Object processPagingMode() {
        String direction = getRequestParameter(INameConstants.PAGING_DIRECTION);
        String requestType = IRequestNames.REQUEST_PAGING_CURRENT;
        if (INameConstants.PAGING_NEXT.equals(direction)) {
            requestType = IRequestNames.REQUEST_PAGING_NEXT;
        } else if (INameConstants.PAGING_PREVIOUS.equals(direction)) {
            requestType = IRequestNames.REQUEST_PAGING_PREVIOUS;
        }
        return process(requestType, pagingStyleTemplate);
    }

    /** Get page. */
    public Object processGetPage() {
        return process(IRequestNames.REQUEST_GETPAGE, getPageStyleTemplate);
    }

    /** Search within the results. */
    public Object processSearchWithin() {
        return process(IRequestNames.REQUEST_SEARCH_WITHIN, questionAnswerStyleTemplate);
    }

    /**
     *   Login: the password goes to the engine only encoded with the transaction id.
     *   @return Object What transformResponse returns, or handleException on a failure.
     */
    public Object processLoginMode() {
        AgentRequest arq = null;
        AgentResponse ars = null;
        try {
            arq = createUserAgentRequest(IRequestNames.REQUEST_LOGIN, PASSWORD_PARAMETER);
            int transactionId = getNextTransactionId();
            arq.addArgument(INameConstants.TRANSACTION_ID, String.valueOf(transactionId));
            String password = getRequestParameter(PASSWORD_PARAMETER);
            if (password != null) {
                arq.addUserAgentRequestParameter(PASSWORD_PARAMETER,
                        encodePassword(getRequestParameter(USER_NAME_PARAMETER), password, transactionId));
            }
            ars = processRequest(arq);
            storeUserInSession(ars);
            return transformResponse(loginStyleTemplate, arq, ars);
        } catch (Throwable t) {
            return handleException(t, arq, ars);
        }
    }

    /**
     *   Echo request; a reply that is not rendered is written as XML.
     *   @return Object What transformResponse returns, or handleException on a failure.
     */
    public Object processDummyMode() {
        Object rc = process(IRequestNames.REQUEST_ECHO, questionAnswerStyleTemplate);
        if (rc instanceof Document) {
            try {
                XMLUtil.writeXML((Document) rc, pw("text/xml; charset=UTF-8"), true);
            } catch (Exception ex) {
                return handleException(ex, null, null);
            }
        }
        return rc;
    }

    /**
     *   Writes where the resources named by the resource parameters load from, with their tags.
     *   @return Object Null, or what handleException returns on a failure.
     */
    public Object processCheckLocation() {
        try {
            ArrayList items = new ArrayList();
            String[] resources = requestItemsFilter.getParameterValues(RESOURCE_PARAMETER);
            for (int i = 0; (resources != null) && (i < resources.length); i++) {
                if (resources[i] != null) {
                    items.add(resources[i]);
                }
            }
            CheckLocation.locate(pw("text/plain; charset=UTF-8"), getClass(), items, true);
            return null;
        } catch (Throwable t) {
            return handleException(t, null, null);
        }
    }

    /**
     *   Unknown ui_mode: the error page.
     *   @param mode The mode asked for.
     *   @return Object What handleException returns.
     */
    public Object processInvalidMode(String mode) {
        return handleException(new AgentException("INVALID_MODE", "Invalid ui_mode: " + mode), null, null);
    }
}
