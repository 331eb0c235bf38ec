/*
 * Wraps one servlet request and hands out its parameters and headers only after checking each
 * value against a pattern triple (accept, reject, label). Each checked result is cached by name,
 * so each name is validated once per filter instance. The triple for a name comes from one of
 * three places: a non-null match array scanned in order, otherwise a direct map lookup, otherwise
 * the default triple. Failing parameter values are nulled and failing header values are dropped.
 * The first rejection triggers logRequestInfo, and subclasses supply the matching and the logging.
 */
package com.renrevia.infra.gateway.html;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The caller still needs to instantiate objects that implement the methods protected abstract void log(String message)
 * protected abstract void logRequestInfo() protected abstract void logRejectParameter(String name,int pos,String
 * value,Object[] patterns) protected abstract void logRejectHeader(String name,String value,Object[] patterns)
 * protected abstract boolean matches(Object pattern,String value)
 */
public abstract class AbstractRequestItemsFilter implements RequestItemsFilter {
	protected HttpServletRequest request;
	protected ServletContext context;
	/**
	 * Guards the full enumeration in getParameterMap and getHeaderMap; while false, each call
	 * walks every name again, but names already cached are answered from the maps.
	 */
	protected boolean parametersDone = false;
	/**
	 * Cache of validated arrays keyed by exact parameter name; a null array is cached as well, so
	 * a hit is decided by containsKey rather than by a non-null get.
	 */
	protected Map requestParameters = new HashMap();
	protected boolean headersDone = false;
	/**
	 * Case-insensitive keys, so "Referer" and "referer" share one cached, validated value.
	 */
	protected Map requestHeaders = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Cleared on the first rejection, so logRequestInfo runs at most once per filter instance,
	 * whether a parameter or a header was refused first.
	 */
	protected boolean first = true;
	/**
	 * When false, validateRequestParameter returns values untouched and evaluatePatterns accepts
	 * everything, so headers are still looked up but never refused.
	 */
	protected boolean enabled = true;
	protected boolean debug;
	protected Map parameterPatternsMap;
	protected Object[] defaultParameterPatterns;
	/**
	 * When null, parameter triples are found by exact name in parameterPatternsMap; when set, its
	 * keys are tried in order and the first fitting key wins.
	 */
	protected Object[] parameterMatches;
	protected Map headerPatternsMap;
	protected Object[] defaultHeaderPatterns;
	protected Object[] headerMatches;
	
	static {
		new String("$Id: AbstractRequestItemsFilter.java 42649 2012-06-18 16:26:55Z dev@build.example $");
	}
	
	public AbstractRequestItemsFilter(HttpServletRequest request,ServletContext context,boolean debug,Object[] defaultParameterPatterns,Map parameterPatternsMap,Object[] parameterMatches,Object[] defaultHeaderPatterns,Map headerPatternsMap,Object[] headerMatches) {
		super();
		this.request = request;
		this.context = context;
		this.debug = debug;
		this.defaultParameterPatterns = defaultParameterPatterns;
		this.parameterPatternsMap = parameterPatternsMap;
		this.parameterMatches = parameterMatches;
		this.defaultHeaderPatterns = defaultHeaderPatterns;
		this.headerPatternsMap = headerPatternsMap;
		this.headerMatches = headerMatches;
	}

	public String[] getParameterValues(String name) {
		String[] rc = null;

		// containsKey is needed because a cached value may itself be null.
		if ( requestParameters.containsKey(name) ) {
			rc = (String[]) requestParameters.get(name);
		} else {
			rc = request.getParameterValues(name);
			// Validation may null out single entries of this array; the same array is cached and
			// returned, so callers see nulls where values were refused.
			rc = validateRequestParameter(name,rc);
			requestParameters.put(name,rc);
		}

		return rc;
	}

	public String getParameter(String name) {
		String[] temp = getParameterValues(name);

		// Returns the first entry that survived validation: with values {"a<b", "ok"} and the
		// first refused, the result is "ok".
		if ( temp != null ) {
			for (int i=0;i<temp.length;i++) {
				if ( temp[i] != null ) {
					return temp[i];
				}
			}
		}

		return null;
	}
	
	public Map getParameterMap() {
		if ( ! parametersDone ) {
			Enumeration names = request.getParameterNames();
			while (names.hasMoreElements() ) {
				String name = (String) names.nextElement();
				getParameterValues(name);
			}
		}

		return requestParameters;
	}
 

