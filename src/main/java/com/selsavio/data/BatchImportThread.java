/*
 * Runs an order import on a progress thread: orders are pulled one at a time from the importer,
 * saved into the shared OrderBuffer, and the key each save returns is collected in importedTids.
 * An order whose id already exists is skipped with a console warning unless overwrite is set, in
 * which case the existing one is deleted first. The progress methods read workDone and the
 * preparing flag, which stays true until run starts, so the dialog shows a preparing message
 * before the loop. After the loop, unless running in background, the thread either warns that
 * nothing was imported or selects the imported orders, then runs onComplete.
 */
package com.selsavio.data;

import com.selsavio.orders.Order;
import com.selsavio.orders.OrdersExist;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.ui.orders.OrdersController;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SProgressThread;

import org.apache.log4j.Logger;

import java.util.ArrayList;

import net.wireload.swtcallback.Callback;

public class BatchImportThread extends SProgressThread {
	private static Logger log = Logger.getLogger(BatchImportThread.class);
	private OrderImporter importer;
	private boolean overwrite;
	private boolean preparing = true;
	private int workDone = 0;

	private Callback onComplete;
	private ArrayList<Long> importedTids;
	private boolean background;

	public BatchImportThread(OrderImporter importer, boolean overwrite, Callback onComplete) {
		this(importer, overwrite, onComplete, false);
	}

	public BatchImportThread(OrderImporter importer, boolean overwrite, Callback onComplete, boolean background) {
		this.importer = importer;
		this.overwrite = overwrite;
		this.onComplete = onComplete;
		this.background = background;
	}

	public void run() {
		OrderBuffer buffer = OrderBuffer.getInstance();
		Order o = null;
		importedTids = new ArrayList<Long>();
		preparing = false;
		// workDone is counted before the cancel check, so the order that is pulled when cancel is
		// seen still counts as work even though it is not saved.
		while ((o = importer.nextOrder()) != null) {
			workDone++;
			if (isCancelling()) {
				acknowledgeCancel();
				break;
			}
			if (buffer.orderExistsWithId(o.getId())) {
				if (!overwrite) {
					MessageConsole.addLineToHeader("Import Warnings", importer.getName()
							+ " Warning", o + " was skipped because it already exists.");
					continue;
				} else {
					buffer.deleteOrderWithId(o.getId());
				}
			}
			try {
				// OrdersExist means the buffer refused to overwrite; that order is logged,
				// reported and skipped, and the loop carries on.
				importedTids.add(buffer.saveOrder(o, overwrite));
			} catch (OrdersExist e) {
				log.error(e, e);
				MessageConsole.addLineToHeader("Import Warnings", importer.getName()
						+ " Error", o + " was skipped because it couldn't be overwritten.");
				continue;
			}
			Thread.yield();
		}
		if (!background) {
			if (importedTids.size() == 0) {
				MessageConsole.addLineToHeader("Import Warnings", importer.getName()
						+ " Warning", "No orders were imported. Please check your "
						+ "settings and import source.", true);
			} else {
				OrdersController.getInstance().setSelectedOrders(SUtility.toLong(importedTids));
			}
		}
		// Cancel may be requested after the last nextOrder has returned null, so it is
		// acknowledged again here as well as inside the loop.
		if (isCancelling())
			acknowledgeCancel();
		if (onComplete != null)
			onComplete.run();
	}

	/**
	 * importedTids is created only when run starts, so this is valid only after that.
	 */
	public int getImportedOrdersCount() {
		return importedTids.size();
	}

	@Override
	public void cancel() {
		super.cancel();
		// Besides marking the thread as cancelling, the importer is told to stop too.
		importer.cancel();
	};

	@Override
	public boolean isCancelAllowed() {
		return true;
	}

	@Override
	public int getWorkDone() {
		return workDone;
	}

	@Override
	public int getTotalWork() {
		return importer.getTotalWork();
	}

	@Override
	public boolean getHideProgressDialog() {
		return preparing && importer instanceof OrderFileImporter;
	}

	@Override
	public String getWorkTask() {
		if (preparing && importer instanceof OrderFileImporter) {
			return "Finding file...";
		} else if (preparing) {
			return "Connnecting to source...";
		} else {
			return "Importing orders...";
		}
	}

	public ArrayList<Long> getImportedTids() {
		return importedTids;
	}
}
