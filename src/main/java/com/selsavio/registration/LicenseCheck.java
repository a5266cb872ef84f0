/*
 * Runs the startup license flow. An existing key is verified with the server, retrying on
 * connection errors, and a failed check shows an alert that offers reactivation. A missing key, or
 * a choice to reactivate, opens the activation wizard. Each dialog opens through
 * SwtThread.syncExec, so run waits for the user before reading the dialog's result. A key that
 * fails and is not reactivated calls Application.errorOut unless Application.developer is set; a
 * wizard that ends without activation always calls it.
 */
package com.selsavio.registration;

import com.selsavio.base.Application;
import com.selsavio.base.SwtThread;
import com.selsavio.registration.activationwizard.ActivationWizard;
import com.selsavio.registration.activationwizard.ActivationWizardWindowController;
import com.selsavio.registration.activationwizard.VersionSelectionPage;
import com.selsavio.ui.licensedialog.LicenseInvalidAlertController;
import com.selsavio.util.gui.SStandardDialog;

import java.io.IOException;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;

/**
 * Class which runs, if needed, the activation wizard, the key window,
 * and an error alert to close application when no key is set
 * or the key is not true.
 * 
 *
 */
public class LicenseCheck { 
	
	private static Logger log = Logger.getLogger(LicenseCheck.class);
	
	private ActivationWizard activationWizard;
	
	public void run() {
		// If a key is set, verify it; if not or if the key is invalid,
		// check if user would like to enter a new key, and if not, then
		// exit the application
		if (keyIsSet()) {
			if (!verifyKey()) 
			{
				final LicenseInvalidAlertController Lkdc =
					new LicenseInvalidAlertController();
				SwtThread.syncExec(new Callback(Lkdc, "open"));
				
				// In developer mode, a declined reactivation falls through and startup continues
				// with the unverified key.
				if (Lkdc.isReactivate) {
					runWizard();
				} else if (!Application.developer) {
					Application.errorOut();
				}				
			}
		} else {
			runWizard();
		}
	}
	
	private void runWizard() {
		VersionSelectionPage versionSelection = new VersionSelectionPage();
		
		activationWizard = new ActivationWizard();
		
		activationWizard.setCurrentPage(versionSelection);
		
		// Refers to openWizardWindow by its name as a string, so a rename must be made in both
		// places; the wizard's state is read only after this call returns.
		SwtThread.syncExec(new Callback(this, "openWizardWindow"));

		if(!activationWizard.isActivated()) {
			// Activation cancelled... nothing more to do.
			Application.errorOut();
		}
	}
	
	private void openWizardWindow() {
		ActivationWizardWindowController c = new ActivationWizardWindowController(
				this.activationWizard);
		c.open();
	}
	/**
	 * Verify the key and try to connect to the server
	 * @return True if the key is valid and false otherwise
	 */
	private boolean verifyKey() {
		// Loops only on connection failures; a rejected key returns false at once. A retry runs
		// KeyHandler.verifyKey again with the key already in memory, without reading the file
		// again.
		while (true) {
			try {
				return KeyHandler.getInstance().verifyKey();
			} catch (IOException e) {
				log.error(e, e);
				
				final SStandardDialog dialog = new SStandardDialog(
						"License Alert", 
						"ReadyShipper was unable to connect to Parcelworks' servers to download your account information.",
						SStandardDialog.Icon.ERROR, SStandardDialog.Options.RETRY_CANCEL, true);
				
				int opt = 0;
				dialog.open();
				opt = dialog.getReturnValue();
				// 256 is the cancel return value
				if (opt == 256) {
					Application.errorOut();
				}
			}
		}
	}
	
	/**
	 * Checks if the key is null or not
	 * @return True if the key is set, false if not
	 */
	private boolean keyIsSet() {
		// Does not contact the server; true means only that a key was loaded or entered earlier.
		return KeyHandler.getInstance().checkKeyIsNotEmpty();
	}
}
