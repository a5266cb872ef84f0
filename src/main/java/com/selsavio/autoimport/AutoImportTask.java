package com.selsavio.autoimport;

import com.selsavio.base.Rs;
import com.selsavio.base.SwtThread;
import com.selsavio.base.Task;
import com.selsavio.ui.TrayIcon;
import com.selsavio.ui.messageconsole.MessageConsole;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

/**
 * Template for one auto-import run: import, then show results unless the run was cancelled.
 */
public abstract class AutoImportTask extends Task {

	protected static Logger trace = Logger.getLogger("trace");
	
	@Override
	public Object call() throws Exception {
		doImport();
		
		if (isCancelling()) {
			acknowledgeCancel();
			return null;
		}
		
		displayResults();
		return null;
	}

	protected abstract void doImport() throws Exception;

	

	private void displayResults() {
		// Nothing is shown when the run imported zero orders.
		if (getImportedOrdersCount() > 0) {
			showResultsInBallonPopup();
			showPromptToSelectImportedOrders(getImportedIds(), getImporterName(), getOrdersName());
		}
	}


	private void showResultsInBallonPopup() {
		// The task runs off the UI thread, so the tray balloon is posted to the SWT thread.
		SwtThread.asyncExec(new Runnable() { public void run() {
			TrayIcon.showTrayBalloon(
					String.format("%s Auto Import", getOrdersName()),
					String.format("%d orders were imported", getImportedOrdersCount()) ,
					SWT.NONE,
					null, null);
		}});
	}

	
	protected abstract String getImporterName();

	protected abstract long[] getImportedIds();
	
	protected abstract String getOrdersName();

	public abstract int getImportedOrdersCount();

	
	public void showPromptToSelectImportedOrders(long[] ids, final String importerName, final String importerOrdersName) {
		// The ids are registered as an import group. Its index goes into the console link so the
		// user can select those orders later.
		final int groupIndex = Rs.getInstance().addImportGroup(ids);
		final String message = String.format("%d orders auto imported from %s. <a href=\"http://readyshipper/core/orders/importgroup/%d\">Click here</a> to select.", ids.length, importerName, groupIndex);

		SwtThread.asyncExec(new Runnable() { public void run() {
			MessageConsole.addLineToHeader("Import Warnings", String.format("%s orders auto-import", importerOrdersName), message);
		}});
	}
}
