package com.selsavio.autoimport;

import com.selsavio.base.Task;
import com.selsavio.importing.ImportExportModule;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBString;
import com.selsavio.util.DBUnsetException;

import java.util.Date;

/**
 * Configuration that keeps its period and last import time in the module's settings, so both
 * survive a restart.
 */
public class ImportModuleAutoImportCfg extends AutoImportConfiguration {

	protected ImportExportModule module;
	protected static final String AUTOIMPORT_PERIOD = "AUTOIMPORT_PERIOD";
	protected static final String AUTOIMPORT_LASTTIME = "AUTOIMPORT_LASTTIME";

	
	public ImportModuleAutoImportCfg(ImportExportModule module) {
		this.module = module;
		// Must follow the module assignment, because setPeriod writes to the module.
		load(); //load the settings once the module is set
	}

	private void load() {
		Period loadedPeriod = (Period) Period.values.getByCode(new DBString(module.getSetting(AUTOIMPORT_PERIOD)));
		// A missing or unknown stored code falls back to OFF.
		if (loadedPeriod == null)
			loadedPeriod = Period.OFF;
		setPeriod(loadedPeriod);
	}

	@Override
	public Task createAutoImportTask() throws Exception {
		return new ImportModuleAutoImportTask(module, getLastAutoImportTime());
	}

	@Override
	public void setPeriod(Period period) {
		module.setSetting(AUTOIMPORT_PERIOD, period.code);
		super.setPeriod(period);
	}

	@Override
	public Date getLastAutoImportTime() {
		// Always read from the module settings, not the base field. An unset value reads as null.
		try {
			return new DBLong(module.getSetting(AUTOIMPORT_LASTTIME), true).asDate();
		} catch (DBUnsetException e) {
			return null;
		}
	}

	@Override
	public void setLastAutoImportTime(Date lastAutoImportTime) {
		module.setSetting(AUTOIMPORT_LASTTIME, new DBLong(lastAutoImportTime).toString());
		super.setLastAutoImportTime(lastAutoImportTime);
	}

	@Override
	public String getDescription() {
		return String.format("Auto-import of %s orders", module.getOrdersName());
	}

	@Override
	public String getName() {
		return module.getOrdersName();
	}

	
}
