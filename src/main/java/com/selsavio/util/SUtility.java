/*
 * Collects static helpers that the rest of the program calls directly: elapsed-time logging,
 * string cleanup and matching, XPath value extraction, resource and file input/output, image
 * conversion, SWT shell placement, array and set arithmetic on long ids, and Java serialization
 * with Base64 text. The only shared mutable state is the timestamp stack behind tick and tock,
 * which every caller shares. All timing output goes to the logger named "trace", and XPath
 * failures go to the class logger. File and resource readers either return null, throw
 * IOException, or wrap the failure in an unchecked error, and each method's comment says which.
 */
package com.selsavio.util;

import com.selsavio.base.Application;
import com.selsavio.base.SwtThread;
import com.selsavio.registration.KeyHandler;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.CachedXPathAPI;
import org.apache.xpath.XPathAPI;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class that has general utility methods.
 * 
 */
public class SUtility {

	protected static Logger log = Logger.getLogger(SUtility.class);

	private static Logger trace = Logger.getLogger("trace");

	/**
	 * Always false here, so wordWrap emits plain newlines instead of its bracketed marker text.
	 */
	private static final boolean hereOrThere = false;

	/**
	 * Stack of start times pushed by tick and popped by tock. It holds at most 15 unmatched ticks,
	 * and a sixteenth raises ArrayIndexOutOfBoundsException.
	 */
	private static long[] ts = new long[15];

	/**
	 * Depth of the timestamp stack, which is also the next free slot. A tock without a matching
	 * tick drives it negative and fails on the array access.
	 */
	private static int tcount = 0;

	/**
	 * These three codes match the result argument of applySetTheory: 0 keeps A and B, 1 keeps A
	 * and not B, and 2 keeps A or B.
	 */
	public static int SET_INTERSECTION = 0;

	public static int SET_FIRST_MINUS_INTERSECTION = 1;

	public static int SET_UNION = 2;

	/**
	 * Call tock with name
	 */
	public static void tick() {
		ts[tcount++] = System.currentTimeMillis();
	}

	/**
	 * Pops the most recent tick, so nested tick/tock pairs report the inner span first. Every tock
	 * must follow its own tick.
	 */
	public static void tock(String prefix) {
		trace.info(prefix + ": " + (System.currentTimeMillis() - ts[--tcount]) + "ms.");
	}

	public static void multiTock(long t, String prefix) {
		multiTock(t, 0, prefix);
	}

	/**
	 * t must come from System.currentTimeMillis. Spans shorter than threshold milliseconds are not
	 * logged, so a threshold of 0 logs every span.
	 */
	public static void multiTock(long t, int threshold, String prefix) {
		long dt = System.currentTimeMillis() - t;
		if (dt < threshold) return;
		trace.info(prefix + ": " + dt + "ms.");
	}

	public static void nanoTock(long t, String prefix) {
		nanoTock(t, 0, prefix);
	}

	/**
	 * t must come from System.nanoTime, and the threshold is in nanoseconds, so 1000000 skips
	 * anything under a millisecond.
	 */
	public static void nanoTock(long t, int threshold, String prefix) {
		long dt = System.nanoTime() - t;
		if (dt < threshold) return;
		trace.info(prefix + ": " + dt + "ns.");
	}

	/**
	 * Replaces punctuation with spaces.
	 * 
	 * @param in
	 * @return
	 */
	public static String replacePunctuation(String in) {
		in = in.replaceAll("[\\p{P}\\+]", " ");
		// Punctuation and '+' become spaces first, then runs of whitespace collapse to one space.
		// For example "a,b++c" gives "a b  c" and then "a b c". Leading and trailing spaces are
		// kept.
		return in.replaceAll("\\s+", " ");
	}

	/**
	 * Only returns the english alphabetic characters and numbers.
	 * 
	 * @param in
	 * @return Simple alpha numeric mixed output.
	 */
	public static String alphaNumeritate(String in) {
		return alphaNumeritate(in, false);
	}

