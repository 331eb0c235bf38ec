package com.renrevia.infra.gateway.html13;

import com.renrevia.infra.gateway.AgentRequest;
import com.renrevia.request.INameConstants;
import com.renrevia.util.xml.XMLUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Base class for all request types from the parameters in the HTML servlet.
 * These requests are very simple in structure, it carries all 
 * request parameters from the form request to the application engine
 * without modification.
 */
public class AgentRequest13 implements AgentRequest,INameConstants {
    private static final long serialVersionUID = 8100L;
	
	protected String requestType;
	protected String language;
	protected String resultLanguages;
	protected String domainGroup;
	protected String characterEncoding;
	protected java.util.Properties arguments;
	protected java.util.Properties userAgentRequestParameters;
	protected java.util.Properties userAgentRequestHeaders;
	protected java.util.Properties userAgentRequestAttributes;
	protected String userName;
	protected String userAddress;
	protected String userHost;
	protected String baseURL;
	protected String xmlSession;
	protected String extSessionId;
	protected String segment;
	protected String questionType;
	protected Boolean hasSessionExpired;
	protected String application;
	protected int applicationVersion = -1;

	static {
		new String("$Id: AgentRequest13.java 42649 2012-06-18 16:26:55Z dev@vcs.example $");
	}
	
	protected AgentRequest13() {}

	public AgentRequest13(String requestType,
						String language,
						String resultLanguages,
						String domainGroup,
						String characterEncoding,
						String userName,
						String userAddress,
						String userHost,
						String baseURL,
						String extSessionId,
						String segment,
						String questionType,
						boolean hasSessionExpired,
						String xmlSession) {

		// All four tables must exist before any setter runs, because setRequestType and the other
		// argument setters write into arguments through addArgument. The same order also puts TYPE
		// into arguments first.
		this.arguments = new java.util.Properties();
		this.userAgentRequestParameters = new java.util.Properties();
		this.userAgentRequestHeaders = new java.util.Properties();
		this.userAgentRequestAttributes = new java.util.Properties();
		setRequestType(requestType);
		this.userName = userName;
		this.userAddress = userAddress;
		this.userHost = userHost;
		this.xmlSession = xmlSession;
		this.language = language;
		this.resultLanguages = resultLanguages;
		this.domainGroup = domainGroup;
		this.segment = segment;
		this.questionType = questionType;
		setBaseURL(baseURL);
		setExtSessionId(extSessionId);
		setSessionExpiration(hasSessionExpired);
		setCharacterEncoding(characterEncoding);
	}

	protected void setRequestType(String requestType) {
		this.requestType = requestType;
		// A null request type is still recorded: addArgument stores TYPE as an empty string.
		addArgument(TYPE,requestType);
	}

	/**
	 * External session id, passed on as an argument.
	 */
	protected void setExtSessionId(String extSessionId) {
		// A null id leaves both the field and the argument as they were, so a value set earlier is
		// kept.
		if (extSessionId!=null) {
			this.extSessionId= extSessionId;
			addArgument(EXT_SESSION_ID,extSessionId);
		}
	}

	/**
	 * Records whether the session has expired and passes
	 * it on as an argument.
	 */
	protected void setSessionExpiration(boolean hasSessionExpired) {
		this.hasSessionExpired= new Boolean(hasSessionExpired);
		// Unlike the other setters, this one always adds an argument, as the text "true" or
		// "false".
		addArgument(SESSION_HAS_EXPIRED,""+hasSessionExpired);
	}

	/**
	 * Base URL, passed on as an argument.
	 */
	protected void setBaseURL(String baseURL) {
		if (baseURL!=null) {
			this.baseURL= baseURL;
			addArgument(BASE_URL,baseURL);
		}
	}

	protected void setUserName(String userName) {
		this.userName= userName;
	}

	protected void setUserAddress(String userAddress) {
		this.userAddress= userAddress;
	}

	protected void setUserHost(String userHost) {
		this.userHost= userHost;
	}

	// XML object that represent the session state between
	// the gateway itself and the application engine.
	protected void setSession(String xmlSession) {
		this.xmlSession= xmlSession;
	}

	/**
	 * Character encoding, passed on as the charset argument.
	 */
	protected void setCharacterEncoding(String characterEncoding) {
		if (characterEncoding!=null) {
			this.characterEncoding= characterEncoding;
			addArgument(CHARACTER_ENCODING,characterEncoding);
		}
	}

