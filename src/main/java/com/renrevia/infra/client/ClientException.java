/*
 * Checked exception whose message pairs a msg code with a type as "(msg, type)", and which keeps
 * its cause in its own field instead of Throwable's. Each printStackTrace overload asks
 * ClientHelper whether the JRE is below 1.4 and, only then, prints the cause itself after the
 * normal trace.
 */
package com.renrevia.infra.client;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Checked exception raised by the client classes. Keeps its own cause so that
 * causes are also printed on JREs below 1.4.
 */
public class ClientException extends Exception {
	private static final long serialVersionUID = 8100L;

	protected String msg;
	protected String type;
	protected Throwable cause;

	protected ClientException() {
		super();
	}

	protected ClientException(String msg, String type) {
		super();
		this.msg = msg;
		this.type = type;
	}

	public ClientException(String type) {
		this("CLIENT_EXECPTION", type);
	}

	public ClientException(String type, Throwable t) {
		// The given type lands in msg and type stays null, so new ClientException("abc", e)
		// reports "(abc, null)".
		this(type, (String) null);
		this.initCause(t);
	}

	public String getMessage() {
		String tmp = "(" + msg + ", " + type + ")";
		return tmp;
	}

	public void printStackTrace() {
		super.printStackTrace();

		// On 1.4 and later the inherited trace already prints the cause through the overridden
		// getCause, so printing it here would duplicate it.
		if (!ClientHelper.checkJDK14() && getCause() != null) {
			System.err.print("Caused by: ");
			getCause().printStackTrace();
		}
	}

	public void printStackTrace(PrintWriter pw) {
		super.printStackTrace(pw);

		if (!ClientHelper.checkJDK14() && getCause() != null) {
			pw.print("Caused by: ");
			getCause().printStackTrace(pw);
		}
	}

	public void printStackTrace(PrintStream ps) {
		super.printStackTrace(ps);

		if (!ClientHelper.checkJDK14() && getCause() != null) {
			ps.print("Caused by: ");
			getCause().printStackTrace(ps);
		}
	}

	public String toString() {
		return getClass().getName() + ": " + getMessage();
	}

	/**
	 * Replaces the cause on every call, with no once-only check.
	 */
	public Throwable initCause(Throwable t) {
		cause = t;
		return this;
	}

	public Throwable getCause() {
		return cause;
	}

	public static void main(String[] args) {
		ClientException ce = new ClientException("abc", new RuntimeException(
				"here"));
		ce.printStackTrace();
	}
}
