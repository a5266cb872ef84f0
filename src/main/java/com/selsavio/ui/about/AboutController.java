/*
 * Lazily builds a single About window and shows it centred over the main frame, wiring an
 * AboutBaseController to its panel. setVisible creates the shell on first use, and refresh reposts
 * itself every second for as long as the window stays visible with memory usage enabled. Closing
 * the window disposes the shell and nulls the field, so the next setVisible(true) builds a fresh
 * window.
 */
package com.selsavio.ui.about;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.util.SUtility;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class AboutController {

	private static AboutController instance;
	private Shell shell;
	private AboutPanel aboutPanel;
	private AboutBaseController baseAboutController;


	private AboutController() {}


	public static synchronized AboutController getInstance() {
		if (instance == null)
			instance = new AboutController();
		return instance;
	}


	public void setVisible(boolean visibility) {
		if (shell == null) {
			initShell();
		}

		// Centres only on a hidden-to-shown change, so a window that is already open keeps its
		// position.
		if (!shell.isVisible() && visibility) {
			SUtility.centerShellRelative(shell, MainFrame.getShell());
		}

		shell.setVisible(visibility);
		if (visibility)
			refresh();
	}


	private void initShell() {
		aboutPanel = AboutPanel.openInShell(SwtThread.getDisplay());
		shell = aboutPanel.getShell();
		shell.setText("About ReadyShipper");
		if (!SwtThread.debugMode)
			shell.setImage(MainFrame.getIcon());
		monitorShellClose();
		baseAboutController = new AboutBaseController(aboutPanel);
		shell.pack();
	}


	private void monitorShellClose() {
		Callback.add(shell, SWT.Close, this, "doShellClose");
	}


	private void refresh() {
		// This guard is what ends the timer loop: once the shell is closed or hidden, no further
		// timerExec is queued.
		if (shell == null || shell.isDisposed() || !shell.isVisible() || !aboutPanel.isShowMemoryUsage())
			return;

		long totalMemory = Runtime.getRuntime().totalMemory();
		long maxMemory = Runtime.getRuntime().maxMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		long usedMemory = totalMemory - freeMemory;

		// Bytes are divided by 1024 twice to give MB; e.g. 52428800 used bytes prints as 50.00.
		aboutPanel.getMemoryLabelT().setText(String.format("%.2f/%.2f MB", usedMemory / 1024f / 1024f, maxMemory / 1024f / 1024f));
		baseAboutController.updateReadyShipperLabel();
		aboutPanel.getMemoryLabelT().getParent().layout();
		shell.getDisplay().timerExec(1000, new Callback(this, "refresh"));
	}


	private void doShellClose() {
		if (shell != null) {
			shell.setVisible(false);
			shell.dispose();
			shell = null;
		}
	}
}
