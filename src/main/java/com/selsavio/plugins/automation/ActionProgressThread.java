/*
 * Adapts an Action to SProgressThread: run executes perform on this thread, while the progress
 * getters read the action's live counters and task text.
 */
package com.selsavio.plugins.automation;

import com.selsavio.util.gui.SProgressThread;

public class ActionProgressThread extends SProgressThread {
	Action action;

	public ActionProgressThread(Action action) {
		this.action = action;
	}

	public boolean getFinished() {
		return this.action.getFinished();
	}

	public int getTotalWork() {
		return this.action.getTotalWork();
	}

	public int getWorkDone() {
		return this.action.getWorkDone();
	}

	public String getWorkTask() {
		return this.action.getWorkTask();
	}

	public void run() {
		this.action.perform();
	}
}
