package com.renrevia.infra.gateway.html13;

import com.renrevia.infra.gateway.AgentException;
import com.renrevia.infra.gateway.html.AbstractRequestItemsFilterFactory;
import com.renrevia.infra.gateway.html.RequestItemsFilter;

import java.io.PrintWriter;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * This factory is for searching parameters and headers for dangerous sequences when the RenreVia Gateway
 * runs under JDK 1.4.
 */
public class
        RequestItemsFilterFactoryImpl14
        extends AbstractRequestItemsFilterFactory
{
    static
    {
        new String("$Id: RequestItemsFilterFactoryImpl14.java 42649 2012-06-18 16:26:55Z dev@vcs.example $");
    }

    /**
     * Full constructor.
     *
     * @param context             Servlet context.
     * @param pwError             Stream to error log.
     * @param logThroughContainer {@code true} if messages should be sent to container log.
     */
    public RequestItemsFilterFactoryImpl14(ServletContext context,
                                           PrintWriter pwError,
                                           boolean logThroughContainer)
    {
        super(context, pwError, logThroughContainer);
    }

    /*----------------------------------------------------------------------*/
    /* Implement AbstractRequestItemsFilterFactory abstract methods            */
    /*----------------------------------------------------------------------*/

    /**
     * Return instances of RequestItemsFilter.
     *
     * @param request HTTP request being processed.
     * @param debug   {@code true} if debugging is enabled.
     *
     * @return Instance of {@link com.renrevia.infra.gateway.html13.RequestItemsFilterImpl14}
     */
    public RequestItemsFilter newInstance(HttpServletRequest request,
                                          boolean debug)
    {
        return new RequestItemsFilterImpl14(request, context, debug, pwError, logThroughContainer,
                                            defaultParameterPatterns, parameterPatternsMap, parameterMatches,
                                            defaultHeaderPatterns, headerPatternsMap, headerMatches);
    }

    /**
     * Compile a regular expression pattern.
     *
     * @param id         Unique id for this expression.
     * @param pattern    Expression to compile.
     * @param ignoreCase {@code true} if expression should be case-insensitive.
     *
     * @return Compiled expression.
     *
     * @throws AgentException if the expression cannot be compiled.
     */
    protected Object compile(String id,
                             String pattern,
                             boolean ignoreCase)
            throws AgentException
    {
        Object      rc     = null;
        int         option = Pattern.MULTILINE;

        /* Set case-sensitivity. */
        if (ignoreCase)
            option |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;

        try
        {
            rc = Pattern.compile(pattern, option);
        } catch (PatternSyntaxException ex)
        {
            throw new AgentException("PATTERN_COMPILE_EXCEPTION", "Unable to compile pattern " +
                                                                  "id: " + id + " pattern: " + pattern, ex);
        }

        if (rc == null)
            throw new AgentException("PATTERN_EXCEPTION", "Unable to compile pattern " +
                                                          "id: " + id + " pattern: " + pattern);
        return rc;
    }

    /**
     * Format a matching regular expression for output to error stream.
     *
     * @param match Expression to format.
     *
     * @return Formatted matching expression.
     */
    protected String formatMatch(Object match)
    {
        String rc;

        if (match instanceof Pattern)
            rc = ((Pattern) match).pattern();
        else
            rc = match.toString();
        return (rc);
    }

    /**
     * Format a compiled expression for dumping at startup.
     *
     * @param pattern Expression to format.
     *
     * @return Formatted expression.
     */
    protected String formatPattern(Object pattern)
    {
        String rc = null;

        if ((pattern != null) && (pattern instanceof Pattern))
            rc = ((Pattern) pattern).pattern();
        return (rc);
    }

    /*----------------------------------------------------------------------*/
    /* AbstractRequestItemsFilterFactory overrides                             */
    /*----------------------------------------------------------------------*/

    /**
     * @see com.renrevia.infra.gateway.html.AbstractRequestItemsFilterFactory#log(java.lang.String)
     */
    protected void log(String msg)
    {
        log(msg, null);
    }

    /**
     * @see com.renrevia.infra.gateway.html.AbstractRequestItemsFilterFactory#log(java.lang.String)
     */
    protected void log(String msg,
                       Throwable t)
    {
        if (pwError != null)
        {
            synchronized (pwError)
            {
                pwError.println(msg);
                if (t != null)
                    t.printStackTrace(pwError);
                pwError.flush();
            }
        }

        if (logThroughContainer)
            if (t != null)
                context.log(msg, t);
            else
                context.log(msg);
    }
}

/* EOS */
