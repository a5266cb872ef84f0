/*
 * Turns orders into filled Jasper forms by staging each order's boxes as database rows, filling
 * the selected design against those rows and then printing or exporting the result. Printing and
 * saving follow the same sequence: resolve the form, prepare each order, write its pages, fill,
 * output, and delete the written pages in a finally block. The list of page ids ties the writing,
 * filling and cleanup together. Compiled designs are cached in a static map keyed by absolute
 * path, guarded by the class lock in getCompiledReport.
 */
package com.selsavio.printing;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.db.Database;
import com.selsavio.orders.Order;
import com.selsavio.plugins.IncompleteDataException;
import com.selsavio.plugins.ShippingModuleGeneralImpossibilityException;
import com.selsavio.shipping.ShipHandler;
import com.selsavio.ui.SMainMenu;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PrinterResolution;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.log4j.Logger;

/**
 * Prints orders, or saves them as PDF, on the form chosen in the settings (SETTINGS_FORM_STYLE).
 * Each order's boxes are written as crystal_pages / crystal_items rows by FormTableWriter, the
 * form is filled from those rows over a database connection, and the rows are deleted again
 * afterwards unless the developer menu's "Keep Jasper Pages" is checked.
 * <p>
 * The form gets these fill parameters besides the connection:
 * <ul>
 * <li>PAGE_IDS: the crystal_pages internalid values to show, a java.util.List of Integer, for a
 * query such as <code>SELECT * FROM crystal_pages WHERE $X{IN, internalid, PAGE_IDS}</code>.
 * Item rows of all boxes of an order are keyed (crystalid) to the order's first page.</li>
 * <li>SUBREPORT_DIR: the form's folder, ending with a separator, for subreports and images.</li>
 * </ul>
 */
public class JasperReportsHandler
{
	/**
	 * log receives warnings and errors; trace, a named logger, records each print, save and form
	 * load.
	 */
	static Logger log = Logger.getLogger(JasperReportsHandler.class);
	private static Logger trace = Logger.getLogger("trace");

	/**
	 * The design must declare parameters with exactly these names for the fill to pass the values
	 * in.
	 */
	public static final String PARAMETER_PAGE_IDS = "PAGE_IDS";
	public static final String PARAMETER_SUBREPORT_DIR = "SUBREPORT_DIR";

	/**
	 * Resolution the label images on the pages are made at, unless PRINT_FORCE_DPI asks for the
	 * thermal print resolution.
	 */
	private static final int DEFAULT_PRINT_DPI = 300;

	/**
	 * Compiled designs by file path, recompiled when the file changes.
	 */
	private static HashMap<String, CompiledForm> compiledForms = new HashMap<String, CompiledForm>();

	/**
	 * Pairs a loaded report with the file timestamp it was built from, so a changed file on disk
	 * triggers a rebuild.
	 */
	private static class CompiledForm
	{
		final long lastModified;
		final JasperReport report;

		CompiledForm(long lastModified, JasperReport report)
		{
			this.lastModified = lastModified;
			this.report = report;
		}
	}

