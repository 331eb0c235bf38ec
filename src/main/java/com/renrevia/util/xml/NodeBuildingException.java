/*
 * Reports a failure while building nodes as a SAXException, so SAX handler methods can throw it;
 * one constructor also attaches an underlying cause.
 */
package com.renrevia.util.xml;

import org.xml.sax.SAXException;

/**
 * SAX exception raised while building nodes, optionally
 * carrying a cause.
 */

public class NodeBuildingException
    extends SAXException {
  static { 
    new String("$Id: NodeBuildingException.java 42649 2012-06-18 16:26:55Z builder@vcs.example $"); 
  }  
  
  private static final long serialVersionUID = 8100L;

  public NodeBuildingException (String msg) {
    super(msg);
  }

  public NodeBuildingException (String msg, Throwable cause) {
    super(msg);

    // A null cause is skipped, so initCause is only called when there is a real cause to attach.
    if (cause != null) {
    	initCause(cause);
    }
  }

}
