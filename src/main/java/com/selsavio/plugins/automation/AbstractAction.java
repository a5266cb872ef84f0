/*
 * Base for automation actions. It holds progress counters that subclasses advance during perform,
 * and an automatic flag whose changes are broadcast to Observers such as ActionMenuItem. It also
 * builds a menu item whose clicks come back to this action as an ActionListener.
 */
package com.selsavio.plugins.automation;

import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.JMenuItem;

public abstract class AbstractAction extends Observable implements Action, ActionListener {
	protected ActionProgramInterface programInterface;
	protected int totalWork;
	protected int workDone;
	protected boolean enabled = true;

	public AbstractAction() {
		programInterface = ActionProgramInterface.getInstance();
	}

	public abstract String getName();

	public String getOrderMenuName() {
		return this.getName();
	}

	/**
	 * Finished just means the counters are equal, so with both at zero an action reads as finished
	 * before it starts.
	 */
	public boolean getFinished() {
		return this.workDone == this.totalWork;
	}

	public int getTotalWork() {
		return this.totalWork;
	}

	public int getWorkDone() {
		return this.workDone;
	}

	public abstract boolean perform();

	public abstract String getWorkTask();
	
	public void setAutomatic(boolean enabled) {
		this.enabled = enabled;
		this.setChanged();
		this.notifyObservers();
	}
	
	public boolean isAutomatic() {
		return this.enabled;
	}
	
	public JMenuItem getMenuItem() {
		ActionMenuItem menuItem = new ActionMenuItem(this);
		menuItem.setText(this.getName());
		menuItem.addActionListener(this);
		return menuItem;
	}
	
	public String toString() {
		return this.getName();
	}
}
