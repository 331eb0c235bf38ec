package com.renrevia.util.xml;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This exception class records position information
 * within an XML input file.
 */

public class NodeBuilderException
    extends Exception {
  static { 
    new String("$Id: NodeBuilderException.java 42649 2012-06-18 16:26:55Z builder@vcs.example $"); 
  }  
  
  private static final long serialVersionUID = 8100L;
  private int line;
  private int column;
  private Exception exception;

  public NodeBuilderException (int line, int column, String message, Exception exception) {
    super(message + "(" + line + ":" + column + ")");

    this.line = line;
    this.column = column;
    this.exception = exception;

    initCause(exception);
  }

  /** Returns the line number in the input file. */

  public int getLineNumber () {
    return line;
  }

  /** Returns the column number in the input file. */

  public int getColumnNumber () {
    return column;
  }

  /** Returns the exception. */

  public Exception getException () {
    return exception;
  }

  /** Prints the stack trace. */

  public void printStackTrace() {
    printStackTrace(System.err);
  }

  /** Prints the stack trace.
   * @param ps The print stream.
   */

  public void printStackTrace (PrintStream ps) {
    printStackTrace (new PrintWriter (ps, true));
  }

  /** Prints the stack trace. 
   * @param pw The print writer.
   */

  public void printStackTrace (PrintWriter pw) {
    super.printStackTrace (pw);

    if (exception != null) {
      pw.println ("Embedded:");
      exception.printStackTrace (pw);
    }

  }


}
