/*
 * Collects which CSV header feeds each product property, given the headers to offer and a
 * completion Runnable at construction. The overridden hooks fill a ProductUploadDialogComposite:
 * the part number combo lists the headers directly, every other property combo gets a "[Do Not
 * Import]" entry at index 0, and the unit type combo lists five unit names. Upload records the
 * mapping in propertyHeaders and selectedUnitWeightTypeHeader, clears wasCanceled, hides the
 * dialog and runs the Runnable; Cancel only hides it, so the Runnable is not called.
 */
package com.selsavio.ui.products;

import com.selsavio.data.ItemPartData;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SwtIconComponentButtonsDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ProductUploadDialog extends SwtIconComponentButtonsDialog {

	private ProductUploadDialogComposite composite;
	private String[] headers;
	/**
	 * Starts true and is cleared only by Upload, so a reader sees true unless Upload was clicked.
	 */
	protected boolean wasCanceled = true;
	protected String selectedUnitWeightTypeHeader;
	/**
	 * Keyed by property name with the chosen header as value; insertion order keeps the part
	 * number first, and properties left unmapped are absent.
	 */
	protected Map<String, String> propertyHeaders = new LinkedHashMap<String, String>();

	private Runnable callback;

	public ProductUploadDialog(String[] headers, Runnable runnable) {
		super(
			"CSV Upload Mapping", 
			SUtility.readFileFromJar("/com/selsavio/images/icons/sale_32.png"), 
			"Use the drop downs below to associate the columns in your CSV file with columns in the Product list."
		);
		this.headers = headers;
		this.callback = runnable;
	}
	
	@Override
	protected void initSpecialComposite(Composite specialComposite) {
		
		// ***************** MUST ALWAYS USE specialComposite AS COMPOSITE FOR COMPONENTS HERE ***********************

		composite = new ProductUploadDialogComposite(specialComposite, SWT.NONE);
		
		// The part number gets no skip entry, so it always maps to a header, the first one by
		// default.
		final Combo partNumberCombo = composite.propertyCombos.get(ItemPartData.PARTNUMBER_PROPERTY);
		partNumberCombo.setItems(headers);
		partNumberCombo.select(0);
		
		// This property list is repeated in handleOkClicked and must match the names the composite
		// registers, since get returns null for a name never registered.
		for (String propertyName : new String[] {
				ItemPartData.PICKLOCATION_PROPERTY,
				ItemPartData.PRICE_PROPERTY,
				ItemPartData.WEIGHT_PROPERTY,
				ItemPartData.DESCRIPTION_PROPERTY,
				ItemPartData.ORIGIN_COUNTRY_CODE_PROPERTY,
				ItemPartData.COMMODITY_CODE_PROPERTY,
				ItemPartData.NETCOST_CODE_PROPERTY,
				ItemPartData.NETCOST_BEGINDATE_PROPERTY,
				ItemPartData.NETCOST_ENDDATE_PROPERTY,
				ItemPartData.PRODUCERINFO_CODE_PROPERTY,
				ItemPartData.SCHEDULEB_COMMODITY_CODE_PROPERTY,
				ItemPartData.PREFERENCE_CRITERIA_CODE_PROPERTY,
				ItemPartData.JOINT_PRODUCTION_PROPERTY,
				ItemPartData.URL_PROPERTY,
				ItemPartData.CONDITION_PROPERTY,
				ItemPartData.EXPORT_TYPE_CODE_PROPERTY,
		}) {
			Combo c = composite.propertyCombos.get(propertyName);
			c.setItems(headers);
			// Inserting the sentinel at index 0 shifts every header down by one, so index 0 means
			// skip and handleOkClicked treats any index above 0 as a mapping.
			c.add("[Do Not Import]", 0);
			c.select(0);
		}
		
		// These names are matched later against DBWeight.Unit constant names, so each must equal
		// one of them exactly.
		composite.unitWeightTypeCombo.setItems(new String[] {"LBS", "OZ", "KG", "G", "MG"});
		composite.unitWeightTypeCombo.select(0);

		// lay out and size the components
		composite.layout(true);
		composite.pack(true);
	}

	@Override
	protected void initButtons(Composite buttonComp) {
		
		// **************** MUST ALWAYS USE buttonComp AS COMPOSITE FOR COMPONENTS HERE *******************
		
		Button b1;
		Button b2;
		
		// Buttons appear in creation order within the row, so the creation order decides which
		// side Cancel sits on for the platform.
		if (Native.rightSideCancel) {
			b1 = new Button(buttonComp, SWT.PUSH);
			b2 = new Button(buttonComp, SWT.PUSH);
		}
		else {
			b2 = new Button(buttonComp, SWT.PUSH);
			b1 = new Button(buttonComp, SWT.PUSH);
		}
		
		// text and row data
		b1.setText("Upload");
		RowData data = new RowData();  
		data.width = Native.BUTTON_SML;
		b1.setLayoutData(data);

		b2.setText("Cancel");
		data = new RowData();  
		data.width = Native.BUTTON_SML;
		b2.setLayoutData(data);

		// behaviors
		Callback.add(b1, SWT.Selection, this, "handleOkClicked");
		Callback.add(b2, SWT.Selection, this, "handleCancelClicked");
	}

	private void handleOkClicked() {
		
		propertyHeaders.put(ItemPartData.PARTNUMBER_PROPERTY, composite.propertyCombos.get(ItemPartData.PARTNUMBER_PROPERTY).getText());
		
		for (String propertyName : new String[] {
				ItemPartData.PICKLOCATION_PROPERTY,
				ItemPartData.PRICE_PROPERTY,
				ItemPartData.WEIGHT_PROPERTY,
				ItemPartData.DESCRIPTION_PROPERTY,
				ItemPartData.ORIGIN_COUNTRY_CODE_PROPERTY,
				ItemPartData.COMMODITY_CODE_PROPERTY,
				ItemPartData.NETCOST_CODE_PROPERTY,
				ItemPartData.NETCOST_BEGINDATE_PROPERTY,
				ItemPartData.NETCOST_ENDDATE_PROPERTY,
				ItemPartData.PRODUCERINFO_CODE_PROPERTY,
				ItemPartData.SCHEDULEB_COMMODITY_CODE_PROPERTY,
				ItemPartData.PREFERENCE_CRITERIA_CODE_PROPERTY,
				ItemPartData.JOINT_PRODUCTION_PROPERTY,
				ItemPartData.URL_PROPERTY,
				ItemPartData.CONDITION_PROPERTY,
				ItemPartData.EXPORT_TYPE_CODE_PROPERTY,
		}) {
			Combo comboForProperty = composite.propertyCombos.get(propertyName);
			// Index 0 is the [Do Not Import] entry and -1 means nothing is selected; both leave
			// the property out of the map.
			if (comboForProperty.getSelectionIndex() > 0) {
				propertyHeaders.put(propertyName, comboForProperty.getText());			
			}
		}
		
		selectedUnitWeightTypeHeader = composite.unitWeightTypeCombo.getText();
		
		setVisible(false);
		// Cleared before callback.run because the callback reads wasCanceled to decide whether to
		// import.
		wasCanceled  = false;
		callback.run();
	}

	/**
	 * Hides the dialog without touching wasCanceled or running the callback, so no import follows.
	 */
	private void handleCancelClicked() {
		setVisible(false);
	}

	
}
