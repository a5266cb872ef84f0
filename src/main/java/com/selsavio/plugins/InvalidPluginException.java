/*
 * Checked exception holding the program version and the plugin's version string, with no message
 * set.
 */
package com.selsavio.plugins;

public class InvalidPluginException extends Exception {

	public String programVersion;
	public String pluginVersion;
	
	public InvalidPluginException(String programVersion, String pluginVersion){
		this.programVersion = programVersion;
		this.pluginVersion = pluginVersion;
	}
}
