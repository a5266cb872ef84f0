package com.selsavio.plugins.reports;

import com.selsavio.printing.Print;
import com.selsavio.util.SUtility;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.print.JRPrinterAWT;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Reports are able to respond to the methods of this class by calling a bunch of get() methods
 *
 * TODO: Find a way to allow for a report to have different fields and types of report between
 * each other
 * 
 * TODO this class isn't very thread-safe. It's supposed to be a singleton. + should
 * be part of a VERY abstract report plugin, but isn't right now
 */
public abstract class Report
{
	/**
	 * The form this Report instance was constructed with. getName and printReport use it.
	 */
	private ReportForm form;
	/**
	 * Null until populateForm fills it once. After that it is reused.
	 */
	private JasperPrint print;
	private int numberOfPages;

	/**
	 * Create a new report
	 * @param reportName The name of the report to appear on the report list
	 * @param formFile The file name of the report design
	 */
	protected Report(String reportName, String formFile)
	{
		try
		{
			// An IOException is rethrown as an unchecked AssertionError that keeps the cause, so
			// this constructor declares no exceptions.
			form = new ReportForm(reportName, SUtility.readFileFromDisk(formFile));
		}

		// oh no something's wrong with the report...
		catch (IOException e)
		{
			AssertionError ae = new AssertionError("Unable to load report.");
			ae.initCause(e);
			throw ae;
		}
	}

	/**
	 * Create a new report
	 * @param reportName The name of the report that appears on the report list
	 * @param formData Loaded data of the jrxml file (typically loaded from a report plugin)
	 */
	public Report(String reportName, byte[] formData)
	{
		// Rejected before the form is set.
		if (formData == null) throw new IllegalArgumentException("null formData");
		form = new ReportForm(reportName, formData);
	}

	public String getName()
	{
		return form.getReportName();
	}

	public void exportToPDF(String filename) throws Exception
	{
		// Exports whatever populateForm last filled. This method does not fill the report itself.
		JasperExportManager.exportReportToPdfFile(print, filename);
	}

	/**
	 * @return an int representing the pagecount to avoid the clumsy catch of instantiating
	 * the object
	 */
	public int getPageCount()
	{
		// 0 until populateForm has run.
		return numberOfPages;
	}

	/**
	 * Generate an image of a particular page
	 */
	public Image getPageImage(int pageNumber) throws ReportNoPagesException, JRException, IOException
	{
		// Fills only on the first call. Later pages reuse the same filled print.
		populateForm();

		// try to send the report to an image buffer
		java.awt.Image img = JRPrinterAWT.printPageToImage(print, pageNumber, 1);

		// convert the awt image to an actual image
		// TODO see if buffered image is needed for this ...

		BufferedImage buff = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		// ImageIO.write needs a RenderedImage, so the AWT page is drawn into an ARGB buffer first.
		Graphics2D g2 = buff.createGraphics();
		g2.drawImage(img, 0, 0, null);
		g2.dispose();

		// PNG bytes carry the image from AWT into SWT.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(buff, "PNG", bos);
		// The caller owns this SWT Image and must dispose it.
		Image swtImg = new Image(Display.getDefault(), new ByteArrayInputStream(bos.toByteArray()));
		return swtImg;
	}

	/**
	 * Fills the report with data unless it has already been filled.
	 */
	protected void populateForm() throws JRException, ReportNoPagesException
	{
		if (print == null) // don't regenerate
		{
			// An empty parameter map means the design gets no report parameters.
			print = JasperFillManager.fillReport(form.loadForm(), new HashMap(), getDataSource()); // the data source comes from the subclass

			numberOfPages = print.getPages().size();

			// print is already assigned here, so only the first call throws. Later calls skip the
			// fill and return with numberOfPages at 0.
			if (numberOfPages == 0) throw new ReportNoPagesException();
		}
	}
	
	/**
	 * Supplies the data for the report
	 */
	protected abstract JRDataSource getDataSource() throws ReportNoPagesException;

	/**
	 * Send report to the printer
	 */
	public void printReport() throws Exception
	{
		new Print()
		{
			@Override
			protected void print() throws Exception
			{
				PrintRequestAttributeSet prattrs = new HashPrintRequestAttributeSet();
				prattrs.add(new JobName("SelsaVio " + form.getReportName(), null));

				// print through the selected print service
				JRPrintServiceExporter printer = new JRPrintServiceExporter();
				// Uses the outer filled print. printReport does not call populateForm, so it must
				// be filled first.
				printer.setParameter(JRPrintServiceExporterParameter.JASPER_PRINT, Report.this.print);
				printer.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, printService);
				printer.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, prattrs);
				printer.exportReport();

			}
		}.run();
	}
}
