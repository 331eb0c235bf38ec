/*
 * Builds the pattern tables that AbstractRequestItemsFilter consumes: named triples, parameter and
 * header mappings from a match key to a triple, and a default triple for each kind. The
 * constructor runs a fixed order under a lock on the filter class. It adds the built-in named
 * patterns, then applies optional XML from the requestFilters context init parameter, then adds
 * built-in mappings only for keys still free, then builds the match arrays and logs everything.
 * XMLProcessor parses the XML, defining named filters before mapping parameter or header names
 * onto them. Subclasses supply regex compilation, formatting and logging.
 */
package com.renrevia.infra.gateway.html;

import com.renrevia.infra.gateway.AgentException;
import com.renrevia.util.xml.AbstractNodeBuilder;
import com.renrevia.util.xml.NodeBuildingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * 				   <filter name="xxx">
 * 					 <acceptPattern>[a-zA-Z0-9]</acceptPattern>
 *  				 <rejectPattern>[?]</rejectPattern>
 *  			   </filter>
 *        
 *                 <parameterFilter>
 *                   <match type="string|regex|default">name</match>
 *         		     <filterName>xxx</filterName>
 *                 </parameterFilter>
 * 
 *                 <headerFilter>
 *                   <match type="string|regex|default">name</match>
 *          		  <filterName>xxx</filterName>
 *                 </headerFilter>      
 */
public abstract class AbstractRequestItemsFilterFactory implements RequestItemsFilterFactory {
	/**
	 * Character class of letters, digits, space and the listed punctuation; with {1,256} it forms
	 * both defaults, so "page 2" passes while a 257-character value or one containing "<" fails.
	 */
	protected static final String FILTER_BASE_PATTERN = "[a-zA-Z0-9 _\\.,:;\\?!&=/\\[\\]()\\-+*$@~]";

	//<name,patterns>
	protected Map name2PatternsMap;
	/**
	 * Maps a match key, either a String name or a compiled pattern, to an {accept, reject, label}
	 * triple.
	 */
	protected Map parameterPatternsMap;
	protected Object[] defaultParameterPatterns;
	/**
	 * Stays null when every parameter key is a String; see buildMatches.
	 */
	protected Object[] parameterMatches;
	protected Map headerPatternsMap;
	protected Object[] defaultHeaderPatterns;
	protected Object[] headerMatches;
	protected ServletContext context;
	protected PrintWriter pwError = null;
	protected boolean logThroughContainer;
	
	static {
		new String("$Id: AbstractRequestItemsFilterFactory.java 42649 2012-06-18 16:26:55Z dev@build.example $");
	}
	
	public AbstractRequestItemsFilterFactory(ServletContext context,PrintWriter pwError,boolean logThroughContainer) {
		super();
		this.context = context;
		this.pwError = pwError;
		// Container logging needs a context, so a null context forces it off.
		this.logThroughContainer = logThroughContainer && context != null;

		// Locking on the filter class serialises setup across factory instances; each instance
		// still builds its own tables.
		synchronized (AbstractRequestItemsFilter.class) {
			try {
				init();

				// init may prepare name2PatternsMap itself, in which case the whole default
				// sequence is skipped.
				if ( name2PatternsMap == null ) {
					resetPatterns();
					setupDefaultPatterns();
					// XML runs after the built-in patterns so it can reference or replace them,
					// and before setupDefaultFilters so its mappings already occupy the keys that
					// addFilter then leaves alone.
					setPatternsFromContext();
					setupDefaultFilters();
					// Runs after every mapping exists, because the choice between scan and direct
					// lookup depends on the final key set.
					buildMatches();
					logPatterns();
				}
			} catch (Exception ex) {
				// Any setup failure, such as malformed requestFilters XML or an unknown filter
				// name, is logged and then stops startup with an unchecked exception.
				log("Filter init failed.",ex);
				throw new RuntimeException("Startup failed, due to filter setup errors. Please check log files!");
			}
		}
	}
 
	protected abstract Object compile(String name,String regex,boolean caseInsensitive) throws AgentException;
 

	protected abstract void log(String message);
 

	protected abstract void log(String message,Throwable t);
 
	protected abstract String formatMatch(Object match);
 
	protected abstract String formatPattern(Object pattern);
 
	protected void resetPatterns() {
		name2PatternsMap = new HashMap();
		parameterPatternsMap = new HashMap();
		headerPatternsMap = new HashMap();
		// After a reset requested by the XML, defaults must be declared there, because logPatterns
		// reads both default triples.
		defaultParameterPatterns = null;
		defaultHeaderPatterns = null;
	}

