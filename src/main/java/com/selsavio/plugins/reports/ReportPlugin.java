package com.selsavio.plugins.reports;

import com.selsavio.plugins.Plugin;
import com.selsavio.ui.reports.ReportsController;

/**
 * Plugin containing a report, which is a sub-specification
 *
 * You'll want to attach a ReportsController to the plugin
 * in the constructor that will specify column names, methods,
 * etc.
 *
 * See {@link net.sf.jasperreports.engine.JRDataSource} for more information
 * about the methods that are expected.
 */
public abstract class ReportPlugin extends Plugin
{
	/**
	 * Null unless a subclass constructor assigns it.
	 */
	protected ReportsController controller;

	public ReportsController getReportController()
	{
		return controller;
	}

	/**
	 * Tab #1 always
	 */
	public int getTabLocation()
	{
		// Every report plugin gets the reports tab, and hasTab is always true.
		return TAB_LOCATION_REPORTS;
	}

	/**
	 * Forced yes for this type of plugin
	 */
	@Override
	public boolean hasTab()
	{
		return true;
	}
}
