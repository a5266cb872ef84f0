/*
 * Builds the modal "Tax Rates" shell on a two-column grid: two read-only combos, a default-rate
 * field with a percent label, a checkable three-column table with a shared TableEditor, and Cancel
 * and OK buttons. It has no behaviour of its own; the controller reaches each widget through the
 * protected getters and attaches all handlers. The controller relies on the item and column order
 * set here, so changing that order changes how indexes are read and saved.
 */
package com.selsavio.ui.taxrate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class TaxRateDialog extends Shell
{
	private Text defaultTaxRateText;
	private Button cancelButton;
	private Button okButton;
	private Table table;
	private Combo taxCalculationCombo;
	private Combo taxRateMethodCombo;
	private TableEditor editor;

	public TaxRateDialog(Shell parent)
	{
		// PRIMARY_MODAL blocks input to the parent shell while this one is open.
		super(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		createContents();
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 15;
		gridLayout.marginHeight = 15;
		// Each label sits in the first column and its control in the second; the table and button
		// row span both columns.
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
	}

	protected void createContents()
	{
		setText("Tax Rates");
		setSize(409, 397);

		Label calculationMethodLabel = new Label(this, SWT.NONE);
		calculationMethodLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		calculationMethodLabel.setText("Calculation Method: ");

		taxCalculationCombo = new Combo(this, SWT.READ_ONLY);
		// Index 0 is the default rate and index 1 the tax table, as doCalc and getTaxRate expect.
		taxCalculationCombo.setItems(new String[] {"Use Default Tax Value", "Use Tax Table"});
		final GridData gd_taxCalculationCombo = new GridData(SWT.FILL, SWT.CENTER, true, false);
		taxCalculationCombo.setLayoutData(gd_taxCalculationCombo);

		final Label taxRateMethodLabel = new Label(this, SWT.NONE);
		taxRateMethodLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		taxRateMethodLabel.setText("Tax Rate Method: ");

		taxRateMethodCombo = new Combo(this, SWT.READ_ONLY);
		// Index 0 means the ship-to state and index 1 the bill-to state, as getTaxRate reads them.
		taxRateMethodCombo.setItems(new String[] {"Use \"Ship To\" State", "Use \"Bill To\" State"});
		final GridData gd_taxRateMethodCombo = new GridData(SWT.FILL, SWT.CENTER, true, false);
		taxRateMethodCombo.setLayoutData(gd_taxRateMethodCombo);

		Label defaultTaxRateLabel = new Label(this, SWT.NONE);
		defaultTaxRateLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		defaultTaxRateLabel.setText("Default Tax Rate:");

		// Nests the rate field and its "%" label so that both share the second grid cell.
		Composite composite_1 = new Composite(this, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.marginWidth = 0;
		gridLayout_1.marginHeight = 0;
		gridLayout_1.numColumns = 2;
		composite_1.setLayout(gridLayout_1);

		defaultTaxRateText = new Text(composite_1, SWT.BORDER);
		GridData gd_defaultTaxRateText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_defaultTaxRateText.minimumWidth = 50;
		defaultTaxRateText.setLayoutData(gd_defaultTaxRateText);
		defaultTaxRateText.setTextLimit(10);
		// open replaces this with the saved default rate.
		defaultTaxRateText.setText("12");

		Label label = new Label(composite_1, SWT.NONE);
		label.setText("%");

		// CHECK gives every row a checkbox that carries the state's enabled flag; FULL_SELECTION
		// makes a click select the whole row.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		// Only one editor exists; the controller puts a Text into it for a rate cell, and
		// grabHorizontal stretches that Text to the cell width.
		editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.CENTER;
		editor.grabHorizontal = true;

		// The columns are State, Abbreviation and Rate, at indexes 0, 1 and 2; the controller uses
		// column 0 as the rates key and edits column 2.
		TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
		newColumnTableColumn.setWidth(140);
		newColumnTableColumn.setText("State");

		TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_1.setWidth(90);
		newColumnTableColumn_1.setText("Abbreviation");

		TableColumn newColumnTableColumn_2 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_2.setWidth(100);
		newColumnTableColumn_2.setText("Rate (%)");

		Composite composite = new Composite(this, SWT.NONE);
		// The button row spans both grid columns and is aligned right.
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 5;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		cancelButton = new Button(composite, SWT.NONE);
		cancelButton.setText("Cancel");

		okButton = new Button(composite, SWT.NONE);
		okButton.setText("OK");
	}

	/**
	 * Shell's own checkSubclass rejects subclasses, so this empty override is what lets the class
	 * extend Shell.
	 */
	protected void checkSubclass()
	{
	}
	
	/**
	 * The getters are protected, so the controller in the same package can reach the widgets.
	 */
	protected Button getOkButton()
	{
		return okButton;
	}
	
	protected Button getCancelButton()
	{
		return cancelButton;
	}
	
	protected Table getTable()
	{
		return table;
	}
	
	protected TableEditor getTableEditor()
	{
		return editor;
	}
	
	protected Combo getTaxCalculationCombo()
	{
		return taxCalculationCombo;
	}
	
	protected Combo getTaxRateMethodCombo()
	{
		return taxRateMethodCombo;
	}
	
	protected Text getDefaultTaxRateText()
	{
		return defaultTaxRateText;
	}
}
