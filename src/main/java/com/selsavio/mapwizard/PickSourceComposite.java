/*
 * Builds the page where the user picks a map source: a wrapping prompt above a tab folder with a
 * CSV File tab and an ODBC Table tab. initialize sets up the one-column outer grid and calls
 * createTabFolderSource, which builds each tab's composite and then the TabItem that shows it. The
 * tab builders call their create helpers at the exact point where those widgets must appear, since
 * each GridLayout fills cells in creation order. The protected fields can be read and updated by
 * same-package code. Several of them start disabled, hidden or showing "Not ready.".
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
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class PickSourceComposite extends Composite {

	private Label descriptionLabel = null;
	/**
	 * Parent of both tab composites; the TabItems are created only after those composites exist.
	 */
	protected TabFolder tabFolderSource = null;
	private Composite csvTab = null;
	protected Button browseButton = null;
	private Label fileLabel = null;
	/**
	 * Shows "No file selected." until other code sets its text.
	 */
	protected Label selectedFileLabel = null;
	/**
	 * Starts disabled.
	 */
	protected ProgressBar analysisProgressBar = null;
	private Label analysisLabel = null;
	private Composite odbcTab = null;
	private Label odbcSourceLabel = null;
	private Label tableLabel = null;
	private Composite loginComposite = null;
	private Label loginLabel = null;
	protected Text loginText = null;
	private Label passwordLabel = null;
	protected Text passwordText = null;
	protected Button odbcTableRefreshButton = null;
	private Label csvDescriptionLabel = null;
	private Label spacer = null;
	/**
	 * Read-only drop-down with no items; nothing can be chosen until code fills it.
	 */
	protected Combo odbcCombo = null;
	protected Button odbcRefreshButton = null;
	protected Combo odbcTableCombo = null;
	private Composite statusComposite = null;
	/**
	 * Shows the fixed "Status:" caption beside odbcStatusMessageLabel.
	 */
	private Label orbcStatusLabel = null;
	protected Label odbcStatusMessageLabel = null;
	private Composite csvStatusComposite = null;
	private Label csvStatusLabel = null;
	protected Label csvStatusMessageLabel = null;
	private Composite connectComposite = null;
	/**
	 * Starts disabled.
	 */
	protected Button odbcConnectButton = null;
	/**
	 * Built indeterminate and hidden.
	 */
	protected ProgressBar connectProgressBar = null;

	/**
	 * @param parent
	 * @param style
	 */
	public PickSourceComposite(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		GridData gridData11 = new org.eclipse.swt.layout.GridData();
		gridData11.horizontalAlignment = org.eclipse.swt.layout.GridData.BEGINNING;
		gridData11.grabExcessHorizontalSpace = true;
		gridData11.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		// One column with 10-pixel margins, so the prompt sits above the tab folder and both keep
		// clear of the page edges.
		org.eclipse.swt.layout.GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 10;
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.marginHeight = 10;
		descriptionLabel = new Label(this, SWT.WRAP);
		descriptionLabel.setText("Please select the desired map type.");
		descriptionLabel.setLayoutData(gridData11);
		this.setLayout(gridLayout);
		// Created after the prompt, so the folder becomes the second row of the outer grid.
		createTabFolderSource();
		this.setSize(new Point(360,330));
	}

	/**
	 * This method initializes tabFolderSource	
	 *
	 */
	private void createTabFolderSource() {
		// Fills and grabs space in both directions, so the folder takes all the room left under
		// the prompt.
		org.eclipse.swt.layout.GridData gridData = new org.eclipse.swt.layout.GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		tabFolderSource = new TabFolder(this, SWT.NONE);
		// Each tab composite is a child of the folder and must exist before its TabItem calls
		// setControl, because SWT requires that control's parent to be the folder itself.
		createCsvTab();
		tabFolderSource.setLayoutData(gridData);
		createOdbcTab();
		// Tabs appear in TabItem creation order, CSV File then ODBC Table, whatever order their
		// composites were built in.
		final TabItem tabItem = new TabItem(tabFolderSource, SWT.NONE);
		tabItem.setText("CSV File");
		tabItem.setControl(csvTab);
		final TabItem tabItem2 = new TabItem(tabFolderSource, SWT.NONE);
		tabItem2.setText("ODBC Table");
		tabItem2.setControl(odbcTab);
	}

	/**
	 * This method initializes csvTab	
	 *
	 */
	private void createCsvTab() {
		// Used by fileLabel: centered in column one and aligned to the bottom of its row.
		org.eclipse.swt.layout.GridData gridData17 = new org.eclipse.swt.layout.GridData();
		gridData17.horizontalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData17.horizontalIndent = 0;
		gridData17.grabExcessVerticalSpace = false;
		gridData17.verticalAlignment = org.eclipse.swt.layout.GridData.END;
		org.eclipse.swt.layout.GridData gridData15 = new org.eclipse.swt.layout.GridData();
		gridData15.horizontalSpan = 2;
		gridData15.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData15.grabExcessHorizontalSpace = true;
		gridData15.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		org.eclipse.swt.layout.GridData gridData5 = new org.eclipse.swt.layout.GridData();
		gridData5.horizontalSpan = 2;
		// A heightHint of -1 equals SWT.DEFAULT, so the label keeps its natural height.
		gridData5.heightHint = -1;
		org.eclipse.swt.layout.GridData gridData4 = new org.eclipse.swt.layout.GridData();
		gridData4.horizontalSpan = 2;
		gridData4.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData4.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		org.eclipse.swt.layout.GridData gridData3 = new org.eclipse.swt.layout.GridData();
		gridData3.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
		gridData3.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		org.eclipse.swt.layout.GridLayout gridLayout1 = new GridLayout();
		// The CSV tab is a two-column grid whose rows fill left, then right.
		gridLayout1.numColumns = 2;
		csvTab = new Composite(tabFolderSource, SWT.NONE);
		csvTab.setToolTipText("Use this source type to map a CSV file.");
		csvTab.setLayout(gridLayout1);
		// Spans both columns through gridData15 and wraps within the tab width.
		csvDescriptionLabel = new Label(csvTab, SWT.WRAP);
		csvDescriptionLabel.setText("To make a CSV map you need to select a sample of the files you will use.");
		csvDescriptionLabel.setLayoutData(gridData15);
		// The invisible spacer still holds its cell; together with the blank label after it, the
		// pair forms an empty row below the description.
		spacer = new Label(csvTab,SWT.NONE);
		spacer.setText("");
		spacer.setVisible(false);
		new Label(csvTab,SWT.NONE);
		// Row with a fixed caption in column one and selectedFileLabel stretching across column
		// two.
		fileLabel = new Label(csvTab, SWT.NONE);
		fileLabel.setText("Selected CSV File:");
		fileLabel.setLayoutData(gridData17);
		org.eclipse.swt.layout.GridData gridData2 = new org.eclipse.swt.layout.GridData();
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData2.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		selectedFileLabel = new Label(csvTab, SWT.NONE);
		selectedFileLabel.setText("No file selected.");
		selectedFileLabel.setLayoutData(gridData2);
		// Placeholder for column one, so browseButton sits in column two, right-aligned by
		// gridData3 under the file name.
		new Label(csvTab,SWT.NONE);
		browseButton = new Button(csvTab, SWT.NONE);
		browseButton.setText("Browse...");
		browseButton.setLayoutData(gridData3);
		
		// The label and the progress bar each span both columns, giving a full-width progress row.
		analysisLabel = new Label(csvTab, SWT.NONE);
		analysisLabel.setText("Source examination progress:");
		analysisLabel.setLayoutData(gridData5);
		analysisProgressBar = new ProgressBar(csvTab, SWT.NONE);
		analysisProgressBar.setEnabled(false);
		analysisProgressBar.setLayoutData(gridData4);
		
		// Built last, so its composite is the final row; gridData22 grabs spare height and aligns
		// to END, pinning the status line to the bottom of the tab.
		createCsvStatusComposite();
	}

	/**
	 * This method initializes odbcTab	
	 *
	 */
	private void createOdbcTab() {
		org.eclipse.swt.layout.GridData gridData12 = new org.eclipse.swt.layout.GridData();
		gridData12.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData12.horizontalAlignment = org.eclipse.swt.layout.GridData.BEGINNING;
		org.eclipse.swt.layout.GridData gridData9 = new org.eclipse.swt.layout.GridData();
		gridData9.horizontalAlignment = org.eclipse.swt.layout.GridData.BEGINNING;
		gridData9.grabExcessVerticalSpace = true;
		gridData9.verticalAlignment = org.eclipse.swt.layout.GridData.END;
		// Two columns with no spacing between cells.
		org.eclipse.swt.layout.GridLayout gridLayout2 = new GridLayout();
		gridLayout2.verticalSpacing = 0;
		gridLayout2.horizontalSpacing = 0;
		gridLayout2.numColumns = 2;
		odbcTab = new Composite(tabFolderSource, SWT.NONE);
		odbcTab.setLayout(gridLayout2);
		odbcSourceLabel = new Label(odbcTab, SWT.NONE);
		odbcSourceLabel.setText("Select an ODBC source:");
		// gridData9 grabs spare vertical space and aligns to END, so this first label sits low in
		// a taller row, right above the source combo.
		odbcSourceLabel.setLayoutData(gridData9);
		new Label(odbcTab,SWT.NONE);
		// Row two: odbcCombo in column one, then odbcRefreshButton in column two.
		createOdbcCombo();
		odbcRefreshButton = new Button(odbcTab, SWT.NONE);
		odbcRefreshButton.setText("Refresh");
		// The login and connect composites each span both columns, taking one full row apiece.
		createLoginComposite();
		createConnectComposite();
		// The table label and a blank label fill one row, odbcTableCombo and its Refresh button
		// fill the next, and the status composite spans the final row.
		tableLabel = new Label(odbcTab, SWT.NONE);
		tableLabel.setText("Select table:");
		new Label(odbcTab,SWT.NONE);
		createOdbcTableCombo();
		odbcTableRefreshButton = new Button(odbcTab, SWT.NONE);
		odbcTableRefreshButton.setText("Refresh");
		odbcTableRefreshButton.setEnabled(false);
		odbcTableRefreshButton.setLayoutData(gridData12);
		createStatusComposite();
	}

	/**
	 * This method initializes loginComposite	
	 *
	 */
	private void createLoginComposite() {
		// Builds a nested four-column grid with no side margin that puts Login, its text field,
		// Password and its text field on one line, spanning both odbcTab columns through
		// gridData1.
		org.eclipse.swt.layout.GridData gridData23 = new org.eclipse.swt.layout.GridData();
		gridData23.horizontalIndent = 0;
		org.eclipse.swt.layout.GridData gridData18 = new org.eclipse.swt.layout.GridData();
		gridData18.grabExcessHorizontalSpace = true;
		gridData18.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData18.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		org.eclipse.swt.layout.GridData gridData16 = new org.eclipse.swt.layout.GridData();
		gridData16.grabExcessHorizontalSpace = true;
		gridData16.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData16.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		org.eclipse.swt.layout.GridData gridData10 = new org.eclipse.swt.layout.GridData();
		gridData10.grabExcessHorizontalSpace = true;
		gridData10.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData10.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		org.eclipse.swt.layout.GridData gridData8 = new org.eclipse.swt.layout.GridData();
		gridData8.grabExcessHorizontalSpace = true;
		gridData8.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData8.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		org.eclipse.swt.layout.GridLayout gridLayout3 = new GridLayout();
		gridLayout3.numColumns = 4;
		gridLayout3.marginWidth = 0;
		org.eclipse.swt.layout.GridData gridData1 = new org.eclipse.swt.layout.GridData();
		gridData1.horizontalSpan = 2;
		gridData1.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData1.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData1.grabExcessHorizontalSpace = true;
		loginComposite = new Composite(odbcTab, SWT.NONE);
		loginComposite.setLayoutData(gridData1);
		loginComposite.setLayout(gridLayout3);
		loginLabel = new Label(loginComposite, SWT.NONE);
		loginLabel.setText("Login:");
		loginLabel.setLayoutData(gridData23);
		loginText = new Text(loginComposite, SWT.BORDER);
		loginText.setLayoutData(gridData16);
		loginText.setLayoutData(gridData10);
		passwordLabel = new Label(loginComposite, SWT.NONE);
		passwordLabel.setText("Password:");
		// SWT.PASSWORD masks the typed characters.
		passwordText = new Text(loginComposite, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(gridData18);
		passwordText.setLayoutData(gridData8);
	}

	/**
	 * This method initializes odbcCombo	
	 *
	 */
	private void createOdbcCombo() {
		// Fills and grabs horizontal space, so column one of odbcTab widens to everything left of
		// the Refresh button.
		org.eclipse.swt.layout.GridData gridData6 = new org.eclipse.swt.layout.GridData();
		gridData6.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData6.grabExcessHorizontalSpace = true;
		gridData6.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		odbcCombo = new Combo(odbcTab, SWT.DROP_DOWN | SWT.READ_ONLY);
		odbcCombo.setLayoutData(gridData6);
	}

	/**
	 * This method initializes odbcTableCombo	
	 *
	 */
	private void createOdbcTableCombo() {
		// No grab of its own: the combo fills column one, whose width odbcCombo's grab already
		// sets, so both combos share that width.
		org.eclipse.swt.layout.GridData gridData7 = new org.eclipse.swt.layout.GridData();
		gridData7.grabExcessHorizontalSpace = false;
		gridData7.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData7.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		odbcTableCombo = new Combo(odbcTab, SWT.READ_ONLY);
		// Starts disabled, like the table Refresh button.
		odbcTableCombo.setEnabled(false);
		odbcTableCombo.setLayoutData(gridData7);
	}

	/**
	 * This method initializes statusComposite	
	 *
	 */
	private void createStatusComposite() {
		// Two equal-width columns, so "Status:" and the message each get half the row; in the CSV
		// status, by contrast, the caption takes only its own width.
		org.eclipse.swt.layout.GridData gridData21 = new org.eclipse.swt.layout.GridData();
		gridData21.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData21.grabExcessHorizontalSpace = true;
		gridData21.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		org.eclipse.swt.layout.GridData gridData20 = new org.eclipse.swt.layout.GridData();
		gridData20.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData20.grabExcessHorizontalSpace = true;
		gridData20.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		org.eclipse.swt.layout.GridLayout gridLayout4 = new GridLayout();
		gridLayout4.numColumns = 2;
		gridLayout4.marginWidth = 0;
		gridLayout4.makeColumnsEqualWidth = true;
		// Spans both odbcTab columns, grabs spare height and aligns to END, pinning the status to
		// the bottom of the ODBC tab.
		org.eclipse.swt.layout.GridData gridData19 = new org.eclipse.swt.layout.GridData();
		gridData19.horizontalSpan = 2;
		gridData19.verticalAlignment = org.eclipse.swt.layout.GridData.END;
		gridData19.grabExcessVerticalSpace = true;
		gridData19.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		statusComposite = new Composite(odbcTab, SWT.NONE);
		statusComposite.setLayoutData(gridData19);
		statusComposite.setLayout(gridLayout4);
		orbcStatusLabel = new Label(statusComposite, SWT.NONE);
		orbcStatusLabel.setText("Status:");
		orbcStatusLabel.setLayoutData(gridData20);
		// SWT.WRAP together with the FILL data lets a long message break into lines within its
		// half of the row.
		odbcStatusMessageLabel = new Label(statusComposite, SWT.WRAP);
		odbcStatusMessageLabel.setText("Not ready.");
		odbcStatusMessageLabel.setLayoutData(gridData21);
	}

	/**
	 * This method initializes csvStatusComposite	
	 *
	 */
	private void createCsvStatusComposite() {
		// The caption does not grab space but the message does, so "Status:" keeps its natural
		// width and the message takes the rest of the row, both aligned to the top.
		org.eclipse.swt.layout.GridData gridData14 = new org.eclipse.swt.layout.GridData();
		gridData14.grabExcessHorizontalSpace = true;
		gridData14.verticalAlignment = org.eclipse.swt.layout.GridData.BEGINNING;
		gridData14.horizontalAlignment = org.eclipse.swt.layout.GridData.BEGINNING;
		org.eclipse.swt.layout.GridData gridData13 = new org.eclipse.swt.layout.GridData();
		gridData13.grabExcessHorizontalSpace = false;
		gridData13.verticalAlignment = org.eclipse.swt.layout.GridData.BEGINNING;
		gridData13.horizontalAlignment = org.eclipse.swt.layout.GridData.BEGINNING;
		org.eclipse.swt.layout.GridLayout gridLayout5 = new GridLayout();
		gridLayout5.numColumns = 2;
		gridLayout5.marginWidth = 0;
		gridLayout5.makeColumnsEqualWidth = false;
		org.eclipse.swt.layout.GridData gridData22 = new org.eclipse.swt.layout.GridData();
		gridData22.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData22.grabExcessVerticalSpace = true;
		gridData22.horizontalSpan = 2;
		gridData22.verticalAlignment = org.eclipse.swt.layout.GridData.END;
		csvStatusComposite = new Composite(csvTab, SWT.NONE);
		csvStatusComposite.setLayoutData(gridData22);
		csvStatusComposite.setLayout(gridLayout5);
		csvStatusLabel = new Label(csvStatusComposite, SWT.NONE);
		csvStatusLabel.setText("Status:");
		csvStatusLabel.setLayoutData(gridData13);
		csvStatusMessageLabel = new Label(csvStatusComposite, SWT.WRAP);
		csvStatusMessageLabel.setText("Not ready.");
		csvStatusMessageLabel.setLayoutData(gridData14);
	}

	/**
	 * This method initializes connectComposite	
	 *
	 */
	private void createConnectComposite() {
		// Two columns with a 5-pixel top and bottom margin and no side margin: the Connect button,
		// then a progress bar filling the rest of the row.
		org.eclipse.swt.layout.GridData gridData25 = new org.eclipse.swt.layout.GridData();
		gridData25.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData25.grabExcessHorizontalSpace = true;
		gridData25.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		org.eclipse.swt.layout.GridLayout gridLayout6 = new GridLayout();
		gridLayout6.numColumns = 2;
		gridLayout6.marginHeight = 5;
		gridLayout6.marginWidth = 0;
		org.eclipse.swt.layout.GridData gridData24 = new org.eclipse.swt.layout.GridData();
		gridData24.horizontalSpan = 2;
		gridData24.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData24.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData24.grabExcessHorizontalSpace = true;
		connectComposite = new Composite(odbcTab, SWT.NONE);
		connectComposite.setLayoutData(gridData24);
		connectComposite.setLayout(gridLayout6);
		// Disabled when built.
		odbcConnectButton = new Button(connectComposite, SWT.NONE);
		odbcConnectButton.setText("Connect");
		odbcConnectButton.setEnabled(false);
		// An indeterminate bar animates without a value. It starts hidden, and because GridLayout
		// still reserves the cell of an invisible control, showing it later does not shift the
		// button.
		connectProgressBar = new ProgressBar(connectComposite, SWT.INDETERMINATE);
		connectProgressBar.setEnabled(true);
		connectProgressBar.setVisible(false);
		connectProgressBar.setLayoutData(gridData25);
	}

}
