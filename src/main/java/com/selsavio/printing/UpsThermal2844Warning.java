/*
 * Shows a warning dialog when the selected print service's name contains a target printer name.
 * The static wasAlreadyShown flag makes run show it at most once while the program runs, across
 * all instances. The dialog is opened through SwtThread.syncExec and is given an option key for
 * its don't-show-again choice.
 */
package com.selsavio.printing;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.util.gui.SMessageDialog;

import javax.print.PrintService;

public class UpsThermal2844Warning
{
    private static final String TEXT = "The UPS Thermal 2844 is not recommended for use with ReadyShipper and" + 
        " may produce shipping labels of poor print quality. In many cases this can be corrected by" + 
        " downloading and installing the 2844 Universal print driver from Zebra.\n \n" + 
        "This printer is not designed for USPS labeling and may not create Delivery Confirmation barcoding that meet USPS specifications.\n \n" + 
        "Select \"Don't show this warning again\" or it will be shown on next run of ReadyShipper"; //$NON-NLS-1$
    
    private static final String DONT_SHOW_AGAIN_DIALOG_OPTION = "com.selsavio.printing.UpsThermal2844Warning"; //$NON-NLS-1$

    private static final String targetPrinterName = "UPS Thermal 2844"; //$NON-NLS-1$
    /**
     * Static, so it is shared by every instance. Nothing shown here resets it once it is set.
     */
    private static boolean wasAlreadyShown = false;
    
    private PrintService printService;
    
	public UpsThermal2844Warning(PrintService printService) {
        this.printService = printService;
    }
	
	public void showDialog()
	{
	    // Set before the dialog is opened, so any later call to run returns early.
	    wasAlreadyShown = true;
		SwtThread.syncExec(new Runnable()
		{
			public void run()
			{
				SMessageDialog warningMessage = new SMessageDialog(MainFrame.getShell(),
                                                                   "UPS Thermal 2844 Warning", //$NON-NLS-1$
                                                                   TEXT,
                                                                   new String[] { "Okay" }, //$NON-NLS-1$
                                                                   DONT_SHOW_AGAIN_DIALOG_OPTION, 
                                                                   8, false);
				warningMessage.open();
			}
		});
	}
	
	public void run()
	{
	    if (wasAlreadyShown)
	        return;
	    
		if(selectedPrinterIsUpsThermal2844())
		{
		    showDialog();
		}
	}
	
    private boolean selectedPrinterIsUpsThermal2844()
	{
	    // Case-insensitive substring match, so a service name that contains the target name in any
	    // letter case also counts, with or without extra text around it.
	    return printService.getName().toLowerCase().contains(targetPrinterName.toLowerCase()); 
	}
}