	protected void setupDefaultPatterns() throws AgentException {
		//
		// Setup standard patterns
		//
		addPatterns("url","^[a-zA-Z0-9\\\\ _\\.,:;\\?!%&=/\\[\\]()\\-+*$@#~]{1,1024}$","(\\\\u[0-9A-Fa-f]{2}|#[0-9A-Fa-f]{2})");
		// Optional sign plus 1 to 10 digits: "-42" passes, an 11-digit value does not.
		addPatterns("integer","^(-|\\+)?[0-9]{1,10}$",null);
		addPatterns("all","^.*$",null);
		addPatterns("question","^.{1,1024}$","(\\\\u[0-9A-Fa-f]{2}|#[0-9A-Fa-f]{2})");
		addPatterns("step_hist","^" + FILTER_BASE_PATTERN + "{1,2048}$",null);
		// Unlike the others, this allows zero length and any character including line breaks
		// through [\s\S].
		addPatterns("feedback","^[\\s\\S]{0,1024}$",null); // could be empty
 
		// Both defaults carry the label "defaultPattern", which logging prints from slot 2.
		defaultParameterPatterns = wrapPatterns("defaultPattern",
				buildPatterns("^" + FILTER_BASE_PATTERN + "{1,256}$",null));
		
 
		defaultHeaderPatterns = wrapPatterns("defaultPattern", 
				buildPatterns("^" + FILTER_BASE_PATTERN + "{1,256}$",null));
	}

	protected Object[] wrapPatterns(String name,Object[] patterns) throws AgentException {
		// The triple layout used everywhere: accept pattern, reject pattern (possibly null),
		// label.
		return new Object[] { patterns[0], patterns[1] ,name};
	}

	protected void setupDefaultFilters() throws AgentException {
		addFilter(parameterPatternsMap,"answer_url","url");
		addFilter(parameterPatternsMap,"turl","url");
		addFilter(parameterPatternsMap,"facet","url");
		// A compiled key here makes buildMatches switch parameter lookup to the ordered scan;
		// whether a name fits is decided by the subclass's matches.
		addFilter(parameterPatternsMap,compile("integer items","(iq_action|id|answer_id|prior_transaction_id|rating|page_start|page_number|page_size|answers_shown)",false),
				"integer");
		addFilter(parameterPatternsMap,"facetCollectionID","url"); 
		addFilter(parameterPatternsMap,"question_box","question");
		addFilter(parameterPatternsMap,"feedback","feedback");
		addFilter(parameterPatternsMap,"sfield:PASSWORD","all");
		addFilter(parameterPatternsMap,"step_hist","step_hist");
		addFilter(headerPatternsMap,"referer","url");
		// use all for content-* headers
		addFilter(headerPatternsMap,compile("content- header","^content-.*",true),"all");
	}

	protected void addFilter(Map filters,Object match,String filterName) throws AgentException {
		Object[] tmp = (Object[]) name2PatternsMap.get(filterName);

		// Every referenced filter must already exist; if the XML reset the tables without
		// redefining url, integer and the rest, these built-in mappings make startup fail.
		if ( tmp == null ) {
			throw new AgentException("Unknown request filter " + filterName + " for match " + match);
		}

		// Keys already set, typically by the XML, are kept.
		if ( ! filters.containsKey(match) ) {
			filters.put(match,wrapPatterns(filterName,tmp));
		}
	}

	protected Object[] buildPatterns(String acceptString,String rejectString) throws AgentException {
		Object acceptPattern = compile("_acceptPattern",acceptString,false);
		// A null reject pattern means only the accept pattern is checked.
		Object rejectPattern = rejectString != null ? compile("_rejectPattern",rejectString,false) : null;
		Object[] tmp = { acceptPattern, rejectPattern };

		return tmp;
	}
	protected void addPatterns(String name,String acceptString,String rejectString) throws AgentException  {
		Object[] tmp = buildPatterns(acceptString,rejectString);
		name2PatternsMap.put(name,wrapPatterns(name,tmp));
	}

	protected void setPatternsFromContext() throws AgentException {
		if  ( context != null ) {
			String filterString = context.getInitParameter("requestFilters");
 
			// A missing or blank parameter leaves the built-in tables unchanged.
			if ( filterString != null && (filterString = filterString.trim()).length() > 0 ) {

				BufferedReader br = null;

				try {
					br = new BufferedReader(new StringReader(filterString));
					XMLProcessor p = new XMLProcessor();
					p.process(br);
					return;
				} catch (Exception ex) {
					throw new AgentException("Bad requestFilters context parameter", ex);
				} finally {
					try {
						if ( br != null ) {
							br.close();
						}
					} catch (IOException e) {
						// ignore
					} 
				}
			}
		}
	}
 
	protected void init() {
	}

	protected void buildMatches() {
		// When every key is a String, the array stays null and filters use direct lookup; a single
		// compiled key turns the whole key set into an array scanned in the map's iteration order,
		// first hit winning.
		if ( ! onlyStringKeys(parameterPatternsMap.keySet()) ) {
			parameterMatches = parameterPatternsMap.keySet().toArray();
		}

		if ( ! onlyStringKeys(headerPatternsMap.keySet()) ) {
			headerMatches = headerPatternsMap.keySet().toArray();
		}
	}

