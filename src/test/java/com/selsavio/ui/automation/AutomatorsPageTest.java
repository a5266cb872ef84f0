/*
 * Shows the automators page with a single stub automation plug-in. On the SWT thread it checks the
 * listed name and purpose line, switches on run automatically, and presses Configure. The stub
 * then reports both changes.
 */
package com.selsavio.ui.automation;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.plugins.MetaPlugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.automation.Action;
import com.selsavio.plugins.automation.AutomationPlugin;

/**
 * The automators page lists an automation plug-in; "run automatically" and Configure… reach it.
 */
public class AutomatorsPageTest extends ReadyShipperTestCase {

	static class Mailer extends AutomationPlugin {
		boolean configured;
		/**
		 * Starts with an empty list of actions.
		 */
		Mailer() { actions = new ArrayList<Action>(); }
		public String getName() { return "Mailer"; }
		public String getDebugName() { return "Mailer"; }
		public String getDescription() { return "Mails each new order."; }
		public String getHelpText() { return "Mails each new order."; }
		public void save() {}
		/**
		 * Records that Configure reached the plug-in instead of opening a window.
		 */
		public void displaySwtConfigWindow(Shell parent) { configured = true; }
	}

	public void testAutomatorIsListedSetToRunAutomaticallyAndConfigured() throws Exception {
		final Mailer mailer = new Mailer();
		// Mailer is the only plug-in, so it is the one selected on the page.
		PluginManager.createTestInstance(new MetaPlugin[] { new MetaPlugin("Mailer", mailer) });
		SwtThread.syncExec(new Runnable() {
			public void run() {
				AutomationComposite page = (AutomationComposite) new AutomationController().getView(MainFrame.getShell());
				assertEquals("Mailer", page.getList().getItem(page.getList().getSelectionIndex()));
				// The purpose line is "Purpose: " followed by the plug-in's description.
				assertEquals("Purpose: Mails each new order.", page.getPurposeLabel().getText());
				page.getAutomaticCheck().setSelection(true);
				// setSelection alone sends no Selection event in SWT, so the listener is fired by
				// hand to pass the change on to the plug-in.
				page.getAutomaticCheck().notifyListeners(SWT.Selection, new Event());
				page.getConfigureButton().notifyListeners(SWT.Selection, new Event());
			}
		});
		// Checked after syncExec returns, so both listeners have already run.
		assertTrue(mailer.isAutomatic());
		assertTrue(mailer.configured);
	}
}
