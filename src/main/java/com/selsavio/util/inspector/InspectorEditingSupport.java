/*
 * Chooses a JFace cell editor for each inspector row from its value class, dropdown choices and
 * editability, turns row values into editor values, and writes an edited value back to every
 * provider behind the edited row. The constructor builds each editor once on the viewer's control
 * and adds verify listeners that refuse typed fragments that do not parse as the column's type.
 * getCellEditor, getValue and setValue must agree on one mapping: read-only dropdowns use index 0
 * for not set and 1+i for choice i. setValue blocks re-entry with the ignore flag and suspends
 * redraw while writing, calling the subclass hooks around each provider.
 */
package com.selsavio.util.inspector;

import com.selsavio.ui.orders.InspectorRowEditing;
import com.selsavio.util.DBDecimal;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBTimeOfDay;
import com.selsavio.util.DBWeight;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.EditableComboBoxCellEditor;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * Provides inplace editing on the inspector
 * 
 * 
 */
public abstract class InspectorEditingSupport extends EditingSupport {
    /**
     * Put in front of the choices as item 0 of every read-only dropdown, so index 0 means clearing
     * the value; getValue and setValue shift the real choices by one to match.
     */
    private static final String VALUE_NOT_SET = "<not set>";

    // One for a non-editable text field
    protected CellEditor readOnlyTextEditor;
    // One for an editable text field
    protected CellEditor textEditor;

    // For integer textboxes
    protected CellEditor bigIntegerEditor;

    // For decimal textboxes
    protected CellEditor dbDecimalEditor;

    /**
     * For weight textboxes; its verify listener parses input as a weight in pounds.
     */
    protected CellEditor dbWeightEditor;

    // One for a checkbox
    protected CellEditor booleanEditor;

    // One for a non-editable combo
    protected ComboBoxCellEditor readOnlyDropDownEditor;

    // One for an editable combo
    protected EditableComboBoxCellEditor dropDownEditor;

    // A reference to the owning inspector
    protected final Inspector inspector;

    // Used to stop recursive ViewerCell updates
    protected boolean ignore = false;

    /**
     * The money, date and time-of-day editors are private, so subclasses reach them only through
     * getCellEditor.
     */
    private TextCellEditor dbMoneyEditor;

    private DateCellEditor dateEditor;

    private DBTimeOfDayCellEditor timeEditor;

