package com.selsavio.ui.importdialog;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.data.BatchImportThread;
import com.selsavio.data.OrderImporter;
import com.selsavio.data.criteria.OrderIdCriterion;
import com.selsavio.ui.keyedimportdialog.KeyedImportController;
import com.selsavio.util.gui.SProgressDialog;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

/**
 * Keyed import reads one order per click, selected by order id, and reuses a single importer for
 * the whole session.
 */
public class KeyedOrderImportDriver {
	/** Importer for the current session. */
	private OrderImporter importer;
	/** Whether to overwrite existing orders. */
	private boolean overwrite;
	/** Keyed import controller object. */
	private KeyedImportController kic;
	/** Whether the importer has been used. */
	private boolean importerUsed = false;

	public KeyedOrderImportDriver(OrderImporter importer, boolean overwrite) {
		this.importer = importer;
		this.overwrite = overwrite;
	}

	public void open() {
		// start the importer
		if (!importer.startImport(false)) {
			MainFrame.displayErrorDialog("The import source could not be read. Verify your settings and try again.", false);
			return;
		}
		// create the keyed import GUI and register for future events
		kic = new KeyedImportController(importer.getName(),
				new Callback(this, "doImport"),
				new Callback(importer, "dispose"));
		kic.setVisible(true);
	}

	/**
	 * Called with each import click.
	 */
	private void doImport() {
		// build criterion from user input
		Logger.getLogger("trace").debug("Keyed import through " + importer + " of " + kic.getOrderId());
		importer.setCriteria(new OrderIdCriterion(kic.getOrderId()));
		// reset the importer if necessary
		if (importerUsed) {
			if (!importer.resetImport()) {
				return;
			}
			else {
				importerUsed = false;
			}
		}
		// start the actual import
		importerUsed = true;
		SProgressDialog sd = new SProgressDialog((Shell)kic.getView(), importer.getName() + " Import",
				new BatchImportThread(importer, overwrite,
						new Callback(this, "importDone")), false);
		sd.execute(100, null);
	}

	/**
	 * Called when import is done.
	 */
	private void importDone() {
		// The controller update is queued through SwtThread.asyncExec and does not run on the
		// thread that made the callback.
		SwtThread.asyncExec(new Runnable() {
			public void run() { kic.importDone(); }
		});
	}
}
