package com.renrevia.infra.gateway.html13;

import com.renrevia.util.xml.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Template agent response.
 */
public class AgentDOMResponse extends AgentResponse13
{
	private static final long serialVersionUID = 8100L;

    static {
        new String("$Id: AgentDOMResponse.java 42649 2012-06-18 16:26:55Z build.user@vendor.example $");
    }

    /**
     *   Constructs the AgentResponse from the DOMDocument.
     *	@param dom The DOM document.
     *  @param xmlSession the session for the response
     */
    public AgentDOMResponse(Document dom, String xmlSession) {
        super(dom);
        setSession(xmlSession);

        // The language and charset fields are set only when the matching nodes exist. Otherwise
        // they keep the values given by the superclass constructor.
        Element root = dom.getDocumentElement();

        // Get the language from the document
        Node constraintNode = XMLUtil.getChildByName(root, CONSTRAINT);
        if (constraintNode != null) {
            Node languageNode = XMLUtil.getChildByName(constraintNode, CONSTRAINT_LANGUAGE);
            if (languageNode != null) {
                lang = XMLUtil.getStringValue(languageNode);
            }
        }

        // Get the charset for the response, if any
        Node parametersNode = XMLUtil.getChildByName(root, VALUES);
        if(parametersNode != null) {
            // The charset is taken from the VALUES entry whose NAME attribute equals
            // CHARACTER_ENCODING.
            Node charsetNode = XMLUtil.getChildByNameAndAttribute(parametersNode, ENTRY, NAME, CHARACTER_ENCODING);
            if(charsetNode != null) {
                charset = XMLUtil.getStringValue(charsetNode);
            }
        }
    }

    /**
     *   Get the root node of the response document.
     *   This method is typically used by the transformer to get the root from where
     *   it will work it's magic.
     *   @return Node The root node.
     */
    public Node getContent()
    {
    	// Returns the root element, not the Document.
    	return getDocumentElement();
    }

    /**
     *   Method that returns the requested element attribute.
     *   @param attr The attribute to be returned.
     *   @return The value or null if the attribute doesn't exists
     */
    public String getAttribute(String attr) {
        // Reads attributes of the root element only. An absent attribute gives null, as
        // getStyleSheet expects for XSL_MODE.
        Element root = dom.getDocumentElement();
        NamedNodeMap rootAttrs = root.getAttributes();
        if(rootAttrs != null) {
            Node attrNode = rootAttrs.getNamedItem(attr);
            if(attrNode != null) {
                return attrNode.getNodeValue();
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }
}
