/*
 * Turns the application engine's XML reply into a response object and holds the state the gateway
 * reads back from it. createResponse first cuts the session element out of the raw text and keeps
 * it as a string, then parses the rest. It picks a pass-through (binary or text), redirect or DOM
 * subclass from the root's children, adds cookies from the cookies element, and sets the response
 * type from the root's type attribute. Subclass constructors fill contentType, lang and charset,
 * while createResponse sets the passThrough and redirect flags.
 */
package com.renrevia.infra.gateway.html13;

import com.renrevia.infra.gateway.AgentResponse;
import com.renrevia.request.INameConstants;
import com.renrevia.util.xml.XMLUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of all response types built from the XML
 * responses coming back from the application engine (AE).
 */
abstract public class AgentResponse13 implements AgentResponse,INameConstants,Serializable {
	/**
	 * Stays null when the session-and-flag constructor is used, so getDocumentElement needs a
	 * response built with a document.
	 */
	protected org.w3c.dom.Document dom;
	protected String responseType;
	protected String xmlSession;
	protected String userName;
	/**
	 * Each entry is a String array of name, domain and value, plus path only when one was given;
	 * the list stays null until the first addCookie.
	 */
	protected ArrayList cookies;
	/**
	 * createResponse sets this for both binary and text pass-through replies, after the subclass
	 * is built.
	 */
	protected boolean passThrough;
	/**
	 * Set only by createResponse, when the reply has a redirect element and no pass-through
	 * element.
	 */
	protected boolean redirect;
	protected String contentType;
	protected String lang;
	protected String charset;

	static {
		new String("$Id: AgentResponse13.java 42649 2012-06-18 16:26:55Z dev@vcs.example $");
	}

	protected AgentResponse13(org.w3c.dom.Document dom) {
		this.dom = dom;
	}

	protected AgentResponse13(String xmlSession,boolean passThrough) {
		this.xmlSession= xmlSession;
		this.passThrough= passThrough;
	}

	public void setUserName(String userName) {
		this.userName= userName;
	}

	public String getUserName() {
		return(userName);
	}

	@Override
	public String getLanguage() {
		return lang;
	}

	/**
	 * Simple implementation of adding a cookie to be returned
	 * to the end-user's client.
	 */
	public void addCookie(String name, String domain, String value, String path) {
		// Created lazily, so getCookies returns null rather than an empty list when no cookie was
		// added.
		if (cookies==null)
			cookies= new ArrayList();
		// Readers tell whether a path is present by the array length, 4 with a path and 3 without.
		if (path!=null)
			cookies.add(new String[] {name, domain, value, path});
		else
			cookies.add(new String[] {name, domain, value});
	}
	
	/**
 	 * Simple implementation used by the gateway to add cookies to the response 
 	 * returned to the end-user's client.
 	 */
	public List getCookies() {
		return cookies;
	}

	public boolean isPassThrough() {
		return passThrough;
	}
	
	public boolean isRedirect() {
		return redirect;
	}

	public String getContentType() {
		return contentType;
	}

	public String getResponseType() {
		return responseType;
	}
	
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	/**
	 * Simple implementation of setting the session string.
	 */
	public void setSession(String xmlSession) {
		this.xmlSession= xmlSession;
	}

	/**
	 * Simple implementation of getting the session string.
	 */
	public String getSession() {
		return(xmlSession);
	}

	public org.w3c.dom.Document getDocument() {
		return dom;
	}
	
	/**
	 * Simple implementation of getting the DOM representation of the response.
	 */
	public org.w3c.dom.Node getDocumentElement() {
		return dom.getDocumentElement();
	}

