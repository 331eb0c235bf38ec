package com.renrevia.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * AbstractNodeBuilder contains all of the static information needed to
 * process input-to-node outputs.
 */
public abstract class AbstractNodeBuilder
    implements ContentHandler, ErrorHandler {
  static { 
    new String("$Id: AbstractNodeBuilder.java 42649 2012-06-18 16:26:55Z builder@vcs.example $"); 
  }
  
  /** The running list of tags. */
  protected List tags = new ArrayList(0);

  /** True if strict validation is needed. */
  protected boolean strict = false;

  /** The current location. */
  protected Locator locator;

  /** The current entity resolver. */
  protected EntityResolver entityResolver;

  /**
   * Attributes from a SAX parser.
   */

  protected static class NodeMap
      extends HashMap {
    private static final long serialVersionUID = 8100L;
  }

  /**
   * Creates an AbstractNodeBuilder and sets the system property
   * entityExpansionLimit to 500000.
   */

  public AbstractNodeBuilder() {
    // This sets a JVM-wide system property on every construction, so it affects every parser in
    // the process, not just this builder.
    System.setProperty("entityExpansionLimit", "500000");
  }

  /**
   * Specify whether validation is strict.  When true, includes validation
   * against DTD or defined schema and warnings are treated as fatal.
   *
   * @param strict true to specify strict processing.
   */

  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  /**
   * Receive an object for locating the origin of SAX document events.
   *
   * @param locator The locator.
   */

  public void setDocumentLocator(Locator locator) {
    this.locator = locator;
  }

  /**
   * Set an EntityResolver for this parser.
   *
   * @param entityResolver The entity resolver.
   */

  public void setEntityResolver(EntityResolver entityResolver) {
    this.entityResolver = entityResolver;
  }

  /**
   * Implementation of ContentHandler.startDocument.
   *
   * @exception SAXException problem processing xml
   */

  public void startDocument()
      throws SAXException {
  }

  /**
   * Implementation of ContentHandler.endDocument.
   *
   * @exception SAXException problem processing xml
   */

  public void endDocument()
      throws SAXException {
  }

  /**
   * Implementation of ContentHandler.startPrefixMapping.
   *
   * @param prefix The XML prefix for the namespace.
   * @param url The namespace URL.
   */

  public void startPrefixMapping(String prefix, String url)
      throws SAXException {
  }

  /**
   * Implementation of ContentHandler.endPrefixMapping.
   *
   * @param prefix The XML prefix for the namespace.
   */

  public void endPrefixMapping(String prefix)
      throws SAXException {
  }

  /**
   * Implementation of ContentHandler.skippedEntity.
   *
   * @param name The name of the skipped entity.
   */

  public void skippedEntity(String name)
      throws SAXException {
  }

  /**
   * Implementation of ContentHandler.ignorableWhitespace.
   * This is ignored by this method.
   *
   * @param ch the whitespace.
   * @param start the start index.
   * @param length the number of whitespace characters.
   */

  public void ignorableWhitespace(char[] ch, int start, int length)
      throws SAXException {
  }

  /**
   * Implementation of ContentHandler.processingInstruction.
   * This is ignored by this method.
   *
   * @param target The processing instruction target.
   * @param data The processing instruction data or null.
   */

  public void processingInstruction(String target, String data)
      throws SAXException {
  }

  /**
   * Implementation of ErrorHandler.error.
   * Errors are always treated as fatal.
   *
   * @param e The exception.
   * @throws SAXParseException on failure
   */

  public void error(SAXParseException e)
      throws SAXParseException {
    // Errors are raised to fatal so that any validation problem stops the parse.
    fatalError(e);
  }

  /**
   * Implementation of ErrorHandler.warning.
   * This method justs ignores the exception unless we are running
   * in strict mode.
   *
   * @param e The exception.
   * @throws SAXParseException on failure
   */

  public void warning(SAXParseException e)
      throws SAXParseException {
    // Outside strict mode, warnings are silently dropped.
    if (strict) {
      fatalError(e);
    }
  }

  /**
   * Implementation of ErrorHandler.fatalError.
   * This method throws the exception.
   *
   * @param e The exception.
   * @throws SAXParseException on failure
   */

  public void fatalError(SAXParseException e)
      throws SAXParseException {
    // Rethrowing stops the parser. process() then reports the exception's own line and column.
    throw e;
  }

  /**
   * Implementation of ContentHandler.startElement.
   * We use this method to parse the attributes of the SAX input.
   * The attributes are pushed onto the running list of tags.
   *
   * @param namespace The namespace.
   * @param name The node name.
   * @param qname The name including any namespace prefix.
   * @param attrs The attributes for this node.
   * @throws SAXException on failure
   */

  public void startElement(String namespace, String name,
                           String qname, Attributes attrs)
      throws SAXException {
    int length = attrs.getLength();
    Map m = new NodeMap();

    for (int i = 0; i < length; i++) {
      m.put(attrs.getQName(i), attrs.getValue(i));
    }

    try {
      preprocessNode(qname, m);
    } catch (Exception e) {
      // Wrapping the cause with the locator lets process() report where the failing element
      // starts. The attribute map is pushed only after preprocessNode succeeds.
      throw new SAXParseException("START_ELEMENT", locator, e);
    }

    tags.add(m);
  }

  /**
   * A way to keep track of interim content to build the contents
   * of a node, for example content delivered via multiple
   * characters calls for a single node.
   */
  private static class Accumulator {
    private StringBuffer prefixRejected = null;
    private StringBuffer suffixRejected  = null;
    private StringBuffer buffer = null;
    private boolean need = false;
    private boolean hadData = false;

    void reset() {
      prefixRejected = null;
      suffixRejected  = null;
      buffer = null;
      need = false;
      hadData = false;
    }

    void add(char[] chars, int start, int length) {
      int ostart = start;
      // Leading whitespace is held back only until the first real data; after that, every chunk is
      // appended whole.
      if (!hadData) {
        while (length > 0 && Character.isWhitespace(chars[start])) {
          if (prefixRejected == null) prefixRejected = new StringBuffer ();
          prefixRejected.append(chars[start]);
          start++;
          length--;
        }
      }
      need = need || (buffer != null && ostart != start);
      // If the chunk was all whitespace and no data has been seen yet, the buffer stays null, so
      // toString reports no content.
      if (length == 0) return;
      if (buffer == null) buffer = new StringBuffer ();
      int olength = length;
      if (!hadData) {
        while (length > 0 && Character.isWhitespace(chars[start + length - 1])) {
          if (suffixRejected == null) suffixRejected = new StringBuffer ();
          suffixRejected.append(chars[start + length - 1]);
          length--;
        }
      }
      if (prefixRejected != null) {
        buffer.append(prefixRejected.toString());
        prefixRejected = null;
      }
      hadData = true;
      buffer.append(chars, start, length);
      if (suffixRejected != null) {
        buffer.append(suffixRejected.toString());
        suffixRejected = null;
      }
      need = length != olength;
    }

    public String toString() {
      return buffer == null ? null : buffer.toString();
    }
  }

  /**
   * Implementation of ContentHandler.characters.
   * We process the character data here.  The output is added to
   * a running list of output contents along with the attributes
   * of the node.
   *
   * @param chars the actual chars.
   * @param start the start position.
   * @param length the number of characters.
   */

  public void characters(char[] chars, int start, int length)
      throws SAXException {
    // Character data only arrives inside an element, so the stack holds at least that element's
    // NodeMap. Consecutive calls reuse the top Accumulator; text after a child element starts a
    // new one.
    Object o = tags.get(tags.size() - 1);
    if(!(o instanceof Accumulator))
     tags.add( o = new Accumulator());
    
    ((Accumulator)o).add(chars,start,length);
  }

  /**
   * Implementation of ContentHandler.endElement.
   * Handle an individual xml node.
   * @param namespace name
   * @param qname qname
   * @param name name
   * @throws SAXException on failure
   */

  public void endElement(String namespace, String name,
                         String qname)
      throws SAXException {
    try {
      int size = tags.size();
      List children = new ArrayList(0);
      int idx = size - 1;
      Object o = tags.remove(idx);

      // Everything above the element's NodeMap on the stack belongs to this element. The NodeMap
      // class is the only start marker, so processNode must never return a NodeMap, or a later
      // parent would stop scanning at it.
      while (!(o instanceof NodeMap)) {
        if(o instanceof Accumulator) {
          // A null here means the element's text was whitespace only, so it is dropped rather than
          // passed on as a child.
          o = ((Accumulator)o).toString();
          if(o == null) {
            // whitespace-only content is not a child
            o = tags.remove(--idx);
            continue;
          }
        }
        // Children are popped last-first, so inserting at index 0 restores document order. For
        // example, a stack of [map, "a", childObj] gives children ["a", childObj].
        children.add(0, o);
        o = tags.remove(--idx);
      }

      // A null result leaves nothing on the stack, so this element contributes no child to its
      // parent.
      Object node = processNode(qname, (Map)o, children);

      if (node != null) {
        tags.add(node);
      }
    } catch (Exception e) {
      // Exceptions from processNode, and from casting the popped marker, are reported with the
      // parser's position at the end tag.
      throw new SAXParseException("END_ELEMENT", locator, e);
    }
  }  
  
  /**
   * Process the content of a particular set of input.  The input can
   * be provided via either an InputStream, Reader, or InputSource.
   *
   * @param is The input stream.
   *
   * @throws NodeBuilderException parsing the input XML
   * @throws IOException io-error
   * @return The Object.
   */

  public Object process(InputStream is)
      throws NodeBuilderException, IOException {
    return process(new InputSource(is));
  }

  /**
   * Process the content of a particular set of input.  The input can
   * be provided via either an InputStream, Reader, or InputSource.
   *
   * @param is The input stream.
   *
   * @return The Object.
   * @throws NodeBuilderException parsing the input XML
   * @throws IOException io-error
   */

  public Object process(Reader is)
      throws NodeBuilderException, IOException {
    return process(new InputSource(is));
  }

  /**
   * Process the content of a particular set of input.  The input can
   * be provided via either an InputStream, Reader, or InputSource.
   *
   * @param is The input stream.
   *
   * @return The Object.
   * @throws NodeBuilderException parsing the input XML
   * @throws IOException io-error
   */

  public Object process(InputSource is) throws NodeBuilderException, IOException {
    try {
      SAXParserFactory spf = SAXParserFactory.newInstance();

      // Strict mode turns on DTD validation, so validity errors reach error() and fail the parse.
      spf.setValidating(strict);

      // Without a resolver, external entities and DTDs are not loaded.
      if (entityResolver == null) {
        try {
          spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
          spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException | SAXException e) {
          throw new NodeBuilderException(-1, -1, "Parser cannot turn off external entities: " + e.getMessage(), e);
        }
      }

      SAXParser sp = spf.newSAXParser();
      XMLReader xmlReader = sp.getXMLReader();

      xmlReader.setContentHandler(this);
      xmlReader.setErrorHandler(this);

      if (entityResolver != null) {
        xmlReader.setEntityResolver(entityResolver);
      }

      // The stack is shared instance state, so one instance can run only one parse at a time.
      // Clearing it drops anything left over from an earlier failed parse.
      tags.clear();
      xmlReader.parse(is);

      // FIXME: Did we get *only* the first? be sure to validate this.

      if (tags.size() == 0) {
        return finish(null);
      }

      // After a complete parse, only the root element's result is left at index 0. If the root's
      // processNode returned null, the list is empty and finish receives null.
      Object rc = tags.remove(0);

      return finish(rc);
    } catch (ParserConfigurationException e) {
      throw new NodeBuilderException ( -1, -1, e.getMessage(), null);
    } catch (SAXParseException e) {
      throw new NodeBuilderException (e.getLineNumber(), e.getColumnNumber(), e.getMessage(), e.getException());
    } catch (SAXException e) {
      // A plain SAXException has no position, so the last locator position is used, or -1 when no
      // locator was set.
      throw new NodeBuilderException (locator != null ? locator.getLineNumber() : -1,
                                          locator != null ? locator.getColumnNumber() : -1,
                                          e.getMessage(), e.getException());
    }
  }

  /**
   * This is a helper method I'm reusing for getting the text contained within
   * an input node; equivalent to child text.
   *
   * @param children The input nodes.
   * @param tag The original node name.
   * @return A string version of the contents.
   *
   * @throws Exception encountered problems extracting the text
   */
  public static String getNodeText (List children, String tag) throws Exception {
    // Defaults to requiring text, so an element with no text children throws.
    return getNodeText(children, tag, true);
  }

  /**
   * This is a helper method I'm reusing for getting the text contained within
   * an input node; equivalent to child text.
   *
   * @param children The input nodes.
   * @param tag The original node name.
   * @param requireText requires text help if nothing set in the node text.
   * @return A string version of the contents.
   *
   * @throws Exception encountered problems extracting the text
   */
  public static String getNodeText(List children, String tag, boolean requireText) throws Exception {
    String rc = null;

    if (children.size() > 0) {
      // Only the first child is read, and it must be a String; a child element object here causes
      // a ClassCastException. Trimming happens here because the accumulated text keeps its
      // surrounding whitespace.
      rc = (String)children.get(0);
      if (rc != null) {
        rc = rc.trim();
      }
    }

    // Text that is blank after trimming returns "" rather than null, so requireText does not
    // reject it.
    if (rc == null && requireText) {
      throw new SAXException("Node " + tag + " contains no text!");
    }

    return rc;
  }

  /**
   * Finish up the processing (from a Node to an object).
   *
   * @param node The node.
   *
   * @throws NodeBuilderException building the node
   * @return Can be used by subclasses to complete a conversion.
   */
  protected Object finish(Object node) throws NodeBuilderException {
    return node;
  }
  
  /** 
   * This method determines what is permissible at the node level.
   * For example, handling of binary data or special tags and their
   * attributes.
   *
   * @param tagName The original node name.
   * @param attributes The attributes.
   *
   * @throws Exception encountered some problem handling the tag
   */
  protected abstract void preprocessNode(
  	String tagName, 
  	Map attributes) throws Exception;

  /** 
   * In this method, we actually begin the process of converting the
   * contents of a tag, taking any subtags and/or content (raw data)
   * and converting it into an object.
   *
   * @param tag The original node name.
   * @param attributes The attributes.
   * @param children Any child information.
   *
   * @return The object.
   *
   * @throws Exception encountered problems processing the node
   */
  protected abstract Object processNode(
  	String tag, 
  	Map attributes, 
  	List children) throws Exception;  
}
