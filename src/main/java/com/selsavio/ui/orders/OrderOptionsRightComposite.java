/*
 * Builds a vertically scrolling, two-tab panel of shipping-option widgets for an order. The
 * "Options" tab holds an order-level section and a box-level section, and the "Rates" tab holds a
 * RatesComposite. Every widget is created once in the constructor and kept in a final field. The
 * class attaches no listeners and binds no data; other code fills and reads the widgets through
 * the getters, most of which are protected. The scroll height is fixed from the folder's size at
 * the end of the constructor, so any control must be added before that point.
 */
package com.selsavio.ui.orders;

import com.selsavio.util.gui.SHintText;
import com.selsavio.util.gui.SwtCombo;
import com.selsavio.util.gui.SwtText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class OrderOptionsRightComposite extends Composite {
	private final Button weighButton;
	private final Label spacerLabel;
	private final Label referenceLabel;
	private final Button codCheckbox;
	private final Text codValueText;
	private final Combo deliveryConfirmationCombo;
	private final SHintText descriptionText;
	private final SHintText declaredValueText;
	private final Button residentialAddressButton;
	private final Combo referenceText;
	private final Combo insuranceTypeCombo;
	private final SHintText insuranceValueText;
	private final Combo packageSizeCombo;
	private final Combo packageTypeCombo;
	private final Combo shipViaCombo;
	private final Combo shipTypeCombo;
	private final Text overrideWeightText;
	private final Text calculatedWeightText;
	private final Label shipViaLabel;
	private final Label shipTypeLabel;
	private final Label insuranceValueLabel;
	private final Label insuranceTypeLabel;
	private final RatesComposite ratesComposite;
	private final TabItem ratesTab;
	private final TabFolder folder;
	private final Label calculatedWeightUnitLabel;
	private final Label overrideWeightUnitLabel;

	/**
	 * Builds the tree this → ScrolledComposite → TabFolder → one composite per tab. GridLayout
	 * places children in the order they are created, filling each row left to right, so moving a
	 * constructor statement moves the widget on screen.
	 */
	public OrderOptionsRightComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 3;
		setLayout(gridLayout);

		// There is no horizontal bar, so with setExpandHorizontal(true) a viewport narrower than
		// 500 pixels clips the content instead of scrolling it.
		final ScrolledComposite scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
		scrolledComposite.setMinWidth(500);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolledComposite.setExpandHorizontal(true);
		// Expanding vertically stretches the folder to fill a tall viewport. The bar (always
		// drawn) only becomes scrollable once the viewport is shorter than the minimum height set
		// at the end of the constructor.
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setAlwaysShowScrollBars(true);
		// Each arrow click scrolls 10 pixels and each page click scrolls 40.
		scrolledComposite.getVerticalBar().setIncrement(10);
		scrolledComposite.getVerticalBar().setPageIncrement(40);

		folder = new TabFolder(scrolledComposite, SWT.NONE);

		final TabItem optionsTab = new TabItem(folder, SWT.NONE);
		optionsTab.setText("Options");

		scrolledComposite.setContent(folder);

		// Create and set up the options composite
		Composite optionsComposite = new Composite(folder, SWT.NONE);
		// A tab's control must be a child of the folder, which is why optionsComposite is created
		// on folder and not on the scrolled composite.
		optionsTab.setControl(optionsComposite);
		GridLayout gridLayout_12 = new GridLayout();
		gridLayout_12.numColumns = 2;
		optionsComposite.setLayout(gridLayout_12);

		// optionsComposite has two columns. Each section starts with a title label in column 1 and
		// a separator that fills column 2, followed by a section composite that spans both
		// columns.
		final Label orderOptionsLabel = new Label(optionsComposite, SWT.NONE);
		orderOptionsLabel.setText("Order Options");

		final Label orderOptionsSeparator = new Label(optionsComposite, SWT.NONE | SWT.SEPARATOR | SWT.HORIZONTAL);
		orderOptionsSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		orderOptionsSeparator.setText("Label");

		// Four columns (label, input, label, input). Row 1 is Ship Via and Reference; row 2 is
		// Ship Type, then a spacer and the Residential Address checkbox.
		Composite orderOptionsComposite = new Composite(optionsComposite, SWT.NONE);
		orderOptionsComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gridLayout_3 = new GridLayout();
		gridLayout_3.horizontalSpacing = 3;
		gridLayout_3.marginWidth = 0;
		gridLayout_3.marginHeight = 0;
		gridLayout_3.numColumns = 4;
		orderOptionsComposite.setLayout(gridLayout_3);

		shipViaLabel = new Label(orderOptionsComposite, SWT.NONE);
		shipViaLabel.setAlignment(SWT.RIGHT);
		GridData gd_lblInsuranceValue = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		// The 110-pixel hint also appears on the first label of the box section. With both section
		// grids at zero margin, their first columns come out the same width and the fields line
		// up.
		gd_lblInsuranceValue.widthHint = 110;
		shipViaLabel.setLayoutData(gd_lblInsuranceValue);
		shipViaLabel.setText("Ship Via:");

		shipViaCombo = new SwtCombo(orderOptionsComposite, SWT.H_SCROLL);
		shipViaCombo.setItems(new String[] { "Short" });
		// The drop-down shows up to 20 entries before it scrolls.
		shipViaCombo.setVisibleItemCount(20);
		GridData gd_shipViaCombo = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_shipViaCombo.widthHint = 130;
		shipViaCombo.setLayoutData(gd_shipViaCombo);

		referenceLabel = new Label(orderOptionsComposite, SWT.NONE);
		referenceLabel.setAlignment(SWT.RIGHT);
		GridData gd_lblReference = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd_lblReference.widthHint = 110;
		referenceLabel.setLayoutData(gd_lblReference);
		referenceLabel.setText("Reference:");

		referenceText = new Combo(orderOptionsComposite, SWT.NONE);
		referenceText.setVisibleItemCount(10);
		GridData gd_referenceText = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_referenceText.widthHint = 115;
		referenceText.setLayoutData(gd_referenceText);

		shipTypeLabel = new Label(orderOptionsComposite, SWT.NONE);
		shipTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		shipTypeLabel.setAlignment(SWT.RIGHT);
		shipTypeLabel.setText("Ship Type:");

		shipTypeCombo = new SwtCombo(orderOptionsComposite, SWT.H_SCROLL);
		shipTypeCombo.setItems(new String[] { "Short" });
		shipTypeCombo.setVisibleItemCount(20);
		// The 130-pixel width matches the Ship Via combo directly above it.
		shipTypeCombo.setLayoutData(new GridData(130, SWT.DEFAULT));

		// This empty label fills column 3 of row 2, which pushes the checkbox into column 4 under
		// the Reference combo.
		spacerLabel = new Label(orderOptionsComposite, SWT.NONE);

		residentialAddressButton = new Button(orderOptionsComposite, SWT.CHECK);
		residentialAddressButton.setText("Residential Address");
		// Keyboard traversal runs down the first column (Ship Via, Ship Type) and then across to
		// Reference and the checkbox, not in creation order. The getters already return the
		// assigned fields at this point.
		orderOptionsComposite.setTabList(new Control[] { getShipViaCombo(), getShipTypeCombo(), referenceText,
				getResidentialAddressButton(), shipViaLabel, referenceLabel, shipTypeLabel, spacerLabel });

		final Label orderBoxesLabel = new Label(optionsComposite, SWT.NONE);
		orderBoxesLabel.setText("Box Options");

		final Label boxOptionsSeparator = new Label(optionsComposite, SWT.NONE | SWT.SEPARATOR | SWT.HORIZONTAL);
		boxOptionsSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		boxOptionsSeparator.setText("Label");

		// Six columns: label, field, unit, extra cell, label, input. Row 1 is Calculated Weight |
		// text | LBS | empty | Package Type | combo, and row 2 puts the W button in the extra
		// cell. Rows 3–5 give their text field a span of 3 (1+3+1+1 = 6), so it covers the field,
		// unit and extra cells.
		Composite boxOptionsComposite = new Composite(optionsComposite, SWT.NONE);
		boxOptionsComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gridLayout_4 = new GridLayout();
		gridLayout_4.marginWidth = 0;
		gridLayout_4.marginBottom = 5;
		gridLayout_4.verticalSpacing = 3;
		gridLayout_4.marginHeight = 0;
		gridLayout_4.horizontalSpacing = 3;
		gridLayout_4.numColumns = 6;
		boxOptionsComposite.setLayout(gridLayout_4);

		Label calculatedWeightlbsLabel = new Label(boxOptionsComposite, SWT.NONE);
		calculatedWeightlbsLabel.setAlignment(SWT.RIGHT);
		GridData gd_lblCalculatedWeightlbs = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd_lblCalculatedWeightlbs.widthHint = 110;
		calculatedWeightlbsLabel.setLayoutData(gd_lblCalculatedWeightlbs);
		calculatedWeightlbsLabel.setText("Calculated Weight:");

		calculatedWeightText = new SwtText(boxOptionsComposite, SWT.BORDER);
		// Disabled, so the user cannot type here; only code that gets it through
		// getCalculatedWeightText sets its value.
		calculatedWeightText.setEnabled(false);
		calculatedWeightText.setLayoutData(new GridData(60, SWT.DEFAULT));

		calculatedWeightUnitLabel = new Label(boxOptionsComposite, SWT.NONE);
		calculatedWeightUnitLabel.setText("LBS");

		// Fills column 4 of row 1, the cell that holds the W button in row 2, so Package Type
		// lines up with Package Size.
		new Label(boxOptionsComposite, SWT.NONE);

		Label packageTypeLabel = new Label(boxOptionsComposite, SWT.NONE);
		packageTypeLabel.setAlignment(SWT.RIGHT);
		GridData gd_lblPackageType = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd_lblPackageType.widthHint = 110;
		packageTypeLabel.setLayoutData(gd_lblPackageType);
		packageTypeLabel.setText("Package Type:");

		// Read-only, so the user can only pick from the items; none are added here.
		packageTypeCombo = new SwtCombo(boxOptionsComposite, SWT.READ_ONLY);
		packageTypeCombo.setVisibleItemCount(10);
		GridData gd_packageTypeCombo = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_packageTypeCombo.widthHint = 130;
		packageTypeCombo.setLayoutData(gd_packageTypeCombo);
		packageTypeCombo.select(0);

		Label overrideWeightlbsLabel = new Label(boxOptionsComposite, SWT.NONE);
		overrideWeightlbsLabel.setAlignment(SWT.RIGHT);
		overrideWeightlbsLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		overrideWeightlbsLabel.setText("Override Weight:");

		overrideWeightText = new SwtText(boxOptionsComposite, SWT.BORDER);
		overrideWeightText.setLayoutData(new GridData(60, SWT.DEFAULT));

		overrideWeightUnitLabel = new Label(boxOptionsComposite, SWT.NONE);
		overrideWeightUnitLabel.setText("LBS");

		weighButton = new Button(boxOptionsComposite, SWT.FLAT);
		weighButton.setText("W");

		Label packageSizeLabel = new Label(boxOptionsComposite, SWT.NONE);
		packageSizeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		packageSizeLabel.setText("Package Size:");

		// Unlike the package type combo, this one is editable, so free text can be entered.
		packageSizeCombo = new SwtCombo(boxOptionsComposite, SWT.NONE);
		GridData gd_packageSizeCombo = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_packageSizeCombo.widthHint = 130;
		packageSizeCombo.setLayoutData(gd_packageSizeCombo);

		insuranceValueLabel = new Label(boxOptionsComposite, SWT.NONE);
		insuranceValueLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		insuranceValueLabel.setText("Insurance Value:");

		insuranceValueText = new SHintText(boxOptionsComposite, SWT.BORDER);
		GridData gd_insuranceValueText = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_insuranceValueText.widthHint = 130;
		insuranceValueText.setLayoutData(gd_insuranceValueText);

		insuranceTypeLabel = new Label(boxOptionsComposite, SWT.NONE);
		insuranceTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		insuranceTypeLabel.setText("Insurance Type:");

		insuranceTypeCombo = new SwtCombo(boxOptionsComposite, SWT.READ_ONLY);
		insuranceTypeCombo.setVisibleItemCount(10);
		insuranceTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		// The COD checkbox takes the label column of its row, with the COD value field beside it.
		codCheckbox = new Button(boxOptionsComposite, SWT.CHECK);
		codCheckbox.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		codCheckbox.setText("COD:");

		codValueText = new SwtText(boxOptionsComposite, SWT.BORDER);
		GridData gd_codValueText = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_codValueText.widthHint = 100;
		codValueText.setLayoutData(gd_codValueText);

		Label deliveryConfirmationLabel = new Label(boxOptionsComposite, SWT.NONE);
		deliveryConfirmationLabel.setAlignment(SWT.RIGHT);
		deliveryConfirmationLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		deliveryConfirmationLabel.setText("Delivery Conf.:");

		deliveryConfirmationCombo = new Combo(boxOptionsComposite, SWT.READ_ONLY);
		deliveryConfirmationCombo.setVisibleItemCount(10);
		// Together with descriptionText below, this grabs extra horizontal space, so column 6 is
		// the one that widens when the composite grows.
		deliveryConfirmationCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label declaredValueLabel = new Label(boxOptionsComposite, SWT.NONE);
		declaredValueLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		declaredValueLabel.setText("Declared Value:");

		declaredValueText = new SHintText(boxOptionsComposite, SWT.BORDER);
		GridData gd_declaredValueText = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_declaredValueText.widthHint = 100;
		declaredValueText.setLayoutData(gd_declaredValueText);

		Label descriptionLabel = new Label(boxOptionsComposite, SWT.NONE);
		descriptionLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		descriptionLabel.setText("Description:");

		descriptionText = new SHintText(boxOptionsComposite, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Created second, so the Rates tab sits at index 1 after Options.
		ratesTab = new TabItem(folder, SWT.NONE);
		ratesTab.setText("Rates");

		ratesComposite = new RatesComposite(folder, SWT.NONE);
		ratesTab.setControl(ratesComposite);
		// Sizing the folder after both tabs are filled gives a preferred height that the next line
		// uses as the scroll minimum. Controls added or enlarged later do not update that minimum.
		folder.pack(true);
		scrolledComposite.setMinHeight(folder.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y);
	}

	/**
	 * getSelection returns an empty array when no tab is selected, so the length check guards the
	 * [0] access. equals compares against the one ratesTab instance.
	 */
	public boolean isRatesTabSelected() {
		return folder.getSelection().length > 0 && folder.getSelection()[0].equals(ratesTab);
	}

	/**
	 * Overriding checkSubclass allows Devs to extend this component.
	 */
	protected void checkSubclass() {
	}

	protected Combo getShipViaCombo() {
		return shipViaCombo;
	}

	protected Combo getShipTypeCombo() {
		return shipTypeCombo;
	}

	protected Button getResidentialAddressButton() {
		return residentialAddressButton;
	}

	protected Text getOverrideWeightText() {
		return overrideWeightText;
	}

	/**
	 * This field is disabled in the constructor, so whatever it shows comes from code using this
	 * getter.
	 */
	protected Text getCalculatedWeightText() {
		return calculatedWeightText;
	}

	protected SHintText getInsuranceValueText() {
		return insuranceValueText;
	}

	protected Combo getPackageSizeCombo() {
		return packageSizeCombo;
	}

	protected Combo getPackageTypeCombo() {
		return packageTypeCombo;
	}

	protected Combo getInsuranceTypeCombo() {
		return insuranceTypeCombo;
	}

	protected Button getCodCheckbox() {
		return codCheckbox;
	}

	protected Text getCodValueText() {
		return codValueText;
	}

	protected Combo getDeliveryConfirmationCombo() {
		return deliveryConfirmationCombo;
	}

	protected SHintText getDeclaredValueText() {
		return declaredValueText;
	}

	protected SHintText getDescriptionText() {
		return descriptionText;
	}

	protected Label getShipViaLabel() {
		return shipViaLabel;
	}

	protected Label getShipTypeLabel() {
		return shipTypeLabel;
	}

	/**
	 * Despite its name, this returns an editable Combo with up to 10 visible items, not a Text.
	 */
	protected Combo getReferenceText() {
		return referenceText;
	}

	protected Label getInsuranceValueLabel() {
		return insuranceValueLabel;
	}

	protected Label getInsuranceTypeLabel() {
		return insuranceTypeLabel;
	}

	/**
	 * This is the control of the second tab; isRatesTabSelected reports whether it is showing.
	 */
	protected RatesComposite getRatesComposite() {
		return ratesComposite;
	}

	/**
	 * Public, so outside code can switch tabs or listen for tab changes; isRatesTabSelected reads
	 * this folder's selection.
	 */
	public TabFolder getFolder() {
		return folder;
	}

	/**
	 * Starts as "LBS"; being public, its text can be changed from outside the package.
	 */
	public Label getCalculatedWeightUnitLabel() {
		return calculatedWeightUnitLabel;
	}

	public Label getOverrideWeightUnitLabel() {
		return overrideWeightUnitLabel;
	}

	/**
	 * The button shows "W" and has no listener here; callers attach its action through this
	 * getter.
	 */
	protected Button getWeighButton() {
		return weighButton;
	}
}