	/**
	 * Creates the correct sub-class of the Agent response: a pass through
	 * response (binary or text), a redirect (text) or otherwise an AgentDOMResponse.
	 * The session element is cut out of the XML before parsing and kept as a string.
	 */
	public static AgentResponse13 createResponse(String inXML) throws org.xml.sax.SAXException,java.io.IOException,javax.mail.MessagingException {
		String xmlSession= null;
		AgentResponse13 rc= null;
		
		// Plain text search that accepts a bare session tag or one with attributes; only the first
		// opening and first closing tag are used.
		int start= inXML.indexOf("<session>");
		if (start==-1) start= inXML.indexOf("<session ");
		// The default is only a placeholder, since the extraction below runs only when start was
		// found.
		int tagEnd= 1;
		if (start!=-1) tagEnd= inXML.indexOf(">",start);
		int end= inXML.indexOf("</session>");
		String processedXML= inXML;
		if ((start>-1) && (end>-1)) {
			// Example: for "<message><session>abc</session></message>", start is 9, tagEnd 17 and
			// end 21. This leaves "<message></message>" for parsing (10 is the length of the
			// closing tag) and keeps "abc" as the session.
			processedXML= inXML.substring(0,start) + inXML.substring(end+10);
			xmlSession= inXML.substring(tagEnd+1,end);
		}

		// Parsing runs after the cut, so the session content never has to be well-formed XML
		// inside the DOM.
		org.w3c.dom.Document dom= XMLUtil.readXML(new java.io.StringReader(processedXML));
		org.w3c.dom.Element root= dom.getDocumentElement();
		org.w3c.dom.Node passThroughNode= XMLUtil.getChildByName(root, HTTP_PASS_THROUGH);
		if (passThroughNode!=null) {
			org.w3c.dom.NamedNodeMap passThroughAttributes= passThroughNode.getAttributes(); 
			boolean isBinaryResponse = false;
			String contentType = null;
			if ( passThroughAttributes != null ) {
				org.w3c.dom.Node binaryAttribute = passThroughAttributes.getNamedItem(BINARY);
				if ( binaryAttribute != null ) {
					String value = XMLUtil.getStringValue(binaryAttribute);
					// Only a value equal to the TRUE constant selects binary; a missing or
					// different value falls through to the text branch.
					if ( ( value != null ) && ( value.equals(TRUE) ) ) {
						isBinaryResponse = true;
					}
				}
				org.w3c.dom.Node contentTypeNode = passThroughAttributes.getNamedItem(CONTENT_TYPE);
				if ( contentTypeNode != null ) {
					contentType = XMLUtil.getStringValue(contentTypeNode);
				}
			}
			if ( isBinaryResponse == true ) {
				byte[] bytes = XMLUtil.getBinaryNodeData(passThroughNode);
				rc = new AgentBinaryResponse(dom, xmlSession,bytes,contentType);
			} else {
				String content= XMLUtil.getStringValue(passThroughNode);
				String lang=null;
				String charset= null;
				
				org.w3c.dom.Node langNode= passThroughAttributes.getNamedItem(LANGUAGE);
				if (langNode!=null)
					lang= XMLUtil.getStringValue(langNode);
				org.w3c.dom.Node charsetNode= passThroughAttributes.getNamedItem(CHARSET);
				if (charsetNode!=null)
					charset= XMLUtil.getStringValue(charsetNode);
				
				rc= new AgentTextResponse(dom, xmlSession,content,contentType,lang,charset);
			}
			// Set here on the shared base, so both the binary and the text branch end up flagged.
			rc.passThrough= true;
		} else {
			org.w3c.dom.Node redirectNode= XMLUtil.getChildByName(root, REDIRECT);
			if (redirectNode!=null) {
				String content= XMLUtil.getStringValue(redirectNode);
				String redirectType=null;
				org.w3c.dom.NamedNodeMap redirectAttributes= redirectNode.getAttributes();
				if (redirectAttributes!=null) {
					// The redirect's type attribute is passed on as the text response's
					// contentType, with no language or charset.
					org.w3c.dom.Node typeAttribute= redirectAttributes.getNamedItem(TYPE);
					if (typeAttribute!=null)
						redirectType= XMLUtil.getStringValue(typeAttribute);
				}
				rc= new AgentTextResponse(dom, xmlSession,content,redirectType,null,null);
				rc.redirect= true;
			}
			else {
				/*---- Process into the dom response ----*/
				rc= new AgentDOMResponse(dom, xmlSession);
			}
		}

		/*---- cookies ----*/
		org.w3c.dom.Node cookiesNode= XMLUtil.getChildByName(root, COOKIES);
		// Cookies are read for every response kind, after the subclass has been chosen.
		if (cookiesNode!=null) {
			org.w3c.dom.NodeList cookies= cookiesNode.getChildNodes();
			for(int i = 0; i < cookies.getLength(); i++){
				org.w3c.dom.Node cookieNode= cookies.item(i);
				// Child nodes also include whitespace text nodes, so only elements named as a
				// cookie are handled.
				if (cookieNode.getNodeName().equals(COOKIE)) {
					org.w3c.dom.NamedNodeMap cookieAttributes= cookieNode.getAttributes();
					if (cookieAttributes!=null) {
						String name=null;
						String domain=null;
						String value=null;

						org.w3c.dom.Node nameNode= cookieAttributes.getNamedItem(NAME);
						if (nameNode!=null) name= nameNode.getNodeValue();
						// Cookies without a name attribute are skipped; domain and path may stay
						// null, and the value is the element's text.
						if (name!=null) {
							org.w3c.dom.Node domainNode= cookieAttributes.getNamedItem(DOMAIN);
							if (domainNode!=null) domain= domainNode.getNodeValue();
							value= XMLUtil.getStringValue(cookieNode);
							org.w3c.dom.Node pathNode= cookieAttributes.getNamedItem(PATH);
							String path=null;
							if (pathNode!=null) path= pathNode.getNodeValue();
							rc.addCookie(name,domain,value,path);
						}
					}
				}
			}
		}
		
		// get response type
		org.w3c.dom.NamedNodeMap rootAttrs = root.getAttributes();
		// Falls back to RESPONSE when the root has no type attribute.
		if (rootAttrs != null) {
			org.w3c.dom.Node responseTypeNode = rootAttrs.getNamedItem(TYPE);
			if (responseTypeNode != null) {
				String responseType = responseTypeNode.getNodeValue();
				rc.setResponseType(responseType);
			} else {
				rc.setResponseType (RESPONSE);
			}
		} else {
			rc.setResponseType (RESPONSE);
		}
				
		return(rc);
	}

}