	/**
	 * Only returns the english alphabetic characters and numbers.
	 * 
	 * @param in
	 * @return Simple alpha numeric mixed output.
	 */
	public static String alphaNumeritate(String in, boolean spaces) {
		// Only ASCII letters and digits survive, so "Café 1!" gives "Caf1", or "Caf 1" when spaces
		// are kept.
		if (spaces) return in.replaceAll("[^a-zA-Z0-9 ]", "");
		return in.replaceAll("[^a-zA-Z0-9]", "");
	}

	/**
	 * Makes sure the input String has a compatible/valid value in the
	 * associated constant Strings
	 * 
	 * @param wanted
	 *            input string
	 * @param allOptions
	 *            All valid options for the input String
	 * @param defIndex
	 *            index of the default value for valid options
	 * @return if input has match in the allOptions then it returns input
	 *         otherwise it returns the default value.
	 */
	public static String getValidMatchOrDefault(String wanted, String[] allOptions, int defIndex) {
		for (int i = 0; i < allOptions.length; i++) {
			// Returns the caller's own casing, not the option's. defIndex must be a valid index or
			// the fallback throws.
			if (wanted.equalsIgnoreCase(allOptions[i])) return wanted;
		}
		return allOptions[defIndex];
	}

	/**
	 * Gets a single XML string from the given path, and returns a DBString
	 * 
	 * @param source
	 * @param path
	 * @return
	 */
	public static DBString getSingleXMLString(Node source, String path) {
		NodeList nl;
		try {
			nl = XPathAPI.selectNodeList(source, path);
		} catch (TransformerException e) {
			log.error(e, e);
			return new DBString();
		}
		// Zero matches and more than one match both give an unset DBString, so a caller can't tell
		// "missing" from "ambiguous".
		if (nl.getLength() != 1) return new DBString();
		return new DBString(nl.item(0).getNodeValue());
	}

	public static String[] getXMLStrings(Node source, String path) {
		NodeList nl;
		try {
			nl = XPathAPI.selectNodeList(source, path);
		} catch (TransformerException e) {
			log.error(e, e);
			return new String[0];
		}
		String r[] = new String[nl.getLength()];
		for (int i = 0; i < nl.getLength(); i++) {
			// getNodeValue gives text for attribute and text nodes but null for element nodes, so
			// the path should select text() or an attribute.
			r[i] = nl.item(i).getNodeValue();
		}
		return r;
	}

	public static DBString getSingleXMLString(CachedXPathAPI xp, Node n, String string) {
		Node v;
		try {
			// The first match in document order is used, and later matches are ignored, unlike the
			// uncached overload above.
			v = xp.selectSingleNode(n, string);
		} catch (TransformerException e) {
			log.error(e, e);
			return new DBString();
		}
		if (v == null) return new DBString();
		return new DBString(v.getNodeValue());
	}

	public static String escapeString(String in) {
		String result;
		// '&' must be replaced first. Otherwise the '&' inside "&lt;" would be escaped again into
		// "&amp;lt;".
		result = in.replaceAll("&", "&amp;");
		result = result.replaceAll("<", "&lt;");
		result = result.replaceAll(">", "&gt;");
		result = result.replaceAll("\"", "&quot;");
		return result;
	}

	public static DBString escapeString(DBString in) {
		if (in.isSet()) return new DBString(escapeString(in.toString()));
		return new DBString();
	}

	public static byte[] readFileFromJar(String path) {
		return readFileFromJar(SUtility.class, path);
	}

	public static byte[] readFileFromJar(Class loaderClass, String path) {
		ByteArrayOutputStream bout = null;
		InputStream in = null;
		byte[] res = null;
		try {
			in = loaderClass.getResourceAsStream(path);
			// A missing resource gives null. Any read failure becomes an AssertionError whose
			// cause is the original exception.
			if (in == null) return null;
			bout = new ByteArrayOutputStream();
			// Reads one byte per call, which is simple but slow on large resources.
			int ret = in.read();
			while (ret >= 0) {
				bout.write(ret);
				ret = in.read();
			}
			res = bout.toByteArray();
		} catch (Exception e) {
			AssertionError ae = new AssertionError("Unable to load resource: " + path);
			ae.initCause(e);
			throw ae;
		}
		return res;
	}

