package com.renrevia.util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides the ability for applications to check and see where their
 * resources/libraries load.  This is a diagnostic tool to check if you are
 * using the correct version of an image file or class.  It can be used to
 * also verify that you always get the versions of files you expect to get
 * regardless where the jar files came from etc.
 * <pre>
 * Usage: java com.renrevia.util.CheckLocation [-f output-file] [-c class-name] [-i] resource [...]
 * </pre>
 *
 */
public final class CheckLocation {
	
	static {
		String s = "$Id: CheckLocation.java 42649 2012-06-18 16:26:55Z builder@vcs.example $";
	}

	/**
	 * Main entry point.
	 */
	public static void main(String[] args) throws Exception {
		// Output goes to standard out unless -f names a file. The file writer is UTF-8 and
		// buffered, so nothing reaches the file until locate flushes it.
		PrintWriter pw = new PrintWriter(System.out);
		ArrayList items = new ArrayList();
		Class c = CheckLocation.class;
		boolean checkForCVSTags = false;
		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				// Options are recognised only before the first resource name. After that, "-f",
				// "-c" and "-i" are taken as resource names too.
				if (items.size() == 0) {
					if (args[i].equals("-f")) {
						i++;
						// An option given last with no value is silently ignored.
						if (i < args.length) {
							pw = new PrintWriter(new BufferedWriter(
									new OutputStreamWriter(
											new FileOutputStream(args[i]),
											"UTF-8")));
						}
					} else if (args[i].equals("-c")) {
						i++;
						if (i < args.length) {
							// An unknown class name throws out of main. Otherwise the named
							// class's loader is used for every lookup.
							c = Class.forName(args[i]);
						}
					} else if (args[i].equals("-i")) {
						checkForCVSTags = true;
					} else {
						items.add(args[i]);
					}
				} else {
					items.add(args[i]);
				}
			}
			// With only options and no resource, just the ClassLoader line is printed.
			locate(pw, c, items, checkForCVSTags);
		} else {
			usage(pw, null);
		}
		// Exit status is 0 even when resources were missing or lookups threw; only usage exits
		// with 1.
		System.exit(0);
	}

	/**
	 * Emit results.
	 */
	public static void locate(PrintWriter pw, Class c, ArrayList items,
			boolean checkForCVSTags) {
		ClassLoader cl = c.getClassLoader();
		pw.println("Using ClassLoader " + cl + " from class " + c
				+ " to locate resources.");
		Iterator it = items.iterator();
		while (it.hasNext()) {
			String resource = (String) it.next();
			pw.println("Looking for resource: " + resource);
			try {
				// a class of the bootstrap loader has none: look in the system resources
				Enumeration e = cl != null ? cl.getResources(resource) : ClassLoader.getSystemResources(resource);
				if ((e != null) && e.hasMoreElements()) {
					while (e.hasMoreElements()) {
						URL u = (URL) e.nextElement();
						pw.print("Found at: " + u);
						if (checkForCVSTags) {
							String tag = checkForTag(u);
							if (tag != null)
								pw.print(" tag: " + tag);
							else
								pw.print(" no-tag!");
						}
						pw.println("");
					}
				} else {
					pw.println("!!!Unable to locate resource!");
				}
			} catch (Exception ex) {
				ex.printStackTrace(pw);
			}
		}
		pw.flush();
	}

	/**
	 * Deliver results.
	 */
	public static ArrayList locate(Class c, List items, boolean checkForCVSTags) {
		ArrayList rc = new ArrayList();
		ClassLoader cl = c.getClassLoader();
		Iterator it = items.iterator();
		while (it.hasNext()) {
			String resource = (String) it.next();
			// Each resource gets its own list, in input order, so rc lines up with items. The list
			// stays empty when nothing is found or the lookup throws.
			ArrayList tmp = new ArrayList();
			rc.add(tmp);
			try {
				Enumeration e = cl != null ? cl.getResources(resource) : ClassLoader.getSystemResources(resource);
				if ((e != null) && e.hasMoreElements()) {
					while (e.hasMoreElements()) {
						URL u = (URL) e.nextElement();
						tmp.add(u.toExternalForm());
						// With tags on, entries alternate URL and tag, and the tag may be null.
						if (checkForCVSTags) {
							String tag = checkForTag(u);
							tmp.add(tag);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return rc;
	}

	/**
	 * Helper to deliver a CVS tag (if present) from a URL.  Note that this
	 * makes a seperate connection to the URL.
	 */
	protected static String checkForTag(URL u) {
		// The result is the keyword plus the trimmed text up to the next "$", so "$Id: abc $"
		// gives "Id: abc". It is null when no closed tag is found, and the exception text on a
		// read error.
		String tag = null;
		BufferedInputStream is = null;
		ByteArrayOutputStream baos = null;
		boolean found = false;
		String partMarker = "$";
		String partRevision = "Revision:";
		String partId = "Id:";
		byte[] search = null;
		try {
			byte[] searchMarker = partMarker.getBytes("UTF-8");
			byte[] searchRevision = partRevision.getBytes("UTF-8");
			byte[] searchId = partId.getBytes("UTF-8");
			is = new BufferedInputStream(u.openStream());
			byte[] buffer = new byte[4096];
			int rc = 0;
			// -1 means no marker seen yet
			int offset = -1;
			main: while ((rc = is.read(buffer, 0, buffer.length)) > 0) {
				for (int i = 0; i < rc; i++) {
					if (search == null) {
						if (buffer[i] == searchMarker[0]) {
							baos = new ByteArrayOutputStream();
							offset = 0;
						} else {
							// Offset 0 means the previous byte was "$", and this byte picks which
							// keyword to follow. A repeated "$" restarts the match above.
							if (offset == 0) {
								if (buffer[i] == searchRevision[offset]) {
									search = searchRevision;
									offset++;
								} else if (buffer[i] == searchId[offset]) {
									search = searchId;
									offset++;
								} else {
									offset = -1;
									baos = null;
								}
							}
						}
					} else if (offset >= search.length) {
						if (buffer[i] == searchMarker[0]) {
							found = true;
							// Only the first complete tag is reported; the rest of the stream is
							// not read.
							break main;
						} else {
							baos.write(buffer[i]);
						}
					} else if (buffer[i] == search[offset]) {
						offset++;
					} else {
						offset = -1;
						baos = null;
						search = null;
					}
				}
			}
		} catch (IOException ex) {
			tag = ex.toString();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
			if (found && (baos != null)) {
				try {
					tag = new String(search, "UTF-8") + " "
							+ (new String(baos.toByteArray(), "UTF-8")).trim();
				} catch (Exception ex) {
					tag = ex.toString();
				}
			}
		}
		return tag;
	}

	/**
	 * Helper to complain about user error.
	 */
	public static void usage(PrintWriter pw, String msg) {
		if (msg != null) {
			pw.println(msg);
		}
		pw.println("Usage: java " + CheckLocation.class.getName()
				+ " [-f output-file] [-c class-name] [-i] { resource [...] }");
		pw.flush();
		System.exit(1);
	}
}
