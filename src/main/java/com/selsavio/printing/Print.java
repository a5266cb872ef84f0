/*
 * Runs one print workflow in two steps. First, prepare resolves the selected print service into
 * the shared printService field and shows a printer-model warning when it applies. Then print
 * sends the output. Subclasses override print and use printService from it.
 */
package com.selsavio.printing;

import com.selsavio.config.Preferences;
import com.selsavio.ui.messageconsole.MessageConsole;

import java.awt.print.PrinterException;

import javax.naming.OperationNotSupportedException;
import javax.print.PrintService;

import org.apache.log4j.Logger;

public class Print
{
	private static Logger log = Logger.getLogger(Print.class);
	protected PrintService printService;
	
	public void run()
	{
		try
		{
			prepare();
			print();
		}
		catch (Exception e)
		{
			// Any failure from either step, including having no printer, is logged and shown in
			// the message console rather than passed to the caller.
			log.error(e);
    		MessageConsole.addLineToHeader("Other Messages", "Printing Error", e.getMessage());
		}
	}
	
	protected void prepare() throws PrinterException
	{
	    
		//Get printer, or fail out, if none.
		PrinterSetup p = Preferences.getInstance().getPrintSetup();
		printService = p.getService();
        if (printService == null) {
            throw new PrinterException("No printer has been selected.");
        }
		printService.getAttributes();
        new UpsThermal2844Warning(printService).run();
	}
	
	protected void print() throws Exception
    {
        // A subclass that does not override print reaches this and fails, and run reports the
        // failure.
        throw new OperationNotSupportedException("Please implement print method in custom print workflow");
    }
}
