/*
 * Detects once, at class load, which JRE specification levels from 1.4 to 1.7 are available. The
 * check methods return those flags, and the assure methods throw JREVersionNotAvailableError when
 * a flag is false.
 */
package com.renrevia.infra.client;

public class ClientHelper {
	private static final boolean supportsJDK14;
	private static final boolean supportsJDK15;
	private static final boolean supportsJDK16;
	private static final boolean supportsJDK17;
	static {
		boolean _jdk14 = false;
		boolean _jdk15 = false;
		boolean _jdk16 = false;
		boolean _jdk17 = false;
		try {
			String tmp = System.getProperty("java.specification.version");
			if (tmp != null) {
				// The version is read as a number, so "1.6" gives 1.6 and sets the 1.4, 1.5 and
				// 1.6 flags, while "9" gives 9.0 and sets all four.
				double d = Double.parseDouble(tmp);
				if (d > 1.3) { // jdk14 or above
					_jdk14 = true;
					if (d > 1.4) {
						_jdk15 = true;
						if (d > 1.5) {
							_jdk16 = true;
							if (d > 1.6) {
								_jdk17 = true;
							}
						}
					}
				}
			}
		} catch (NumberFormatException e) {
		} finally {
			// A null or unparsable version leaves every flag false, and this finally block assigns
			// each final field exactly once.
			supportsJDK14 = _jdk14;
			supportsJDK15 = _jdk15;
			supportsJDK16 = _jdk16;
			supportsJDK17 = _jdk17;
		}
	}

	private ClientHelper() {
	}

	public final static void assureJDK14() {
		if (!ClientHelper.checkJDK14()) {
			throw new JREVersionNotAvailableError(1.4);
		}
	}

	public final static void assureJDK15() {
		if (!ClientHelper.checkJDK15()) {
			throw new JREVersionNotAvailableError(1.5);
		}
	}

	public final static void assureJDK16() {
		if (!ClientHelper.checkJDK16()) {
			throw new JREVersionNotAvailableError(1.6);
		}
	}

	public final static void assureJDK17() {
		if (!ClientHelper.checkJDK17()) {
			throw new JREVersionNotAvailableError(1.7);
		}
	}

	public final static boolean checkJDK14() {
		return supportsJDK14;
	}

	public final static boolean checkJDK15() {
		return supportsJDK15;
	}

	public final static boolean checkJDK16() {
		return supportsJDK16;
	}

	public final static boolean checkJDK17() {
		return supportsJDK17;
	}
}