	public static String readStringFromJar(Class loaderClass, String path) {
		String r;
		try {
			// A missing resource gives a null array here, so the String constructor raises
			// NullPointerException rather than returning null.
			r = new String(readFileFromJar(loaderClass, path), "UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError("UTF8 support missing.");
		}
		return r;
	}

	public static String readStringFromFile(String path) throws IOException {
		String r;
		try {
			r = new String(readFileFromDisk(path), "UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError("UTF8 support missing.");
		}
		return r;
	}

	/**
	 * The returned stream is not closed here, so the caller owns it and must close it.
	 */
	public static InputStream readInputStreamFromJar(Class loaderClass, String path) {
		InputStream in = null;
		try {
			in = loaderClass.getResourceAsStream(path);
		} catch (Exception e) {
			AssertionError ae = new AssertionError("Unable to load resource: " + path);
			ae.initCause(e);
			throw ae;
		}
		return in;
	}

	public static BufferedImage readImageFromJar(String path) throws IOException {
		InputStream in = SUtility.class.getResourceAsStream(path);
		if (in == null) return null;
		return ImageIO.read(in);
	}

	public static byte[] readFileFromDisk(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		if (in == null) return null;
		try {
			// The stream opened above is always closed in the finally block, even when reading
			// throws.
			return readBytesFromStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads until end of stream in chunks of bufferSize bytes. It never closes the input, so the
	 * caller keeps ownership. A null stream gives null.
	 */
	public static byte[] readBytesFromStream(InputStream in, int bufferSize) throws IOException {
		ByteArrayOutputStream bout = null;
		if (in == null) return null;
		bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[bufferSize];
		int readBytes = 0;
		while ((readBytes = in.read(buffer, 0, bufferSize)) != -1) {
			bout.write(buffer, 0, readBytes);
		}

		try {
			return bout.toByteArray();
		} finally {
			bout.close();
		}
	}

	public static byte[] readBytesFromStream(InputStream in) throws IOException {
		return readBytesFromStream(in, 4096);
	}

	public static void saveFileFromBytes(String path, byte[] data) {
		saveFileFromBytes(new File(path), data);
	}

	/**
	 * Any failure is printed and rethrown as a RuntimeException naming the target. An existing
	 * file is overwritten.
	 */
	public static void saveFileFromBytes(File target, byte[] data) {
		try {
			FileOutputStream bout = new FileOutputStream(target);
			try {
				bout.write(data);
			} finally {
				bout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to save file: " + target, e);
		}
	}

	/**
	 * Copies the bytes, then deletes the source. A missing source throws. It returns false if the
	 * destination can't be opened, isn't found after copying, or the source can't be deleted. In
	 * that last case both files remain.
	 */
	public static boolean moveFile(File sourceFile, File destinationFile) {
		InputStream in;
		try {
			in = new FileInputStream(sourceFile);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		OutputStream out;
		try {
			out = new FileOutputStream(destinationFile);
		} catch (FileNotFoundException e) {
			trace.error("Unable to create destination file: " + e.getMessage());
			return false;
		}
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			throw new RuntimeException("Error during copying of file: " + e.getMessage());
		}

		// Check if file was actually copied.
		if (!(new File(destinationFile.getAbsolutePath()).exists())) {
			trace.error("File " + sourceFile + " was not copied");
			return false;
		}

		if (!new File(sourceFile.getAbsolutePath()).delete()) {
			trace.error("File " + sourceFile + " was not deleted");
			return false;
		}
		return true;
	}

	public static DBString[] nameSplit(DBString in) {
		DBString result[] = new DBString[2];
		result[0] = new DBString();
		result[1] = new DBString();
		if (!in.isSet()) return result;
		// The last space-separated word becomes the second element and all earlier words, rejoined
		// with single spaces, the first. "Ann Marie Smith" gives ["Ann Marie", "Smith"], and a
		// single word "Smith" leaves the first element unset.
		String str[] = in.toString().trim().split(" ");
		if (str.length == 0 || str[0].equals("")) return result;
		String first = "";
		for (int i = 0; i < str.length - 1; i++) {
			first += str[i] + (i < str.length - 2 ? " " : "");
		}
		if (!(first.equals(""))) result[0] = new DBString(first);
		result[1] = new DBString(str[str.length - 1]);
		return result;
	}

	/**
	 * Checks case insensitive.
	 * 
	 * @param string
	 * @param comparees
	 * @return
	 */
	public static boolean stringMatch(String string, String[] comparees) {
		for (int i = 0; i < comparees.length; i++) {
			if (string.equalsIgnoreCase(comparees[i])) return true;
		}
		return false;
	}

	/**
	 * returns index of entry (or -1 if not found) Case insensitive.
	 * 
	 * @param string
	 * @param comparees
	 * @return
	 */
	public static int stringFind(String string, String[] comparees) {
		for (int i = 0; i < comparees.length; i++) {
			if (string.equalsIgnoreCase(comparees[i])) return i;
		}
		return -1;
	}

	/**
	 * Scans left to right, and at each position the first map entry whose key starts there wins
	 * and its whole key is skipped. With {{"ab","X"},{"a","Y"}}, "abac" becomes "XYc". Longer keys
	 * must come before their prefixes, and empty keys are ignored.
	 */
	public static String stringMap(String in, String[][] map) {
		StringBuffer r = new StringBuffer();
		for (int i = 0; i < in.length(); i++) {
			boolean mapped = false;
			for (String m[] : map) {
				if (m[0].length() == 0) continue;
				if (in.substring(i).startsWith(m[0])) {
					r.append(m[1]);
					int l = m[0].length();
					// The loop's own increment adds the last 1, so together the index moves past
					// the whole matched key.
					if (l > 1) i += l - 1;
					mapped = true;
					break;
				}
			}
			// Characters without a mapping are copied unchanged
			if (!mapped) r.append(in.substring(i, i + 1));
		}
		return r.toString();
	}

	public static String stripTags(String htmlString) {
		// The reluctant match stops at the first '>', and '.' doesn't cross line breaks, so a tag
		// split across lines is left in place.
		return htmlString.replaceAll("\\<.*?\\>", "");
	}

	public static String getCountWord(int count) {
		String digits = "" + count;
		String lastDigit = digits.substring(digits.length() - 1);
		// Catch 11th 12th 13th first
		if (count > 10) {
			String last2Digits = digits.substring(digits.length() - 2);
			if (last2Digits.equals("11") || last2Digits.equals("12")
					|| last2Digits.equals("13")) return count + "th";
		}
		if (lastDigit.equals("1")) return count + "st";
		if (lastDigit.equals("2")) return count + "nd";
		if (lastDigit.equals("3")) return count + "rd";
		return count + "th";
	}

	public static BufferedImage getBufferedImage(byte[] imageContents) {
		try {
			// ImageIO.read returns null for an unrecognised format, and an IOException becomes an
			// AssertionError.
			return ImageIO.read(new ByteArrayInputStream(imageContents));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static BufferedImage getBufferedImage(String filename) throws IOException {
		return ImageIO.read(new File(filename));
	}

	public static BufferedImage getBufferedImage(Image image) {
		// ImageIcon supplies the width and height. The three-byte BGR target has no alpha channel,
		// so transparent pixels lose their transparency.
		ImageIcon icon = new ImageIcon(image);
		BufferedImage buf = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
				BufferedImage.TYPE_3BYTE_BGR);
		buf.createGraphics().drawImage(icon.getImage(), 0, 0, icon.getImageObserver());
		return buf;
	}

	public static String baseOf(String absolutePath) {
		// Searches the whole string, so a dot in a directory name counts when the file itself has
		// none. "/a/b.tar.gz" has base "/a/b.tar" and extension ".gz", with the dot kept in the
		// extension.
		int i = absolutePath.lastIndexOf(".");
		if (i == -1) return absolutePath;
		return absolutePath.substring(0, i);
	}

	public static String extensionOf(String absolutePath) {
		int i = absolutePath.lastIndexOf(".");
		if (i == -1) return "";
		return absolutePath.substring(i);
	}

	public static String[] readLinesToArray(String fileName) throws IOException {
		return readLinesToArray(new FileInputStream(fileName));
	}

	public static String[] readLinesToArray(InputStream in) throws IOException {
		if (in == null) throw new IllegalArgumentException("Input not found.");
		// Decodes with the platform default charset and closes the stream when it finishes.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		ArrayList<String> r = new ArrayList<String>();
		for (;;) {
			String line = br.readLine();
			if (line == null) break;
			r.add(line);
		}
		br.close();
		return r.toArray(new String[0]);
	}

	public static void centerShellRelative(Shell shell, Shell parent) {
		if (parent == null) {
			Rectangle screenBounds = SwtThread.getDisplay().getPrimaryMonitor().getBounds();
			// Center within screen
			int x = (screenBounds.width / 2) - (shell.getSize().x / 2);
			// On Windows 30 pixels are held back from the screen height before centring. A 400x300
			// shell on a 1920x1080 screen lands at (760, 375), since (1080-30)/2-150 is 375.
			final int ACCOMODATE_BOTTOM = (Native.isWindows() ? 30 : 0);
			int y = ((screenBounds.height - ACCOMODATE_BOTTOM) / 2) - (shell.getSize().y / 2);
			shell.setLocation(x, y);
			return;
		}
		Rectangle parentBounds = parent.getBounds();
		Rectangle shellBounds = shell.getBounds();

		// Centres over the parent's bounds. A shell larger than its parent gets a position left of
		// or above the parent.
		int x = parentBounds.x + (parentBounds.width - shellBounds.width) / 2;
		int y = parentBounds.y + (parentBounds.height - shellBounds.height) / 2;
		shell.setLocation(x, y);
	}

	/**
	 * Splits on existing newlines, then breaks each over-long line at the last space or tab at or
	 * before index width, dropping that blank. For example "hello world" at width 5 becomes
	 * "hello" and "world". A line with no blank in range is appended whole and stays longer than
	 * width.
	 */
	public static String wordWrap(String message, int width) {
		StringBuffer result = new StringBuffer();
		while (message.length() > 0) {
			String thisLine;
			int breakPos = message.indexOf('\n');
			if (breakPos == -1) {
				thisLine = message;
				message = "";
			} else {
				thisLine = message.substring(0, breakPos);
				message = message.substring(breakPos + 1);
			}
			while (thisLine.length() > width) {
				boolean foundSpace = false;
				for (int p = width; p > 0; p--) {
					if (thisLine.charAt(p) == ' ' || thisLine.charAt(p) == '\t') {
						result.append(thisLine.subSequence(0, p)
								+ (hereOrThere ? "[here:1]\n[there]" : "\n"));
						thisLine = thisLine.substring(p + 1);
						foundSpace = true;
						break;
					}
				}
				if (!foundSpace) {
					break;
				}
			}
			result.append(thisLine + (hereOrThere ? "[here:2]\n" : "\n"));
		}
		// Every line was followed by a newline, so the last one is removed. Empty input returns
		// "".
		if (result.length() == 0) return "";
		return result.substring(0, result.length() - 1); // Gets rid of last
															// '\n'
	}

	public static String[] toString(Object[] values) {
		String r[] = new String[values.length];
		for (int i = 0; i < values.length; i++)
			r[i] = values[i].toString();
		return r;
	}

	public static long[] toLong(ArrayList<Long> arrayList) {
		long r[] = new long[arrayList.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = arrayList.get(i);
		return r;
	}

	public static ArrayList<Long> toLong(long[] array) {
		ArrayList<Long> r = new ArrayList<Long>(array.length);
		for (long id : array)
			r.add(id);
		return r;
	}

	public static int[] toInt(ArrayList<Integer> arrayList) {
		int r[] = new int[arrayList.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = arrayList.get(i);
		return r;
	}

	/**
	 * sortedArray must be sorted ascending for the binary search. Order and duplicates come from
	 * anyArray.
	 */
	public static long[] intersect(long[] anyArray, long[] sortedArray) {
		ArrayList<Long> intersection = new ArrayList<Long>();
		for (long left : anyArray)
			if (Arrays.binarySearch(sortedArray, left) > -1) intersection.add(left);
		return toLong(intersection);
	}

	public static boolean isFileIn(File location, File folder) {
		String curDir = location.getAbsolutePath();
		// Walks up the parent chain comparing absolute paths without regard to case, so a location
		// equal to the folder also counts.
		while (curDir != null) {
			if (folder.getAbsolutePath().equalsIgnoreCase(curDir)) return true;
			curDir = new File(curDir).getParent();
		}
		return false;
	}

	public static String[] join(String[] a, String[] b) {
		// When one side is empty the other array itself is returned, not a copy.
		if (a == null || a.length == 0) return b;
		if (b == null || b.length == 0) return a;

		String[] al = new String[a.length + b.length];
		for (int i = 0; i < a.length; i++)
			al[i] = a[i];
		for (int i = 0; i < b.length; i++)
			al[a.length + i] = b[i];
		return al;
	}

	public static String join(Collection s, String delimiter) {
		StringBuffer buffer = new StringBuffer();
		Iterator iter = s.iterator();
		while (iter.hasNext()) {
			buffer.append(iter.next());
			// Elements are written with their toString, and the delimiter only goes between
			// elements, never at the end.
			if (iter.hasNext()) buffer.append(delimiter);
		}
		return buffer.toString();
	}

	public static String join(long[] strings, String delimiter) {
		StringBuffer buffer = new StringBuffer();
		boolean first = true;
		for (long s : strings) {
			if (!first) buffer.append(delimiter);
			buffer.append(s);
			first = false;
		}
		return buffer.toString();
	}

	public static boolean endsWithIgnoreCase(String haystack, String needle) {
		if (haystack == null || needle == null) return false;
		if (haystack.length() < needle.length()) return false;
		String ending = haystack.substring(haystack.length() - needle.length());
		return ending.equalsIgnoreCase(needle);
	}

	/**
	 * Makes sure the input String has a compatible/valid value in the
	 * associated constant Strings. Returns the default value (first) in the
	 * values if the input is invalid, or null. If the input is empty it returns
	 * the first value in case the first value is actually some sort of null
	 * representation.
	 * 
	 * @param value
	 * @param values
	 * @return
	 */
	public static Object enumMatch(String value, Object[] values) {
		// An empty values array throws. Matching compares toString results case-sensitively and
		// falls back to the first value.
		if (values.length == 0) throw new IllegalArgumentException("No values to match against.");
		if (value == null) return values[0];
		for (Object otherValue : values) {
			if (value.toString().equals(otherValue.toString())) return otherValue;
		}
		return values[0];
	}

	public static boolean equals(Object a, Object b) {
		if (a == null || b == null) return a == b;
		return a.equals(b);
	}

	public static Integer[] toIntegerArray(int[] inArray) {
		Integer[] r = new Integer[inArray.length];
		for (int i = 0; i < inArray.length; i++) {
			r[i] = inArray[i];
		}
		return r;
	}

	public static int[] toIntArray(Integer[] inArray) {
		int[] r = new int[inArray.length];
		for (int i = 0; i < inArray.length; i++) {
			r[i] = inArray[i];
		}
		return r;
	}

	public static long[] toLongArray(Long[] inArray) {
		long[] r = new long[inArray.length];
		for (int i = 0; i < inArray.length; i++) {
			r[i] = inArray[i];
		}
		return r;
	}

	public static long[] arrayDiff(long[] a, long[] b) {
		// Sorts a copy so the caller's b keeps its order. The result keeps a's order and
		// duplicates.
		long[] sortedB = new long[b.length];
		System.arraycopy(b, 0, sortedB, 0, b.length);
		Arrays.sort(sortedB);
		ArrayList<Long> r = new ArrayList<Long>();
		for (long entry : a) {
			if (Arrays.binarySearch(sortedB, entry) < 0) r.add(entry);
		}
		return toLong(r);
	}

	public static String matchOrDefault(String[] choices, String candidate, String def) {
		for (String choice : choices) {
			// Returns the entry as written in choices, so the candidate's casing is normalised to
			// it.
			if (candidate.equalsIgnoreCase(choice)) return choice;
		}
		return def;
	}

	public static Object matchOrDefault(Object[] choices, Object candidate, Object def) {
		for (Object choice : choices) {
			// Every element of choices must be non-null, since equals is called on it.
			if (choice.equals(candidate)) return choice;
		}
		return def;
	}

	public static Object matchOrDefaultByString(Object[] choices, String needle, Object def) {
		for (Object choice : choices) {
			if (choice.toString().equalsIgnoreCase(needle)) return choice;
		}
		return def;
	}

	public static String getLogDumpsFolder() {
		// The folder is made on demand under Application.getLogPath(). Existence is checked again
		// after mkdirs, so any failure to create it raises an error.
		File dumpsDir = new File(Application.getLogPath() + File.separator + "dumps");
		if (!dumpsDir.exists()) {
			dumpsDir.mkdirs();
		}
		if (!dumpsDir.exists()) {
			throw new RuntimeException("Unable to locate or create Log dumps folder.");
		}
		return dumpsDir.getAbsolutePath();
	}

	public static String dumpLogFileName(String suffix) {
		// The pattern gives date, then time, then unpadded milliseconds, so names made within the
		// same millisecond with the same suffix collide.
		String time = (new SimpleDateFormat("yyyyMMdd-HHmmssS")).format(new Date());
		String file = time + "-" + suffix;
		return getLogDumpsFolder() + File.separator + file;
	}

	public static void deleteDir(File dir) throws IOException {
		// Children are deleted before the directory itself, because a non-empty directory can't be
		// deleted. The first failure throws and leaves the rest in place.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				deleteDir(new File(dir, children[i]));
			}
		}
		if (!dir.delete()) throw new IOException("Could not delete " + dir.getAbsolutePath() + ".");
	}

	public static boolean isNotSetOrEmpty(Object object) {
		if (object == null) return true;
		// A plain String is wrapped in DBString so both use the same emptiness rule. Types other
		// than String, DBString and DBType always count as set.
		if (object instanceof String) return new DBString((String) object).isEmpty();
		if (object instanceof DBString) return ((DBString) object).isEmpty();
		if (object instanceof DBType) return !((DBType) object).isSet();
		return false;
	}

	public static Date date(String format, String value) {
		try {
			// Returns null when the text can't be parsed. SimpleDateFormat.parse reads from the
			// start and may ignore trailing text.
			return new SimpleDateFormat(format).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	public static void writeFile(File path, byte[] contents) throws IOException {
		FileOutputStream os = new FileOutputStream(path);
		try {
			os.write(contents);
		} finally {
			os.close();
		}
	}

	/**
	 * Parses an even series of values, and returns a map &lt;key Object, value
	 * Object&gt;. key, value, key, value, key, value, ..., key, value
	 * 
	 * @param objects
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> map(Object[] objects, Class<?> keyClass, Class<?> valueClass) {
		LinkedHashMap<K, V> m = new LinkedHashMap<K, V>();
		// Pairs go in as key, value, key, value, and an odd count fails. LinkedHashMap keeps
		// insertion order, and a repeated key keeps its first position but takes the later value.
		if (objects.length % 2 != 0) throw new AssertionError("Objects count must be even");
		for (int i = 0; i < objects.length; i += 2) {
			m.put((K) objects[i], (V) objects[i + 1]);
		}
		return m;
	}

	/**
	 * Will return the value of the first key contained in the given String.
	 * Otherwise will return null.
	 * 
	 * @param string
	 * @param m
	 * @return
	 */
	public static <V> V getMatchingValue(String string, Map<String, V> m) {
		if (string == null) return null;
		for (Map.Entry<String, V> entry : m.entrySet()) {
			// Matches when the key occurs anywhere inside string, and the map's iteration order
			// decides between several such keys.
			if (string.contains(entry.getKey())) return entry.getValue();
		}
		return null;
	}

	public static String serializeBase64(Serializable obj) throws IOException {
		byte[] oab = serialize(obj);
		return Base64.base64Encode(oab);
	}

	public static Serializable deserializeBase64(String serial) throws IOException {
		return deserialize(Base64.base64Decode(serial));
	}

	public static byte[] serialize(Serializable obj) throws IOException {
		byte[] oab = null;

		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		ObjectOutputStream objectOut = new ObjectOutputStream(ostream);
		objectOut.writeObject(obj);
		// Flushing before toByteArray pushes any buffered serialization data into the byte stream.
		objectOut.flush();
		oab = ostream.toByteArray();
		ostream.close();
		return oab;
	}

	public static Serializable deserialize(byte[] serial) throws IOException {
		if (serial == null) return null;
		ByteArrayInputStream istream = null;
		try {
			istream = new ByteArrayInputStream(serial);
			ObjectInputStream objectIn = new ObjectInputStream(istream);
			// A class missing at read time surfaces as an IOException with the original exception
			// as its cause. Null input gives null.
			return (Serializable) objectIn.readObject();
		} catch (ClassNotFoundException e) {
			IOException ie = new IOException("Unable to deserialize.");
			ie.initCause(e);
			throw ie;
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException ee) {
				}
			}
		}
	}

	public static String getOrCreateDirectory(String parentFolder, String name) {
		String dirName = parentFolder + File.separator + name;
		return getOrCreateDirectory(new File(dirName));
	}

	public static String getOrCreateDirectory(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// mkdirs may fail silently, so existence is checked again and a failure names the
		// directory.
		if (!dir.exists()) throw new RuntimeException("Unable to create name dir: "
				+ dir.getAbsolutePath() + ". "
				+ "Please check that you have write access in the parent folder.");
		return dir.getAbsolutePath();
	}

	public static String decode(String encrypted) {
		if (encrypted == null) return null;
		// Base64 text is decoded to bytes and passed to KeyHandler.bogoDecrypt, and the result is
		// read with the platform default charset, mirroring encode below.
		return new String(KeyHandler.bogoDecrypt(Base64.base64Decode(encrypted)));
	}

	public static String encode(String unencrypted) {
		return Base64.base64Encode(KeyHandler.bogoEncrypt(unencrypted.getBytes()));
	}

	/**
	 * Applies set theory to the 2 input arrays.
	 * 
	 * <code>
	 * A AND B
	 * A AND NOT B
	 * A OR B
	 * </code>
	 * 
	 * @param A
	 * @param B
	 * @param result
	 *            0 = intersection, 1 = first minus intersection, 2 = union
	 * @return The resultant set.
	 */
	public static long[] applySetTheory(long[] A, long[] B, int result) {
		// Both inputs are sorted in place, so callers see their arrays reordered. With A={1,3,5}
		// and B={3,4}, code 0 gives {3}, code 1 gives {1,5} and code 2 gives {1,3,4,5}.
		Arrays.sort(A);
		Arrays.sort(B);
		// Code 3 passes this check but adds nothing anywhere, so it also yields an empty array.
		if (result < 0 || result >= 4) return new long[0];
		ArrayList<Long> tmp = new ArrayList<Long>();
		int i = 0;
		int j = 0;
		while (i < A.length && j < B.length) {
			if (A[i] == B[j]) {
				if (result == 0 || result == 2) {
					tmp.add(A[i]);
				}
				i++;
				j++;
			} else {
				// A smaller value in B is in B only, so it is added only for a union.
				if (A[i] > B[j]) {
					if (result == 2) {
						tmp.add(B[j]);
					}
					j++;
					continue;
				} else {
					if (result == 1 || result == 2) {
						tmp.add(A[i]);
					}
					i++;
				}
			}
		}
		// Once one side runs out, values left in A belong to the difference and the union, and
		// values left in B belong only to the union.
		while ((result == 1 || result == 2) && i < A.length) {
			tmp.add(A[i++]);
		}
		while (result == 2 && j < B.length) {
			tmp.add(B[j++]);
		}
		long[] C = new long[tmp.size()];
		for (i = 0; i < tmp.size(); i++) {
			C[i] = tmp.get(i);
		}
		return C;
	}

	public static String truncate(String string, int i) {
		if (string == null) return null;
		// Strings shorter than i are returned unchanged, and a negative i throws.
		return string.substring(0, Math.min(i, string.length()));
	}

	public static int intValueOf(Object object) {
		if (object == null) return 0;
		// A Long is narrowed by cast, dropping its high bits. Any other type is parsed from its
		// toString and throws NumberFormatException when it isn't an integer.
		if (object instanceof Long) return (int) ((Long) object).longValue();
		if (object instanceof Integer) return ((Integer) object).intValue();
		return Integer.valueOf(object.toString());
	}

}
