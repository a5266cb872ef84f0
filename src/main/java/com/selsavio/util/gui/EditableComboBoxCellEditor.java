/*
 * A JFace combo cell editor that treats the CCombo's text, not a selection index, as its value, so
 * typed entries outside the item list survive. Setting a value selects the matching item or else
 * writes the string into the text field. Picking an item, or default selection such as Enter,
 * deactivates the editor at once.
 */
package com.selsavio.util.gui;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Editable combo box cell editor
 */
public class EditableComboBoxCellEditor extends ComboBoxCellEditor {
	
	public EditableComboBoxCellEditor(Composite parent, String[] items) {
		super(parent, items, SWT.DROP_DOWN);
		
		final CCombo comboBox = ((CCombo) getControl());
		final EditableComboBoxCellEditor self = this;
		
		comboBox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				self.deactivate();
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				self.deactivate();
			}
		});
	}
	
	@Override
	protected Object doGetValue() {
		final CCombo comboBox = (CCombo) getControl();
		Assert.isTrue(comboBox != null);
		return comboBox.getText();
	}

	@Override
	protected void doSetValue(Object value) {
		final CCombo comboBox = (CCombo) getControl();
		Assert.isTrue(comboBox != null && value instanceof String);
		// With items {"A","B"}, the value "B" selects index 1, while "C" gives -1 and is written
		// as free text.
		int i = comboBox.indexOf((String) value);
		if(i != -1) {
			comboBox.select(i);
		} else {
			comboBox.setText((String) value);
		}
	}
}
