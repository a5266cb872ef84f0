/*
 * Adds a pair of flat icon buttons, for adding a box and removing the selected box, to the main
 * frame's status slot, sized per platform. The package-private constructor parents the composite
 * on MainFrame.getStatusSlot(), then init lays out the buttons. No listeners are attached; callers
 * wire the actions through the protected getters.
 */
package com.selsavio.ui.orders;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.base.MainFrame;
import com.selsavio.ui.StatusBarShell;
import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class OrderOptionsStatusSlotIn extends Composite {
	private Button addBoxButton;
	private Button removeBoxButton;

	OrderOptionsStatusSlotIn() {
		super(MainFrame.getStatusSlot(), SWT.NONE);
		init();
	}

	private void init() {
		// The two columns are equal width. The add button is right-aligned and the remove button
		// left-aligned, so the two meet at the centre.
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.marginHeight = Native.isMac() ? 0 : 2;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = Native.isMac() ? 0 : 5;
		setLayout(gridLayout);

		addBoxButton = new Button(this, SWT.FLAT);
		GridData addBoxButtonGridData = new GridData(SWT.RIGHT, SWT.FILL, false, false);
		// Button height comes from StatusBarShell.STATUS_HEIGHT: 5 pixels taller on Mac and 4
		// pixels shorter elsewhere.
		if (Native.isMac()) {
			addBoxButtonGridData.heightHint = StatusBarShell.STATUS_HEIGHT + 5;
		} else {
			addBoxButtonGridData.heightHint = StatusBarShell.STATUS_HEIGHT - 4;
		}
		addBoxButton.setLayoutData(addBoxButtonGridData);
		addBoxButton.setToolTipText("Add a new box");
		addBoxButton.setImage(SWTResourceManager.getImage(OrderOptionsComposite.class, "Box-(Add)-16.png"));

		removeBoxButton = new Button(this, SWT.FLAT);
		GridData removeBoxButtonGridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
		if (Native.isMac()) {
			removeBoxButtonGridData.heightHint = StatusBarShell.STATUS_HEIGHT + 5;
		} else {
			removeBoxButtonGridData.heightHint = StatusBarShell.STATUS_HEIGHT - 4;
		}
		if (Native.isMac()) {
			// On Mac the spacing is already 0; this negative indent pulls the remove button 8
			// pixels further toward the add button.
			removeBoxButtonGridData.horizontalIndent = -8;
		}
		removeBoxButton.setLayoutData(removeBoxButtonGridData);
		removeBoxButton.setToolTipText("Remove the selected box");
		removeBoxButton.setImage(SWTResourceManager.getImage(OrderInspectorShell.class, "Box-(Remove)-16.png"));

	}

	protected Button getAddBoxButton() {
		return addBoxButton;
	}

	protected Button getRemoveBoxButton() {
		return removeBoxButton;
	}
}
