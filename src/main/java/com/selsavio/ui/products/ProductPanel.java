/*
 * Lays out the products page as a two-column grid: an icon beside a wrapping description, a
 * virtual multi-select product table spanning both columns, and a row of unit controls and buttons
 * beneath it. The protected widgets are filled and wired by code in the same package; the panel
 * adds no listeners and no items of its own. main opens the panel alone in a shell to preview the
 * layout.
 */
package com.selsavio.ui.products;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ProductPanel extends Composite {

	private Label descriptionLabel = null;
	protected Table productTable = null;
	private Composite buttonRow = null;
	private Label unitLabel = null;
	protected Combo unitCombo = null;
	private Label decimalLabel = null;
	protected Combo decimalPlacesCombo = null;
	private Composite fillerComposite = null;
	protected Button uploadButton = null;
	protected Button updateButton = null;
	private Label iconLabel = null;
	/**
	 * This method initializes buttonRow	
	 *
	 */
	
	private void createButtonRow() {
		// Seven columns give each of the seven children (two labels, two combos, the filler and
		// two buttons) a cell of its own in a single row; adding a widget here without raising
		// this count wraps it onto a second row.
		GridLayout buttonRowLayout = new GridLayout();
		buttonRowLayout.numColumns = 7;
		GridData buttonRowData = new GridData();
		buttonRowData.grabExcessHorizontalSpace = true;
		// Spans both columns of the page grid, so the row sits under the table at full width.
		buttonRowData.horizontalSpan = 2;
		
		buttonRowData.horizontalAlignment = GridData.FILL;
		buttonRow = new Composite(this, SWT.NONE);
		buttonRow.setLayout(buttonRowLayout);
		buttonRow.setLayoutData(buttonRowData);
		unitLabel = new Label(buttonRow, SWT.NONE);
		unitLabel.setText("Weight Unit:");
		createUnitCombo();
		decimalLabel = new Label(buttonRow, SWT.NONE);
		decimalLabel.setText("Decimal Places:");
		createDecimalPlacesCombo();
		// Created between the combos and the buttons so that its spare space pushes the two
		// buttons to the right edge.
		createFillerComposite();
		uploadButton = new Button(buttonRow, SWT.NONE);
		uploadButton.setText("Import CSV");
		updateButton = new Button(buttonRow, SWT.NONE);
		updateButton.setText("Update Product Details");
	}

	/**
	 * This method initializes unitCombo	
	 *
	 */
	private void createUnitCombo() {
		// Read-only, so a unit can only be picked from the items the controller supplies.
		unitCombo = new Combo(buttonRow, SWT.READ_ONLY);
		unitCombo.setText("");
		unitCombo.setToolTipText("The unit which will be used for display and entry of unit weights.");
	}

	/**
	 * This method initializes decimalPlacesCombo	
	 *
	 */
	private void createDecimalPlacesCombo() {
		decimalPlacesCombo = new Combo(buttonRow, SWT.READ_ONLY);
		decimalPlacesCombo.setText("");
	}

	/**
	 * This method initializes fillerComposite	
	 *
	 */
	private void createFillerComposite() {
		// Though invisible, it still takes a grid cell and grabs the excess width, which is its
		// only purpose.
		GridData fillerData = new GridData();
		fillerData.grabExcessHorizontalSpace = true;
		fillerComposite = new Composite(buttonRow, SWT.NONE);
		fillerComposite.setLayout(new GridLayout());
		fillerComposite.setVisible(false);
		fillerComposite.setLayoutData(fillerData);
	}

	/**
	 * Opens the panel by itself in a 300 by 200 shell and runs the event loop until the shell
	 * closes; the combos stay empty because nothing fills them here.
	 */
	public static void main(String[] args) {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);	
		shell.setLayout(new FillLayout());
		shell.setSize(new Point(300, 200));
		new ProductPanel(shell, SWT.NONE);
		shell.open();

		while (!shell.isDisposed()) {	
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}

	public ProductPanel(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Children are created in grid order: the icon and description fill the first row, the
		// table spans both columns of the second, and the button row fills the third, so
		// reordering these constructors reorders the layout.
		GridData labelData;
		GridData tableData;
		GridData iconData = new GridData();
		iconData.horizontalIndent = 5;
		iconData.verticalAlignment = GridData.BEGINNING;
		iconLabel = new Label(this, SWT.NONE);
		iconLabel.setLayoutData(iconData);
		iconLabel.setImage(SWTResourceManager.getImage(ProductPanel.class, "sale_48.png"));
		tableData = new GridData();
		tableData.grabExcessHorizontalSpace = true;
		tableData.horizontalAlignment = GridData.FILL;
		tableData.verticalAlignment = GridData.FILL;
		tableData.horizontalSpan = 2;
		tableData.grabExcessVerticalSpace = true;
		labelData = new GridData();
		labelData.grabExcessHorizontalSpace = true;
		labelData.verticalAlignment = GridData.BEGINNING;
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 10;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 2;
		descriptionLabel = new Label(this, SWT.WRAP);
		descriptionLabel.setText("Enter your per part number data below. ReadyShipper will automatically correct any missing product data in your outgoing shipments.");
		descriptionLabel.setLayoutData(labelData);
		// VIRTUAL means rows are not added here but supplied on demand from the bound model; MULTI
		// with FULL_SELECTION lets several whole rows be selected at once.
		productTable = new Table(this, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.MULTI);
		productTable.setHeaderVisible(true);
		productTable.setLayoutData(tableData);
		productTable.setLinesVisible(true);
		this.setLayout(gridLayout);
		createButtonRow();
		setSize(new Point(800, 600));
	}

}
