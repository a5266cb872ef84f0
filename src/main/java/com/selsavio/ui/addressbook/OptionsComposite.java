/*
 * Builds a two-column form: a right-aligned "Map Name:" label next to a bordered text field that
 * stretches to fill the spare width. The field is protected so that the controller in the same
 * package can read and set it directly.
 */
package com.selsavio.ui.addressbook;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OptionsComposite extends Composite {
	
	private Label nameLabel = null;
	
	protected Text mapNameText = null; 
	
	public OptionsComposite(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 20;
		gridLayout.marginHeight = 30;
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText("Map Name:");
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.END;
		gridData1.verticalAlignment = GridData.CENTER;
		nameLabel.setLayoutData(gridData1);
		mapNameText = new Text(this, SWT.BORDER);
		GridData gridData2 = new GridData();
		// Lets the text column take all extra width while the label column stays at its natural
		// size.
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.verticalAlignment = GridData.CENTER;
		gridData2.horizontalAlignment = GridData.FILL;
		mapNameText.setLayoutData(gridData2);
	}

}
