/*
 * Lays out the automation panel. At the top is a header with an icon and a wrapping description.
 * Below it, a two-column area holds the list of automators on the left. On the right is a details
 * column with the selected-automator label, the purpose text, a separator and three buttons. The
 * buttons start disabled and the labels show their no-selection text. The protected getters hand
 * these widgets to the controller in the same package, which fills the list, sets the texts and
 * enables the buttons.
 */
package com.selsavio.ui.automation;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class AutomationComposite extends Composite {
	private Button informationButton;
	private Button configureButton;
	private Button automaticCheck;
	private Label purposeLabel;
	private Label selectedAutomatorLabel;
	private List list;
	
	public AutomationComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gl_shell = new GridLayout();
		setLayout(gl_shell);
		
		Composite headerComposite = new Composite(this, SWT.NONE);
		// The header takes the full width but does not grow vertically.
		headerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
		GridLayout gl_headerComposite = new GridLayout();
		gl_headerComposite.numColumns = 2;
		headerComposite.setLayout(gl_headerComposite);
		
		Label iconLabel = new Label(headerComposite, SWT.NONE);
		iconLabel.setImage(SWTResourceManager.getImage(AutomationComposite.class, "sync_48.png"));
		
		Label automatorsCanPerformLabel = new Label(headerComposite, SWT.WRAP);
		automatorsCanPerformLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
		automatorsCanPerformLabel.setText("Select from one or more Automators to help simplify your daily " +
				"shipping routine. An Automator can be run on one or multiple orders. They can also be configured " +
				"to run automatically during order import or after an order is shipped.");
		
		Composite listComposite = new Composite(this, SWT.NONE);
		// This area takes the remaining vertical space, so the list grows with the window.
		listComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		GridLayout gl_listComposite = new GridLayout();
		listComposite.setLayout(gl_listComposite);
		
		Composite listPanel = new Composite(listComposite, SWT.NONE);
		listPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 12;
		gridLayout.numColumns = 2;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		listPanel.setLayout(gridLayout);
		
		Label automatorsLabel = new Label(listPanel, SWT.NONE);
		automatorsLabel.setText("Automators");
		
		// An empty filler occupies the second cell of the first row, so that the list and the
		// details column start together on the next row.
		new Label(listPanel, SWT.NONE);
		
		list = new List(listPanel, SWT.BORDER | SWT.V_SCROLL);
		GridData gd_list = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		// Preferred list size is 150 pixels high and 130 wide.
		gd_list.heightHint = 150;
		gd_list.widthHint = 130;
		gd_list.minimumWidth = -1;
		gd_list.minimumHeight = -1;
		list.setLayoutData(gd_list);
		
		Composite detailsComposite = new Composite(listPanel, SWT.NONE);
		// Details fill the rest of the width but stay aligned to the top beside the list.
		detailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.marginWidth = 0;
		gridLayout_1.marginHeight = 0;
		detailsComposite.setLayout(gridLayout_1);
		
		// Style 0 is SWT.NONE.
		selectedAutomatorLabel = new Label(detailsComposite, 0);
		selectedAutomatorLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		// This text matches what the controller shows when no automator is selected.
		selectedAutomatorLabel.setText("Selected Automator: None.");
		
		// Wraps long descriptions; the controller re-lays out this composite after changing the
		// text.
		purposeLabel = new Label(detailsComposite, SWT.WRAP);
		purposeLabel.setText("Purpose: No automator has been selected.");
		
		Label separator = new Label(detailsComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Composite buttonComposite = new Composite(detailsComposite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData());
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.marginWidth = 0;
		gridLayout_2.marginHeight = 0;
		gridLayout_2.horizontalSpacing = 0;
		// A single-column grid with no margins stacks the three buttons vertically, flush with the
		// labels above.
		buttonComposite.setLayout(gridLayout_2);
		
		automaticCheck = new Button(buttonComposite, SWT.CHECK);
		// All three controls stay disabled until the controller has a selected automator.
		automaticCheck.setEnabled(false);
		automaticCheck.setText("Run this automator automatically.");
		
		configureButton = new Button(buttonComposite, SWT.NONE);
		configureButton.setEnabled(false);
		configureButton.setText("Configure...");
		
				informationButton = new Button(buttonComposite, SWT.NONE);
				informationButton.setEnabled(false);
				informationButton.setText("Information...");
				
					}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * The getters are protected, so only subclasses and classes in this package can reach the
	 * widgets.
	 */
	protected List getList() {
		return list;
	}
	
	protected Label getSelectedAutomatorLabel() {
		return selectedAutomatorLabel;
	}
	
	protected Label getPurposeLabel() {
		return purposeLabel;
	}
	
	protected Button getAutomaticCheck() {
		return automaticCheck;
	}
	
	protected Button getConfigureButton() {
		return configureButton;
	}
	
	protected Button getInformationButton() {
		return informationButton;
	}
	
	
}
