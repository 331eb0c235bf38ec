package com.renrevia.infra.gateway.html13;

import org.w3c.dom.Document;

/**
 * Agent response carrying binary content.
 */
public class AgentBinaryResponse extends AgentResponse13
{
	private static final long serialVersionUID = 8100L;

    static {
        new String("$Id: AgentBinaryResponse.java 42649 2012-06-18 16:26:55Z build.user@vendor.example $");
    }

    /** The document or data being wrapped */
    protected byte[] content;

    /**
     *   Constructs the AgentResponse from its fields.
     *	@param dom The DOM document.
     *  @param xmlSession the session for the response
     *  @param data The data.
     *  @param contentType The mime-type of the data.
     */
    public AgentBinaryResponse(Document dom, String xmlSession, byte[] data, String contentType)
    {
        super(dom);
        this.content = data;
        this.contentType = contentType;

        setSession(xmlSession);
    }

    /**
     *   Constructs the AgentResponse from standard information.
     *   @param xmlSession Session information.
     *   @param content The binary data being passed.
     *   @param contentType The mime-type of the data.
     */
    protected AgentBinaryResponse(String xmlSession, byte[] content, String contentType)
    {
        super(xmlSession, true);
        this.content = content;
        this.contentType = contentType;
    }

    /** Returns the content of this response.*/
    public byte[] getContent()
    {
        return content;
    }

    /** The response type of a binary response is fixed, so this is ignored. */
    public void setResponseType(String responseType) {
        // Do nothing
    }

    /** Get the response type. */
    public String getResponseType() {
        return "binary";
    }
}
