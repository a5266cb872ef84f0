/*
 * Registers a NoneShipModule as the only plug-in and builds a SettingsComposite once on the UI
 * thread, then drives two of its tabs. The package sizes tab is page item 4 and is worked through
 * its buttons, which are found by tooltip. Table row counts are captured inside the runnable and
 * checked afterwards against what ContainerPeer loads. On the ship-from tab a new named address is
 * entered and set as default, and the test checks that Preferences and a new Order's effective
 * from address pick it up.
 */
package com.selsavio.ui.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.model.ContainerPeer;
import com.selsavio.orders.Order;
import com.selsavio.orders.OriginDefinition;
import com.selsavio.plugins.MetaPlugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.modules.noneship.NoneShipModule;
import com.selsavio.ui.NativeDialogs;
import com.selsavio.util.DBString;

/**
 * The settings page with its six tabs, driven through the Package Sizes and Ship From Address tabs.
 */
public class SettingsPageTest extends ReadyShipperTestCase {

	/** Built once, as the main window builds it: the ship-from tab's controller is a singleton. */
	private static SettingsComposite settings;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The plug-in manager is rebuilt for each test, while settings survives across tests in
		// the static field.
		PluginManager.createTestInstance(new MetaPlugin[] {
				new MetaPlugin(NoneShipModule.SHIP_NAME, new NoneShipModule()) });
		SwtThread.syncExec(new Runnable() {
			public void run() {
				if (settings == null)
					settings = new SettingsComposite(MainFrame.getShell());
			}
		});
	}

	/**
	 * Fires Selection directly, with no real mouse event.
	 */
	private static void click(Control button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Depth-first search that tests the control itself first; a null tip matches any control of
	 * the type, and otherwise the tooltip must equal tip.
	 */
	private static Control find(Control c, Class<?> type, String tip) {
		if (type.isInstance(c) && (tip == null || tip.equals(c.getToolTipText())))
			return c;
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				Control found = find(child, type, tip);
				if (found != null)
					return found;
			}
		return null;
	}

	public void testPackageSizeIsAddedAndRemovedButTheDefaultStays() throws Exception {
		// The stored package count before the test, which the count at the end must match again.
		final int before = ContainerPeer.getInstance().loadAllContainers().length;
		// Table row counts after the add, after the first remove, and after trying to remove row
		// 0.
		final int[] rows = new int[3];
		// Removing the default package answers with an error message, which holds the SWT thread.
		NativeDialogs.okNextMessage();
		SwtThread.syncExec(new Runnable() {
			public void run() {
				assertEquals(6, settings.getPage().getItemCount());
				Control tab = settings.getPage().getItem(4).getControl();
				Table table = (Table) find(tab, Table.class, null);
				click(find(tab, Button.class, "Add a new package"));
				rows[0] = table.getItemCount();
				// The first remove acts on whatever the panel has selected after the add and is
				// expected to bring the count back to before.
				click(find(tab, Button.class, "Remove selected package"));
				rows[1] = table.getItemCount();
				// Row 0 holds Default, as the last assert checks; removing it must leave the count
				// unchanged.
				table.setSelection(0);
				click(find(tab, Button.class, "Remove selected package"));
				rows[2] = table.getItemCount();
			}
		});
		assertEquals(before + 1, rows[0]);
		assertEquals(before, rows[1]);
		assertEquals(before, rows[2]);
		assertEquals(before, ContainerPeer.getInstance().loadAllContainers().length);
		assertEquals(new DBString("Default"), ContainerPeer.getInstance().loadAllContainers()[0].getName());
	}

	public void testShipFromAddressIsEnteredSetAsDefaultAndUsedByOrders() throws Exception {
		SwtThread.syncExec(new Runnable() {
			public void run() {
				SettingsShipFromComposite tab = (SettingsShipFromComposite) settings.getShipFromController().getView(null);
				// Plus adds an entry, and the name and address typed next belong to it.
				click(tab.getPlusButton());
				tab.getCurrentAddressEntryText().setText("Warehouse");
				tab.getAddress().getCityT().setText("Reno");
				tab.getAddress().getStateT().setText("NV");
				// FocusOut on the address composite comes before Set as Default, so the typed city
				// and state are committed first.
				tab.getAddress().notifyListeners(SWT.FocusOut, new Event());
				click(tab.getSetAsDefaultButton());
				// The new entry is list item 1, and its label marks it as the default.
				assertEquals("Warehouse (Default)", tab.getList().getItem(1));
			}
		});
		OriginDefinition origin = Preferences.getInstance().getOriginPanelCurrentOriginInstance();
		assertEquals("Warehouse", origin.getOriginName());
		assertEquals(new DBString("Reno"), origin.getAddress().getCity());
		// A fresh Order is expected to take its from-address state from the new default origin.
		assertEquals(new DBString("NV"), new Order().getEffectiveFromAddress().getState());
	}
}
