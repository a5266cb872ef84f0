/*
 * Puts a single tray item with the small application icon in the system tray, created once through
 * `getInstance()`. The static `showTrayBalloon` shows one balloon tooltip on that item at a time.
 * A timer disposes the balloon two seconds later and clears `tip`, so the next balloon can show.
 * `showTrayBalloon` uses `instance`, so `getInstance()` must have run first.
 */
package com.selsavio.ui;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.util.SUtility;

import java.io.ByteArrayInputStream;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class TrayIcon {
	
	private static final int TOOLTIP_FADEOUT_TIME = 2000;
	private static Logger log = Logger.getLogger(TrayIcon.class);
	private static TrayIcon instance;
	private TrayItem tray;
	/**
	 * Non-null while a balloon is up, so it also acts as the busy flag checked by
	 * `showTrayBalloon`.
	 */
	private static ToolTip tip;
	
	// Singleton; use getInstance()
	private TrayIcon() {
		// Make tray item
		Tray systemTray = MainFrame.getDisplay().getSystemTray();
		tray = new TrayItem(systemTray, SWT.NONE);
		byte[] imgData = SUtility.readFileFromJar("/com/selsavio/images/icons/TrueIcon4-Small.png");
		// The icon's bytes are read from the jar and decoded from memory.
		Image littleIcon = new Image(MainFrame.getDisplay(), new ByteArrayInputStream(imgData));
		tray.setImage(littleIcon);
		tray.setToolTipText("ReadyShipper");
	}
	
	public static synchronized TrayIcon getInstance() {
		if(instance == null) {
			instance = new TrayIcon();
		}
		return instance;
	}
	
	public static void showTrayBalloon(String title, String message, int iconFlag, Object classInstance, String methodName) {
		if (tip != null)
			return; // Don't show if a tip is still in the process of showing
		try {
			// Make a tooltip
			tip = new ToolTip(MainFrame.getShell(), SWT.BALLOON | iconFlag);
			// Attaching the tooltip to the tray item makes the balloon appear at the tray icon.
			instance.tray.setToolTip(tip);
			tip.setText(title);
			tip.setMessage(message);
			tip.setAutoHide(true);
			
			// The click handler is optional; `methodName` is called on `classInstance` when the
			// balloon is selected.
			if (classInstance != null)
				Callback.add(tip, SWT.Selection, classInstance, methodName);
			
			// Show tip
			tip.setVisible(true);
		} catch (Exception e) {
			log.error(e, e);
		}
		
		// The fade-out is scheduled even if building the tip threw, so a partly created `tip` is
		// still cleared and cannot block later balloons.
		SwtThread.getDisplay().timerExec(TOOLTIP_FADEOUT_TIME, new Callback(instance, "fadeOutTrayBalloon"));
	}

	// Dispose of the tooltip
	private void fadeOutTrayBalloon() {
		if(tip != null) {
			// Auto-hide may already have disposed the tooltip.
			if(!tip.isDisposed()) {
				tip.dispose();
			}
			tip = null;
		}
	}
}
