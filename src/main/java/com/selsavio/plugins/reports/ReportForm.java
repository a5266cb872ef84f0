/*
 * Pairs a report name with the raw bytes of its jrxml design and compiles them with JasperReports
 * on demand.
 */
package com.selsavio.plugins.reports;

import java.io.ByteArrayInputStream;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

/**
 * A report design as shown on the report list: its name and the jrxml source it is compiled from.
 */
public class ReportForm
{
	private final String reportName;
	/**
	 * The jrxml design as loaded, kept uncompiled until loadForm is called.
	 */
	private final byte[] jrxml;

	public ReportForm(String name, byte[] jrxml)
	{
		this.reportName = name;
		this.jrxml = jrxml;
	}

	public String getReportName()
	{
		return reportName;
	}

	/**
	 * Compiles the jrxml design. Each call compiles it afresh.
	 */
	public JasperReport loadForm() throws JRException
	{
		// Nothing is cached, so each call parses and compiles the bytes again; an invalid design
		// fails here with a JRException, not when the form is built.
		return JasperCompileManager.compileReport(new ByteArrayInputStream(jrxml));
	}
}
