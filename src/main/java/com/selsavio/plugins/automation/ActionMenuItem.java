/*
 * Swing menu item labeled with an action's name; it registers itself as an observer of that action
 * and hands the action back through getAutomationAction.
 */
package com.selsavio.plugins.automation;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JMenuItem;

public class ActionMenuItem extends JMenuItem implements Observer {
	Action action;
	
	public ActionMenuItem(Action action) {
		this.action = action;
		super.setText(action.getName());
		
		action.addObserver(this);
	}
	
	public Action getAutomationAction() {
		return action;
	}

	public void update(Observable o, Object arg) {
	}

}
