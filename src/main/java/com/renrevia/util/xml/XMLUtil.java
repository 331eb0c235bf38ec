package com.renrevia.util.xml;

import com.renrevia.util.io.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers to read, search and write the XML messages
 * exchanged with the application engine.
 */

public final class XMLUtil {

  private XMLUtil() {
  }

  /**
   * Parses an XML document.
   *
   * @param reader The XML text.
   * @return The parsed document.
   * @throws IOException unable to read the input
   * @throws SAXException the input is not well formed
   */

  public static Document readXML(Reader reader)
      throws IOException, SAXException {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(reader));
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
  }

  /**
   * Finds the first child element of a node with the given name.
   *
   * @param node The parent node.
   * @param name The element name.
   * @return The child element, or null if there is none.
   */

  public static Node getChildByName(Node node, String name) {
    for (Node child = node.getFirstChild(); child != null;
         child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE
          && child.getNodeName().equals(name)) {
        return child;
      }
    }
    return null;
  }

  /**
   * Finds the first child element of a node with the given name whose
   * attribute has the given value.
   *
   * @param node The parent node.
   * @param name The element name.
   * @param attribute The attribute name.
   * @param value The attribute value.
   * @return The child element, or null if there is none.
   */

  public static Node getChildByNameAndAttribute(Node node, String name,
                                                String attribute, String value) {
    for (Node child = node.getFirstChild(); child != null;
         child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE
          && child.getNodeName().equals(name)
          && value.equals(((Element) child).getAttribute(attribute))) {
        return child;
      }
    }
    return null;
  }

  /**
   * Gets the text of an element or the value of an attribute.
   *
   * @param node The node.
   * @return The text, or null for a null node.
   */

  public static String getStringValue(Node node) {
    return node == null ? null : node.getTextContent();
  }

  /**
   * Replaces the five characters that XML reserves by their entities.
   *
   * @param s The text.
   * @return The escaped text, or null for null.
   */

  public static String escapeXML(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer b = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&apos;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  /**
   * Writes a document as XML text.
   *
   * @param doc The document.
   * @param pw The output.
   * @param indent true to indent the elements.
   * @throws TransformerException unable to write the document
   */

  public static void writeXML(Document doc, PrintWriter pw, boolean indent)
      throws TransformerException {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
    t.transform(new DOMSource(doc), new StreamResult(pw));
    pw.flush();
  }

  /**
   * Decodes the base64 text of a node.
   *
   * @param node The node.
   * @return The decoded bytes.
   * @throws MessagingException the text is not base64
   * @throws IOException unable to decode the text
   */

  public static byte[] getBinaryNodeData(Node node)
      throws MessagingException, IOException {
    InputStream in = MimeUtility.decode(new ByteArrayInputStream(
        getStringValue(node).trim().getBytes("US-ASCII")), "base64");
    return StreamUtils.readIntoByteArray(in);
  }
}
