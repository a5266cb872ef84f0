/*
 * Describes one field of a domain object for an inspector UI. It covers which property to read and
 * write through a PropertyAccessor, how a value converts between property, editor and display
 * form, an optional fixed list of choices, and criteria for editability and validity. Most setters
 * return this, so a description is built by chaining calls. Descriptions form a tree: setChildren
 * also sets each child's parent, InspectorLink walks that parent chain to build section paths, and
 * copy() duplicates the tree. InspectorRowBaseFromFieldDescription reads these settings to show
 * and edit the value on a target object.
 */
package com.selsavio.data;

import com.selsavio.data.criteria.Criteria;
import com.selsavio.data.criteria.NotEmpty;
import com.selsavio.data.criteria.PropertyCriteria;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.util.GeneralPropertyAccessor;
import com.selsavio.util.PropertyAccessor;
import com.selsavio.util.SUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.commons.collections.Transformer;

public class FieldDescription implements Cloneable {

  /**
   * Defaults to empty. It is used as the row name and link text, and as one path segment in the
   * links of every descendant.
   */
  private String displayName = "";

  private String propertyName;

  /**
   * When non-null, getNature returns this as is instead of deriving a nature from the target's
   * class and the property name.
   */
  private String natureOverride;

  private PropertyAccessor accessor;

  /**
   * Optional second accessor. When set, the displayed value is read through it instead of the main
   * accessor, but editing still writes through the main accessor.
   */
  private PropertyAccessor effectiveValueAccessor;

  private Class propertyClass;

  /**
   * Takes precedence over propertyClass when a row reports its value class, unless the field has
   * options, which are always Strings.
   */
  private Class editorValueClass;

  private Transformer editorValueToProperty;

  private Transformer propertyToEditorValue;

  private Transformer valueToDisplayValue;

  /**
   * Starts as Criteria.TRUE, so a field is editable until a condition is set; addEditableCondition
   * ANDs further conditions onto it.
   */
  private Criteria editableCondition = Criteria.TRUE;

  private String toolTip = "";

  /**
   * Parallel to optionsValues: label i shows value i, and setOptions enforces equal lengths.
   */
  private String[] optionsLabels;

  private Object[] optionsValues;

  /**
   * Written to the property when the user picks a blank or "<not set>" choice, and shown as ""
   * when the property holds it.
   */
  private Object emptyValue;

  /**
   * False makes the drop-down read-only; when true, text matching no label is stored as a
   * DBString.
   */
  private boolean isUserInputAllowed = true;

  private Integer defaultWidth;

  /**
   * Null until setChildren is called; getChildren returns an empty array in that case.
   */
  private FieldDescription[] children;

  private FieldDescription parent;

  private Transformer toCsvString;

  private Transformer fromCsvString;

  /**
   * Null means every target counts as valid.
   */
  private Criteria validationCondition;

  public FieldDescription() {
  }

  public String getDisplayName() {
    return displayName;
  }

  public FieldDescription setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public PropertyAccessor getAccessor() {
    return accessor;
  }

  public FieldDescription setAccessor(PropertyAccessor accessor) {
    this.accessor = accessor;
    return this;
  }

  public PropertyAccessor getEffectiveValueAccessor() {
    return effectiveValueAccessor;
  }

  public void setEffectiveValueAccessor(PropertyAccessor effectiveValueAccessor) {
    this.effectiveValueAccessor = effectiveValueAccessor;
  }

  public Class getPropertyClass() {
    return propertyClass;
  }

  public FieldDescription setPropertyClass(Class propertyClass) {
    this.propertyClass = propertyClass;
    return this;
  }

  public Class getEditorValueClass() {
    return editorValueClass;
  }

  public FieldDescription setEditorValueClass(Class editorValueClass) {
    this.editorValueClass = editorValueClass;
    return this;
  }

  public Transformer getEditorValueToProperty() {
    return editorValueToProperty;
  }

  public Transformer getPropertyToEditorValue() {
    return propertyToEditorValue;
  }

  public FieldDescription setEditorToPropertyTransformers(Transformer editorValueToProperty, Transformer propertyToEditorValue) {
    this.editorValueToProperty = editorValueToProperty;
    this.propertyToEditorValue = propertyToEditorValue;
    return this;
  }

  public FieldDescription setEditable(Criteria editableCondition) {
    this.editableCondition = editableCondition;
    return this;
  }

  public String getToolTip() {
    return toolTip;
  }

  public FieldDescription setToolTip(String toolTip) {
    this.toolTip = toolTip;
    return this;
  }

  // editor displays labels (which are strings) but allows to choose values
  public FieldDescription setOptions(String[] optionsLabels, Object[] optionsValues, Object emptyValue,
                                     boolean isUserInputAllowed) {
    this.optionsLabels = optionsLabels;
    this.optionsValues = optionsValues;
    this.isUserInputAllowed = isUserInputAllowed;
    this.emptyValue = emptyValue;
    // A null array, or a length mismatch such as 3 labels with 2 values, throws AssertionError
    // rather than an Exception subtype.
    if (optionsLabels == null || optionsValues == null)
      throw new AssertionError("Options labels and values shoud be not null");
    if (optionsLabels.length != optionsValues.length)
      throw new AssertionError("Options labels and values shoud have the same size");
    return this;
  }

