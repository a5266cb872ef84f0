/*
 * Exports a list of orders to PDF files in one directory as a background progress task. run
 * submits one PDFSaverThread per order id to a static pool, then polls the futures every 10 ms.
 * Each finished future counts toward workDone, and any returned or thrown exception is logged and
 * shown in the message console. Cancellation is checked both while submitting and while polling,
 * and cancels the pending futures. The getters feed the progress display, and finished is set when
 * run ends.
 */
package com.selsavio.ui;

import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.printing.OrderExportFileNameGenerator;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SProgressThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class PDFSaver extends SProgressThread {

	private static Logger log = Logger.getLogger(PDFSaver.class);

	/**
	 * One thread per available processor; the pool is static, so savers running at the same time
	 * share it.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

	private int totalWork;	//Total Work, defined when the saver is created
	private int workDone = 0;
	private long[] orderIds = null;
	private Order currentOrder;
	private File targetDir;

	private boolean finished = false;

	/**
	 * This function allows the developer to override the
	 * default thread setup when multi-threading below.
	 *
	 * @param poolSize Maximum number of threads to multi-thread
	 */
	public static void devOverrideSetPoolSize(int poolSize) {
		// Later submissions go to the new pool, while tasks already submitted stay on the previous
		// one.
		threadPool = Executors.newFixedThreadPool(poolSize);
	}

	public PDFSaver(File saveTo, long[] ids) {
		orderIds = ids;
		targetDir = saveTo;

		totalWork = ids.length;
		// totalWork is set before this first update, so progress starts at 0 of ids.length.
		fireUpdateEvent();
		currentOrder = null;
	}

	public void run() {
		// An empty id list finishes at once without a final update.
		if (orderIds.length == 0) {
			finished = true;
			return;
		}
		long t = System.currentTimeMillis();
		ArrayList<Future<Exception>> workers = new ArrayList<Future<Exception>>(orderIds.length);
		OrderBuffer buffer = OrderBuffer.getInstance();
		for (long id : orderIds) {
			if (isCancelling()) {
				acknowledgeCancel();
				// Clearing the list skips the polling loop, so a cancel during submission goes
				// straight to the final update.
				for (Future<Exception> f : workers) f.cancel(true);
				workers.clear();
				break;
			}
			Order o = buffer.getOrderByPK(id);
			currentOrder = o;
			File target = OrderExportFileNameGenerator.getUniqueFileForOrder(o, targetDir, ".pdf");
			PDFSaverThread saver = new PDFSaverThread(id, target);
			workers.add(threadPool.submit(saver));
		}

		// This thread's priority is raised while it polls and restored to normal afterwards; the
		// workers lower their own priority.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		while (workers.size() > 0) {
			if (isCancelling()) {
				acknowledgeCancel();
				for (Future<Exception> f : workers) f.cancel(true);
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			Iterator<Future<Exception>> i = workers.iterator();
			while (i.hasNext()) {
				Future<Exception> f = i.next();
				if (f.isDone()) {
					i.remove();
					// Counted whether the export succeeded or failed. Failed exports return their
					// exception, while a thrown one, such as a worker's AssertionError, arrives as
					// ExecutionException.
					workDone++;
					fireUpdateEvent();

					try {
						Exception e = f.get();
						if (e != null) {
							log.error(e, e);
							 MessageConsole.addLineToHeader("Export Warnings", "PDF Export Error", e.getMessage());
						}
					} catch (InterruptedException e1) {
						throw new AssertionError("Unexpected interrupt.");
					} catch (ExecutionException e2) {
						log.error(e2, e2);
						MessageConsole.addLineToHeader("Export Warnings", "PDF Export Error", e2.getMessage());
					}
				}
			}
		}

		SUtility.multiTock(t, "Exported " + workDone + " orders");
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
		finished = true;
		fireUpdateEvent();
		return;
	}

	public boolean isCancelAllowed() {
		return true;
	}


	public int getTotalWork() {
		return totalWork;
	}

	public int getWorkDone() {
		return workDone;
	}

	public String getWorkTask() {
		if (currentOrder == null) {
			return "Preparing to save...";
		} else {
			// With 5 orders and 2 done, for example, this reads "Saving orders (3 to go)...".
			return "Saving orders (" + (totalWork-workDone) + " to go)...";
		}
	}

	public boolean getFinished() {
		return finished;
	}

}
