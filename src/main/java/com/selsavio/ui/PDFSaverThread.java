/*
 * Renders one order's shipping document to a PDF file as a pool task. Export failures are caught
 * and returned as an Exception naming the order, which PDFSaver reports from the future's result;
 * a missing order or target throws instead. The thread's priority is lowered while rendering and
 * restored in finally, because pool threads are reused.
 */
package com.selsavio.ui;

import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.printing.JasperReportsHandler;

import java.io.File;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class PDFSaverThread implements Callable<Exception> {

	private static Logger log = Logger.getLogger(PDFSaverThread.class);

	private long myOrder;
	private File myTarget = null;

	public PDFSaverThread(long id, File target) {
		myOrder = id;
		myTarget = target;
	}

	public Exception call() {
		Order order = OrderBuffer.getInstance().getOrderByPK(myOrder);
		if (order == null) {
			throw new AssertionError("Nothing to save.");
		}
		if (myTarget == null) {
			throw new AssertionError("Nowhere to save.");
		}
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		try {
			JasperReportsHandler.saveShippingDocument(order, myTarget, 300);
		} catch (Exception e) {
			log.error(e, e);
			Exception e2 = new Exception("Unable to export Order " + order.getId() + ". " + e.getMessage());
			return e2;
		} finally {
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
		}
		return null;
	}
}
