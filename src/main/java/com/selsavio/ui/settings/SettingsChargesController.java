/*
 * Fills the charges dialog from stored preferences, keeps its dependent controls enabled to match
 * the combo choices, and writes every choice back to the preferences on OK. Each combo index maps
 * to an option string: 0 is "imported", 1 is "calculate", and any other index is "hide". open
 * builds a dialog, blocks until it closes, then drops it, so the next call reads the preferences
 * again.
 */
package com.selsavio.ui.settings;

import com.selsavio.base.MainFrame;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.ui.taxrate.TaxRateController;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;

public class SettingsChargesController {
	private SettingsChargesDialog view;
	
	public void open() {
		if (view == null) {
			initView();
		}
		view.open();
		// The dialog's shell is disposed by now, so it cannot be reused.
		view = null;
	}
	
	/**
	 * Any stored value other than the two known strings selects the third entry. The option must
	 * not be null.
	 */
	private void setCombo(Combo combo, String option) {
		if (option.equals("imported")) {
			combo.select(0);
		} else if (option.equals("calculate")) {
			combo.select(1);
		} else {
			combo.select(2);
		}
	}
	
	/**
	 * An index of -1, meaning nothing is selected, also maps to "hide".
	 */
	private String getOption(Combo combo) {
		if (combo.getSelectionIndex() == 0) {
			return "imported";
		} else if (combo.getSelectionIndex() == 1) {
			return "calculate";
		} else {
			return "hide";
		}
	}
	
	private void initView() {
		view = new SettingsChargesDialog(MainFrame.getShell());
		setCombo(view.getSubtotalCombo(), 
				(String)Preferences.get(RegistryKey.CHARGES_SUBTOTAL_METHOD));
		setCombo(view.getSnhCombo(), 
				(String)Preferences.get(RegistryKey.CHARGES_SNH_METHOD));
		setCombo(view.getTaxCombo(), 
				(String)Preferences.get(RegistryKey.CHARGES_TAX_METHOD));
		setCombo(view.getTotalCombo(), 
				(String)Preferences.get(RegistryKey.CHARGES_TOTAL_METHOD));
		view.getHandlingMarkupValue().setText("" + (
				Preferences.getInstance().getOptionsHandlingMarkup().toString()));
		view.getHandlingMarkupCheck()
			.setSelection((Boolean)Preferences.get(RegistryKey.OPTIONS_CALCULATE_SH));
		
		// Handlers are bound by method-name strings, so renaming update, doTaxRateClick or doOk
		// means changing these strings too.
		Callback.add(view.getSnhCombo(), SWT.Selection, this, "update");
		Callback.add(view.getTaxCombo(), SWT.Selection, this, "update");
		Callback.add(view.getTaxTableButton(), SWT.Selection, this, "doTaxRateClick");
		Callback.add(view.getCancelButton(), SWT.Selection, view.shell, "dispose");
		Callback.add(view.getOkButton(), SWT.Selection, this, "doOk");
		
		// Runs once here because the dialog creates the dependent controls disabled, and they must
		// match the loaded preferences.
		update();
	}
	
	private void update() {
		// The markup controls apply only when S&H is index 1 ("calculate"). The tax table button
		// applies only when tax is index 1.
		view.getHandlingMarkupCheck()
			.setEnabled(view.getSnhCombo().getSelectionIndex() == 1);
		
		view.getHandlingMarkupValue()
			.setEnabled(view.getSnhCombo().getSelectionIndex() == 1);
		
		view.getTaxTableButton()
			.setEnabled(view.getTaxCombo().getSelectionIndex() == 1);
		
	}
	
	private void doOk() {
		Preferences.put(RegistryKey.CHARGES_SUBTOTAL_METHOD, getOption(view.getSubtotalCombo()));
		Preferences.put(RegistryKey.CHARGES_SNH_METHOD, getOption(view.getSnhCombo()));
		Preferences.put(RegistryKey.CHARGES_TAX_METHOD, getOption(view.getTaxCombo()));
		Preferences.put(RegistryKey.CHARGES_TOTAL_METHOD, getOption(view.getTotalCombo()));
		// The markup is stored as the raw text typed, with no parsing here.
		Preferences.put(RegistryKey.OPTIONS_HANDLING_MARKUP_MONEY, view.getHandlingMarkupValue().getText());
		Preferences.put(RegistryKey.OPTIONS_CALCULATE_SH, view.getHandlingMarkupCheck().getSelection());
		view.shell.dispose();
	}
	
	private void doTaxRateClick() {
		TaxRateController.open(view.shell);
	}
}
