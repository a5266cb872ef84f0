/*
 * Wizard page that ties OptionsComposite to the OrderMap held by the owning MappingWizard. getView
 * creates the composite once, prepare copies the map's encoding, date format, weight unit, two
 * flags and name into its widgets, and next copies them back. previous also runs next, so leaving
 * the page in either direction writes the edits to the model.
 */
package com.selsavio.mapwizard;

import com.selsavio.plugins.ordermaps.OrderMap;
import com.selsavio.util.DBWeight;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SGuiUtil;
import com.selsavio.util.gui.SwtWizard;
import com.selsavio.util.gui.SwtWizardPage;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class OptionsController extends SwtWizardPage {
	private static Logger log = Logger.getLogger(OptionsController.class);

	/**
	 * Null until getView first runs; prepare does nothing before then.
	 */
	OptionsComposite view;

	/**
	 * @param wizard
	 */
	public OptionsController(SwtWizard wizard) {
		super(wizard);
	}

	/*
	 * (non-Javadoc)
	 * @see com.selsavio.util.gui.SwtWizardPage#getView(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Composite getView(Composite parent) {
		if (view == null) {
			// the view is created lazily on first request
			initializeView(parent);
		}
		return view;
	}

	/**
	 * Initialize view
	 * @param parent
	 */
	private void initializeView(Composite parent) {
		view = new OptionsComposite(parent, SWT.NONE);
	}

	@Override
	protected void prepare() {
		if (view != null) {
			// Assumes the owning wizard is a MappingWizard; any other wizard would throw
			// ClassCastException here.
			MappingWizard mwizard = (MappingWizard) wizard;
			OrderMap map = (OrderMap) mwizard.getMappingModel();
			
			// encoding
			String[] encodingNames = OrderMap.SUPPORTED_ENCODINGS.keySet().toArray(new String[0]);
			// The Map interface promises no key order, so sorting gives the combo a stable
			// alphabetical list.
			Arrays.sort(encodingNames);
			view.encodingCombo.setItems(encodingNames);
			SGuiUtil.select(view.encodingCombo, map.getEncoding());
			// Only CSV maps may change the encoding; for other maps the combo shows the stored
			// value but stays disabled.
			view.encodingCombo.setEnabled(map.isCSV());
			
			// date format
			view.dateFormatCombo.setItems(MappingWizard.DATE_FORMATS);
			SGuiUtil.select(view.dateFormatCombo, map.getOrderTimeFormat());
			
			// weight variables
			view.weightUnitCombo.setItems(SUtility.toString(DBWeight.Unit.values()));
			SGuiUtil.select(view.weightUnitCombo, map.getWeightUnits());

			// use bill to as ship to if needed
			view.subBillBox.setSelection(map.getUseBillIfNoShip());
			
			// Shipping Address Last Name first
			view.addressLastNameFirst.setSelection(map.getAddressLastNameFirst());
			
			// map name
			view.mapNameText.setText(map.getName());
		}
	}

	@Override
	protected boolean isNextAllowed() {
		// Map Name cannot be empty
		return !view.mapNameText.getText().trim().equals("");
	}

	@Override
	protected void next() {
		OrderMap orderMap = (OrderMap) ((MappingWizard) wizard).getMappingModel();

		orderMap.setName(view.mapNameText.getText());
		orderMap.setEncoding(view.encodingCombo.getText());
		orderMap.setOrderTimeFormat(view.dateFormatCombo.getText());
		orderMap.setWeightUnits(view.weightUnitCombo.getText());
		orderMap.setUseBillIfNoShip(view.subBillBox.getSelection());
		orderMap.setAddressLastNameFirst(view.addressLastNameFirst.getSelection());
	}

	@Override
	protected void previous() {
		// store the page state into the model as well
		next();
	}

	@Override
	public String getTitle() {
		return "Options";
	}
}
