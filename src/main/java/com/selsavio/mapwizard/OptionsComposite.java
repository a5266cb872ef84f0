/*
 * Builds the map wizard's options form as a two-column SWT grid. Each row is a right-aligned label
 * or an empty placeholder in column one, with an input in column two. The constructor runs
 * initialize, which creates the widgets in display order and calls the two combo helpers right
 * after their labels, because GridLayout fills cells strictly in creation order. The protected
 * fields are the handles OptionsController uses to load values from the order map and save them
 * back. The date format and weight unit combos start with no items until that controller fills
 * them.
 */
package com.selsavio.mapwizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OptionsComposite extends Composite {

	private Label dateFormatLabel = null;
	
	/**
	 * Read-only, so only items that OptionsController.prepare supplies can be chosen.
	 */
	protected Combo dateFormatCombo = null;
	
	private Label weightUnitLabel = null;
	
	protected Combo weightUnitCombo = null;
	
	private Label separatorLabel = null;
	
	private Label nameLabel = null;
	
	/**
	 * OptionsController refuses Next while this text, once trimmed, is empty.
	 */
	protected Text mapNameText = null;
	
	protected Button subBillBox = null;
	
	protected Combo encodingCombo;
	
	protected Button addressLastNameFirst;
	
	/**
	 * @param parent
	 * @param style
	 */
	public OptionsComposite(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		GridData gridData6 = new org.eclipse.swt.layout.GridData();
		gridData6.grabExcessHorizontalSpace = true;
		gridData6.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData6.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		org.eclipse.swt.layout.GridData gridData5 = new org.eclipse.swt.layout.GridData();
		gridData5.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
		gridData5.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		org.eclipse.swt.layout.GridData gridData4 = new org.eclipse.swt.layout.GridData();
		gridData4.horizontalSpan = 2;
		gridData4.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData4.grabExcessHorizontalSpace = true;
		gridData4.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		org.eclipse.swt.layout.GridData gridData2 = new org.eclipse.swt.layout.GridData();
		gridData2.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
		gridData2.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		org.eclipse.swt.layout.GridData gridData1 = new org.eclipse.swt.layout.GridData();
		gridData1.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
		gridData1.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		// Two columns: every row below adds exactly two children, so creation order alone decides
		// which cell each widget lands in.
		org.eclipse.swt.layout.GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		Label lblEncoding = new Label(this, SWT.NONE);
		lblEncoding.setAlignment(SWT.RIGHT);
		// The 100-pixel width hint on this first label widens the whole label column to at least
		// that width, since a grid column takes the widest preferred width among its cells.
		GridData gd_lblEncoding = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblEncoding.widthHint = 100;
		lblEncoding.setLayoutData(gd_lblEncoding);
		lblEncoding.setText("Encoding:");
		encodingCombo = new Combo(this, SWT.READ_ONLY);
		// These two items are only defaults; OptionsController.prepare replaces them with the
		// sorted keys of OrderMap.SUPPORTED_ENCODINGS.
		encodingCombo.setItems(new String[] {"ASCII", "UTF-8"});
		GridData gd_encodingCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_encodingCombo.widthHint = 150;
		encodingCombo.setLayoutData(gd_encodingCombo);
		dateFormatLabel = new Label(this, SWT.NONE);
		dateFormatLabel.setText("Date Format:");
		dateFormatLabel.setLayoutData(gridData2);
		// Setting the layout after some children exist is harmless, because GridLayout arranges
		// all children in creation order whenever the composite is laid out.
		this.setLayout(gridLayout);
		// Called here, after dateFormatLabel, so the combo lands in column two of the date format
		// row.
		createDateFormatCombo();
		this.setSize(new Point(360,330));
		weightUnitLabel = new Label(this, SWT.NONE);
		weightUnitLabel.setText("Weight Unit:");
		weightUnitLabel.setLayoutData(gridData1);
		createWeightUnitCombo();
		
		// Empty placeholder for column one keeps the checkbox under the combos in column two; the
		// placeholder before the next checkbox does the same.
		new Label(this,SWT.NONE);
		
		org.eclipse.swt.layout.GridData subBill = new org.eclipse.swt.layout.GridData();
		subBill.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		subBill.horizontalAlignment = SWT.LEFT;
		subBillBox = new Button(this, SWT.CHECK);
		subBillBox.setText("Use Bill To as Ship To as Needed");
		subBillBox.setLayoutData(subBill);

		new Label(this, SWT.NONE);
		org.eclipse.swt.layout.GridData shippingAddressLastNameFirst_gd = new org.eclipse.swt.layout.GridData();
		shippingAddressLastNameFirst_gd.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		shippingAddressLastNameFirst_gd.horizontalAlignment = SWT.LEFT;
		addressLastNameFirst = new Button(this, SWT.CHECK);
		addressLastNameFirst.setText("Address Last Name first");
		addressLastNameFirst.setLayoutData(shippingAddressLastNameFirst_gd);
		addressLastNameFirst.setToolTipText("When First Name and Last Name mapped to one single field this option indicates that Last Name goes first in a single full name. By Default Last Name goes at the end.");

		// Spans both columns through gridData4 and fills the width, setting the map name row apart
		// from the settings above.
		separatorLabel = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorLabel.setText("Label");
		separatorLabel.setLayoutData(gridData4);
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText("Map Name:");
		nameLabel.setLayoutData(gridData5);
		mapNameText = new Text(this, SWT.BORDER);
		mapNameText.setLayoutData(gridData6);
	}

	/**
	 * This method initializes dateFormatCombo	
	 *
	 */
	private void createDateFormatCombo() {
		// The 150-pixel width hint and left alignment match the encoding and weight unit combos,
		// so column two lines up.
		GridData gridData = new GridData();
		gridData.widthHint = 150;
		gridData.horizontalAlignment = SWT.LEFT;
		gridData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		dateFormatCombo = new Combo(this, SWT.READ_ONLY);
		dateFormatCombo.setLayoutData(gridData);
	}

	/**
	 * This method initializes weightUnitCombo	
	 *
	 */
	private void createWeightUnitCombo() {
		// Same sizing as the date format combo; it is called after weightUnitLabel for the same
		// cell-order reason.
		org.eclipse.swt.layout.GridData gridData3 = new org.eclipse.swt.layout.GridData();
		gridData3.widthHint = 150;
		gridData3.horizontalAlignment = SWT.LEFT;
		gridData3.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		weightUnitCombo = new Combo(this, SWT.READ_ONLY);
		weightUnitCombo.setLayoutData(gridData3);
	}

}
