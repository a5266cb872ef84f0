package com.selsavio.autoimport;

import com.selsavio.importing.GetNewOrdersTask;
import com.selsavio.importing.ImportExportModule;
import com.selsavio.importing.ImportSelectedOrdersTask;

import java.util.Date;

/**
 * Fetches new orders since the last import, then imports them by id.
 */
public class ImportModuleAutoImportTask extends AutoImportTask {

	
	private ImportSelectedOrdersTask importTask;
	private GetNewOrdersTask getNewOrdersTask;
	private ImportExportModule importer;
	
	public ImportModuleAutoImportTask(ImportExportModule importer, Date since) throws Exception {
		this.importer = importer;
		setName(String.format("Auto-import of %s orders", getOrdersName()));
		trace.info(String.format("Auto-import of %s orders since %s", getOrdersName(), since));
		// Built eagerly, so a failure here surfaces when the controller creates the task. The
		// controller then disables auto-import.
		getNewOrdersTask = importer.createGetNewOrdersTask(since);
	}
	

	@Override
	public void doImport() throws Exception {
		
		call(getNewOrdersTask);
		
		// Stops before importing if the run was cancelled during the fetch.
		if (isCancelling()) {
			acknowledgeCancel();
			return;
		}
		
		importTask = importer.createImportSelectedOrdersTask(getNewOrdersTask.getIds());
		// Turned off because no user is expected to answer during a timed run.
		importTask.askOverwrite = false;
		call(importTask);
	}

	
	@Override
	protected String getImporterName() {
		return importer.getOrdersName();
	}
	
	@Override
	protected long[] getImportedIds() {
		return importTask.getImportedIds();
	}
	
	@Override
	protected String getOrdersName() {
		return importer.getOrdersName();
	}

	@Override
	public int getImportedOrdersCount() {
		return getImportedIds().length;
	}
	
	@Override
	public boolean isCancelAllowed() {
		return true;
	}
	
}
