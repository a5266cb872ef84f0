/*
 * Adapts a FieldDescription into the value operations of an inspector row for the target object
 * held by the given OrderInspectorRow. Reading takes the accessor value, applies the optional
 * property-to-editor transformer, then maps it to an option label or unwraps a DBString. Display
 * uses the effective accessor and display transformer when they are set, and shows "" as "<not
 * set>". Writing reverses the path: editor-to-property transformer, label-to-value lookup, then
 * the accessor. The editable condition is handed to the source row once, at construction.
 */
package com.selsavio.data;

import com.selsavio.util.DBString;
import com.selsavio.util.DBType;
import com.selsavio.util.inspector.InspectorRowProvider;
import com.selsavio.util.inspector.InspectorRowStatus;

public class InspectorRowBaseFromFieldDescription {

  private FieldDescription description;

  private OrderInspectorRow sourceInspector;

  public InspectorRowBaseFromFieldDescription(FieldDescription description, OrderInspectorRow sourceInspector) {
    this.description = description;
    this.sourceInspector = sourceInspector;
    check(description);
    this.sourceInspector.setEditableCondition(description.getEditableCondition());
  }

  private Object getTargetObject() {
    return sourceInspector.getTargetObject();
  }

  /**
   * Rejects only a description that has an accessor but neither class; a description with no
   * accessor passes.
   */
  private void check(FieldDescription description) {
    if (description.getPropertyClass() == null &&
        description.getEditorValueClass() == null &&
        description.getAccessor() != null)
      throw new AssertionError(description + " should have either propertyClass or editorValueClass set");
  }

  public String getName() {
    return description.getDisplayName();
  }

  public String getNature() {
    return description.getNature(getTargetObject());
  }

  public Object getEditorValue() {
    return getEditorValue(getRawValue());
  }

  public Object getEffectiveValueOrRawValue() {
    return description.getEffectiveValueAccessor() != null ? getEffectiveValue() : getRawValue();
  }

  /**
   * With options, the first value equal to the transformed value gives the label at the same
   * index; values [A, B] with labels ["a", "b"] show B as "b". An unmatched value other than
   * emptyValue shows as its toString, and null or emptyValue shows as "". Without options, a
   * DBString becomes a String through toString("").
   */
  private Object getEditorValue(Object value) {
    if (description.getPropertyToEditorValue() != null) {
      value = description.getPropertyToEditorValue().transform(value);
    }
    if (description.isOptions()) {
      int i = 0;
      Object optionsLabel = null;
      for (Object optionValue : description.getOptionsValues()) {
        if (optionValue.equals(value)) {
          optionsLabel = description.getOptionsLabels()[i];
          break;
        }
        i++;
      }
      if (optionsLabel != null) {
        return optionsLabel;
      }
      return value != null && !description.getEmptyValue().equals(value) ? value.toString() : "";
    } else {
      if (value instanceof DBString) {
        return ((DBString) value).toString("");
      }
      return value;
    }
  }

  /**
   * A display transformer, when set, replaces the editor conversion entirely. Only an exact ""
   * becomes "<not set>".
   */
  public Object getDisplayValue() {
    Object result = null;
    if (description.getValueToDisplayValue() != null) {
      result = description.getValueToDisplayValue().transform(getEffectiveValueOrRawValue());
    } else {
      result = getEditorValue(getEffectiveValueOrRawValue());
    }
    return "".equals(result) ? "<not set>" : result;
  }

  /**
   * Without an accessor the value is "", so the row shows "<not set>".
   */
  private Object getRawValue() {
    if (description.getAccessor() == null)
      return "";
    return description.getAccessor().getValue(getTargetObject());
  }

  private Object getEffectiveValue() {
    if (description.getEffectiveValueAccessor() == null)
      return "";
    return description.getEffectiveValueAccessor().getValue(getTargetObject());
  }

  public Class getValueClass() {
    if (description.isOptions())
      return String.class;
    return description.getEditorValueClass() != null ? description.getEditorValueClass() : description.getPropertyClass();
  }

  /**
   * A DBType decides for itself; any other value counts as set when non-null. The "" returned
   * without an accessor counts as set.
   */
  public boolean isSet() {
    Object value = getRawValue();
    if (value instanceof DBType) {
      return ((DBType) value).isSet();
    }
    return value != null;
  }

  /**
   * With options the transformed value is cast to String. "<not set>", "" or null store
   * emptyValue, a matching label stores its option value, and any other text is stored as a
   * DBString. Without options the transformed value is written as is.
   */
  public void setValue(Object value) {
    if (description.getEditorValueToProperty() != null) {
      value = description.getEditorValueToProperty().transform(value);
    }
    if (description.isOptions()) {
      String s = (String) value;
      if ("<not set>".equals(s) || "".equals(s) || s == null) {
        description.getAccessor().setValue(getTargetObject(), description.getEmptyValue());
      } else {
        int i = 0;
        Object optionsValue = null;
        for (String label : description.getOptionsLabels()) {
          if (label.equals(s)) {
            optionsValue = description.getOptionsValues()[i];
            break;
          }
          i++;
        }
        if (optionsValue != null) {
          description.getAccessor().setValue(getTargetObject(), optionsValue);
        } else
          // user input
          description.getAccessor().setValue(getTargetObject(), new DBString(s));
      }
    } else {
      description.getAccessor().setValue(getTargetObject(), value);
    }
  }

  public String getToolTip() {
    return description.getToolTip();
  }

  public String[] getDropDownChoices() {
    return description.getOptionsLabels();
  }

  public boolean isReadOnlyDropDown() {
    return !description.isUserInputAllowed();
  }

  /**
   * Without a validation condition the status is always NORMAL.
   */
  public InspectorRowStatus getValueStatus() {
    if (description.getValidationCondition() != null) {
      return isValidValue();
    }
    return InspectorRowStatus.NORMAL;
  }


  private InspectorRowStatus isValidValue() {
    return description.isValid(getTargetObject()) ? InspectorRowStatus.NORMAL : InspectorRowStatus.ERRONEOUS;
  }

  /**
   * Builds new rows on each call; every child row gets this row's order and the source row as its
   * parent.
   */
  public InspectorRowProvider[] getChildren() {
    OrderInspectorRow[] rows = new OrderInspectorRow[description.getChildren().length];
    for (int i = 0; i < description.getChildren().length; i++) {
      rows[i] = description.getChildren()[i].inspectorRow();
    }

    for (OrderInspectorRow row : rows) {
      row.setOrder(sourceInspector.getOrder());
      row.setParent(sourceInspector);
    }

    return rows;
  }
  
  public boolean hasChildren() {
    return description.getChildren().length > 0;
  }
  
}
