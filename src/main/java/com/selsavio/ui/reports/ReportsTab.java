/*
 * Base SWT composite for a report tab, laid out as one grid column with three rows. The first row
 * is a "Report Settings" group whose first cell is filled by initSettingsComposite and whose
 * second cell holds Apply. The second row is a "Report Preview" group with a label inside a
 * vertical scroller, and the third is a row of five buttons. Subclasses override
 * initSettingsComposite to supply their own controls, and the controller reaches the widgets only
 * through the protected getters.
 */
package com.selsavio.ui.reports;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public abstract class ReportsTab extends Composite   {

	private Label reportPreviewLabel;
	private Button nextPageButton;
	private Button previousPageButton;
	private Button printReportButton;
	private Button savePdfButton;
	private Button exportToCsvButton;
	private Button applyButton;

	/**
	 * 
	 * @param parent
	 * @param style
	 */
	public ReportsTab(Composite parent, int style)
	{		
		super(parent, style);
		// A GridLayout has one column by default, so the settings group, preview group and button
		// row stack vertically.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.marginHeight = 10;
		setLayout(gridLayout);
		
		Group reportSettingsGroup = new Group(this, SWT.NULL);
		reportSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		reportSettingsGroup.setText("Report Settings");
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.marginTop = 7;
		// With two columns, whatever initSettingsComposite adds takes the first cell and Apply,
		// created right after, takes the second. If a subclass adds more than one control directly
		// to this group, Apply shifts to another cell.
		gridLayout_1.numColumns = 2;
		reportSettingsGroup.setLayout(gridLayout_1);
		
		// This is called from the constructor, so an override runs before the subclass's own field
		// initializers have executed.
		initSettingsComposite(reportSettingsGroup);
		
		applyButton = new Button(reportSettingsGroup, SWT.NONE);
		GridData gd_applyButton = new GridData(SWT.TRAIL, SWT.BOTTOM, false, false);
		applyButton.setLayoutData(gd_applyButton);
		applyButton.setText("Apply");
		
		Group reportPreviewGroup = new Group(this, SWT.NULL);
		reportPreviewGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		reportPreviewGroup.setText("Report Preview");
		reportPreviewGroup.setLayout(new GridLayout());
		
		ScrolledComposite reportPreviewScroller = new ScrolledComposite(reportPreviewGroup, SWT.V_SCROLL);
		// Expanding in both directions stretches the label to the scroller's size until the
		// controller sets minimum sizes from a page image. After that, larger pages scroll.
		reportPreviewScroller.setExpandHorizontal(true);
		reportPreviewScroller.setExpandVertical(true);
		reportPreviewScroller.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// The same label first shows the instruction text, which WRAP lets break across lines, and
		// later the rendered page image.
		reportPreviewLabel = new Label(reportPreviewScroller, SWT.CENTER | SWT.WRAP);
		reportPreviewLabel.setText("Adjust the report settings and press \"Apply\" to preview your report. You can also simply click Apply to see the results of your current import.");
		
		reportPreviewScroller.setContent(reportPreviewLabel);
		
		Composite buttonRowComposite = new Composite(this, SWT.NULL);
		GridData gd_buttonRowComposite = new GridData(SWT.FILL, SWT.CENTER, false, false);
		buttonRowComposite.setLayoutData(gd_buttonRowComposite);
		GridLayout gridLayout_3 = new GridLayout();
		gridLayout_3.marginWidth = 0;
		gridLayout_3.marginHeight = 0;
		// There is one column per button. Previous Page grabs the spare width and aligns to the
		// trailing edge, which pushes Previous and Next to the right end while Print, Save as PDF
		// and Export to CSV stay on the left.
		gridLayout_3.numColumns = 5;
		buttonRowComposite.setLayout(gridLayout_3);
		
		printReportButton = new Button(buttonRowComposite, SWT.NONE);
		printReportButton.setLayoutData(new GridData());
		printReportButton.setText("Print");
		
		savePdfButton = new Button(buttonRowComposite, SWT.NONE);
		GridData gd_savePdfButton = new GridData();
		savePdfButton.setLayoutData(gd_savePdfButton);
		savePdfButton.setText("Save as PDF");
		
		exportToCsvButton = new Button(buttonRowComposite, SWT.NONE);
		exportToCsvButton.setText("Export to CSV");
		
		previousPageButton = new Button(buttonRowComposite, SWT.NONE);
		previousPageButton.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, true, false));
		previousPageButton.setText("Previous Page");
		
		nextPageButton = new Button(buttonRowComposite, SWT.NONE);
		nextPageButton.setText("Next Page");
	}
	
	/**
	 * The default content is only a placeholder label and check box. Real report tabs replace it
	 * by overriding this method.
	 */
	protected void initSettingsComposite(Composite parent) {
		Composite settingsComposite = new Composite(parent, SWT.NULL);
		GridData gd_settingsComposite = new GridData(SWT.FILL, SWT.FILL, true, true);
		settingsComposite.setLayoutData(gd_settingsComposite);
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.marginWidth = 0;
		gridLayout_2.marginHeight = 0;
		settingsComposite.setLayout(gridLayout_2);
		
		Label yourControlsGoLabel = new Label(settingsComposite, SWT.NULL);
		yourControlsGoLabel.setText("Your controls go here.");
		
		Button button = new Button(settingsComposite, SWT.CHECK);
		button.setText("You can have check buttons.");
	}
	
	/**
	 * Allows this SWT widget to be subclassed.
	 *
	 */
	protected void checkSubclass() { };
	

	/**
	 * These getters are protected, and ReportsController, in the same package, uses them to bind
	 * handlers, change enabled states and swap the preview image.
	 */
	protected Button getApplyButton() {
		return applyButton;
	}
	protected Button getExportToCsvButton() {
		return exportToCsvButton;
	}
	
	protected Button getSavePdfButton() {
		return savePdfButton;
	}
	protected Button getPrintReportButton() {
		return printReportButton;
	}
	protected Button getPreviousPageButton() {
		return previousPageButton;
	}
	
	protected Button getNextPageButton() {
		return nextPageButton;
	}

	protected Label getReportPreviewLabel() {
		return reportPreviewLabel;
	}
}
