/*
 * Builds the settings tab folder with six tabs in a fixed order and attaches each tab's content.
 * General and Ship From Address get their views from controllers; the other four get composites
 * built directly. The ship-from controller is a shared instance from getInstance, while the
 * general controller is created here. handleLink passes part of a link to one of those two
 * controllers, chosen by the link's prefix.
 */
package com.selsavio.ui.settings;

import com.selsavio.ui.messageconsole.LinkHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class SettingsComposite {
	private final TabFolder folder;
	private final SettingsShipFromController shipFromController;
	private SettingsGeneralController generalController;
	private static final boolean AUTOMATOR_IN_SETTINGS = false;
	
	public SettingsComposite(Composite parent) {
		folder = new TabFolder(parent, SWT.TOP);
		final TabItem general = new TabItem(folder, SWT.PUSH);
		general.setText("General");
		final TabItem options = new TabItem(folder, SWT.PUSH);
		options.setText("Labels && Forms");
		final TabItem logo = new TabItem(folder, SWT.PUSH);
		logo.setText("Form Logo");
		final TabItem tnc = new TabItem(folder, SWT.PUSH);
		tnc.setText("Terms && Conditions");
		final TabItem containers = new TabItem(folder, SWT.PUSH);
		containers.setText("Package Sizes");
		final TabItem shipFrom = new TabItem(folder, SWT.PUSH);
		shipFrom.setText("Ship From Address");
		
		generalController = new SettingsGeneralController();
		// SWT requires a tab's control to have the folder as its parent, which is why every view
		// is built with folder.
		general.setControl(generalController.getView(folder)); 
		logo.setControl(new SettingsLogoTab(folder));
		tnc.setControl(new SettingsTnCTab(folder));
		options.setControl(new SettingsLabelsAndFormsTab(folder));
		containers.setControl(new SettingsContainersTab(folder));
		
		shipFromController = SettingsShipFromController.getInstance();
		shipFrom.setControl(shipFromController.getView(folder));
	}

	public TabFolder getPage() {
		return folder;
	}
	
	public SettingsShipFromController getShipFromController() {
		return shipFromController;
	}
	
	public SettingsGeneralController getGeneralController() {
		return generalController;
	}
	
	/**
	 * The prefix is tested on the whole link, while the chosen controller receives element 1 of
	 * headAndTail. A link matching neither prefix is ignored.
	 */
	public void handleLink(String link) {
		String[] headAndTail = LinkHandler.headAndTail(link);
		if (link.startsWith("ship from")) {
			getShipFromController().handleLink(headAndTail[1]);
		} else if (link.startsWith("options")) {
			getGeneralController().handleLink(headAndTail[1]);
		}
	}
	
	
}
