/*
 * Serializable holder for rendered content, its content type, and optional XML session and cookie
 * strings that are set after construction. toStringArray packs the fields by position, and the
 * String[] constructor unpacks the same positions, so the two must change together.
 */
package com.renrevia.infra.gateway;

import java.io.Serializable;

/**
 * A "formatted" response generated from a data response
 */
public class FormattedResponse implements Serializable {

  private static final long serialVersionUID = 8100L;

  protected String content;
  protected String contentType;
  protected String xmlSession;
  protected String xmlCookies;

  public FormattedResponse(String content) {
    // With only content given, the type defaults to HTML in UTF-8.
    this(content, "text/html; charset=UTF-8");
  }

  public FormattedResponse(String content, String contentType) {
    this.content = content;
    this.contentType = contentType;
  }

  public String getContent() {
    return content;
  }

  public String getContentType() {
    return contentType;
  }

  public void setXMLSession(String xmlSession) {
    this.xmlSession = xmlSession;
  }

  public String getXMLSession() {
    return xmlSession;
  }

  public void setXMLCookies(String xmlCookies) {
    this.xmlCookies = xmlCookies;
  }

  public String getXMLCookies() {
    return xmlCookies;
  }

  public String[] toStringArray() {
    // The order is type, content, session, cookies; an unset session or cookies entry stays null.
    String[] rc = new String[4];
    rc[0] = contentType;
    rc[1] = content;
    rc[2] = xmlSession;
    rc[3] = xmlCookies;
    return rc;
  }

  /**
   * Needs at least four elements: index 0 becomes contentType and index 1 becomes content, the
   * reverse of the two-argument constructor's parameter order.
   */
  public FormattedResponse(String[] stringArray) {
    this(stringArray[1], stringArray[0]);
    setXMLSession(stringArray[2]);
    setXMLCookies(stringArray[3]);
  }

}