  // in that case labels would be used from value.toString()
  public FieldDescription setOptions(Object[] optionsValues, Object emptyValue, boolean isUserInputAllowed) {
    // Delegates to the four-argument form, so the same null and length checks apply.
    setOptions(SUtility.toString(optionsValues), optionsValues, emptyValue, isUserInputAllowed);
    return this;
  }

  public String[] getOptionsLabels() {
    return optionsLabels;
  }

  public boolean isOptions() {
    // An empty labels array counts as no options, so rows then fall back to plain value editing.
    return getOptionsLabels() != null && getOptionsLabels().length > 0;
  }

  public Object[] getOptionsValues() {
    return optionsValues;
  }

  public boolean isUserInputAllowed() {
    return isUserInputAllowed;
  }

  public Object getEmptyValue() {
    return emptyValue;
  }

  public Integer getDefaultWidth() {
    return defaultWidth;
  }

  public FieldDescription setDefaultWidth(Integer defaultWidth) {
    this.defaultWidth = defaultWidth;
    return this;
  }

  public static String getBaseObjectClassShortName(Object object) {
    return object.getClass().getSimpleName();
  }

  public String getNature(Object targetObject) {
    // The override wins. Otherwise the nature is "<SimpleClassName>.<propertyName>", so an
    // OrderBox target with property "weight" gives "OrderBox.weight". It is null for other target
    // types or when no property name is set.
    return getNatureOverride() != null ? getNatureOverride() : getNatureFromPropertyName(targetObject);
  }

  private String getNatureFromPropertyName(Object targetObject) {
    return getPropertyName() != null && isOneOfOrderOrderBoxOrOrderItem(targetObject) ? getBaseObjectClassShortName(targetObject) +
                                                                                        "." +
                                                                                        getPropertyName() : null;
  }

  private boolean isOneOfOrderOrderBoxOrOrderItem(Object targetObject) {
    return targetObject instanceof Order || targetObject instanceof OrderBox || targetObject instanceof OrderItem;
  }

  /**
   * Uses the same object as both the base, which decides the path prefix, and the target, which
   * decides the nature.
   */
  private InspectorLink inspectorLink(Object baseObject) {
    return inspectorLink(baseObject, baseObject);
  }

  public InspectorLink inspectorLink(Object baseObject, Object targetObject) {
    InspectorLink link = new InspectorLink().setFromFieldDescription(this, baseObject, targetObject);
    return link;
  }

  public String inspectorLinkHtml(Object baseObject) {
    InspectorLink link = inspectorLink(baseObject);
    return link.getHtml();
  }

  public FieldDescription setPropertyName(String propertyName) {
    this.propertyName = propertyName;
    return this;
  }

  public String getPropertyName() {
    return propertyName;
  }

  /**
   * The accessor is built from these arguments, so a later setPropertyName changes the nature and
   * links but not the property actually read or written.
   */
  public FieldDescription setProperty(String propertyName, Class propertyClass) {
    setPropertyName(propertyName);
    setPropertyClass(propertyClass);
    setAccessor(new GeneralPropertyAccessor(propertyName, propertyClass));
    return this;
  }

  /**
   * Sets only the display accessor; propertyName and the main accessor are unchanged, so the
   * nature and links still refer to the main property.
   */
  public FieldDescription setEffectiveProperty(String propertyName, Class propertyClass) {
    setEffectiveValueAccessor(new GeneralPropertyAccessor(propertyName, propertyClass));
    return this;
  }

  /**
   * Same as the two-argument form, but passes the transformer through to GeneralPropertyAccessor.
   */
  public FieldDescription setProperty(String propertyName, Class propertyClass, Transformer targetObjectTransformer) {
    setPropertyName(propertyName);
    setPropertyClass(propertyClass);
    setAccessor(new GeneralPropertyAccessor(propertyName, propertyClass, targetObjectTransformer));
    return this;
  }

  public FieldDescription setValueToDisplayValue(Transformer valueToDisplayValue) {
    this.valueToDisplayValue = valueToDisplayValue;
    return this;
  }

  public Transformer getValueToDisplayValue() {
    return valueToDisplayValue;
  }

  /**
   * Each row must be {propertyName String, Class, FieldDescription}, or the casts fail. A fresh
   * accessor reads each property, and a link is added, in row order, for every value
   * SUtility.isNotSetOrEmpty reports. An empty table gives an empty list.
   */
  public static ArrayList<String> getRequiredFieldText(Object[][] requiredFields, OrderItem targetObject) {
    ArrayList<String> requirements = new ArrayList<String>();
    for (Object[] row : requiredFields) {
      String propertyName = (String) row[0];
      Class clazz = (Class) row[1];
      FieldDescription field = (FieldDescription) row[2];
      GeneralPropertyAccessor accessor = new GeneralPropertyAccessor(propertyName, clazz);
      if (SUtility.isNotSetOrEmpty(accessor.getValue(targetObject))) {
        requirements.add(field.inspectorLinkHtml(targetObject));
      }
    }
    return requirements;
  }

