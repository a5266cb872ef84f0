/*
 * Puts a DateEditorWithPicker into a JFace table cell, bound to the given inspector shell. Editing
 * ends only when the editor runs its commitAction, which applies the value, deactivates the cell
 * editor and then lets the date editor finish.
 */
package com.selsavio.util.inspector;

import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A cell editor for dates that uses a DateEditorWithPicker.
 */
public class DateCellEditor extends CellEditor {

    private DateEditorWithPicker dateEditor;
    private org.eclipse.swt.widgets.Shell inspectorShell;

    public DateCellEditor(org.eclipse.swt.widgets.Composite parent, org.eclipse.swt.widgets.Shell inspectorShell) {
        if (inspectorShell == null)
            throw new AssertionError("Inspector shell should be set");
        // The shell must be stored before create, because create calls createControl, which reads
        // inspectorShell.
        this.inspectorShell = inspectorShell;
        create(parent);
    }

    protected Control createControl(Composite parent) {
        dateEditor = new DateEditorWithPicker(parent, inspectorShell, 0);
        dateEditor.commitAction = new Runnable() {
            public void run() {
                // The value is applied while the editor is still active, and the date editor is
                // finished only after deactivation.
                fireApplyEditorValue();
                deactivate();
                dateEditor.finish();
            }
        };
        return dateEditor;
    }

    protected void doSetFocus() {
        dateEditor.setFocus();
    }

    protected void doSetValue(Object value) {
        dateEditor.setDate((Date)value);
    }

    protected Object doGetValue() {
        return dateEditor.getDate();
    }
    
    /**
     * CellEditor's default here applies the value and deactivates. With this empty override,
     * losing focus leaves the edit open.
     */
    protected void focusLost() {
        // focus loss is deliberately ignored
    }

}