	protected void logPatterns() {
		log("******************************************************************************");
		Iterator it = name2PatternsMap.keySet().iterator();

		while (it.hasNext() ) {
			String name = (String) it.next();

			Object[] patterns = (Object[]) name2PatternsMap.get(name);

			log("Filter (" + name + ") : accept = " + formatPattern(patterns[0])
				+ " reject = " + formatPattern(patterns[1]));
		}

		log("******************************************************************************");
		log("Default Parameter Patterns: filter: " + defaultParameterPatterns[2]
			+ " accept = " + formatPattern(defaultParameterPatterns[0]) + " reject = "
			+ formatPattern(defaultParameterPatterns[1]));

		it = parameterPatternsMap.keySet().iterator();

		while (it.hasNext() ) {
			Object match = it.next();

			Object[] patterns = (Object[]) parameterPatternsMap.get(match);

			log("Parameter (" + formatMatch(match) + ") -> " + patterns[2]
				+ " accept = " + formatPattern(patterns[0]) + " reject = "
				+ formatPattern(patterns[1]));
		}

		log("******************************************************************************");

		log("Default Header Patterns: filter: " + defaultHeaderPatterns[2]
			+ " accept = " + formatPattern(defaultHeaderPatterns[0]) + " reject = "
			+ formatPattern(defaultHeaderPatterns[1]));

		it = headerPatternsMap.keySet().iterator();
		while (it.hasNext()) {
			Object match = it.next();

			Object[] patterns = (Object[]) headerPatternsMap.get(match);

			log("Header (" + formatMatch(match) + ") -> " + patterns[2]
				+ " accept = " + formatPattern(patterns[0]) + " reject = "
				+ formatPattern(patterns[1]));
		}

		log("******************************************************************************");
	}

	protected boolean onlyStringKeys(Set in) {
		boolean flag = true;

		if ( in != null ) {
			for (Iterator it = in.iterator();it.hasNext(); ) {
				Object o = it.next();

				// One non-String key is enough to require the scan.
				if ( ! (o instanceof String) ) {
					flag = false;
					break;
				}
			}
		}

		return flag;
	}
 

	/**
	 * Reads the requestFilters XML through flags. preprocessNode marks which section is open,
	 * children are routed by processNode while that flag is set, and processNode on the section
	 * tag itself completes it. Every filter section must precede any parameterFilter or
	 * headerFilter section. The shared filterName field holds either a filter's own name or the
	 * name a mapping refers to.
	 */
	class XMLProcessor extends AbstractNodeBuilder {
		protected static final String FILTER_TAG = "filter";
		protected static final String ACCEPT_PATTERN_TAG = "acceptPattern";
		protected static final String REJECT_PATTERN_TAG = "rejectPattern";
		protected static final String PARAMETER_FILTER_TAG ="parameterFilter";
		protected static final String HEADER_FILTER_TAG ="headerFilter";
		protected static final String MATCH_TAG = "match";
		protected static final String FILTER_NAME_TAG = "filterName";
		protected static final String NAME_ATTR = "name";
		protected static final String TYPE_ATTR = "type";
		protected static final String TYPE_DEFAULT = "default";
		protected static final String TYPE_STRING = "string";
		protected static final String TYPE_REGEX = "regex";
		protected static final String RESET_ATTR = "reset";

		protected boolean processFilter = false;
		protected boolean processNonFilter = false;
		protected boolean processParameterFilter =false;
		protected boolean processHeaderFilter = false;
		protected String filterName  = null;
		protected Object acceptPattern = null;
		protected Object rejectPattern = null;
		protected Object match = null;
		protected String matchType = null;
		/**
		 * Only the first node seen, normally the root, may carry reset="true", which clears every
		 * table including the built-in ones.
		 */
		protected boolean first = true;

		protected  void preprocessNode(String name,Map attrs) throws Exception {
			if ( first ) {
				String tmp = (String) attrs.get(RESET_ATTR);

				if ( tmp != null ) {
					Boolean b  = Boolean.valueOf(tmp);

					if ( b.equals(Boolean.TRUE) ) {
						resetPatterns();
					}
				}

				first = false;
			}

			if ( name.equals(FILTER_TAG) ) {
				// Once a mapping section has started, a further filter definition is refused.
				if ( processNonFilter ) {
					throw new NodeBuildingException(FILTER_TAG + " must be defined before any " + ACCEPT_PATTERN_TAG +
						" and " + REJECT_PATTERN_TAG + " tags!");
				}

				processFilter = true;
				filterName = (String) attrs.get(NAME_ATTR);

				if ( filterName == null || (filterName = filterName.trim()).length() == 0 ) {
					throw new NodeBuildingException("Required attribute name is missing!");
				}

				// Cleared so patterns from the previous filter element do not carry over.
				acceptPattern = null;
				rejectPattern = null;
			} else if ( name.equals(PARAMETER_FILTER_TAG) ) {
				match = null;
				matchType = null;
				processNonFilter = true;
				processParameterFilter = true;
			} else if ( name.equals(HEADER_FILTER_TAG) ) {
				match = null;
				matchType = null;
				processNonFilter = true;
				processHeaderFilter = true;
			}
		}

