/*
 * Lazily created, process-wide ModuleProgramInterface handed to every AbstractAction; getInstance
 * is synchronized, so concurrent first calls create only one.
 */
package com.selsavio.plugins.automation;

import com.selsavio.plugins.ModuleProgramInterface;

public class ActionProgramInterface extends ModuleProgramInterface {
	private static ActionProgramInterface globalInterface = null;

	private ActionProgramInterface() {
		super();
	}

	public synchronized static ActionProgramInterface getInstance() {
		if (globalInterface == null)
			globalInterface = new ActionProgramInterface();

		return globalInterface;
	}
}
