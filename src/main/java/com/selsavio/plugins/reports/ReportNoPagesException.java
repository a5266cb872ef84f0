/*
 * Signals a report with no pages and carries a fixed message for the user.
 */
package com.selsavio.plugins.reports;

/**
 * The report has nothing to show; the message is shown to the user.
 */
public class ReportNoPagesException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReportNoPagesException() {
		super("The report has no pages: no orders match it.");
	}
}
