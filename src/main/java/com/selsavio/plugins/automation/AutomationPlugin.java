/*
 * Plugin owning a list of actions whose automatic flag follows one stored IS_ENABLED setting.
 * setAutomatic saves the setting and pushes it to every action, and initialize pushes the saved
 * value to them before the base initialization.
 */
package com.selsavio.plugins.automation;

import com.selsavio.plugins.Plugin;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public abstract class AutomationPlugin extends Plugin {

	public static final String PREF_IS_ENABLED = "IS_ENABLED";

	protected List<Action> actions;
	
	public List<Action> getActions() {
		return this.actions;
	}
	
	public abstract String getName();

	public void setAutomatic(boolean automatic) {
		this.setSetting(PREF_IS_ENABLED, Boolean.toString(automatic));
		
		for (Action action : this.actions) {
			action.setAutomatic(automatic);
		}
	}

	public boolean isAutomatic() {
		// Any value other than "true", in any letter case and including null, reads as false.
		return Boolean.valueOf(this.getSetting(PREF_IS_ENABLED));
	}

	public abstract void save() throws AutomationException;

	public abstract String getHelpText();
	
	public boolean initialize() {
		for (Action action : this.actions) {
			action.setAutomatic(this.isAutomatic());
		}
		
		return super.initialize();
	}

	public abstract void displaySwtConfigWindow(Shell parent);
}
