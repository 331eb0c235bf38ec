package com.renrevia.infra.gateway.html13;

import com.renrevia.infra.client.IClient;
import com.renrevia.infra.gateway.AgentException;
import com.renrevia.infra.gateway.AgentRequest;
import com.renrevia.infra.gateway.AgentResponse;

import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.xml.transform.Templates;

import org.w3c.dom.Document;

/**
 * This agent handles all requests related to a single user.
 * <p/>
 * The process is as follows:
 * <p/>
 * 1. Extract parameters from request object
 * 2. Call processAction() in client object
 */

public class
        XMLAgent
        extends Agent
{
    /**
     * Full constructor using Page Context for JSP support.
     *
     * @param client      Client for retrieving Session ID.
     * @param request     Servlet Request object associated with current request.
     * @param response    Servlet Response object associate with current request.
     * @param context     Page Context for JSP implementation.
     * @param httpSession HTTP session associated with current request.
     * @param out         Output for JSP.
     *
     * @throws com.renrevia.infra.gateway.AgentException
     *          on error.
     */
    public XMLAgent(IClient client,
                    HttpServletRequest request,
                    HttpServletResponse response,
                    PageContext context,
                    HttpSession httpSession,
                    JspWriter out)
            throws AgentException
    {
        // A null encoding selects the platform-specific default.
        this(client, request, response, context, httpSession, out, null);
    }

    /**
     * Full constructor using Page Context for JSP support.
     *
     * @param client       Client for retrieving Session ID.
     * @param request      Servlet Request object associated with current request.
     * @param response     Servlet Response object associate with current request.
     * @param context      Page Context for JSP implementation.
     * @param httpSession  HTTP session associated with current request.
     * @param out          Output for JSP.
     * @param charEncoding Character encoding to use or {@code null} to use platform-specific.
     *
     * @throws com.renrevia.infra.gateway.AgentException
     *          on error.
     */
    public XMLAgent(IClient client,
                    HttpServletRequest request,
                    HttpServletResponse response,
                    PageContext context,
                    HttpSession httpSession,
                    JspWriter out,
                    String charEncoding)
            throws AgentException
    {
        // Only the servlet config is taken from the page context, so context must not be null.
        this(client, request, response, context.getServletConfig(), httpSession, charEncoding);
    }

    /**
     * Full constructor using servlet config.
     *
     * @param client       Client for retrieving Session ID.
     * @param request      Servlet Request object associated with current request.
     * @param response     Servlet Response object associate with current request.
     * @param config       Servlet config information.
     * @param httpSession  HTTP session associated with current request.
     * @param charEncoding Character encoding to use or {@code null} to use platform-specific.
     *
     * @throws com.renrevia.infra.gateway.AgentException
     *          on error.
     */
    public XMLAgent(IClient client,
                    HttpServletRequest request,
                    HttpServletResponse response,
                    ServletConfig config,
                    HttpSession httpSession,
                    String charEncoding)
            throws AgentException
    {
        super(client, request, response, config, httpSession, charEncoding, false);
    }

    /**
     * Transform given response if needed.
     * <p/>
     * By default, response is sent as-is only if this is a pass-through response.
     *
     * @param template Template for transforming, or {@code null} if there is not transformation.
     * @param arq      Request.
     * @param ars      Response.
     *
     * @return {@code null} if the response was written directly or handled as a redirect,
     *         otherwise a DOM Document instance to be transformed to HTML from XML.
     *
     * @throws com.renrevia.infra.gateway.AgentException
     *          on error.
     */
    public Object
    transformResponse(Templates template,
                      AgentRequest arq,
                      AgentResponse ars)
            throws AgentException
    {
        // rc stays null when the output is already written: a pass-through or a handled redirect.
        Object rc = null;

        try
        {
            // A response that is not AgentResponse13 fails this cast. The catch below wraps the
            // failure as an AgentException.
            AgentResponse13 rs = (AgentResponse13) ars;

            //
            // first check if we should just do a response passthrough
            //
            if (rs.isPassThrough())
            {
                // Cookies are added only for text pass-through. The binary branch writes bytes
                // without them.
                if (rs instanceof AgentTextResponse)
                {
                    AgentTextResponse atr = (AgentTextResponse) rs;

                    // Populate cookies.
                    populateCookies(rs);

                    //
                    // set header and write to output
                    //
                    pw(atr.getContentType()).print(atr.getContent());
                } else
                {
                    // Any pass-through response that is not text is cast to binary. Other types
                    // fail here.
                    AgentBinaryResponse abr = (AgentBinaryResponse) rs;

                    byte[] bytes = abr.getContent();
                    os(abr.getContentType()).write(bytes, 0, bytes.length);
                }
            } else
            {
                //
                // check for redirection (serverside)
                //
                boolean processed = false;
                // A redirect must be an AgentTextResponse. If handleRedirect returns false, the
                // same object is then cast to AgentDOMResponse below.
                if (rs.isRedirect())
                {
                    AgentTextResponse atr = (AgentTextResponse) rs;
                    processed = handleRedirect(atr.getContent(), atr.getContentType());
                }

                //
                // process XML response normally from here
                //
                if (!processed)
                {
                    AgentDOMResponse atr = (AgentDOMResponse) rs;
                    // responseType must not be null. Only the three listed values are handed on
                    // for transformation.
                    String responseType = atr.getResponseType();

                    //
                    // valid responses are error, info, response
                    //
                    if (responseType.equals("error") ||
                        responseType.equals("info") ||
                        responseType.equals("response"))
                    {
                        //
                        // Populate cookies.
                        //
                        populateCookies(rs);

                        //
                        // hand response on for transformation
                        //
                        rc = rs;
                    }
                    //
                    // unknown response, report error
                    //
                    else
                    {
                        // This text goes to the output before the exception is thrown. The catch
                        // below then wraps that AgentException in another one.
                        pw().println("got a bad response type <" + responseType + ">!");
                        throw new AgentException("BAD_RESPONSE_TYPE", responseType);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Every failure in the block, whether from a cast, I/O or the response type, surfaces
            // as an AgentException.
            throw new AgentException(ex);
        }

        //
        // Check response type.
        //
        if (rc != null)
            if (rc instanceof AgentResponse13)
                rc = ((AgentResponse13) rc).getDocument();
            else if (!(rc instanceof Document))
                throw new AgentException("BAD_XML_RESPONSE_TYPE", rc.getClass().getName());

        // The result is null when output was written directly. Otherwise it is the response's DOM
        // document.
        return (rc);
    }

    /**
     * Create error response.
     *
     * @param t   Exception causing error.
     * @param arq Request being processed.
     * @param ars Response being processed.
     *
     * @return Error response.
     */
    public Object
    handleException(Throwable t,
                    AgentRequest arq,
                    AgentResponse ars)
    {
        //
        // write error to console
        //
        synchronized (errorPW)
        {
            // This report is written while holding the errorPW lock, so reports from concurrent
            // requests do not interleave. The final flush sends the whole report at once. request
            // must not be null here.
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

        //
        // generate error response
        //
        ErrorResponse13 ers = new ErrorResponse13("ServerError", t.toString(), t);

        //
        // Set current language.
        //
        if (arq != null)
        {
            // arq must be an AgentRequest13. Arguments are copied before the language is set, so
            // the explicit language choice is applied last.
            AgentRequest13 rq = (AgentRequest13) arq;
            // Language priority:
            //    1) Language in request.
            //    2) Work language.
            ers.copyArguments(rq);
            // The request language wins over workLanguage. If neither is set, the language from
            // the error response's construction stays.
            String lang = rq.getLanguage();
            if (lang != null) ers.setLanguage(lang);
            else if (workLanguage != null) ers.setLanguage(workLanguage);
        } else if (workLanguage != null) ers.setLanguage(workLanguage);

        //
        // Set specific error code.
        //
        if (t instanceof AgentException)
        {
            // Only an AgentException supplies a message code. Other throwables keep the code given
            // when ErrorResponse13 was constructed.
            AgentException ae = (AgentException) t;
            ers.setMessageCode(ae.getMessageCode());
        }

        //
        // send error back to user
        //
        return (ers.getDocument());
    }
}

/* EOS */
