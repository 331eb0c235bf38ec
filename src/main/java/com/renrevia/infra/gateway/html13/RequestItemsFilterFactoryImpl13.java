/*
 * Builds Perl 5 regex request item filters on the Jakarta ORO library, logging to an error writer,
 * the servlet container or both. The base class is expected to call init first, so compile has a
 * compiler for the configured parameter and header pattern strings. newInstance hands each request
 * a filter over the compiled pattern sets and match lists held by the base class.
 */
package com.renrevia.infra.gateway.html13;

import com.renrevia.infra.gateway.AgentException;
import com.renrevia.infra.gateway.html.AbstractRequestItemsFilterFactory;
import com.renrevia.infra.gateway.html.RequestItemsFilter;

import javax.servlet.http.HttpServletRequest;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * Factory to create Perl 5 (the APACHE variant) request items filters.
 */
public class RequestItemsFilterFactoryImpl13 extends AbstractRequestItemsFilterFactory {
	protected Perl5Compiler compiler= null;

	static {
		new String("$Id: RequestItemsFilterFactoryImpl13.java 42649 2012-06-18 16:26:55Z dev@vcs.example $");
	}

	public RequestItemsFilterFactoryImpl13(javax.servlet.ServletContext context, java.io.PrintWriter pwError, boolean logThroughContainer) {
		super(context,pwError,logThroughContainer);
	}

	@Override
	protected void init() {
		compiler= new Perl5Compiler();
	}
	
	/**
	 * Creates the applicable implement of RequestItemsFilter.
	 * This method is Perl 5 variant.
	 */
	@Override
	public RequestItemsFilter newInstance(HttpServletRequest request, boolean debug) {
		return(new RequestItemsFilterImpl13(request,context,debug,pwError,logThroughContainer,
										defaultParameterPatterns,parameterPatternsMap,parameterMatches,
										defaultHeaderPatterns,headerPatternsMap,headerMatches));
	}
	
	@Override
	protected Object compile(String id, String pattern, boolean ignoreCase) throws AgentException {
		Pattern rc= null;
		try {
			// Read-only patterns can be shared by filters of concurrent requests, and multiline
			// mode lets anchors match at each line break within a value.
			int option= Perl5Compiler.READ_ONLY_MASK | Perl5Compiler.MULTILINE_MASK;
			if (ignoreCase) option |= Perl5Compiler.CASE_INSENSITIVE_MASK;

			if (pattern!=null)
				rc= compiler.compile(pattern,option);
		}
		catch (MalformedPatternException ex) {
			throw(new AgentException("PATTERN_EXCEPTION","Unable to compile pattern id: "+id+" pattern: "+pattern,ex));
		}
		
		// A null pattern string leaves rc null and fails here with the same message, but without a
		// cause.
		if (rc==null) 
			throw(new AgentException("PATTERN_EXCEPTION","Unable to compile pattern id: "+id+" pattern: "+pattern));

		return(rc);
	}

	@Override
	protected String formatMatch(Object match) {
		String rc;
		if (match instanceof Perl5Pattern)
			rc= ((Perl5Pattern)match).getPattern();
		else
			rc= match.toString();
		return(rc);
	}

	/**
	 * Returns null for a null pattern or one not compiled by ORO, whereas formatMatch falls back
	 * to toString.
	 */
	@Override
	protected String formatPattern(Object pattern) {
		String rc= null;
		if (pattern!=null)
			if (pattern instanceof Perl5Pattern)
				rc= ((Perl5Pattern)pattern).getPattern();
		return(rc);
	}

	@Override
	protected void log(String msg) {
		log(msg,null);
	}
		
	@Override
	protected void log(String msg, Throwable t) {
		if (pwError!=null) {
			// Locking the writer keeps one message and its stack trace together when threads log
			// at once.
			synchronized(pwError) {
				pwError.println(msg);
				if (t!=null)
					t.printStackTrace(pwError);
				pwError.flush();
			}
		}
		// This runs whether or not the writer exists, so a message can reach both destinations.
		if (logThroughContainer)
			if (t!=null)
				context.log(msg,t);
			else
				context.log(msg);
	}	
}
