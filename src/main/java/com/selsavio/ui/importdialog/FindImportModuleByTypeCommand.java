/*
 * Finds an import/export plugin by its importer combo line. find scans the plugins, skips any
 * without a combo line, and returns the first whose line equals importType, also storing it in
 * module. If nothing matches, both the result and module are null.
 */
package com.selsavio.ui.importdialog;

import com.selsavio.importing.ImportExportModule;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;

import java.util.Iterator;

public class FindImportModuleByTypeCommand {

	public String importType; //IN
	public ImportExportModule module; //OUT

	public ImportExportModule find() {
		module = null;
		
		Iterator<Plugin> pi = PluginManager.importExportModuleIterator();
		
		while (pi.hasNext()) {
			ImportExportModule iem = (ImportExportModule) pi.next();
			if (!iem.hasImporterComboLine()) {
				continue;
			}
			String line = iem.getParserComboLine();
			if (line.equals(importType)) {
				module = iem;
				break;
			}
		}
		
		return module;
	}
	
}
