package com.selsavio.util.inspector;

import com.selsavio.data.OrderBuffer;
import com.selsavio.data.OrderInspectorBoxRow;
import com.selsavio.data.OrderInspectorRow;
import com.selsavio.orders.Order;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * An interface for providing data for Inspector rows.
 *
 */
public abstract class InspectorRowProvider {
    /**
     * The inspector row that is the parent of this row. This allows rows to be
     * arranged in trees.
     */
    Object parent = null;

    /**
     * Returns the data held by this row.
     * 
     * @return The data.
     */
    public abstract Object getValue();

    /**
     * Returns the data this row should display
     * 
     * @return The data, to display
     */
    public Object getDisplayValue() {
        // The label provider calls toString on this, so it must not be null.
        return getValue();
    }

    /**
     * Sets the given value in whatever manner is appropriate for the underlying
     * row.
     * 
     * @param value
     *            The new object
     */
    public void setValue(Object value) {
        // Rows that can be edited must override this; the default throws.
        throw new NotImplementedException();
    }

    /**
     * Returns whether the data is set or not.
     * 
     * @return {@code true} if the value has been set on this row; {@code false}
     *         otherwise.
     */
    public boolean isSet() {
        return true;
    }

    /**
     * The type of data this row might contain.
     * 
     * @return a data type
     */
    public abstract Class getValueClass();

    /**
     * The name of this item in the inspector
     * 
     * @return The string to display in the inspector
     */
    public abstract String getName();

    /**
     * The nature of the row provider. This is used to manually identify a
     * provider rather than do class-name lookup.
     * 
     * @return {@code null} unless overridden by a subclass.
     */
    public String getNature() {
        return null;
    }

    /**
     * Returns whether the display should allow the user to edit this row.
     * 
     * @return the result of {@link #isEditableSpecific()} in the default
     *         implementation.
     */
    public boolean isEditable() {
        // Subclasses may override to add conditions; the editing support also checks the model.
        return isEditableSpecific();
    }

    /**
     * Returns whether the data from this row item should be editable.
     * 
     * @return {@code true} if the row may be edited
     */
    protected abstract boolean isEditableSpecific();

    /**
     * Returns the status of the value displayed by this row.
     * 
     * @return a value displayed by this row.
     */
    public InspectorRowStatus getValueStatus() {
        return InspectorRowStatus.NORMAL;
    }

    /**
     * If a row provider should use a dropdown for editing, it should return a
     * non-{@code null} array of choices it would like the inspector row to
     * display for editing.
     * 
     * @return {@code null} in the default implementation
     */
    public String[] getDropDownChoices() {
        // Null or an empty array means no drop-down, and the editor falls back to plain text.
        return null;
    }

    /**
     * If a row provider should use a dropdown for display, it should return a
     * non-{@code null} array of choices it would like the inspector row to
     * display for editing.
     * 
     * @return the result of {@link #getDropDownChoices()} in the default
     *         implementation
     */
    public String[] getDisplayDropDownChoices() {
        return getDropDownChoices();
    }
    /**
     * If the row is a dropdown, return true for readonly dropdowns and false
     * for writable dropdowns. 
     * 
     * @return false in the default implementation
     */
    public boolean isReadOnlyDropDown() {
        return false;
    }

    /**
     * Gets the children of this row, if any.
     * 
     * @return an empty array in the default implementation unless overridden
     *         by a subclass.
     */
    public InspectorRowProvider[] getChildren() {
        return new InspectorRowProvider[0];
    }

    /**
     * Gets the parent of this row, if any.
     * 
     * @return the parent, or {@code null} if none has been set.
     */
    public Object getParent() {
        return parent;
    }

    /**
     * Sets the parent of this row.
     * 
     * @param parent the parent
     */
    public void setParent(Object parent) {
        this.parent = parent;
    }

    /**
     * Whether this row has children. The default is {@code false}.
     * 
     * @return {@code false}
     */
    public boolean hasChildren() {
        return false;
    }

    /**
     * A description for this row.
     * 
     * @return an empty string in the default implementation unless overridden
     *         by a subclass.
     */
    public String getToolTip() {
        return "";
    }
    
    /**
     * Identity equality: two rows with equal content are still different rows in the viewer.
     * hashCode is not overridden, so the two stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }
    
    /**
     * Returns a row in the inspector rows that has the given path in the tree.
     * 
     * @param rows
     *            The rows that the inspector is making available
     * @param orderId
     *            The key of the order to apply to all rows in the inspector
     * @param boxNumber
     *            The box number to apply to all rows in the inspector, if any
     * @param inspectorPath
     *            The path in the inspector.
     * @return {@code null} if no path is available; the row otherwise
     */
    public static InspectorRowProvider getRowByPath(InspectorRowProvider[] rows, long orderId, int boxNumber, String inspectorPath) {
        // Looks up the order by key, then resolves the path as below.
        return getRowByPath(rows, OrderBuffer.getInstance().getOrderByPK(orderId), boxNumber, inspectorPath);
    }
    
