/*
 * Shows a modal dialog with an icon and a wrapped message at the top, an optional area of extra
 * controls from a subclass, and a row of buttons the subclass fills in. Nothing is built until
 * setVisible(true), which creates the shell, sizes it, centres it on its parent and opens it.
 * Closing the window or calling setVisible(false) disposes the shell and clears it. The next
 * setVisible(true) then builds a fresh shell from the stored title, icon bytes and message.
 */
package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import java.io.ByteArrayInputStream;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class SwtIconComponentButtonsDialog {

	private Display display;
	private Shell shell;
	private String title;
	private Shell parent;
	private byte[] iconImgData;
	private String message;
	/**
	 * Vertical alignment of the icon beside the message, passed to the icon's GridData; centred by
	 * default.
	 */
	private int iconPostion = SWT.CENTER;
	
	public SwtIconComponentButtonsDialog(String title, String iconResource, String message){
		// Icon bytes are read from the jar when the dialog is constructed, not when it opens.
		this(title, SUtility.readFileFromJar(iconResource), message, null);
	}
	
	public SwtIconComponentButtonsDialog(String title, String iconResource, String string, int iconPos) {
		this(title, SUtility.readFileFromJar(iconResource), string, null, iconPos);
	}

	public SwtIconComponentButtonsDialog(String title, byte[] iconImgData, String message) {
		this(title, iconImgData, message, null);
	}
	
	public SwtIconComponentButtonsDialog(String title, byte[] iconImgData, String message, Shell parent) {
		this.iconImgData = iconImgData;
		this.title = title;
		this.parent = parent;
		this.message = message;
	}
	
	public SwtIconComponentButtonsDialog(String title, byte[] imgData, String string, Shell shell, int iconPos) {
		this.iconImgData = imgData;
		this.title = title;
		this.parent = shell;
		this.message = string;
		this.iconPostion = iconPos;
	}

	private void initWidgets() {
		// Without a parent, the display's active shell at opening time becomes the parent and is
		// kept for later openings.
		if (parent == null) {
			display = SwtThread.getDisplay();
			parent = display.getActiveShell();
		} else {
			display = parent.getDisplay();
		}
		
		// Application-modal: input to the application's other windows is blocked while this shell
		// is open.
		shell= new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setImage(MainFrame.getIcon());
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = Native.V_MARGIN;
		layout.marginWidth = Native.H_MARGIN;
		layout.spacing = Native.V_SPACING;
		shell.setLayout(layout);
		
		Composite iconAndDesc = new Composite(shell, SWT.NONE);
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		iconAndDesc.setLayoutData(data);
		
		GridLayout compLayout = new GridLayout(2, false);
		compLayout.marginWidth = 0;
		compLayout.marginHeight = 0;
		compLayout.horizontalSpacing = (int) (Native.H_SPACING * 1.5);
		iconAndDesc.setLayout(compLayout);
		
		Label icon = new Label(iconAndDesc, SWT.CENTER);
		// iconImgData must hold readable image bytes; a null array or unreadable data fails here.
		Image image = new Image(shell.getDisplay(), new ByteArrayInputStream(iconImgData));
		icon.setImage(image);
		GridData iconData = new GridData(SWT.LEFT, iconPostion, false, false);
		icon.setLayoutData(iconData);

		Label description = new Label(iconAndDesc, SWT.WRAP);
		description.setText(message);
		GridData labelData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		// The message wraps at a width hint of 320 pixels.
		labelData.widthHint = 320;
		description.setLayoutData(labelData);
				
		// When present, this area sits below the icon and message, and the buttons attach below it
		// instead.
		Composite specialComposite = getSpecialComposite(shell, SWT.NONE);
		if (specialComposite != null) {
			data = new FormData();
			data.top = new FormAttachment(iconAndDesc);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			specialComposite.setLayoutData(data);
		}
		
		Composite buttonComp = new Composite(shell, SWT.NONE);
		RowLayout buttonLayout = new RowLayout();
		buttonLayout.wrap = true;
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonComp.setLayout(buttonLayout);
		
		initButtons(buttonComp);
		
		data = new FormData();
		if (specialComposite != null) {
			data.top = new FormAttachment(specialComposite);
		} else {
			data.top = new FormAttachment(iconAndDesc);
		}
		// Buttons are pinned to the right edge only, so the row sits right-aligned at its natural
		// width.
		data.right = new FormAttachment(100);
		buttonComp.setLayoutData(data);

		shell.pack(true);
		SUtility.centerShellRelative(shell, parent);
		// Closing the window goes through setVisible(false), which disposes the shell and resets
		// it.
		Callback.add(shell, SWT.Close, this, "handleClose");
	}
	
	private void handleClose() {
		setVisible(false);
	}
	
	/** This method allows subclasses to add controls in a different composite between the message and the buttons
	 * 
	 * @param specialComposite the composite the special controls should be added to 
	 */
	protected void initSpecialComposite(Composite specialComposite) {
	}
	
	/**
	 *  @return If this returns null, no Composite will be used
	 */
	protected Composite getSpecialComposite(Composite parent, int flags) {
		// Always built on the dialog shell; the parent and flags arguments are not used here. If
		// initSpecialComposite adds no children, the composite is disposed and null is returned,
		// so no empty gap is left.
		Composite specialComposite = new Composite(shell, SWT.NONE);

		initSpecialComposite(specialComposite);
		if (specialComposite.getChildren().length == 0) {
			specialComposite.dispose();
			specialComposite = null;
		} 
		
		return specialComposite;
	}

	protected abstract void initButtons(Composite buttons);
	
	/**
	 * true builds the shell only on first use or after a previous hide, then opens it; SWT's open
	 * does not block. false does nothing when no shell exists.
	 */
	public void setVisible(boolean b) {
		if (b) {
			if (shell == null)
				initWidgets();
			shell.open();
		} else {
			if (shell == null) {
				return;
			} else if (!shell.isDisposed()) {
				shell.dispose();
			}
			
			shell = null;
		}
	}

	public boolean isVisible() {
		return shell != null && !shell.isDisposed() && shell.isVisible();
	}
	
	protected Shell getShell() {
		return shell;
	}
}
