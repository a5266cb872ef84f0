package com.selsavio.plugins.reports;

import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRPropertiesHolder;
import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.JRPropertyExpression;

/**
 * A field hosted by a ReportSourceNamedDataSource, that represents a particular column.
 * 
 * The fields instantiate with two names: a human-readable description and
 * the "identifier", which is the instance object class-specific name
 */

public class ReportSourceNamedField implements JRField
{
	/**
	 * Shown to users. The identifier is what getName returns.
	 */
	private String humanName;
	private String identifier;
	private Class fieldClass;
	private String fieldClassName;
	
	/**
	 * Description comes first and the identifier second. Swapping them changes which name the
	 * report matches.
	 */
	public ReportSourceNamedField(String description, String name, Class valueClass, String valueClassName)
	{
		humanName = description;
		identifier = name;
		fieldClass = valueClass;
		fieldClassName = valueClassName;
	}
	
	public String getDescription() {
		return humanName;
	}

	public String getName() {
		// Must match the field name used in the report design.
		return identifier;
	}

	public Class getValueClass() {
		return fieldClass;
	}

	public String getValueClassName() {
		return fieldClassName;
	}

	public void setDescription(String desc) {
		humanName = desc;
	}

	/* Not needed */
	public JRPropertiesHolder getParentProperties() { return null; }
	/**
	 * No properties: the map is null, consistent with hasProperties returning false.
	 */
	public JRPropertiesMap getPropertiesMap() { return null; }
	public boolean hasProperties() { return false; }
	public JRPropertyExpression[] getPropertyExpressions() { return null; }
	/**
	 * Returns null instead of a copy.
	 */
	public Object clone(){ return null; }
}
