/*
 * Builds a Report from an inline JasperReports design whose detail band prints one string field,
 * order, for each row of a map collection. One test fills the report with one row, expects one
 * page and the given name, exports it to a temporary PDF, and checks that the file's first four
 * bytes are the PDF header. The other fills it with no rows and expects ReportNoPagesException
 * with a message. A second report whose data source is null is only constructed.
 */
package com.selsavio.plugins.reports;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * A report plug-in's report: its JasperReports design is filled from the report's data source
 * and saved as a PDF.
 */
public class ReportTest extends TestCase {

	/**
	 * The column is 555 wide (595 minus the 20-point margins on each side). The single field name
	 * must match the key used in the row maps.
	 */
	private static final String DESIGN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\""
			+ " name=\"shipped\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\""
			+ " leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">\n"
			+ "<field name=\"order\" class=\"java.lang.String\"/>\n"
			+ "<detail><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"200\" height=\"20\"/>"
			+ "<textFieldExpression><![CDATA[$F{order}]]></textFieldExpression></textField></band></detail>\n"
			+ "</jasperReport>\n";

	/**
	 * getDataSource serves the given rows as a JRMapCollectionDataSource, one record per map with
	 * values looked up by field name. The list is captured, not copied, so rows added before
	 * filling are seen.
	 */
	private static Report report(final List<Map<String, ?>> rows) throws Exception {
		return new Report("Shipped orders", DESIGN.getBytes("UTF-8")) {
			protected JRDataSource getDataSource() {
				return new JRMapCollectionDataSource(rows);
			}
		};
	}

	public void testReportIsFilledAndSavedAsPdf() throws Exception {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		rows.add(Collections.singletonMap("order", "A-100"));
		Report report = report(rows);
		// Building a second report from the same design bytes with a null data source must not
		// throw; this report is never filled.
		new Report("Unshipped orders", DESIGN.getBytes("UTF-8")) {
			protected JRDataSource getDataSource() {
				return null;
			}
		};
		// populateForm fills the design from getDataSource; one row fits on one page.
		report.populateForm();
		assertEquals(1, report.getPageCount());
		assertEquals("Shipped orders", report.getName());

		File pdf = new File(Files.createTempDirectory("report").toFile(), "shipped.pdf");
		report.exportToPDF(pdf.getPath());
		// Reads the whole file and copies its first four bytes; a file shorter than four bytes
		// would make arraycopy throw.
		byte[] start = new byte[4];
		System.arraycopy(Files.readAllBytes(pdf.toPath()), 0, start, 0, 4);
		assertEquals("%PDF", new String(start, "ASCII"));
	}

	public void testReportWithNothingToShowSaysSo() throws Exception {
		try {
			// An empty row list gives no pages, which populateForm reports by throwing.
			report(new ArrayList<Map<String, ?>>()).populateForm();
			fail();
		} catch (ReportNoPagesException expected) {
			assertNotNull(expected.getMessage());
		}
	}
}
