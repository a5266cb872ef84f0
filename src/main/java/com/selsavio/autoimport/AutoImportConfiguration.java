package com.selsavio.autoimport;

import com.selsavio.base.ExceptionHandler;
import com.selsavio.base.SwtThread;
import com.selsavio.base.Task;
import com.selsavio.ui.messageconsole.MessageConsole;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

import org.eclipse.swt.widgets.Composite;

/**
 * Base for one auto-import source. Holds the period and last import time and fires "period" and
 * "lastAutoImportTime" property changes, which the controller and the views listen to.
 */
public abstract class AutoImportConfiguration implements ExceptionHandler {
	
	private Period period;
	private Date lastAutoImportTime;
	private PropertyChangeSupport propertyChangeSupport = new  PropertyChangeSupport(this);
	
	protected AutoImportController controller;

	public AutoImportConfiguration() {
		// Assigned directly rather than through setPeriod, so subclass overrides that use their
		// own fields are not called before those fields are set.
		period = Period.OFF;
	}
	
	/**
	 * Calling this more than once keeps the existing controller. After deactivate, a new
	 * controller is built.
	 */
	public void activate() {
		if (controller != null)
			return;
		controller = createController();
	}

	protected AutoImportController createController() {
		return new AutoImportController(this);
	}

	public void deactivate() {
		if (controller == null)
			return; 
		controller.disable();
		controller = null;
	}


	public Period getPeriod() {
		return period;
	}

	/**
	 * PropertyChangeSupport fires nothing when the old and new values are equal and non-null, so
	 * setting the same period again does not reschedule.
	 */
	public void setPeriod(Period period) {
		Period old = this.period;
		this.period = period;
		propertyChangeSupport.firePropertyChange("period", old, period);
	}

	public abstract Task createAutoImportTask() throws Exception;

	
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}
	
	public abstract String getName();
	
	public abstract String getDescription();
	
	public Composite buildSpecificPropetiesUI(Composite parent) {
		return null;
	}

	public Date getLastAutoImportTime() {
		return lastAutoImportTime;
	}

	public void setLastAutoImportTime(Date lastAutoImportTime) {
		Date old = this.lastAutoImportTime;
		this.lastAutoImportTime = lastAutoImportTime;
		propertyChangeSupport.firePropertyChange("lastAutoImportTime", old, lastAutoImportTime);
	}
	
	
	/**
	 * Messages go to the console on the SWT thread. Setting the period to OFF happens on the
	 * calling thread and stops later runs.
	 */
	public void handleException(final Throwable e) {
		final AutoImportConfiguration configuration = this;
		SwtThread.asyncExec(new Runnable() { public void run() {
			MessageConsole.addLineToHeader("Import Warnings", configuration.getName() + " Auto-import", "Unable to do auto-import: " + e.getMessage());
			MessageConsole.addLineToHeader("Import Warnings", configuration.getName() + " Auto-import", configuration.getName() + " Auto-import will be disabled.");
		}});
		
		//disable auto import for this configuration
		configuration.setPeriod(Period.OFF);
	}
	
}
