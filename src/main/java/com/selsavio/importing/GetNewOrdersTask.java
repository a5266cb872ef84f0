/*
 * Downloads orders placed since a date through the module's download task. It then saves them as
 * shadow orders, skipping any already imported into the default namespace. The constructor links
 * the save step to the download step. call runs the two steps in order and stops after the
 * download if cancelled. completed is set only when both steps finish, and results are read
 * afterwards from the two steps.
 */
package com.selsavio.importing;

import com.selsavio.base.Task;
import com.selsavio.orders.Order;
import com.selsavio.util.SUtility;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class GetNewOrdersTask extends Task {
	@SuppressWarnings("unused")
	private final Logger log = Logger.getLogger(GetNewOrdersTask.class);

	private final DownloadOrdersTask download;
	private final SaveAsShadowOrdersIfNotAlreadyImportedTask process;
	public boolean completed = false;
	private final ImportExportModule importExportModule;

	public GetNewOrdersTask(ImportExportModule importExportModule, Date since)
			throws Exception {
		
		this.importExportModule = importExportModule;
		
		setName(String.format("%s Order Import", importExportModule
				.getOrdersName()));
		
		download = importExportModule.createDownloadOrdersTask();
		download.since = since;
		
		process = new SaveAsShadowOrdersIfNotAlreadyImportedTask(
				importExportModule);
		process.downloadOrdersTask = download;
	}

	@Override
	public Object call() throws Exception {
		call(download);
		
		if (isCancelling()) {
			acknowledgeCancel();
			return null;
		}
		
		call(process);
		
		completed = true;
		
		return null;
	}

	/**
	 * Call only after completion of task.
	 */
	public List<Order> getOrders() {
		return download.getOrders();
	}

	/**
	 * Call only after completion of task.
	 */
	public long[] getIds() {
		return SUtility.toLong(process.ids);
	}

	@Override
	public boolean isCancelAllowed() {
		return true;
	}

	/**
	 * Returns true only when the save step ran and counted no new shadow orders, so it returns
	 * false before call or after an early cancel.
	 */
	public boolean hasNoNewOrdersFound() {
		return process.hasZeroOrdersImported();
	}
}
