/*
 * Defines a minimal report plug-in whose controller, on Apply, sets a report built from a
 * one-field design and a one-row data source. The test registers it as the only plug-in and builds
 * the reports page. It checks that the page has one tab named for the plug-in and that the tab's
 * control is the controller's view. It then presses Apply and polls on the UI thread for up to 20
 * seconds until a preview image shows. Save as PDF must start disabled and become enabled with the
 * preview, while Next page stays disabled because the single row fits on one page.
 */
package com.selsavio.ui.reports;

import java.util.Collections;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.plugins.MetaPlugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.reports.Report;
import com.selsavio.plugins.reports.ReportPlugin;

/**
 * The reports page with one report plug-in: its tab, and Apply filling the preview.
 */
public class ReportsPageTest extends ReadyShipperTestCase {

	/**
	 * A design with one string field, order, printed by a text field in a detail band 20 high, so
	 * each data row gives one line of the report.
	 */
	private static final String DESIGN = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\""
			+ " name=\"shipped\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\""
			+ " leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">"
			+ "<field name=\"order\" class=\"java.lang.String\"/>"
			+ "<detail><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"200\" height=\"20\"/>"
			+ "<textFieldExpression><![CDATA[$F{order}]]></textFieldExpression></textField></band></detail>"
			+ "</jasperReport>";

	static class ShippedOrders extends ReportPlugin {
		ShippedOrders() {
			// The controller is created in the plug-in's constructor and read back through
			// getReportController.
			controller = new ReportsController("Shipped Orders") {
				// The view this controller makes; the page is expected to use it as the tab's
				// control.
				public ReportsTab _createView(Composite parent) {
					return new ReportsTab(parent, SWT.NONE) {
					};
				}

				// Apply only sets the report; the test polls afterwards for the preview to show.
				protected void doApply() {
					setReport(new Report("Shipped orders", DESIGN.getBytes()) {
						protected JRDataSource getDataSource() {
							// A single row whose order field is A-100.
							return new JRMapCollectionDataSource(
									Collections.<Map<String, ?>>singletonList(Collections.singletonMap("order", "A-100")));
						}
					});
				}
			};
		}

		public String getDebugName() {
			return "Shipped Orders";
		}
	}

	public void testReportPluginGetsItsTabAndApplyShowsThePreview() throws Exception {
		final ReportsController[] controller = new ReportsController[1];
		SwtThread.syncExec(new Runnable() {
			public void run() {
				ShippedOrders plugin = new ShippedOrders();
				controller[0] = plugin.getReportController();
				// Registered before ReportsComposite is built; the asserts that follow count the
				// tabs it makes.
				PluginManager.createTestInstance(new MetaPlugin[] { new MetaPlugin("Shipped Orders", plugin) });
				TabFolder page = new ReportsComposite(MainFrame.getShell()).getPage();
				assertEquals(1, page.getItemCount());
				assertEquals("Shipped Orders", page.getItem(0).getText());
				assertSame(controller[0].getView(), page.getItem(0).getControl());
				assertFalse(controller[0].getView().getSavePdfButton().getEnabled());
				controller[0].getView().getApplyButton().notifyListeners(SWT.Selection, new Event());
			}
		});
		// Index 0 is whether a preview image is present, 1 whether Save as PDF is enabled, and 2
		// whether Next page is enabled; the loop waits on index 0 alone.
		final boolean[] shown = new boolean[3];
		long until = System.currentTimeMillis() + 20000;
		while (!shown[0] && System.currentTimeMillis() < until) {
			Thread.sleep(100);
			SwtThread.syncExec(new Runnable() {
				public void run() {
					ReportsTab tab = controller[0].getView();
					shown[0] = tab.getReportPreviewLabel().getImage() != null;
					shown[1] = tab.getSavePdfButton().getEnabled();
					shown[2] = tab.getNextPageButton().getEnabled();
				}
			});
		}
		assertTrue("preview image", shown[0]);
		assertTrue("Save as PDF", shown[1]);
		assertFalse("one page: no next page", shown[2]);
	}
}
