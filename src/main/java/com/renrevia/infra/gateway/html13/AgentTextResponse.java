package com.renrevia.infra.gateway.html13;

/**
 * Response to handle text content. This object is commonly
 * used to pass through responses from applications that generate
 * their final response output.
 */
public class AgentTextResponse extends AgentResponse13 {
    private static final long serialVersionUID = 8100L;

	protected String content;

	static {
		new String("$Id: AgentTextResponse.java 42649 2012-06-18 16:26:55Z dev@vcs.example $");
	}
	
	public AgentTextResponse(org.w3c.dom.Document dom, String xmlSession,String content,String contentType,String lang,String charset) {
		super(dom);
		this.content= content;
		this.contentType= contentType;
		this.lang= lang;
		this.charset= charset;
		setSession(xmlSession);
	}

	public AgentTextResponse(String xmlSession,String content) {
		super(xmlSession,false);
		this.content= content;
		contentType= "text/html; charset=UTF-8";
		lang= "en-US";
		charset= "UTF-8";
	}
	
	public AgentTextResponse(String xmlSession, String content,String contentType,String lang,String charset) {
		super(xmlSession,true);
		this.content= content;
		this.contentType= contentType;
		this.lang= lang;
		this.charset= charset;
	}
	
	public String getContent() {
		return content;
	}

	public String getLang() {
		return lang;
	}

	public String getCharset() {
		return charset;
	}

	/**
	 * Simple implementation of getting the DOM representation of the response.
	 */
	@Override
	public org.w3c.dom.Document getDocument() {
		if ((dom==null) && (content!=null))
			try {
				dom= com.renrevia.util.xml.XMLUtil.readXML(new java.io.StringReader(content));
			}
			catch (java.io.IOException ex) { throw(new RuntimeException(ex)); }
			catch (org.xml.sax.SAXException ex) { throw(new RuntimeException(ex)); }
		return(dom);
	}
}
