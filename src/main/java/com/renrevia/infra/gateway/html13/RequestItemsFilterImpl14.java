package com.renrevia.infra.gateway.html13;

import com.renrevia.infra.gateway.html.AbstractRequestItemsFilter;

import java.io.PrintWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * This class provides mechanisms to validate request items before actual
 * processing. Parameters are validated against general patterns (in addition
 * to parameter-specific patterns). Headers are validated against patterns as well.
 * <p/>
 * This class was implemented against Java Regular Expressions and thus JDK version 1.4.
 * It can be replaced with an implementation for a different regular expression package
 * by implementing the abstract methods {@link #matches}.
 */
public class
        RequestItemsFilterImpl14
        extends AbstractRequestItemsFilter
{
    static
    {
        new String("$Id: RequestItemsFilterImpl14.java 42649 2012-06-18 16:26:55Z dev@vcs.example $");
    }

    /**
     * Stream to error log.
     */
    protected PrintWriter pwError;

    /**
     * {@code true} if messages should be sent to container log.
     */
    protected boolean logThroughContainer;

    /**
     * Construct new instance.
     *
     * @param request              HTTP request being processed.
     * @param context              Servlet context.
     * @param debug                {@code true} if debugging is enabled.
     * @param pwError              Stream to error log.
     * @param logThroughContainer  {@code true} if messages should be sent to container log.
     * @param defaultParamPatterns General parameter patterns.
     * @param paramPatterns        Parameter-specific patterns.
     * @param paramMatches         Parameter-specific matches.
     * @param defaultHeaderPattern General header patterns.
     * @param headerPatterns       Header-specific patterns.
     * @param headerMatches        Header-specific matches.
     */
    public RequestItemsFilterImpl14(HttpServletRequest request,
                                    ServletContext context,
                                    boolean debug,
                                    PrintWriter pwError,
                                    boolean logThroughContainer,
                                    Object[] defaultParamPatterns,
                                    Map paramPatterns,
                                    Object[] paramMatches,
                                    Object[] defaultHeaderPattern,
                                    Map headerPatterns,
                                    Object[] headerMatches)
    {
        super(request, context, debug, defaultParamPatterns, paramPatterns, paramMatches,
              defaultHeaderPattern, headerPatterns, headerMatches);

        this.pwError = pwError;
        this.logThroughContainer = logThroughContainer;
    }

    /**
     * Log an error message.
     *
     * @param msg Message to log.
     */
    protected void log(String msg)
    {
        if (pwError != null)
        {
            synchronized (pwError)
            {
                pwError.println(msg);
                pwError.flush();
            }
        }

        if (logThroughContainer)
            context.log(msg);
    }

    /**
     * Log request (url, remote host).
     *
     * @see com.renrevia.infra.gateway.html.AbstractRequestItemsFilter#log(java.lang.String)
     */
    protected void logRequestInfo()
    {
        log("Offending Request Info: hashCode: " + ((request != null) ? request.hashCode() : -1) +
            " url: " + ((request != null) ? request.getRequestURI() : null) +
            " remoteAddress: " + ((request != null) ? request.getRemoteAddr() : null));
    }

    /**
     * Log rejected parameter.
     *
     * @see com.renrevia.infra.gateway.html.AbstractRequestItemsFilter#log(java.lang.String)
     */
    protected void logRejectParameter(String name,
                                      int index,
                                      String value,
                                      Object[] patterns)
    {
        log("Rejected request parameter: hashCode: " + ((request != null) ? request.hashCode() : -1) +
            " name: " + name + "[" + index + "]: " +
            " value: " + value +
            " filter: " + patterns[2]);
    }

    /**
     * Log rejected header.
     *
     * @see com.renrevia.infra.gateway.html.AbstractRequestItemsFilter#log(java.lang.String)
     */
    protected void logRejectHeader(String name,
                                   String value,
                                   Object[] patterns)
    {
        log("Rejected request header: hashCode: " + ((request != null) ? request.hashCode() : -1) +
            " name: " + name +
            " value: " + value +
            " filter: " + patterns[2]);
    }

    /**
     * Compare value against pattern.
     *
     * @param pattern Pattern to compare.
     * @param value   Value to compare.
     *
     * @return {@code true} if value matches the pattern.
     */
    protected boolean matches(Object pattern,
                              String value)
    {
        boolean rc;

        /* Use JDK >= 1.4. */
        Matcher matcher = ((Pattern) pattern).matcher(value);
        rc = matcher.matches();
        return rc;
    }
}

/* EOS */
