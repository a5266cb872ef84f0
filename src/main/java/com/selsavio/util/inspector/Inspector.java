/*
 * Base for inspector controllers backed by a tree viewer that control when refreshes run and batch
 * the tree's redraws. update(false) is skipped once for each overrideOneUpdate token and blocked
 * while pushUpdateOverride calls outnumber popUpdateOverride; update(true) bypasses both checks.
 * The subclass's _update runs inside a nested redraw stop, so the tree repaints when the outermost
 * stop is popped.
 */
package com.selsavio.util.inspector;

import com.selsavio.controllers.ShellController;
import com.selsavio.ui.orders.OrderInspectorModel;

import org.eclipse.jface.viewers.TreeViewer;

public abstract class Inspector extends ShellController {

	private InspectorModel model; 
	private int redrawStop;
	/**
	 * Pending one-shot skips, each consumed by one non-forced update.
	 */
	private int updateOverrideCounters = 0;
	/**
	 * Nesting depth of update blocking; non-forced updates return while it is above zero.
	 */
	private int updateOverride = 0;
	
	public Inspector(String id) {
		super(id);
	}

	protected void setModel(OrderInspectorModel model) {
		this.model = model;
	}
	protected InspectorModel getModel() {
		return model;
	}

	public synchronized void update(boolean force) {
		// A one-shot token is consumed first, even if blocking is also active.
		if (!force && updateOverrideCounters > 0) {
			updateOverrideCounters--;
			return;
		}
		if (!force && updateOverride > 0) {
			return;
		}
		pushRedrawStop();
		try {
			// popRedrawStop runs in finally, so redraw resumes even if _update throws.
			_update(force);
		} finally {
			popRedrawStop();
		}
	}
	public void update() {
		update(false);
	}
	
	protected abstract void _update(boolean force);
	
	public synchronized void overrideOneUpdate() {
		updateOverrideCounters++;
	}

	public synchronized void pushUpdateOverride() {
		updateOverride++;
	}
	
	public synchronized void popUpdateOverride() {
		updateOverride--;
	}
	
	/**
	 * Only the outermost push and pop toggle redraw; e.g. push, push, pop, pop turns redraw off at
	 * the first call and back on at the last. The counter changes even when there is no view.
	 */
	protected synchronized void pushRedrawStop() {
		if (redrawStop == 0)
			if (getView() != null)
				getTreeViewer().getTree().setRedraw(false);
		redrawStop++;
	}
	
	protected synchronized void popRedrawStop() {
		redrawStop--;
		if (redrawStop == 0)
			if (getView() != null)
				getTreeViewer().getTree().setRedraw(true);
	}
	public abstract TreeViewer getTreeViewer();
}
