package com.renrevia.util.xml;

/**
 * Names shared by the XML node builders.
 */

public interface INameConstants {
  /**
   * Specifies that a particular tag contains binary data.
   */

  String BINARY  = "binary";
  String TRUE = "true";
}
