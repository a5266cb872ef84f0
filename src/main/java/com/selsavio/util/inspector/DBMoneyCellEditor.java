/*
 * Gives a table cell a text editor for money values. The same text control is wired to a
 * DBMoneyTextFieldController, which runs its selectValuePart whenever the field gains focus.
 */
package com.selsavio.util.inspector;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DBMoneyCellEditor extends TextCellEditor {
    private Logger trace = Logger.getLogger("trace");
    
    private Text underlyingTextControl;

    public DBMoneyCellEditor(Composite parent) {
        super(parent);
        // A TextCellEditor builds a Text control, so this cast matches the control it created.
        underlyingTextControl = (Text)getControl();
        addListeners();
    }

    private void addListeners() {
        underlyingTextControl.addVerifyListener(new Verifier());
        
        DBMoneyTextFieldController moneyController = new DBMoneyTextFieldController(underlyingTextControl);
        // selectValuePart is named as a string, so that controller method must keep this name.
        Callback.add(underlyingTextControl, SWT.FocusIn, moneyController, "selectValuePart");
    }
    
    private class Verifier implements VerifyListener {
        public void verifyText(VerifyEvent e) {
            String value = e.text;
            // Whatever the input, this returns without touching e.doit, so the edit stands as
            // typed.
            if (!"".equals(value.trim()) && !".".equals(value.trim())) {
                return;
            }
        }

    }
    
}
