package com.selsavio.controllers;

import com.selsavio.base.SwtThread;

import org.eclipse.swt.widgets.Composite;

/**
 * class that controls a view.
 */
@SuppressWarnings("serial")
public class ViewController {

    /**
	 * The view name of the view.
	 */
	protected String viewName;

    /**
	 * The view controlled by this controller.
	 */
	protected Composite controlledView;

    /**
     * Constructs this view controller, initially with no view assigned.
     *
     * @param viewName Name of the view.
     */
    public ViewController (final String viewName) {
        // No view is assigned until setView is called.
        this.viewName = viewName;
    }

    /**
     * Sets the view controlled by this controller.
     *
     * @param view The view to be controlled.
     */
    public void setView (final Composite view) {
        this.controlledView = view;
    }

    /**
     * Returns the view that this controller controls.
     *
     * @return The view, or null if disposed.
     */
    public Composite getView () {
        // A disposed view is treated the same as no view.
        if (controlledView == null || controlledView.isDisposed()) {
            return null;
        } else {
            return controlledView;
        }
    }

    /**
     * Gets the view name.
     *
     * @return The view name.
     */
    public String getViewName () {
        return viewName;
    }

    /**
     * Tells if this controller's view is currently active.
     *
     * @return True if visible and active, otherwise false.
     */
    public boolean isActive () {
        // isVisible short-circuits first, so controlledView is non-null before getShell is called.
        return isVisible() && SwtThread.getDisplay().getActiveShell() == controlledView.getShell();
    }

    /**
     * Tells if this controller's view is currently visible.
     *
     * @return True if visible, otherwise false.
     */
    public boolean isVisible () {
        return controlledView != null && !controlledView.isDisposed() &&
                controlledView.isVisible();
    }

    /**
     * Forces the shell containing the controlled view to the front of the OS.
     */
    public void forceActive () {
        // Requires a non-null, undisposed view. A hidden view is left where it is.
        if (!controlledView.isVisible()) {
            return;
        }
        controlledView.getShell().forceActive();
    }
}