		protected  Object processNode(String name,Map attrs,List children) throws Exception {
			Object rc = null;

			if ( name.equals(FILTER_TAG) ) {
				processFilter = false;
				handleFilter();
			} else if ( processFilter ) {
				processFilter(name,attrs,children);
			} else if ( name.equals(PARAMETER_FILTER_TAG) ) {
				processParameterFilter = false;
				handleParameterFilter();
			} else if ( processParameterFilter ) {
				processFilterItem(PARAMETER_FILTER_TAG,name,attrs,children);
			} else if ( name.equals(HEADER_FILTER_TAG) )  {
				processHeaderFilter = false;
				handleHeaderFilter();
			} else if ( processHeaderFilter ) {
				processFilterItem(HEADER_FILTER_TAG,name,attrs,children);
			}

			return rc;
		}

		protected void processFilter(String name,Map attrs,List children) throws Exception {
			if ( name.equals(ACCEPT_PATTERN_TAG) ) {
				// Compiled under the filter's own name; a second acceptPattern in the same filter
				// replaces the first.
				acceptPattern = compile(filterName,getNodeText(children,name),false);
			} else if ( name.equals(REJECT_PATTERN_TAG) ) {
				rejectPattern = compile(filterName,getNodeText(children,name),false);
			}
		}

		protected void processFilterItem(String tag,String name,Map attrs,List children) throws Exception {
			if ( name.equals(MATCH_TAG) ) {
				matchType = (String) attrs.get(TYPE_ATTR);

				if ( matchType == null || (matchType = matchType.trim()).length() == 0 ) {
					throw new NodeBuildingException("Required attribute type is missing!");
				}

				// A default match leaves match null, and the closing handler then sets the default
				// triple instead of adding a map entry.
				if ( matchType.equals(TYPE_DEFAULT) ) {
					// we are ok here
				} else if ( matchType.equals(TYPE_STRING) ) {
					match = getNodeText(children,MATCH_TAG);
				} else if ( matchType.equals(TYPE_REGEX) ) {
					// Regex matches compile case-insensitive only inside headerFilter, since
					// processHeaderFilter is true only there.
					match = compile("_" + tag,getNodeText(children,name),processHeaderFilter);
				} else {
					throw new NodeBuildingException("Bad match type!");
				}
			} else if ( name.equals(FILTER_NAME_TAG) ) {
				filterName = getNodeText(children,name);
			}
		}

		protected void handleFilter() throws Exception {
			// An accept pattern is mandatory; the reject pattern is optional.
			if ( acceptPattern == null ) {
				throw new NodeBuildingException("No accept pattern defined for filter " + filterName);
			}

			// A later filter with the same name replaces the earlier one, built-ins such as url
			// included.
			name2PatternsMap.put(filterName,new Object[] { acceptPattern,rejectPattern,filterName} );
		}

		protected void handleParameterFilter() throws Exception {
			if ( filterName == null || (filterName = filterName.trim()).length() == 0 ) {
				throw new NodeBuildingException("No filter name defined!");
			}

			Object[] patterns = (Object[]) name2PatternsMap.get(filterName);

			if ( patterns == null ) {
				throw new NodeBuildingException("Unknown filter name " + filterName);
			}

			if ( matchType.equals(TYPE_DEFAULT) ) {
				defaultParameterPatterns = patterns;
			} else {
				// Stored without rewrapping, so the label is the filter name; put overwrites an
				// earlier mapping with an equal key.
				parameterPatternsMap.put(match,patterns);
			}
		}

		protected void handleHeaderFilter() throws Exception {
			if ( filterName == null || (filterName = filterName.trim()).length() == 0 ) {
				throw new NodeBuildingException("No filter name defined!");
			}

			Object[] patterns = (Object[]) name2PatternsMap.get(filterName);

			if ( patterns == null ) {
				throw new NodeBuildingException("Unknown filter name " + filterName);
			}

			if ( matchType.equals(TYPE_DEFAULT) ) {
				defaultHeaderPatterns  = patterns;
			} else {
				// String keys are stored as written; the filter's scan compares them ignoring
				// case, but its exact-name lookup in this map does not.
				headerPatternsMap.put(match,patterns);
			}
		}
	}
}
