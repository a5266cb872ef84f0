/*
 * Fixed, non-editable row named "provider A" with string value "A" and three drop-down choices.
 */
package com.selsavio.util.inspector;

class ProviderA extends InspectorRowProvider {
	public String getName() {
		return "provider A";
	}

	public Object getValue() {
		return "A";
	}

	public Class<?> getValueClass() {
		return String.class;
	}

	protected boolean isEditableSpecific() {
		return false;
	}
	public String[] getDropDownChoices() {
		return new String[]{"A", "A1", "A2"};
	}

}
