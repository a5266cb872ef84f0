/*
 * Contract for a user- or automation-run task: progress reporting for progress threads, a menu
 * item, its owning plugin, and an observable automatic flag.
 */
package com.selsavio.plugins.automation;

import java.util.Observer;

import javax.swing.JMenuItem;

public interface Action {
	public String getName();
	public String getOrderMenuName();
	public boolean getFinished();
	public int getTotalWork();
	public int getWorkDone();
	public boolean perform();
	public String getWorkTask();
	public JMenuItem getMenuItem();
	public AutomationPlugin getAutomationPlugin();
	public void setAutomatic(boolean enabled);
	public boolean isAutomatic();
	public void addObserver(Observer o);
}
