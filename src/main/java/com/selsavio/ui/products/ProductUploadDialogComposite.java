/*
 * Builds the mapping form for the CSV import dialog: a two-column grid in which each row pairs a
 * label with an empty read-only combo. There is one row per product property, plus a unit weight
 * type row placed right after the unit weight row. Each property combo is stored in propertyCombos
 * under its property name, which is how the dialog finds the combos to fill and read. The unit
 * type combo is kept in its own field, and main shows the form alone in a shell for previewing.
 */
package com.selsavio.ui.products;

import com.selsavio.data.ItemPartData;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ProductUploadDialogComposite extends Composite {

	protected Combo unitWeightTypeCombo = null;
	/**
	 * LinkedHashMap keeps the combos in creation order; registering the same property name twice
	 * would replace the earlier combo in the map while both stay on screen.
	 */
	protected Map<String, Combo> propertyCombos = new LinkedHashMap<String, Combo>();

	/**
	 * Adds a label and a read-only combo for the given property and registers the combo under the property name.
	 */
	private void createLabelAndComboForProperty(String propertyName, String labelTitle) {
		Label label = new Label(this, SWT.NONE);
		label.setText(labelTitle);
		// Only the combo gets layout data, filling the width of the second column; the label keeps
		// its default size in the first column.
		GridData comboData = new GridData();
		comboData.grabExcessHorizontalSpace = true;
		comboData.horizontalAlignment = GridData.FILL;
		Combo combo = new Combo(this, SWT.READ_ONLY);
		combo.setLayoutData(comboData);
		this.propertyCombos.put(propertyName, combo);
	}
	
	/**
	 * Adds its label and combo as the next grid row; initialize calls it right after the unit
	 * weight row so the type sits beside the weight it qualifies.
	 */
	private void createUnitWeightTypeCombo() {
		Label unitWeightTypeLabel = new Label(this, SWT.NONE);
		unitWeightTypeLabel.setText("Unit Weight Type:");
		GridData unitWeightTypeData = new GridData();
		unitWeightTypeData.horizontalAlignment = GridData.FILL;
		unitWeightTypeData.grabExcessHorizontalSpace = true;
		unitWeightTypeCombo = new Combo(this, SWT.READ_ONLY);
		unitWeightTypeCombo.setLayoutData(unitWeightTypeData);
	}

	/**
	 * Preview entry point; the combos stay empty because nothing fills them.
	 */
	public static void main(String[] args) {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(new Point(300, 200));
		new ProductUploadDialogComposite(shell, SWT.NONE);
		shell.open();

		while (!shell.isDisposed()) {	
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}

	public ProductUploadDialogComposite(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		this.setLayout(gridLayout);
		// Starting size only; the dialog lays out and packs the composite after filling the
		// combos.
		setSize(new Point(300, 216));

		// The call order sets the row order on screen, and every property name that
		// ProductUploadDialog looks up must be registered here.
		createLabelAndComboForProperty(ItemPartData.PARTNUMBER_PROPERTY, "Part Number:");
		createLabelAndComboForProperty(ItemPartData.PICKLOCATION_PROPERTY, "Pick Location:");
		createLabelAndComboForProperty(ItemPartData.WEIGHT_PROPERTY, "Unit Weight:");
		createUnitWeightTypeCombo();
		createLabelAndComboForProperty(ItemPartData.PRICE_PROPERTY, "Unit Price:");
		createLabelAndComboForProperty(ItemPartData.DESCRIPTION_PROPERTY, "Description:");
		createLabelAndComboForProperty(ItemPartData.ORIGIN_COUNTRY_CODE_PROPERTY, "Origin Country Code:");
		createLabelAndComboForProperty(ItemPartData.JOINT_PRODUCTION_PROPERTY, "Joint Production:");
		createLabelAndComboForProperty(ItemPartData.COMMODITY_CODE_PROPERTY, "Commodity Code:");
		createLabelAndComboForProperty(ItemPartData.NETCOST_CODE_PROPERTY, "NetCost Code:");
		createLabelAndComboForProperty(ItemPartData.NETCOST_BEGINDATE_PROPERTY, "NetCost Begin Date:");
		createLabelAndComboForProperty(ItemPartData.NETCOST_ENDDATE_PROPERTY, "NetCost End Date:");
		createLabelAndComboForProperty(ItemPartData.PRODUCERINFO_CODE_PROPERTY, "Producer Info Code:");
		createLabelAndComboForProperty(ItemPartData.SCHEDULEB_COMMODITY_CODE_PROPERTY, "Schedule B Commodity Code:");
		createLabelAndComboForProperty(ItemPartData.PREFERENCE_CRITERIA_CODE_PROPERTY, "Preference Criteria Code:");
		createLabelAndComboForProperty(ItemPartData.URL_PROPERTY, "Product URL:");
		createLabelAndComboForProperty(ItemPartData.CONDITION_PROPERTY, "Product Condition:");
		createLabelAndComboForProperty(ItemPartData.EXPORT_TYPE_CODE_PROPERTY, "Export Type Code:");
	}

}
