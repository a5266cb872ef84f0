/*
 * Shows one undecorated splash shell that wraps an `AboutPanel`, and drives it through static
 * methods that hand the widget work to the SWT thread. `showTrueSplash` creates the splash and
 * must run first; the other calls do nothing while `trueSplash` is null. `progress()` advances one
 * whole step, while a timer repeating every 100 ms calls `doMicroTick` so the bar creeps forward
 * between steps. `hideTrueSplash` disposes the shell and clears the instance, which also ends the
 * timer chain.
 */
package com.selsavio.ui;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.ui.about.AboutBaseController;
import com.selsavio.ui.about.AboutPanel;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SplashWindow {
	
	/**
	 * This is the only instance. The static methods and the micro timer treat null as "no splash
	 * showing".
	 */
	private static SplashWindow trueSplash = null;
	private static final int MICRO_DELAY = 100;
	
	private int done = 0;

	private Shell splashShell;
	private final AboutPanel splashPanel;
	private final Display display = SwtThread.getDisplay();
	private final AboutBaseController baseController;
	
	private SplashWindow(final int steps) {
		splashShell = new Shell(display, SWT.NO_TRIM);
		splashShell.setText("ReadyShipper");
		if (!SwtThread.debugMode)
			splashShell.setImage(MainFrame.getIcon());
		
		// Set up splash panel and its controller
		splashPanel = new AboutPanel(splashShell, SWT.BORDER, false, true);
		// The step count is set on the panel before the controller wraps it.
		splashPanel.setSteps(steps);
		baseController = new AboutBaseController(splashPanel);
		FormLayout layout = new FormLayout();
		splashShell.setLayout(layout);
		FormData panelData = new FormData();
		panelData.left = new FormAttachment(0);
		panelData.top = new FormAttachment(0);
		splashPanel.setLayoutData(panelData);

		// Center splash
		splashShell.pack();
	    Rectangle screenBounds = display.getPrimaryMonitor().getBounds();
	    int xPos = screenBounds.width / 2 - splashShell.getSize().x / 2;
	    // 30 is taken off the screen height before halving, so the window sits 15 px above true
	    // centre. For example, a screen 1080 high and a shell 300 high give 1050 / 2 − 150 = 375.
	    int yPos = (screenBounds.height - 30) / 2 - splashShell.getSize().y / 2;
	    splashShell.setLocation(xPos, yPos);
		
		// Start micro progress timer
		display.timerExec(MICRO_DELAY, new Callback(this, "doMicroTick"));
	}
	
	public static void showTrueSplash(final int steps) {
		SwtThread.syncExec(new Runnable() {
			public void run() {
				// A second call reuses the existing splash and just reopens it; its `steps`
				// argument is then ignored.
				if (trueSplash == null)
					trueSplash = new SplashWindow(steps);
				trueSplash.splashShell.open();
			}
		});
	}
	
	public static synchronized void hideTrueSplash() {
		SwtThread.syncExec(new Runnable() {
			public void run() {
				if (trueSplash == null)
					return;
				
				// Disposing the shell also disposes the panel. Clearing `trueSplash` makes the
				// next `doMicroTick` return without rescheduling.
				trueSplash.splashShell.dispose();
				trueSplash.splashShell = null;
				trueSplash = null;
			}
		});
	}

	public static void setTaskDescription(final String msg) {
		if (null == trueSplash)
			return;
		// The message is stored on the caller's thread, and only the repaint is queued to the UI
		// thread.
		trueSplash.splashPanel.readyMsg = msg;
		SwtThread.asyncExec(new Runnable() {
			public void run() {
				trueSplash.splashShell.redraw();
			}
		});
	}
	
	public static void progress() {
		if (null == trueSplash)
			return;
		
		// Resetting `microDone` starts each new step with no creep carried over from the last.
		trueSplash.splashPanel.microDone = 0;
		trueSplash.splashPanel.done++;
		trueSplash.done++;
		// The controller update, the repack and the bar refresh are queued in this order and run
		// one after another on the UI thread.
		SwtThread.asyncExec(new Callback(trueSplash.baseController, "updateAll"));
		SwtThread.asyncExec(new Runnable() {
			public void run() {
				// `hideTrueSplash` may have run before this queued work, so the shell is checked
				// first.
				if (trueSplash != null && trueSplash.splashShell != null && !trueSplash.splashShell.isDisposed())
					trueSplash.splashShell.pack();
			}
		});
		
		SwtThread.asyncExec(new Callback(trueSplash.splashPanel, "refresh"));
	}
	
	private synchronized void doMicroTick() {
		if (trueSplash == null || trueSplash.splashPanel == null)
			return;
		// `microDone` keeps growing every 100 ms; `refresh()` caps how much of it shows.
		trueSplash.splashPanel.microDone++;
		SwtThread.asyncExec(new Callback(trueSplash.splashPanel, "refresh"));
		display.timerExec(MICRO_DELAY, new Callback(this, "doMicroTick"));
	}
}