	/**
	 * Prints all boxes of the orders as one job on the printer from the print setup. When
	 * THERMAL_BYPASS_JASPER is on and the form is the bare thermal label, each box's label goes
	 * straight to the printer instead. An order whose form needs a secondary label that cannot be
	 * made is skipped; ShipHandler has already told the user.
	 */
	public static void printShippingDocuments(ArrayList<Order> orders) throws UnknownFormException, SQLException, IncompleteDataException, JRException
	{
		// Resolved before anything is written, so an unknown form fails with UnknownFormException
		// and leaves no rows to clean up.
		JasperForm form = getSelectedForm();

		// Bypass path: it returns before any page is written, so the fill, the print setup and the
		// cleanup below never apply to it.
		if (Preferences.getBool(RegistryKey.THERMAL_BYPASS_JASPER) && JasperReportsTemplateHandler.getInstance().isThermalLabel(form))
		{
			for (Order o : orders)
			{
				trace.info("Printing " + o + " as raw thermal labels.");
				// One raw label per box index, in box order.
				for (int i = 0; i < o.getBoxes().length; i++)
					RawThermal4x6LabelPrinter.printLabel(o, i);
			}
			return;
		}

		// Read once so the label images on the pages and the resolution asked of the printer
		// agree.
		final int dpi = getPrintDpi();
		// Gathers every order's page ids so all boxes go into one fill and one print job; the
		// finally block deletes exactly these rows.
		ArrayList<Integer> pageIds = new ArrayList<Integer>();
		try
		{
			for (Order o : orders)
			{
				try
				{
					// A missing secondary label skips only this order; any other exception aborts
					// the whole job after the pages already written are deleted.
					ShipHandler.prepareToPrint(o, form);
				}
				catch (ShippingModuleGeneralImpossibilityException e)
				{
					log.warn("Not printing " + o + ": its secondary label cannot be made.");
					continue;
				}
				for (int id : FormTableWriter.addOrderToDBPages(o, form, dpi))
					pageIds.add(id);
			}
			// When every order was skipped, nothing is filled; the finally block still runs, and
			// deletePages returns at once on the empty list.
			if (pageIds.isEmpty())
				return;

			// fill throws when the form makes no pages, so the job below always has at least one
			// page.
			final JasperPrint print = fill(form, pageIds);
			trace.info("Printing " + orders + " on " + form.getName() + ", " + print.getPages().size() + " page(s) at " + dpi + " dpi.");
			// The anonymous Print subclass supplies only the export in print(); printService is a
			// member inherited from Print, not defined here.
			new Print()
			{
				@SuppressWarnings("deprecation")
				@Override
				protected void print() throws Exception
				{
					PrinterSetup setup = Preferences.getInstance().getPrintSetup();
					PrintRequestAttributeSet prattrs = new HashPrintRequestAttributeSet();
					prattrs.add(new JobName(setup.getJobName(), null));
					// Copies rejects values below 1, so a setup count of 0 or less still prints
					// one copy.
					prattrs.add(new Copies(Math.max(1, setup.getCopies())));
					// A resolution is requested only when it differs from 300; otherwise the
					// printer keeps its default.
					if (dpi != DEFAULT_PRINT_DPI)
						prattrs.add(new PrinterResolution(dpi, dpi, PrinterResolution.DPI));

					JRPrintServiceExporter exporter = new JRPrintServiceExporter();
					exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
					exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, printService);
					exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, prattrs);
					// Both dialogs are off, so the job goes straight to the configured service
					// without asking the user.
					exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
					exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);
					exporter.exportReport();
				}
			}.run();
		}
		finally
		{
			// Runs on success and failure alike, removing the rows of every order written before
			// any exception.
			deletePages(pageIds);
		}
	}

	/**
	 * Saves all boxes of the order as one PDF file, with label images made at dpi, and exports
	 * the shipping module's additional documents into the same folder. On failure an empty
	 * target (as reserved by OrderExportFileNameGenerator) is removed again.
	 */
	public static void saveShippingDocument(Order order, File target, int dpi) throws UnknownFormException, SQLException, IncompleteDataException, JRException
	{
		ArrayList<Integer> pageIds = new ArrayList<Integer>();
		// Becomes true only once the PDF export returns, so the finally block can tell a failed
		// export from a later failure in exportAdditionalDocuments.
		boolean saved = false;
		try
		{
			// Inside the try so the finally block still runs, here with an empty id list.
			JasperForm form = getSelectedForm();
			try
			{
				ShipHandler.prepareToPrint(order, form);
			}
			catch (ShippingModuleGeneralImpossibilityException e)
			{
				// A single order cannot be skipped the way printing does, so the impossibility
				// reaches the caller as an IncompleteDataException.
				throw new IncompleteDataException("The form " + form.getName() + " needs a " + form.getSecondaryLabel()
						+ " label, which cannot be made for this order.");
			}
			// Uses the caller's dpi, not getPrintDpi, because a PDF carries no printer resolution
			// request.
			for (int id : FormTableWriter.addOrderToDBPages(order, form, dpi))
				pageIds.add(id);

			JasperPrint print = fill(form, pageIds);
			JasperExportManager.exportReportToPdfFile(print, target.getAbsolutePath());
			saved = true;
			trace.info("Saved " + order + " on " + form.getName() + " to " + target + ".");

			// Runs after saved is set, so if it fails the finished PDF stays in place.
			PrintHandler.exportAdditionalDocuments(order, target.getAbsoluteFile().getParentFile());
		}
		finally
		{
			// Only an existing file of length 0 is deleted, so a non-empty file, whether partly
			// written or kept from before, is never removed here.
			if (!saved && target.isFile() && target.length() == 0)
				target.delete();
			deletePages(pageIds);
		}
	}

	/**
	 * The form named by SETTINGS_FORM_STYLE.
	 */
	private static JasperForm getSelectedForm() throws UnknownFormException
	{
		String name = (String)Preferences.get(RegistryKey.SETTINGS_FORM_STYLE);
		JasperForm form = JasperReportsTemplateHandler.getInstance().getForm(name);
		// A name the template handler does not know raises UnknownFormException carrying that
		// name.
		if (form == null)
			throw new UnknownFormException(name);
		return form;
	}

	/**
	 * The thermal print resolution when PRINT_FORCE_DPI is set, otherwise 300.
	 */
	private static int getPrintDpi()
	{
		// The thermal resolution is stored as a string and parsed; a non-numeric value throws
		// NumberFormatException out of the print call.
		if (Preferences.getBool(RegistryKey.PRINT_FORCE_DPI))
			return Integer.parseInt((String)Preferences.get(RegistryKey.THERMAL_PRINT_DPI));
		return DEFAULT_PRINT_DPI;
	}

	private static JasperPrint fill(JasperForm form, List<Integer> pageIds) throws JRException, SQLException
	{
		// May reuse a cached report; a design file changed since the last fill is reloaded first.
		JasperReport report = getCompiledReport(form);
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The list goes in as is, and the design's query selects the page rows by these ids.
		parameters.put(PARAMETER_PAGE_IDS, pageIds);
		parameters.put(PARAMETER_SUBREPORT_DIR, form.getDirectory());

		JasperPrint print;
		// The connection is borrowed only for the fill and closed in the finally block, even when
		// filling throws.
		Connection c = Database.getInstance().getConnection();
		try
		{
			print = JasperFillManager.fillReport(report, parameters, c);
		}
		finally
		{
			Database.safeClose(c);
		}

		// An empty result means the query matched no page rows; raising it stops callers from
		// printing or saving a blank document.
		if (print.getPages().isEmpty())
			throw new JRException("The form " + form.getName() + " made no pages for page ids " + pageIds + ".");
		return print;
	}

	/**
	 * Compiles a .jrxml design, or loads a compiled .jasper one, once per file version.
	 */
	private static synchronized JasperReport getCompiledReport(JasperForm form) throws JRException
	{
		// Checked before the cache, so a deleted file fails with a clear message even when an old
		// compile is still cached.
		File file = new File(form.getFileName());
		if (!file.isFile())
			throw new JRException("The file " + file + " of the form " + form.getName() + " is missing.");

		// The method is synchronized, so the plain HashMap is never touched concurrently and two
		// threads never load the same file at once.
		CompiledForm compiled = compiledForms.get(file.getAbsolutePath());
		// Any timestamp change, newer or older, forces a reload; a design saved again after its
		// last load has a new lastModified and is rebuilt on the next fill.
		if (compiled == null || compiled.lastModified != file.lastModified())
		{
			trace.info("Loading form " + file);
			JasperReport report;
			// Locale.ENGLISH keeps the lowercase check free of locale rules such as the Turkish
			// dotless i; .jasper files are deserialized, and every other name is compiled as
			// jrxml.
			if (file.getName().toLowerCase(Locale.ENGLISH).endsWith(".jasper"))
				report = (JasperReport)JRLoader.loadObject(file);
			else
				report = JasperCompileManager.compileReport(file.getAbsolutePath());
			compiled = new CompiledForm(file.lastModified(), report);
			compiledForms.put(file.getAbsolutePath(), compiled);
		}
		return compiled.report;
	}

	/**
	 * Deletes the pages unless "Keep Jasper Pages" is checked. Failures are only logged, so they
	 * never hide the print's own outcome.
	 */
	private static void deletePages(List<Integer> pageIds)
	{
		// Nothing was written, for example when every order was skipped or the form lookup failed.
		if (pageIds.isEmpty())
			return;
		// A static flag read on each call, so toggling it affects the next print or save.
		if (SMainMenu.keepPages)
		{
			trace.info("Keeping pages " + pageIds + ".");
			return;
		}
		// deleteOrderPages takes an int array, so the Integer list is unboxed here in order.
		int[] ids = new int[pageIds.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = pageIds.get(i);
		try
		{
			FormTableWriter.deleteOrderPages(ids);
		}
		catch (SQLException e)
		{
			log.error(e, e);
		}
	}
}
