/*
 * Builds an error reply in the engine's message format, carrying a message code, text, optional
 * stack trace, a copied request argument block and a language constraint. toString writes the XML,
 * and getDocument parses that text into a new DOM on each call, so setters and copyArguments must
 * run before either for their values to appear.
 */
package com.renrevia.infra.gateway.html13;

import com.renrevia.infra.gateway.AgentResponse;
import com.renrevia.request.INameConstants;
import com.renrevia.util.xml.XMLUtil;

/**
 * Special case of error object that has application engine values
 * instead of internal exceptions from this interface.
 */
public class ErrorResponse13 implements AgentResponse,INameConstants {
    private static final long serialVersionUID = 8100L;

	protected String msgCode;
	protected String language;
	protected String text;
	protected String stackTrace;
	/**
	 * Holds XML already rendered by AgentRequest13.writeArguments; toString appends it as is,
	 * without escaping.
	 */
	protected String arguments;

	static {
		new String("$Id: ErrorResponse13.java 42649 2012-06-18 16:26:55Z dev@vcs.example $");
	}
	
	protected ErrorResponse13() {}

	protected ErrorResponse13(String msg) {
		this();
		this.text= msg;
	}

	public ErrorResponse13(String msgCode, String msg) {
		this(msg);
		this.msgCode= msgCode;
	}

	/**
	 * The throwable must be non-null, because its trace is printed into a string and kept for the
	 * stack trace element.
	 */
	public ErrorResponse13(String msgCode, String msg, Throwable t) {
		this(msgCode,msg);
		final java.io.StringWriter sw= new java.io.StringWriter();
		final java.io.PrintWriter pw= new java.io.PrintWriter(sw);
		t.printStackTrace(pw);
		// Flushing makes the StringWriter hold the whole trace before it is read.
		pw.flush();
		this.stackTrace= sw.toString();
	}

	protected String getType() {
		return(ERROR);
	}

	@Override
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language= language;
	}

	@Override
	public String toString() {
		StringBuffer b= new StringBuffer("<").append(MESSAGE);
		// The type attribute comes from getType, so a subclass can change the message type without
		// touching toString.
		b.append(" ").append(TYPE).append("=\"").append(getType()).append("\">\n");
		if (msgCode!=null) {
			b.append("\t<").append(MESSAGE_CODE).append(">").
				append(XMLUtil.escapeXML(msgCode)).
				append("</").append(MESSAGE_CODE).append(">\n");
		}
		if (text!=null) {
			b.append("\t<").append(ERROR_MESSAGE).append(">").
				append(XMLUtil.escapeXML(text)).
				append("</").append(ERROR_MESSAGE).append(">\n");
		}
		if (stackTrace!=null) {
			b.append("\t<").append(STACK_TRACE).append(">").
				append(XMLUtil.escapeXML(stackTrace)).
				append("</").append(STACK_TRACE).append(">\n");
		}
		if (arguments!=null) {
			b.append(arguments);
		}
		// An empty language is left out just like null, so no empty constraint block is written.
		if ((language!=null) && (language.length()>0))
				b.append("\t<").append(CONSTRAINT).append(">\n").
					append("\t\t<").append(CONSTRAINT_LANGUAGE).append(">").
						append(XMLUtil.escapeXML(language)).
						append("</").append(CONSTRAINT_LANGUAGE).append(">\n").
					append("\t</").append(CONSTRAINT).append(">\n");
		b.append("</").append(MESSAGE).append(">\n");
		return(b.toString());
	}
		
	public void setMessageCode(String msgCode) {
		this.msgCode= msgCode;
	}
		
	/**
	 * Stores a snapshot of the request's arguments as text, so later changes to the request do not
	 * show up here.
	 */
	public void copyArguments(AgentRequest13 rq) {
		StringBuffer b= new StringBuffer();
		rq.writeArguments(b);
		arguments= b.toString();
	}

	public org.w3c.dom.Document getDocument() {
		org.w3c.dom.Document dom= null;

		try {
			// Parses a fresh document from toString on each call and wraps IO and SAX failures in
			// RuntimeException.
			dom= com.renrevia.util.xml.XMLUtil.readXML(new java.io.StringReader(toString()));
		}
		catch (java.io.IOException ex) { throw(new RuntimeException(ex)); }
		catch (org.xml.sax.SAXException ex) { throw(new RuntimeException(ex)); }
		
		return(dom);
	}
}