	/**
	 * Used by the gateway to define parameters that are specific
	 * to the request. Null values are stored as empty strings.
	 */
	@Override
	public void addArgument(String name, String value) {
		// Properties rejects null values with a NullPointerException, so null is mapped to an
		// empty string. A null argument therefore reads back the same as an empty one.
		if (value!=null) {
			arguments.setProperty(name, value);
		}
		else {
			arguments.setProperty(name, "");
		}
	}

	/**
	 * Used to record parameters that the user's client sent 
	 * with the request.
	 */
	@Override
	public void addUserAgentRequestParameter(String name, String value) {
		// Null is not mapped here, so a null name or value throws NullPointerException.
		userAgentRequestParameters.setProperty(name, value);
	}
	
	/**
	 * Used to record headers that the user's client sent 
	 * with the request.
	 */
	@Override
	public void addUserAgentRequestHeader(String name, String value) {
		// Names are lowercased so lookups need not match the client's casing. A later header that
		// differs only in case replaces the earlier one.
		userAgentRequestHeaders.setProperty(name.toLowerCase(), value);
	}

	/**
	 * Used to record attributes that the user's client sent 
	 * with the request.
	 */
	@Override
	public void addUserAgentRequestAttribute(String name, String value) {
		userAgentRequestAttributes.setProperty(name.toLowerCase(), value);
	}

	public String getRequestType() {
		return(requestType);
	}

	/**
	 * Simple implementation of gets the parameters that the gateway uses
	 * to describe the state of the gateway.
	 */
	public java.util.Properties getArguments() {
		// Returns the live table, so changes made by the caller appear in the serialized message.
		return(arguments);
	}
	
	public java.util.Properties getUserAgentRequestParameters() {
		return(userAgentRequestParameters);
	}

	public java.util.Properties getUserAgentRequestHeaders() {
		return(userAgentRequestHeaders);
	}

	public java.util.Properties getUserAgentRequestAttributes() {
		return(userAgentRequestAttributes);
	}

	/**
	 * Simple implementation of gets the user name in which the
	 * session is mapped too.
	 */
	public String getUserName() {
		return(userName);
	}

	/**
	 * Simple implementation of gets the user address.
	 */
	public String getUserAddress() {
		return(userAddress);
	}

	/**
	 * Simple implementation of get user host.
	 */
	public String getUserHost() {
		return(userHost);
	}

	public String getBaseURL() {
		return(baseURL);
	}

	/**
	 * External session id.
	 */
	public String getExternalSessionId() {
		return(extSessionId);
	}

	/**
	 * Simple implementation of get the session that tie all aspects of this
	 * users request layer together.
	 */
	public String getSession() {
		return(xmlSession);
	}

	public void setApplication(String app) {
		// Null is ignored, so once an application is set it cannot be cleared.
		if (app!=null)
			application= app;
	}
	
	public String getApplication() {
		return(application);
	}
	
	public void setApplicationVersion(int version) {
		// Negative versions are ignored. The initial -1 means no version, and then toString writes
		// no VERSION element.
		if (version>=0)
			applicationVersion= version;
	}
	
	public int getApplicationVersion() {
		return(applicationVersion);
	}
	

	/**
	* Request Language
	*/
	public String getLanguage() {
		return(language);
	}
	
	/**
	* Result Language
	*/
	public String getResultLanguage() {
		return(resultLanguages);
	}
	
	/**
	* Domain Group
	*/
	public String getDomainGroup() {
		return(domainGroup);
	}
	
	/**
	* Segment
	*/
	public String getSegment() {
		return(segment);
	}

	/**
	* Question Type
	*/
	public String getQuestionType() {
		return(questionType);
	}	

	/**
	 * Also used by ErrorResponse13.copyArguments. The four tables go into one VALUES element.
	 * Gateway arguments get no prefix, while the prefixes keep client parameters, headers and
	 * attributes from clashing by name. Within a table the order follows hash iteration, not the
	 * order of adding.
	 */
	void writeArguments(StringBuffer b) {
		b.append("\t<").append(VALUES).append(">\n");
		writeMap(b,ENTRY,"",arguments);
		writeMap(b,ENTRY,USER_AGENT_PARAMETER_PREFIX,userAgentRequestParameters);
		writeMap(b,ENTRY,USER_AGENT_HEADER_PREFIX,userAgentRequestHeaders);
		writeMap(b,ENTRY,USER_AGENT_ATTRIBUTE_PREFIX,userAgentRequestAttributes);
		b.append("\t</").append(VALUES).append(">\n");
	}

