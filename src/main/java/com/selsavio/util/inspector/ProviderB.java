/*
 * Fixed, non-editable row named "provider B" with string value "B" and two drop-down choices.
 */
package com.selsavio.util.inspector;

class ProviderB extends InspectorRowProvider {
	public String getName() {
		return "provider B";
	}

	public Object getValue() {
		return "B";
	}

	public Class<?> getValueClass() {
		return String.class;
	}

	protected boolean isEditableSpecific() {
		return false;
	}
	public String[] getDropDownChoices() {
		return new String[]{"B", "B1"};
	}

}
