/*
 * Extends a DateTime time control to edit a DBTimeOfDay, keeping the current value and the value
 * to return to on Escape. Selection updates the value from the fields. Enter, default selection,
 * focus loss and Tab commit it. Backspace/Delete clear it and Escape restores it. Each outcome is
 * reported to registered EditListeners.
 */
package com.selsavio.util.inspector;

import com.selsavio.util.DBTimeOfDay;

import java.util.ArrayList;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class DBTimeOfDayEditor extends DateTime {
    
    /**
     * This is the value Escape goes back to. setValue updates it, and so does each apply.
     */
    private DBTimeOfDay initialValue;
    private DBTimeOfDay value;
    public ArrayList<EditListener> editListeners = new ArrayList<EditListener>();

    public DBTimeOfDayEditor(Composite parent, int style) {
        // SWT.TIME is always added, so callers can't turn this into a date field.
        super(parent, SWT.TIME | style);
        initialValue = DBTimeOfDay.now();
        value = initialValue;

        Callback.add(this, SWT.Selection, this, "valueChanged");
        Callback.add(this, SWT.DefaultSelection, this, "apply");
        // Leaving the control commits the value the same way Enter does.
        Callback.add(this, SWT.FocusOut, this, "apply");

        addKeyListener(keyListener);
        addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                    apply();
                    // The traversal still goes through, so Tab both commits and moves the focus.
                    e.doit = true;
                }
            }
        });
    }

    public void addEditListener(EditListener l) {
        editListeners.add(l);
    }

    public void removeEditListener(EditListener l) {
        editListeners.remove(l);
    }
    
    /** Called by event listener. */
    private void valueChanged() {
        updateValueFromView();
    }

    private KeyListener keyListener = new KeyListener() {
        public void keyPressed(KeyEvent e) {
            if (e.keyCode == SWT.BS || e.keyCode == SWT.DEL) {
                setValueToUnset();
                e.doit = false;
            } else if (e.character == '\r') {
                apply();
                e.doit = false;
            } else if (e.character == 27) {
                cancelEdition();
                e.doit = false;
            }
        }

        public void keyReleased(KeyEvent e) {}
    };

    private void cancelEdition() {
        value = initialValue;
        updateViewFromValue();
        fireCancelled();
    }

    private void setValueToUnset() {
        // The view is not refreshed here, so the fields keep showing the old time while the value
        // is cleared.
        value = new DBTimeOfDay();
        fireCleared();
    }
    
    /** Sets the real value of the time selected on the view. */
    public void apply() {
        // Makes the current value the new initial one, so a later Escape returns here.
        setValue(value);
        fireApplied();
    }
    
    private void fireApplied() {
        // The listeners are iterated over a copy, because a listener such as the cell editor
        // removes itself while being notified.
        for (EditListener l : new ArrayList<EditListener>(editListeners))
            l.applied();
    }

    private void fireCancelled() {
        for (EditListener l : new ArrayList<EditListener>(editListeners))
            l.cancelled();
    }
    
    private void fireCleared() {
        for (EditListener l : new ArrayList<EditListener>(editListeners))
            l.cleared();
    }

    private void updateValueFromView() {
        int hours = getHours();
        int minutes = getMinutes();
        int seconds = getSeconds();
        value = new DBTimeOfDay(hours, minutes, seconds);
        System.out.println("Value updated: "+value);
    }

    public DBTimeOfDay getValue() {
        return value;
    }

    public void setValue(DBTimeOfDay value) {
        this.value = value;
        this.initialValue = value;
        updateViewFromValue();
    }

    private void updateViewFromValue() {
        // An unset value shows the current time.
        DBTimeOfDay time = value.isSet() ? value : DBTimeOfDay.now();
        setHours(time.getHours());
        setMinutes(time.getMinutes());
        setSeconds(time.getSeconds());
    }

    /**
     * We must override this so that subclassing is possible.
     */
    protected void checkSubclass() {
    }

    public static interface EditListener {
        public void cancelled();
        public void applied();
        public void cleared();
    }

}
