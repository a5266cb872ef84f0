package com.selsavio.ui.printdialog;

import com.selsavio.base.MainFrame;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.controllers.ShellController;
import com.selsavio.printing.PrinterSetup;
import com.selsavio.util.SUtility;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;

import sun.awt.AppContext;

/**
 * Loads the installed printers and saved print preferences into PrintSetupShell, and writes them
 * back on Save.
 */
public class PrintSetupController extends ShellController {
	PrintSetupShell view;

	public PrintSetupController() {
		super("com.selsavio.ui.PrintSetup");
	}

	protected void destroyView() {
		if (getView() != null) {
			getView().dispose();
		}

		setView(null);
	}

	protected void initView() {
		view = new PrintSetupShell(MainFrame.getShell(), SWT.TITLE | SWT.CLOSE);
		setView(view);
		
		updatePrinterList();
		
		// The stored value is cast to Boolean. The DPI value below must be "203" or "300", or
		// setThermalPrintDpi throws.
		view.getOnlyPrintOneButton().setSelection(
				(Boolean)Preferences.getInstance().getValue(RegistryKey.OPTIONS_DISABLE_PARALLEL_PRINT));

		view.setThermalPrintDpi(
				(String)Preferences.getInstance().getValue(RegistryKey.THERMAL_PRINT_DPI));

		Callback.add(view.getCancelButton(), SWT.Selection, this, "handleCancel");
		Callback.add(view.getSaveButton(), SWT.Selection, this, "handleSave");
	}

	/**
	 * Forces the JRE to recognize newly installed printers without re-starting
	 * SelsaVio.  Otherwise, the printer.jar libraries used by the PrintServiceLookup
	 * have a list of printers that get installed at first runtime and then remained
	 * unchanged until the JRE is restarted.
	 */
	public void refreshSystemPrinterList() {
	      try {
	            Class[] classes = PrintServiceLookup.class.getDeclaredClasses();
	            for (int i = 0; i < classes.length; i++) {
	                  if ("javax.print.PrintServiceLookup$Services".equals(classes[i].getName())) {
	                        // Only the first nested class with this name is removed. Any exception
	                        // is printed and ignored, and the old printer list then stays in use.
	                        AppContext.getAppContext().remove(classes[i]);
	                        break;
	                  }
	            }
	      }
	      catch(Exception e) {
	            e.printStackTrace();
	      }
	}	
	
	private void updatePrinterList() {
		// Update the list of installed windows printers
		// This re-scans the printer list, thus allowing users to install 
		// a new printer without having to re-launch the application.
		refreshSystemPrinterList();
		
		PrinterSetup ps = Preferences.getInstance().getPrintSetup();
		// This must run after refreshSystemPrinterList() so the lookup sees newly installed
		// printers.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		String[] stringServices = new String[services.length];
		for (int i = 0; i < services.length; i++ ) {
			stringServices[i] = services[i].getName();
		}
		view.getPrinterCombo().setItems(stringServices);
		if (ps.getService() != null) {
			int i = SUtility.stringFind(ps.getService().getName(), stringServices);
			// If the saved printer is no longer installed, the combo is left with no selection.
			if (i != -1)
				view.getPrinterCombo().select(i);
		}
	}

	private void handleCancel() {
		setVisible(false);
	}

	private void handleSave() {		
		int i = view.getPrinterCombo().getSelectionIndex();
		// The combo index is applied to a fresh lookup, so it names the same printer only while
		// the service order is unchanged since updatePrinterList(). With no selection (-1), the
		// saved printer is kept.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		if (i >= 0 && i < services.length) {
			Preferences.getInstance().setPrintSetup(new PrinterSetup("SelsaVio", services[i].getName(), 1));
		}
		
		Preferences.getInstance().setValue(RegistryKey.OPTIONS_DISABLE_PARALLEL_PRINT, view.getOnlyPrintOneButton().getSelection());

		Preferences.getInstance().setValue(RegistryKey.THERMAL_PRINT_DPI, view.getThermalPrintDpi());

		setVisible(false);
	}

}
