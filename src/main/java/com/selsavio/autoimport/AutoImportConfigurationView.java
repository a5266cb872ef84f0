package com.selsavio.autoimport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AutoImportConfigurationView extends Composite {

	private AutoImportConfiguration model;
	private BasicConfigurationViewController basicViewCtrlr;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param model 
	 */
	public AutoImportConfigurationView(Composite parent, int style, AutoImportConfiguration model) {
		super(parent, style);
		this.model = model;
		createContents();
	}
	
	/**
	 * Create contents of the form.
	 * @wbp.parser.entryPoint
	 */
	private void createContents() {
		GridLayout gl = new GridLayout();
		gl.marginWidth = 20;
		gl.marginHeight = 30;
		gl.numColumns = 1;
		setLayout(gl);
		
		BasicConfigurationView basic = new BasicConfigurationView(this, SWT.NONE);
		basicViewCtrlr = new BasicConfigurationViewController(basic, model);

		// A subclass builds its extra fields with this view as parent. Null means there are none.
		Composite additional = model.buildSpecificPropetiesUI(this);
		if (additional != null) {
			GridData additional_gd = new GridData(-1, -1, true, true);
			// Zero lets the extra section shrink below its preferred width when the dialog is
			// narrow.
			additional_gd.minimumWidth = 0;
			additional.setLayoutData(additional_gd);
		}
	}
	
	
}
