/*
 * Presents a group of row providers as one row by merging their answers: where every row agrees,
 * the shared value is returned, and otherwise a fallback such as "<multiple names>", a blank,
 * String.class or ERRONEOUS. Edits go to each wrapped row. Children are built by matching the
 * rows' children position by position into nested wrappers kept in a StableWrapperArray, so a
 * wrapper at a surviving index stays the same object between calls.
 */
package com.selsavio.util.inspector;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class InspectorRowProviderWrapper extends InspectorRowProvider {
	/**
	 * setActual stores the caller's list itself, so later changes to that list show through here.
	 */
	private ArrayList<InspectorRowProvider> actualRows = new ArrayList<InspectorRowProvider>();
	/**
	 * Kept between getChildren calls so that a caller holding a child wrapper still has the same
	 * object after its rows are replaced.
	 */
	private final StableWrapperArray children = new StableWrapperArray();
	public InspectorRowProviderWrapper() {}
	public void setActual(ArrayList<InspectorRowProvider> actualRows) {
		this.actualRows = actualRows;
	}
	public ArrayList<InspectorRowProvider> getActual() {
		return this.actualRows;
	}
	public String getName() {
		// With no rows the name stays null and "<no name>" is returned.
		String name = null;
		for (InspectorRowProvider row: actualRows) {
			String thisName = row.getName();
			if (name == null) name = thisName;
			else if (!name.equals(thisName)) return "<multiple names>";
		}
		if (name == null) return "<no name>";
		else return name;
	}
	public String getNature() {
		// Null comes back both when the rows disagree and when there are no rows.
		String nature = null;
		for (InspectorRowProvider row: actualRows) {
			String thisName = row.getNature();
			if (nature == null) nature = thisName;
			else if (!nature.equals(thisName)) return null;
		}
		if (nature == null) return null;
		else return nature;
	}
	public Object getValue() {
		Object value = null;
		// The fallback for mixed values is FALSE only when every row reports Boolean, and ""
		// otherwise; for example, values "A" and "B" give "".
		Object def = getValueClass() == Boolean.class ? Boolean.FALSE : "";
		// A flag, not a null check, marks the first row, so a null first value still counts as a
		// value to compare against.
		boolean first = true;
		for (InspectorRowProvider row: actualRows) {
			Object thisValue = row.getValue();
			if (first) { value = thisValue; first = false; }
			else if (value == null ? thisValue != null : !value.equals(thisValue)) return def;
		}
		return value;
	}
	public Object getDisplayValue() {
		Object value = null;
		boolean first = true;
		for (InspectorRowProvider row: actualRows) {
			Object thisValue = row.getDisplayValue();
			if (first) { value = thisValue; first = false; }
			else if (value == null ? thisValue != null : !value.equals(thisValue)) return "";
		}
		return value;
	}
	public Class<?> getValueClass() {
		Class<?> valueClass = null;
		for (InspectorRowProvider row: actualRows) {
			Class<?> thisValueClass = row.getValueClass();
			if (valueClass == null) valueClass = thisValueClass;
			else if (!valueClass.equals(thisValueClass)) return String.class; 
		}
		return valueClass;
	}
	protected boolean isEditableSpecific() {
		// Editable only if every row is; an empty list counts as editable.
		for (InspectorRowProvider row : actualRows) {
			if (!row.isEditableSpecific()) return false;
		}
		return true;
	}
	public boolean isSet() {
		for (InspectorRowProvider row : this.actualRows) {
			if (row.isSet()) return true;
		}
		return false;
	}
	public InspectorRowProvider[] getChildren() {
		if (actualRows.size() == 0) {
			children.setSize(0);
			return children.toArray();
		}
		// The first row's children act as the template. Child i is kept only if every other row
		// has a child at i with the identical value class and an equal name. The first mismatch
		// ends the whole scan, so for children (x,y,z) and (x,q) only x survives.
		InspectorRowProvider base = actualRows.get(0);
		Object baseChildren[] = base.getChildren();
		if (baseChildren == null) {
			children.setSize(0);
			return children.toArray();
		}
		int matchCount = 0;
		
		outer: for (int i=0; i<baseChildren.length; i++) {
			ArrayList<InspectorRowProvider> thisRowProviders = new ArrayList<InspectorRowProvider>(); 
			InspectorRowProvider thisBaseChild = (InspectorRowProvider)baseChildren[i];
			thisRowProviders.add(thisBaseChild);

			for (int j = 1; j < actualRows.size(); j++) {
				InspectorRowProvider thisRow = actualRows.get(j);
				Object[] theseChildren = thisRow.getChildren();
				if (theseChildren == null) break outer;
				else if (i >= theseChildren.length) break outer;
				InspectorRowProvider otherChild = (InspectorRowProvider)theseChildren[i];
				if (thisBaseChild.getValueClass() != otherChild.getValueClass()) break outer;
				if (!thisBaseChild.getName().equals(otherChild.getName())) break outer;
				thisRowProviders.add(otherChild);
			}
			matchCount = i+1;
			// Growing one slot at a time keeps an existing wrapper at this index instead of
			// replacing it.
			if (children.size() < matchCount)  {
				children.setSize(matchCount);
			}
			children.get(matchCount-1).setActual(thisRowProviders);
		}
		// Drops wrappers left over from an earlier, longer result.
		children.setSize(matchCount);
		for (int i = 0 ; i < children.size(); i++) {
			children.get(i).setParent(this);
		}
		return children.toArray();
	}
	public boolean hasChildren() {
		// Rebuilds the merged children on every call.
		return getChildren().length > 0;
	}
	public void setValue(Object value) {
		// Does nothing unless every row is editable; otherwise each row gets the same value.
		if (!this.isEditableSpecific()) return;
		for (InspectorRowProvider row : actualRows) {
			row.setValue(value);
		}
	}
	public String[] getDropDownChoices() {
		// Union of the rows' choices in first-seen order with duplicates kept once, so ProviderA
		// and ProviderB give A, A1, A2, B, B1.
		LinkedHashSet<String> choices = new LinkedHashSet<String>();
		for (int i = 0; i < actualRows.size(); i++) {
			String[] altChoices = actualRows.get(i).getDropDownChoices();
			if (altChoices != null) {
				for (int j = 0; j < altChoices.length; j++) {
					choices.add(altChoices[j]);
				}
			}
		}
		return choices.toArray(new String[]{});
	}
	public boolean isReadOnlyDropDown() {
		for (InspectorRowProvider row : actualRows) {
			if (!row.isReadOnlyDropDown()) return false;
		}
		return true;
	}
	public InspectorRowStatus getValueStatus() {
		// Any disagreement, even between two warnings, yields ERRONEOUS; an empty list gives null.
		InspectorRowStatus lastStatus = null;
		for (InspectorRowProvider row : actualRows) {
			InspectorRowStatus thisStatus = row.getValueStatus();
			if (lastStatus == null) lastStatus = thisStatus;
			else if (lastStatus != thisStatus) return InspectorRowStatus.ERRONEOUS;
		}
		return lastStatus;
	}

	//This is for the use of the views which need to look at the base class, to know which kind of view to give the individual (or grouped) row/column 
	public Class<?> getActualClass() {
		// Null when the rows are of different classes or there are none.
		Class<?> clz = null;
		for (InspectorRowProvider row : actualRows) {
			if (clz == null) clz = row.getClass();
			else if (clz != row.getClass()) return null;
		}
		return clz;
	} 
}
