package com.renrevia.util.security;

import com.renrevia.util.crypto.MD5;

import java.io.UnsupportedEncodingException;

/**
 * Encodes passwords with a two-pass MD5 digest.
 */

public class SecurityHelper13 {
  static { 
    new String("$Id: SecurityHelper13.java 42649 2012-06-18 16:26:55Z builder@vcs.example $"); 
  }  
  
  /**
   * Encodes a user name and password by transaction combination.
   *
   * @param user The user name.
   * @param password The password.
   * @param transactionId Transaction Identifier.
   *
   * @return The encoded value.
   * @exception UnsupportedEncodingException unsupported encoding
   */

  public static String encodePassword(String user, String password,
                                      int transactionId)
      throws UnsupportedEncodingException {
    String rc = null;
    String tmp = (user + "@" + password + ":" + transactionId);
    byte[] buffer = tmp.getBytes("UTF-16LE");
    MD5 md5 = new MD5();

    md5.update(buffer, 0, buffer.length);

    tmp = md5.valueString() + "#__SECRET-PLACEHOLDER--";

    buffer = tmp.getBytes("UTF-16LE");

    md5 = new MD5();
    md5.update(buffer, 0, buffer.length);

    rc = md5.valueString();

    return rc;
  }
}
