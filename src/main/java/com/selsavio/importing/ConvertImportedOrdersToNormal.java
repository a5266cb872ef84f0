package com.selsavio.importing;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.base.Task;
import com.selsavio.data.OrderBuffer;
import com.selsavio.events.EventManager;
import com.selsavio.events.NewOrdersInDefaultNamespaceEvent;
import com.selsavio.orders.Order;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SMessageDialog;

import java.util.ArrayList;

/**
 * Task that moves orders out of import namespace to default namespace
 */
public class ConvertImportedOrdersToNormal extends Task {
	/**
	 * ids and shadowNamespace must both be set before call(). Each id is an order primary key.
	 */
	public long[] ids;
	public boolean askOverwrite = false;
	public String shadowNamespace;
	private boolean applyToAll = false;
	private boolean doOverwrite = false;
	private ArrayList<Long> importedIds = new ArrayList<Long>();

	/**
	 * Moves each listed order that is still in shadowNamespace into the default namespace. The IDs
	 * that were moved are collected for getImportedIds and the event.
	 */
	public Object call() throws Exception {
		totalWork = ids.length;
		workDone = 0;
		
		for (long id : ids) {
			if (isCancelling()) {
				acknowledgeCancel();
				return null;
			}
			
			OrderBuffer ob = OrderBuffer.getInstance();
			Order o = ob.getOrderByPK(id);
			
			// Skipped orders do not advance workDone, so progress can end below totalWork.
			if (o == null || !shadowNamespace.equals(o.getNamespace())) {
				continue; // skip processing here
									// if order is not from shadow
										// namespace
			}

			boolean turnShadowOrderToNormal = true;
			
			// Matches on the order's id, not its primary key, against orders already imported.
			if (ob.orderExistsWithId(o.getId())) {
				if (askOverwrite) {
					// After "Yes to All" or "No to All", the dialog is not shown again and that
					// answer is reused for every remaining id.
					if (!applyToAll) {
						bringOverwriteDialog(o);
					}

					if (doOverwrite) {
						// The old order is deleted before the shadow copy takes its place.
						ob.deleteOrderWithId(o.getId());
					} else {
						turnShadowOrderToNormal = false;
					}
				} else {
					MessageConsole
							.addLineToHeader("Import Warnings",
									"Import orders",
									o
											+ " skipped because it's already exists");

					turnShadowOrderToNormal = false;
				}
			}
			
			// if order was not deleted and we are able to turn it to normal
			// from shadow then update namespace
			if (turnShadowOrderToNormal) {
                // Holds the order lock only while the namespace changes.
                ob.getOrderLock(o);
                o.setNamespace("");
                ob.releaseOrderLock(o);
				importedIds.add(id);
			}
			
			workDone++;
		}
		
		// Sent even when nothing was moved, with an empty array. A cancelled run returns earlier
		// and sends nothing.
		EventManager.sendEvent(new NewOrdersInDefaultNamespaceEvent(null, SUtility.toLong(importedIds)));
		
		return null;
	}

	private void bringOverwriteDialog(final Order o) {
		// syncExec blocks this task thread until the user answers, so doOverwrite and applyToAll
		// are set before call() reads them.
		SwtThread.syncExec(new Runnable() {
			@Override
			public void run() {
				SMessageDialog d = new SMessageDialog(MainFrame.getShell(),
						"Import Orders", o + " already exist within "
								+ "ReadyShipper" + ".\n"
								+ "Would you like to overwrite this order?",
                        new String[]{"Yes to All", "No to All", "Yes", "No"},
						null, 8, true);
				int result = d.open();
				
				// result is the index of the pressed button, -1 if the dialog was closed
				switch (result) {
				// Closing the dialog counts the same as "No to All".
				case -1:
				case 1:
					doOverwrite = false;
					applyToAll = true;
					break;
				case 0:
					doOverwrite = true;
					applyToAll = true;
					break;
				case 2:
					doOverwrite = true;
					applyToAll = false;
					break;
				case 3:
					doOverwrite = false;
					applyToAll = false;
				}
			}
		});
	}

	@Override
	public String getWorkTask() {
		return "Importing orders...";
	}
	
	/**
	 * @return array of imported IDs (excluded IDs that were skipped as existed) 
	 */
	public long[] getImportedIds() {
		return SUtility.toLong(importedIds);
	}
}