  /**
   * clone() is shallow, so accessors, transformers, criteria and option arrays stay shared with
   * the original. Only the children are copied recursively, and setChildren points the copied
   * children at the copy. The copy itself keeps the original's parent.
   */
  public FieldDescription copy() {
    try {
      FieldDescription copy = (FieldDescription) clone();
      if (!(children == null)) {
        FieldDescription[] childrenCopy = new FieldDescription[children.length];
        for (int i = 0; i < childrenCopy.length; i++) {
          childrenCopy[i] = children[i].copy();
        }
        copy.setChildren(childrenCopy);
      }
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError("Clone should be supported for FieldDescription");
    }
  }

  public OrderInspectorRow inspectorRow() {
    return new OrderInspectorRowFromFieldDescription(this);
  }

  public OrderInspectorBoxRow inspectorBoxRow() {
    return new OrderInspectorBoxRowFromFieldDescription(this);
  }

  public Criteria getEditableCondition() {
    return this.editableCondition;
  }

  public void setEditableCondition(Criteria editableCondition) {
    this.editableCondition = editableCondition;
  }

  public FieldDescription[] getChildren() {
    // The stored array itself is returned, not a copy.
    return children == null ? new FieldDescription[0] : children;
  }

  /**
   * A null array throws NullPointerException in the loop. Each child's parent is overwritten, so
   * one instance placed under two parents points only at the last; copy() avoids this.
   */
  public FieldDescription setChildren(FieldDescription[] children) {
    this.children = children;
    for (FieldDescription child : children) {
      child.setParent(this);
    }
    return this;
  }

  public FieldDescription setParent(FieldDescription parent) {
    this.parent = parent;
    return this;
  }

  public FieldDescription getParent() {
    return this.parent;
  }

  /**
   * A null current condition is replaced; otherwise the new one is ANDed, so both must match.
   */
  public FieldDescription addEditableCondition(Criteria editable) {
    if (getEditableCondition() == null) {
      setEditable(editable);
    } else {
      setEditable(getEditableCondition().and(editable));
    }
    return this;
  }

  /**
   * Applies the condition to every descendant, recursively, but not to this description itself.
   * getChildren never returns null, so only the length test matters.
   */
  public FieldDescription setChildrenEditable(Criteria editable) {
    if (getChildren() != null && (getChildren().length > 0)) {
      for (FieldDescription child : getChildren()) {
        child.addEditableCondition(editable);
        child.setChildrenEditable(editable);
      }
    }
    return this;
  }

  public String getNatureOverride() {
    return natureOverride;
  }

  public FieldDescription setNatureOverride(String natureOverride) {
    this.natureOverride = natureOverride;
    return this;
  }

  public String toString() {
    return getDisplayName() + " field description";
  }

  /**
   * Upper-cases only the first character, e.g. "firstName" becomes "FirstName". An empty string
   * throws StringIndexOutOfBoundsException.
   */
  private static String getCamelCasedProperty(String property) {
    return property.substring(0, 1).toUpperCase() +
           property.substring(1, property.length());
  }

  /**
   * Reflectively finds a public no-argument method named "get" + capitalised property +
   * "FieldDescription" and invokes it with a null receiver, so the method must be static. For
   * example ("firstName", Person.class) calls Person.getFirstNameFieldDescription(). Each of the
   * three checked failures becomes an AssertionError.
   */
  public static FieldDescription getForProperty(String property, Class clazz) {
    Method method;
    try {
      method = clazz.getMethod("get" + getCamelCasedProperty(property) + "FieldDescription");
      FieldDescription fd = (FieldDescription) method.invoke(null);
      return fd;
    } catch (NoSuchMethodException e) {
      throw new AssertionError("No Field Description found for property " + property + " of class " +
                               clazz.getSimpleName());
    } catch (InvocationTargetException e) {
      throw new AssertionError("Failed to get Field Description for property " + property + " of class " +
                               clazz.getSimpleName());
    } catch (IllegalAccessException e) {
      throw new AssertionError("Failed to get Field Description for property " + property + " of class " +
                               clazz.getSimpleName());
    }
  }

  public Transformer getToCsvString() {
    return toCsvString;
  }

  public FieldDescription setToCsvString(Transformer toCsvString) {
    this.toCsvString = toCsvString;
    return this;
  }

  public Transformer getFromCsvString() {
    return fromCsvString;
  }

  public FieldDescription setFromCsvString(Transformer fromCsvString) {
    this.fromCsvString = fromCsvString;
    return this;
  }

  public boolean isValid(Object targetObject) {
    return getValidationCondition() == null || getValidationCondition().matches(targetObject);
  }

  public FieldDescription setValidationCondition(Criteria condition) {
    this.validationCondition = condition;
    return this;
  }
  
  public Criteria getValidationCondition() {
    return validationCondition;
  }

  /**
   * Captures the accessor present at call time, so call this after setProperty; the condition then
   * requires that property to be non-empty.
   */
  public FieldDescription beRequired() {
    setValidationCondition(new PropertyCriteria(getAccessor(), new NotEmpty()));
    return this;
  }

}