	/**
	 * Serializes the request as an XML request message.
	 */
	@Override
	public String toString() {
		// Builds the request message sent to the application engine, so any change here changes
		// its format. Null fields are left out rather than written empty.
		StringBuffer b= new StringBuffer("<").append(MESSAGE);
		b.append(" type=\"").append(REQUEST).append("\">\n");

		/*---- params ----*/
		writeArguments(b);
		
		/*---- constraints ----*/
		b.append("\t<").append(CONSTRAINT).append(">\n");
		
		/*---- user ----*/
		if ( userName!=null ) {
			b.append("\t\t<").append(USER).append(">\n");
			b.append("\t\t\t<").append(NAME).append(">");
			b.append(XMLUtil.escapeXML(userName));
			b.append("</").append(NAME).append(">\n");
			b.append("\t\t</").append(USER).append(">\n");
		}
		
		/*---- User Address ----*/
		if (userAddress!=null) {
			b.append("\t\t<").append(ADDRESS).append(">");
			b.append(XMLUtil.escapeXML(userAddress));
			b.append("</").append(ADDRESS).append(">\n");
		}

		/*---- User Host ----*/
		if (userHost!=null) {
			b.append("\t\t<").append(HOST).append(">");
			b.append(XMLUtil.escapeXML(userHost));
			b.append("</").append(HOST).append(">\n");
		}

		/*--- Application ---*/
		if (application!=null) {
			b.append("\t\t<").append(APPLICATION).append(">");
			b.append(XMLUtil.escapeXML(application));
			b.append("</").append(APPLICATION).append(">\n");
		}
		
		/*--- Version ---*/
		if (applicationVersion>=0) {
			b.append("\t\t<").append(VERSION).append(">");
			b.append(""+applicationVersion);
			b.append("</").append(VERSION).append(">\n");
		}

		/*---- Language ---*/
		if (language!=null) {
			b.append("\t\t<").append(CONSTRAINT_LANGUAGE).append(">");
			b.append(XMLUtil.escapeXML(language));
			b.append("</").append(CONSTRAINT_LANGUAGE).append(">\n");
		}

		/*---- Result Language ----*/
		if (resultLanguages!=null) {
			b.append("\t\t<").append(CONSTRAINT_RESULT_LANGUAGE).append(">");
			b.append(XMLUtil.escapeXML(resultLanguages));
			b.append("</").append(CONSTRAINT_RESULT_LANGUAGE).append(">\n");
		}

		/*---- Domain Group ----*/
		if (domainGroup!=null) {
			b.append("\t\t<").append(CONSTRAINT_DOMAIN_GROUP).append(">");
			b.append(XMLUtil.escapeXML(domainGroup));
			b.append("</").append(CONSTRAINT_DOMAIN_GROUP).append(">\n");
		}

		/*---- Segment ----*/
		if (segment!=null) {
			b.append("\t\t<").append(CONSTRAINT_SEGMENT).append(">");
			b.append(XMLUtil.escapeXML(segment));
			b.append("</").append(CONSTRAINT_SEGMENT).append(">\n");
		}

		/*---- Question Type ----*/
		if (questionType!=null) {
			b.append("\t\t<").append(CONSTRAINT_SUBJECT).append(">");
			b.append(XMLUtil.escapeXML(questionType));
			b.append("</").append(CONSTRAINT_SUBJECT).append(">\n");
		}
		
		b.append("\t</").append(CONSTRAINT).append(">\n");

		/*---- session ----*/
		if ((xmlSession!=null) && (xmlSession.length()>0)) {
			b.append("\t<").append(SESSION).append(">");
			b.append(xmlSession);
			b.append("</").append(SESSION).append(">\n");
		}

		b.append("</").append(MESSAGE).append(">\n");

		return(b.toString());
	}
	
	protected StringBuffer writeMap(StringBuffer b, String tag, String prefix, Properties props) {
		// The casts assume String keys and values, which holds for entries added through
		// setProperty.
		Iterator it= props.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry e= (Map.Entry)it.next();
			writeTag(b,"\t\t",tag,prefix,(String)e.getKey(),(String)e.getValue());
		}
		return(b);
	}
	
	protected StringBuffer writeTag(StringBuffer b, String indent, String tag, String prefix, String name, String value) {
		b.append(indent).append("<").append(tag);
		// Prefix and name are joined before escaping, so the escaped attribute holds the full
		// prefixed name.
		b.append(" name=\"").append(XMLUtil.escapeXML(prefix+name)).append("\">");
		b.append(XMLUtil.escapeXML(value)).append("</").append(tag).append(">\n");
		return(b);
	}
}
