/*
 * Renders a reference value with FormTableWriter.getBarcodeImage and reads it back with a small
 * Code 128 decoder over one pixel row. decodeCode128 turns the row into alternating bar and space
 * runs and scales them to module widths. It then splits the widths into six-digit groups looked up
 * in PATTERNS, checks the checksum, and maps the values to text in code set B or C. A round-trip
 * mismatch fails the test.
 */
package com.selsavio.printing;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import junit.framework.TestCase;

/**
 * The reference barcode on the shipping form reads back as the value it was made from.
 */
public class FormBarcodeTest extends TestCase {

	/** Code 128 bar and space widths in modules, by symbol value 0 to 105. */
	private static final String[] PATTERNS = ("212222 222122 222221 121223 121322 131222 122213 122312 132212 221213 "
			+ "221312 231212 112232 122132 122231 113222 123122 123221 223211 221132 221231 213212 223112 312131 "
			+ "311222 321122 321221 312212 322112 322211 212123 212321 232121 111323 131123 131321 112313 132113 "
			+ "132311 211313 231113 231311 112133 112331 132131 113123 113321 133121 313121 211331 231131 213113 "
			+ "213311 213131 311123 311321 331121 312113 312311 332111 314111 221411 431111 111224 111422 121124 "
			+ "121421 141122 141221 112214 112412 122114 122411 142112 142211 241211 221114 413111 241112 134111 "
			+ "111242 121142 121241 114212 124112 124211 411212 421112 421211 212141 214121 412121 111143 111341 "
			+ "131141 114113 114311 411113 411311 113141 114131 311141 411131 211412 211214 211232").split(" ");

	/**
	 * Reads one row across the bars: code sets B and C with their switches, checksum checked,
	 * stop pattern required.
	 */
	static String decodeCode128(BufferedImage image, int y) {
		ArrayList<Integer> runs = new ArrayList<Integer>();
		boolean dark = false;
		for (int x = 0; x < image.getWidth(); x++) {
			// A pixel counts as dark when its lowest byte, the blue channel, is below 128.
			boolean d = (image.getRGB(x, y) & 0xff) < 128;
			// A new run starts at each colour change and at the first dark pixel. Light pixels
			// before the first bar are never counted, so runs always begins with a bar.
			if (d != dark || runs.isEmpty() && d) {
				if (!runs.isEmpty() || d)
					runs.add(0);
				dark = d;
			}
			// Adds the pixel to the current run once the first bar has been found.
			if (!runs.isEmpty())
				runs.set(runs.size() - 1, runs.get(runs.size() - 1) + 1);
		}
		// A row that ends on light leaves a trailing quiet-zone run, which is dropped. This step
		// needs at least one bar in the row.
		if (!dark)
			runs.remove(runs.size() - 1);
		// The first six runs are the start symbol, which spans 11 modules in Code 128, so their
		// sum divided by 11 is one module in pixels; for example, 66 pixels give a 6-pixel module.
		double module = (runs.get(0) + runs.get(1) + runs.get(2) + runs.get(3) + runs.get(4) + runs.get(5)) / 11.0;
		StringBuilder widths = new StringBuilder();
		// Each run becomes its rounded width in modules; for example, 13 pixels at 6 per module
		// round to 2.
		for (int run : runs)
			widths.append(Math.round(run / module));
		// Every symbol gives six widths and the stop gives seven, so the total is one more than a
		// multiple of six. The widths must also end with the stop pattern. On failure, the message
		// shows the widths.
		assertTrue(widths.toString(), widths.length() % 6 == 1 && widths.toString().endsWith("2331112"));

		ArrayList<Integer> values = new ArrayList<Integer>();
		// Takes six digits at a time and stops before the last seven, the stop. The values are the
		// start, the data and the checksum, and a group not found in PATTERNS gives -1.
		for (int i = 0; i + 7 < widths.length(); i += 6)
			values.add(java.util.Arrays.asList(PATTERNS).indexOf(widths.substring(i, i + 6)));
		// The checksum is the start value plus each data value times its position, modulo 103. For
		// example, start 104 and one data value 33 give (104 + 33) % 103 = 34, which must equal
		// the last value.
		int sum = values.get(0);
		for (int i = 1; i < values.size() - 1; i++)
			sum += i * values.get(i);
		assertEquals("checksum", sum % 103, (int)values.get(values.size() - 1));

		StringBuilder text = new StringBuilder();
		// 105 starts in set C and 104 in set B; any other start fails.
		boolean setC = values.get(0) == 105;
		assertTrue("start B or C", setC || values.get(0) == 104);
		for (int v : values.subList(1, values.size() - 1)) {
			// 99 and 100 switch to C and B and add no text. In set C a value prints as two digits
			// (7 becomes "07"); in set B it prints as the character at value + 32 (33 becomes
			// 'A').
			if (v == 99 || v == 100)
				setC = v == 99;
			else
				text.append(setC ? String.format("%02d", v) : String.valueOf((char)(v + 32)));
		}
		return text.toString();
	}

	public void testReferenceBarcodeDecodesToItsValue() {
		// Row 40 must cross the bars of the rendered image.
		assertEquals("SV-1234567", decodeCode128(FormTableWriter.getBarcodeImage("SV-1234567"), 40));
	}
}