    /**
     * Returns a row in the inspector rows that has the given path in the tree.
     * 
     * @param rows
     *            The rows that the inspector is making available
     * @param order
     *            The order to apply to all rows in the inspector, if any
     * @param boxNumber
     *            The box number to apply to all rows in the inspector, if any
     * @param inspectorPath
     *            The path in the inspector.
     * @return {@code null} if no path is available; the row otherwise
     */
    public static InspectorRowProvider getRowByPath(InspectorRowProvider[] rows, Order order, int boxNumber, String inspectorPath) {
        // Every root row gets the order and box first, even a null order. A match below the roots
        // only gets them at the end. Order rows need an order and box rows need a box number other
        // than -1, else null is returned.
        for (InspectorRowProvider row : rows) {
            updateInput(row , order, boxNumber);
        }
        InspectorRowProvider row = findRow(rows, inspectorPath);
        if (row instanceof OrderInspectorRow && order == null)
            return null;
        if (row instanceof OrderInspectorBoxRow && boxNumber == -1)
            return null;
        if (row != null)
            updateInput(row, order, boxNumber);

        return row;
    }

    /**
     * Returns a row in the inspector rows that has the given path in the tree.
     * 
     * @param rows
     *            The rows that the inspector is making available
     * @param inspectorPath
     *            The path in the inspector.
     * @return {@code null} if no path is available; the row otherwise
     */
    public static InspectorRowProvider getRowByPath(InspectorRowProvider[] rows, String inspectorPath) {
        // Finds the row without applying any order or box.
        return findRow(rows, inspectorPath);
    }

    /**
     * Uses the order and box inspector rows to update any row that is
     * recognized as handling input.
     * 
     * @param row
     *            The row to update
     * @param order
     *            The order to apply to the row, if possible.
     * @param boxNumber
     *            The order and box to apply to the row, if possible.
     */
    private static void updateInput(InspectorRowProvider row, Order order, int boxNumber) {
        // A row may be both kinds and then gets both inputs.
        if (row instanceof OrderInspectorRow) {
            ((OrderInspectorRow) row).setOrder(order);
        }
        if (row instanceof OrderInspectorBoxRow) {
            ((OrderInspectorBoxRow) row).setOrderBoxNumber(boxNumber);
        }
    }

    /**
     * Finds an element in the tree based on an inspector path. Path segments
     * are separated by '/', and the last segment must start with "class:",
     * "name:" or "nature:".
     * 
     * @param rootRows
     *            The top-level rows in the inspector
     * @param rowPath
     *            The path to the desired row; note that this depends on rows in
     *            the inspector potentially being wrapped by one of the wrappers.
     * @return {@code null} if no row matches; the row otherwise
     */
    private static InspectorRowProvider findRow(InspectorRowProvider[] rootRows, String rowPath) {
        // Also reached when a path descends into a row with no children.
        if (rootRows == null || rootRows.length == 0)
            return null;
        // Limit 2 splits off only the first segment and the remainder keeps its slashes:
        // "/Shipping/name:Weight" gives "" and "Shipping/name:Weight".
        String[] pathAndRemainder = rowPath.split("/", 2);
        if (pathAndRemainder.length > 1) {
            String path = pathAndRemainder[0];
            // An empty segment from a leading or doubled slash is skipped without descending.
            if (path.length() == 0)
                return findRow(rootRows, pathAndRemainder[1]);

            // Segments match a row's name or nature, ignoring case. Only the first matching row is
            // followed; if the rest of the path fails below it, no sibling is tried. getName must
            // not be null.
            for (InspectorRowProvider row : rootRows) {
                if (row.getName().equalsIgnoreCase(path) || path.equalsIgnoreCase(row.getNature())) 
                    return findRow(row.getChildren(), pathAndRemainder[1]);
            }
        } else {
            String leaf = pathAndRemainder[0];
            boolean byClass = false;
            boolean byName = false;
            boolean byNature = false;
            // A leaf with no prefix throws, including the empty leaf of a path ending in '/'.
            if (leaf.startsWith("class:")) {
                byClass = true;
                leaf = leaf.substring(6);
            } else if (leaf.startsWith("name:")) {
                byName = true;
                leaf = leaf.substring(5);
            } else if (leaf.startsWith("nature:")) {
                byNature = true;
                leaf = leaf.substring(7);
            } else {
                throw new IllegalArgumentException("Path does not end in a proper identifier.");
            }
            for (InspectorRowProvider row : rootRows) {
                if (byClass) {
                    String clz = row.getClass().getName();
                    if (row instanceof InspectorRowProviderWrapper) {
                        clz = ((InspectorRowProviderWrapper) row).getActualClass().getName();
                    }
                    // Suffix match on the full class name, so "class:WeightRow" also matches a
                    // class named GrossWeightRow. Wrappers are matched by the class they wrap.
                    if (clz.endsWith(leaf))
                        return row;
                }
                if (byName) {
                    if (leaf.equalsIgnoreCase(row.getName())) {
                        return row;
                    }
                }
                if (byNature) {
                    // The argument order keeps a null nature from throwing.
                    if (leaf.equalsIgnoreCase(row.getNature())) {
                        return row;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the status of the weight provided by this row.
     * 
     * @return {@link InspectorRowStatus#WARNING} in the default implementation
     */
    public InspectorRowStatus getWeightStatus() {
        // The default status is WARNING, not NORMAL.
        return InspectorRowStatus.WARNING;
    }


}