	public String getHeader(String name)  {
		String rc = null;

		if ( requestHeaders.containsKey(name) ) {
			rc =  (String) requestHeaders.get(name);
		} else {
			Enumeration e = request.getHeaders(name);
			StringBuffer buf = new StringBuffer();
			
			while ( e.hasMoreElements() ) {
				String temp = (String)e.nextElement();
				// Refused occurrences are skipped and accepted ones joined with commas, so
				// accepted "a" and "b" give "a,b".
				if ( validateRequestHeader(name,temp) ) {
					if ( buf.length() > 0 ) {
						buf.append(",");
					}

					buf.append(temp);
				}
			}

			// When no occurrence exists or none passes, the empty string is cached and returned,
			// not null.
			rc = buf.toString();
			requestHeaders.put(name,rc);
		}

		return rc;
	}
	
	public Map getHeaderMap() {
		if ( ! parametersDone ) {
			Enumeration names = request.getHeaderNames();
			while (names.hasMoreElements() ) {
				String name = (String) names.nextElement();
				getHeader(name);
			}
		}

		return requestHeaders;
	}
	
    protected abstract void log(String message);

	protected abstract void logRequestInfo();
 
	protected abstract void logRejectParameter(String name,int pos,String value,Object[] patterns);
 
	protected abstract void logRejectHeader(String name,String value,Object[] patterns);
 

	protected  String[] validateRequestParameter(String name,String[] values) {
		// Null arrays and the parameter named "facet" pass through unchecked and are cached
		// exactly as the request gave them.
		if ( enabled && values != null && ! "facet".equals(name) ) {
			Object[] patterns = defaultParameterPatterns;

			if ( parameterMatches != null ) {
				for (int i=0;i<parameterMatches.length;i++) {
					Object o = parameterMatches[i];

					if ( o instanceof String ) {
						// String keys must equal the name exactly; other keys go to matches, and
						// the first key that fits selects its triple from parameterPatternsMap.
						if ( name.equals(o) ) {
							patterns = (Object[]) parameterPatternsMap.get(o);
							break;
						}
					} else if ( matches(o,name) ) {
						patterns = (Object[]) parameterPatternsMap.get(o);
						break;
					}
				}
			} else if ( parameterPatternsMap.containsKey(name) ) {
				patterns = (Object[]) parameterPatternsMap.get(name);
			}

			if ( debug ) {
				// Slot 2 of a triple is its label, the filter name.
				log("validateRequestParameter: name = " + name +" -> " + patterns[2]);
			}

			for (int i=0;i<values.length;i++) {
				// Null and empty values are neither checked nor refused.
				if ( values[i] == null || values[i].length() == 0 ) {
					continue;
				}

				if ( ! evaluatePatterns(patterns,values[i]) ) {
					if ( first ) {
						logRequestInfo();
						first = false;
					}

					logRejectParameter(name,i,values[i],patterns);
					// Nulled in place, so the cached array keeps its length with a hole at the
					// refused position.
					values[i] = null;
				}
			}
		}


		return values;
	}
 
	protected boolean evaluatePatterns(Object[] patterns,String value) {
		boolean rc = true;

		if ( enabled ) {
			// A value passes only when the accept pattern matches and the reject pattern is absent
			// or does not match; a value matching both is refused.
			if ( matches(patterns[0],value) ) {
				if ( patterns[1] == null || ! matches(patterns[1],value) ) {
					rc = true;
				} else {
					rc = false;
				}
			} else {
				rc = false;
			}
		}

		return rc;
	}
 

	protected boolean validateRequestHeader(String name,String value) {
		boolean rc = true;

		if ( value != null && value.length() > 0 ) {
			Object[] patterns = defaultHeaderPatterns;

			if ( headerMatches != null ) {
				for (int i=0;i<headerMatches.length;i++) {
					Object o = headerMatches[i];

					if ( o instanceof String ) {
						// Header names are compared ignoring case, unlike parameter names.
						if ( name.equalsIgnoreCase( (String) o) ) {
							patterns = (Object[]) headerPatternsMap.get(o);
							break;
						}
					} else if ( matches(o,name) ) {
						patterns = (Object[]) headerPatternsMap.get(o);
						break;
					}
				}
			}

			// An exact-name map entry overrides whatever the scan chose, even when the scan picked
			// another key.
			if ( headerPatternsMap.containsKey(name) ) {
				patterns = (Object[]) headerPatternsMap.get(name);
			}

			if ( debug ) {
				log("validateRequestHeader: name = " + name +" -> " + patterns[2]);
			}

			rc = evaluatePatterns(patterns,value);

			if ( ! rc ) {
				if ( first ) {
					logRequestInfo();
					first = false;
				}

				logRejectHeader(name,value,patterns);
			}
		}

		return rc;
	}
	/**
	 * Affects only names not yet cached; results already in the maps stay as they were validated.
	 */
	public void enable(boolean flag) {
		enabled = flag;
	}
	
	protected abstract boolean matches(Object pattern,String value);
 
}
