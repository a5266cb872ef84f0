/*
 * Splits the orders view vertically with a draggable sash: the tools-and-table composite on top
 * and the order options composite below.
 */
package com.selsavio.ui.orders;

import com.selsavio.util.gui.SSashForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class OrdersComposite extends Composite {

	protected OrderToolsAndTableComposite orderToolsAndTableComposite;

	protected OrderOptionsComposite orderOptionsComposite;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public OrdersComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.verticalSpacing = 0;
		gridLayout_1.marginHeight = 0;
		gridLayout_1.marginWidth = 0;
		setLayout(gridLayout_1);

		SSashForm sashForm = new SSashForm("com.selsavio.ui.orders.OrdersComposite.sashForm", this, SWT.VERTICAL);
		sashForm.setOrientation(SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		orderToolsAndTableComposite = new OrderToolsAndTableComposite(sashForm, SWT.NONE);

		orderOptionsComposite = new OrderOptionsComposite(sashForm, SWT.NONE);

		// The default split gives the table 40 percent and the options 60 percent; restoreWeights
		// is called after it, so this default is already set when it runs.
		sashForm.setWeights(new int[] { 40, 60 });

		sashForm.restoreWeights();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
