/*
 * Opening asks the stored plugin to show its own SWT configuration window on the main shell.
 */
package com.selsavio.ui.automation;

import com.selsavio.base.MainFrame;
import com.selsavio.plugins.automation.AutomationPlugin;

public class ConfigWindow {

	private final AutomationPlugin plugin;
	
	public ConfigWindow(AutomationPlugin plugin){
		this.plugin = plugin;
	}
	
	protected void open() {
		plugin.displaySwtConfigWindow(MainFrame.getShell());
	}

}
