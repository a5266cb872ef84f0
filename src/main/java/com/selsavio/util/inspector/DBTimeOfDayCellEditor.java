/*
 * Adapts DBTimeOfDayEditor to a JFace CellEditor. It listens to the editor only while active, and
 * cancel, apply and clear all end the edit the same way, by firing apply-value and then
 * deactivating.
 */
package com.selsavio.util.inspector;

import com.selsavio.util.DBTimeOfDay;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DBTimeOfDayCellEditor extends CellEditor implements DBTimeOfDayEditor.EditListener {
    
    private DBTimeOfDayEditor timeEditor;

    public DBTimeOfDayCellEditor(Composite parent) {
        // create calls createControl, so timeEditor is set once the constructor returns.
        create(parent);
    }

    protected Control createControl(Composite parent) {
        timeEditor = new DBTimeOfDayEditor(parent, SWT.TIME);
        return (Control)timeEditor;
    }

    @Override
    public void activate() {
        super.activate();
        // Listening only while active keeps an inactive editor from firing apply-value.
        this.timeEditor.addEditListener(this);
    }

    @Override
    public void deactivate() {
        // The listener is removed before deactivating, which prevents further callbacks during the
        // teardown.
        this.timeEditor.removeEditListener(this);
        super.deactivate();
    }

    private void finishedEdition() {
        // The value is read before deactivation hides the control.
        fireApplyEditorValue();
        deactivate();
    }

    protected Object doGetValue() {
        return timeEditor.getValue();
    }

    protected void doSetFocus() {
        timeEditor.setFocus();
    }

    protected void doSetValue(Object value) {
        timeEditor.setValue((DBTimeOfDay)value);
    }

    public void cancelled() {
        // On cancel the editor has already restored its initial value, so that value is what gets
        // applied.
        finishedEdition();
    }

    public void applied() {
        finishedEdition();
    }

    public void cleared() {
        finishedEdition();
    }
    
}
