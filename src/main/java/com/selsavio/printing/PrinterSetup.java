/*
 * Holds serializable print settings, as returned by Preferences: a printer name, a copy count and
 * a job name. getService turns the name into a javax.print service and falls back to the system
 * default. testForDefaultPrinter checks that some service resolves and shows an error dialog when
 * none does. equals and hashCode both cover all three fields.
 */
package com.selsavio.printing;

import com.selsavio.base.MainFrame;
import com.selsavio.config.Preferences;
import com.selsavio.ui.printdialog.PrintSetupController;

import java.awt.print.PrinterJob;
import java.io.Serializable;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.log4j.Logger;

public class PrinterSetup implements Serializable
{
	private static Logger log = Logger.getLogger(PrinterSetup.class);
	private static Logger trace = Logger.getLogger("trace");
	private static final long serialVersionUID = 2L;
	/**
	 * Null means use the system default printer.
	 */
	private String printerName = null;
	private int copies;
	private String jobName;
	
	/**
	 * Instantiates a default print setup, using the default printer, 1 copies and the job name "SelsaVio".
	 */
	public PrinterSetup()
	{
		this.copies = 1;
		this.jobName = "SelsaVio"; //$NON-NLS-1$
		printerName = null;
	}
	
	public PrinterSetup(PrinterJob printJob)
	{
		// Stores the name of the job's current print service together with the job's copy count
		// and job name.
		printerName = printJob.getPrintService().getName();
		copies = printJob.getCopies();
		jobName = printJob.getJobName();
	}
	
	public PrinterSetup(String jobName, String printerName, int copies)
	{
		this.jobName = jobName;
		this.printerName = printerName;
		this.copies = copies;
	}
	
	public static void showDialog()
	{
		PrintSetupController controller = new PrintSetupController();
		controller.setVisible(true);
	}
	
	/**
	 * @return Returns the copies.
	 */
	public int getCopies() {
		return copies;
	}
	/**
	 * @param copies The copies to set.
	 */
	public void setCopies(int copies) {
		this.copies = copies;
	}
	/**
	 * @return Returns the jobName.
	 */
	public String getJobName() {
		return jobName;
	}
	/**
	 * @param jobName The jobName to set.
	 */
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	
	/**
	 * @return Returns the named print service, or the default one if it is not found.
	 */
	public PrintService getService() 
	{
		// lookupDefaultPrintService returns null when the system has no default, so getService
		// itself can return null.
		if (printerName == null)
			return PrintServiceLookup.lookupDefaultPrintService();
		
		PrintService[] allServices = PrintServiceLookup.lookupPrintServices(null, null);
	
	    for (int i = 0; i < allServices.length; i++)
	    {
	    	// Names must match exactly, letter case included. A saved printer that is no longer
	    	// installed falls back to the default below.
	    	if (allServices[i].getName().equals(printerName))
	    		return allServices[i];
	    }
		return PrintServiceLookup.lookupDefaultPrintService();
	}

	public static boolean testForDefaultPrinter()
	{
		try
		{
			// getName is called only to raise a NullPointerException when no service resolves,
			// which is the case caught below.
			Preferences.getInstance().getPrintSetup().getService().getName();
			return true;
		}
		catch (java.lang.NullPointerException e)
		{
			log.error(e,e);
			MainFrame.displayErrorDialog("No printers are installed, or no default printer was detected.", false); //$NON-NLS-1$
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the usual multiply-by-31 combination over the same three fields that equals
		// compares, so equal setups hash alike.
		result = prime * result + copies;
		result = prime * result + ((jobName == null) ? 0 : jobName.hashCode());
		result = prime * result + ((printerName == null) ? 0 : printerName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals a plain PrinterSetup.
		if (getClass() != obj.getClass())
			return false;
		final PrinterSetup other = (PrinterSetup) obj;
		if (copies != other.copies)
			return false;
		if (jobName == null)
		{
			if (other.jobName != null)
				return false;
		}
		else if (!jobName.equals(other.jobName))
			return false;
		if (printerName == null)
		{
			if (other.printerName != null)
				return false;
		}
		else if (!printerName.equals(other.printerName))
			return false;
		return true;
	}
}
