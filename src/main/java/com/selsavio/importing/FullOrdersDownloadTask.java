/*
 * Runs two tasks in sequence: a module-supplied task re-downloads the given source ids, then a
 * save task stores the fetched orders as shadow orders, and getIds returns their keys. The
 * constructor links the save task to the download task, so the download must run first.
 */
package com.selsavio.importing;

import com.selsavio.base.Task;
import com.selsavio.util.SUtility;

public class FullOrdersDownloadTask extends Task {
	private SaveAsShadowOrdersTask process;
	private DownloadGivenOrdersTask redownload;
	private ImportExportModule importExportModule;

	public FullOrdersDownloadTask(ImportExportModule importExportModule,
			long[] sourceIds) {
		
		this.importExportModule = importExportModule;
		redownload = null;
		try {
			redownload = importExportModule.createDownloadGivenOrdersTask();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		redownload.ids = sourceIds;
		
		process = new SaveAsShadowOrdersTask(importExportModule);
		process.downloadOrdersTask = redownload;
	}

	public Object call() throws Exception {
		call(redownload);
		
		// A cancel after the download skips saving entirely.
		if (isCancelling()) {
			acknowledgeCancel();
			return null;
		}
		
		call(process);
		
		return null;
	}
	
	public long[] getIds() {
		return SUtility.toLong(process.ids);
	}

	@Override
	public boolean isCancelAllowed() {
		return true;
	}
}
