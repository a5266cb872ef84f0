/*
 * Background task that voids a list of orders, given by primary key, one at a time. call looks up
 * each order, takes its OrderBuffer lock and hands it to voidOrder. voidOrder asks the user before
 * touching an unshipped order, runs the owning module's voidImpl, then marks tracking numbers
 * voided and voids through ShipHandler. A Cancel answer raises CancellationException, which ends
 * the loop. A VoidException goes to the message console and the loop moves on. startExecution runs
 * the task under a TaskProgressDialog.
 */
package com.selsavio.plugins;

import com.selsavio.base.BackgroundTask;
import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.shipping.ShipHandler;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.util.gui.SProgressDialog;
import com.selsavio.util.gui.SStandardDialog;
import com.selsavio.util.gui.TaskProgressDialog;

import java.util.concurrent.CancellationException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class VoidingProcess extends BackgroundTask {
	private static Logger log = Logger.getLogger(VoidingProcess.class);
	private final long[] target;
	private String task = "Initializing...";
	private final SProgressDialog parent = null;
	private ShippingModule shipper;

	public VoidingProcess(ShippingModule shipper, long[] targetIds) {
		super("Void Order(s)");
		this.shipper = shipper;
		this.target = targetIds;

		// One unit of work per target order; voidOrder advances workDone as each order starts.
		this.totalWork = targetIds.length;
		this.workDone = 0;
	}

	public VoidingProcess(long[] targetIds) {
		super("Void Order(s)");
		this.target = targetIds;

		this.totalWork = targetIds.length;
		this.workDone = 0;
	}

	public Object call() throws Exception {
		for (long id : this.target) {
			Order o = OrderBuffer.getInstance().getOrderByPK(id);
			// Reassigned for each order so that getShipperName, used in dialogs and console lines,
			// names the current order's shipper.
			shipper = o.getShippingModule();

			OrderBuffer.getInstance().getOrderLock(o);
			try {
				// Cancel requests are checked only between orders, after the lock is taken; the
				// finally block still releases the lock on break, cancel or any exception.
				if (this.isCancelling()) {acknowledgeCancel(); break;}

				this.voidOrder(o);
			} catch (CancellationException e) {
				break;
			} finally {
				OrderBuffer.getInstance().releaseOrderLock(o);
			}
		}

		this.workDone += 1;
		return null;
	}
	
	public boolean shouldContinueIfOrderIsUnshipped(Order o) {
		SStandardDialog dialog = new SStandardDialog(this.getShipperName() + " Void",
				o + " doesn't appear to have been shipped at all. Do you still want to try to void it?",
				SStandardDialog.Icon.QUESTION, SStandardDialog.Options.YES_NO_CANCEL, true);
		Shell shell = null;
		while (shell == null && parent != null) {
			shell = parent.getShell();
			try { Thread.sleep(10); } catch (InterruptedException e) {};
		}
		dialog.open();
		// YES and any other return value go ahead with the void, NO skips only this order, and
		// CANCEL aborts the whole run through call's catch.
		switch (dialog.getReturnValue()) {
		case SWT.NO:
			return false;
		case SWT.CANCEL:
			throw new CancellationException();
		case SWT.YES:
		default:
			return true;
		}
	}
	
	public void voidOrder(Order o) throws CancellationException {
		this.task = "Voiding " + o + "...";
		this.workDone += 1;
		
		shipper = o.getShippingModule();
		if (!o.hasShipped() && !this.shouldContinueIfOrderIsUnshipped(o)) return;

		try {
			// The module is looked up again through ShipHandler; a null result skips the
			// shipper-side step but still voids locally.
			ShippingModule sm = ShipHandler.getShippingModuleForOrder(o);
			if (sm != null) { sm.voidImpl(o); }

			o.markTrackingNumbersAsVoided();
			ShipHandler.voidOrder(o);
		} catch (VoidException e) {
			MessageConsole.addLineToHeader("Shipping Warnings", this.getShipperName() + " Void Error", o + " cannot be voided: " + e.getMessage());
		}
	}
	
	private String getShipperName() {
		return shipper.getShipName();
	}

	public void startExecution() {
		TaskProgressDialog.execute(this);
	}
	
	public boolean isCancelAllowed() { return true; }
	public String getWorkTask() { return this.task; }

}