    /**
     * Constructs a new inspector editing support
     * 
     * @param inspector
     * @param viewer
     */
    public InspectorEditingSupport(Inspector inspector, ColumnViewer viewer) {
        super(viewer);
        this.inspector = inspector;
        // Returned for any row that fails _canEdit, so non-editable rows still open a text editor
        // showing the value's string.
        this.readOnlyTextEditor = new TextCellEditor((Composite) viewer.getControl(), SWT.SINGLE | SWT.READ_ONLY | SWT.WRAP);
        this.textEditor = new TextCellEditor((Composite) viewer.getControl(), SWT.SINGLE | SWT.WRAP);
        bigIntegerEditor = new TextCellEditor((Composite) viewer.getControl());
        dbDecimalEditor = new TextCellEditor((Composite) viewer.getControl());
        dbWeightEditor = new TextCellEditor((Composite) viewer.getControl());
        booleanEditor = new CheckboxCellEditor((Composite) viewer.getControl());
        readOnlyDropDownEditor = new ComboBoxCellEditor((Composite) viewer.getControl(), new String[] {}, SWT.DROP_DOWN | SWT.READ_ONLY);
        dbMoneyEditor = new DBMoneyCellEditor((Composite) viewer.getControl());
        ((CCombo) readOnlyDropDownEditor.getControl()).setVisibleItemCount(10);
        ((CCombo) readOnlyDropDownEditor.getControl()).addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                readOnlyDropDownEditor.deactivate();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent arg0) {
                readOnlyDropDownEditor.deactivate();
            }
        });
        dropDownEditor = new EditableComboBoxCellEditor((Composite) viewer.getControl(), new String[] {});
        ((CCombo) dropDownEditor.getControl()).setVisibleItemCount(10);
        dateEditor = new DateCellEditor((Composite) viewer.getControl(), inspector.getView().getShell());
        timeEditor = new DBTimeOfDayCellEditor((Composite) viewer.getControl());
        ((Text) bigIntegerEditor.getControl()).addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                // e.text is only the inserted fragment, not the whole field; an empty fragment (a
                // deletion) always passes, and a fragment that BigInteger cannot parse sets doit
                // to false, which cancels the edit.
                String value = e.text;
                if ("".equals(value.trim())) {
                    return;
                }
                try {
                    new BigInteger(value);
                } catch (NumberFormatException ex) {
                    e.doit = false;
                }
            }
        });

        ((Text) dbWeightEditor.getControl()).addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                String value = e.text;
                // A lone "." is let through so a decimal point can be typed; any other fragment
                // must build a DBWeight in pounds, and only a NumberFormatException cancels the
                // keystroke.
                if ("".equals(value.trim()) || ".".equals(value.trim())) {
                    return;
                }
                try {
                    new DBWeight(value, DBWeight.Unit.LBS);
                } catch (NumberFormatException ex) {
                    e.doit = false;
                }
            }
        });

        ((Text) dbDecimalEditor.getControl()).addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                String value = e.text;
                if ("".equals(value.trim()) || ".".equals(value.trim())) {
                    return;
                }
                try {
                    new DBDecimal(value);
                } catch (NumberFormatException ex) {
                    e.doit = false;
                }
            }
        });
    }

    /**
     * Sends a synthetic FocusOut to each editor whose control exists and is not disposed, so an
     * active editor reacts as it would to a real loss of focus.
     */
    public void deactivate() {
        CellEditor[] editors = { readOnlyTextEditor, textEditor, bigIntegerEditor, dbDecimalEditor, dbWeightEditor, booleanEditor,
                readOnlyDropDownEditor, dropDownEditor, dbMoneyEditor, dateEditor, timeEditor };
        
        for (CellEditor cellEditor : editors) {
            if(cellEditor.getControl() != null && !cellEditor.getControl().isDisposed())
                cellEditor.getControl().notifyListeners(SWT.FocusOut, new Event());
        }
    }

    @Override
    protected boolean canEdit(Object element) {
        InspectorRowProvider source = (InspectorRowProvider) element;
        // Only non-editable Boolean rows are refused; every other row opens an editor, which for
        // non-editable rows is the read-only text editor.
        if (!_canEdit(element) && source.getValueClass() == Boolean.class) {
            return false;
        }
        return true;
    }

    /**
     * A row is editable only when both the model and the row allow it.
     */
    private boolean _canEdit(Object element) {
        InspectorRowProvider source = (InspectorRowProvider) element;
        return inspector.getModel().isEditable() && source.isEditable();
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        if (!_canEdit(element)) {
            return readOnlyTextEditor;
        }
        InspectorRowProvider source = (InspectorRowProvider) element;
        // Value class checks run before dropdown choices, so a typed row with choices still gets
        // its typed editor; the comparison is exact, so a subclass of these types falls through to
        // the later branches.
        if (source.getValueClass() == BigInteger.class) {
            return bigIntegerEditor;
        }
        if (source.getValueClass() == DBDecimal.class) {
            return dbDecimalEditor;
        }
        if (source.getValueClass() == DBWeight.class) {
            return dbWeightEditor;
        }
        if (source.getValueClass() == Boolean.class) {
            return booleanEditor;
        }
        if (source.getValueClass() == DBMoney.class) {
            return dbMoneyEditor;
        }
        if (source.getValueClass() == Date.class) {
            return dateEditor;
        }
        if (source.getValueClass() == DBTimeOfDay.class) {
            return timeEditor;
        }
        // Only a non-null, non-empty choice array gives a combo; the shared combo instance has its
        // items replaced on every call.
        String[] choices = source.getDropDownChoices();
        if (choices != null && choices.length > 0) {
            if (source.isReadOnlyDropDown()) {
                choices = SUtility.join(new String[] { VALUE_NOT_SET }, choices);
                readOnlyDropDownEditor.setItems(choices);
                return readOnlyDropDownEditor;
            }
            dropDownEditor.setItems(choices);
            return dropDownEditor;
        }
        return textEditor;
    }

    @Override
    protected Object getValue(Object element) {
        InspectorRowProvider source = (InspectorRowProvider) element;
        if (!_canEdit(element)) {
            // Non-editable rows show their value as a string to match the read-only text editor.
            return source.getValue().toString();
        }
        String[] choices = source.getDropDownChoices();
        // Read-only dropdowns get the combo index: a match at choices[i] gives i+1, no match gives
        // 0. Example: choices {"A","B"} and value "B" give 2, which is "B" in {"<not
        // set>","A","B"}.
        if ((choices != null && choices.length > 0) && source.isReadOnlyDropDown()) {
            int choice = 0;
            String value = source.getValue().toString();
            for (int i = 0; i < choices.length; i++) {
                if (choices[i].equals(value)) {
                    choice = 1 + i;
                    break;
                }
            }
            return new Integer(choice);
        }
        // Boolean, Date and time-of-day values go to their editors as objects rather than strings.
        if (source.getValueClass() == Boolean.class) {
            return source.getValue();
        }
        if (source.getValueClass() == Date.class) {
            return source.getValue();
        }
        if (source.getValueClass() == DBTimeOfDay.class) {
            return source.getValue();
        }
        // Unset rows start editing from empty text.
        if (!source.isSet()) {
            return "";
        }
        return source.getValue().toString();
    }
    
    /**
     * Hooks run for each provider around its write; finishSetValue is called in a finally, so it
     * runs even when the write throws.
     */
    protected void prepareToSetValue(InspectorRowProvider source) {
        // No custom preparation by default
    }
    
    protected void finishSetValue(InspectorRowProvider source) {
        // No custom finish by default
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (!_canEdit(element)) {
            return;
        }
        // Returns without writing when the value is unchanged, by identity or by equals, so
        // closing an editor unchanged triggers no writes and no update.
        if (getValue(element) == value) {
            return;
        }
        if (getValue(element) != null && getValue(element).equals(value)) {
            return;
        }
        // ignore stays true for the whole write, so setValue calls re-entered from updates during
        // the write return at once; the finally clears it.
        if (ignore) {
            return;
        }
        ignore = true;
        long t1 = System.currentTimeMillis();
        // The redraw stop pushed here is popped in the finally, so a failed write still restores
        // redrawing.
        inspector.pushRedrawStop();
        try {
        // element must be an InspectorRowProviderWrapper; every provider in its getActual list
        // receives the same value.
        InspectorRowProviderWrapper source = (InspectorRowProviderWrapper) element;
        ArrayList<InspectorRowProvider> providers = source.getActual();
        Iterator<InspectorRowProvider> it = providers.iterator();
        while (it.hasNext()) {
            InspectorRowProvider irp = it.next();
            inspector.overrideOneUpdate();
            prepareToSetValue(irp);
            try {
                if (irp.isReadOnlyDropDown()) {
                    // The value is the combo index from getValue: 0 clears the row with an empty
                    // string, and index k passes choice k-1. Example: picking "B" at index 2 of
                    // {"<not set>","A","B"} passes 1.
                    int choice = ((Integer)value).intValue();
                    /* 0 indicates a not-set choice. */
                    if (choice == 0) {
                        irp.setValue("");
                    }
                    else {
                        InspectorRowEditing.setValueForSource(irp, choice - 1);
                    }
                }
                else {
                    InspectorRowEditing.setValueForSource(irp, value);
                }
            }
            finally {
                finishSetValue(irp);
            }
        }
        // One update after all providers are written; the time since t1 goes to SUtility.multiTock
        // along with the number of edited providers.
        inspector.update(true);
        SUtility.multiTock(t1, 200, String.format("Edit %d inspector rows" , providers.size()));
        } finally {
            inspector.popRedrawStop();
            ignore = false;
        }
    }
}
