/*
 * A shell that paints its own background. On focus changes, resizes and becoming visible, it
 * builds an image one pixel wide and as tall as the client area, holding the shell fill, a divider
 * `STATUS_HEIGHT` from the bottom and, on the Leopard path, a status-bar gradient. That image
 * becomes the background image. Only Leopard/Snow and Windows get the image; on other systems the
 * background is left alone. `main` runs the shell on its own with a standard SWT event loop.
 */
package com.selsavio.ui;

import com.selsavio.util.Native;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class StatusBarShell extends Shell {
	
	/**
	 * This holds the image last set as background so it can be freed once replaced.
	 */
	static Image oldBackgroundImage = null;
	/**
	 * The height in pixels of the status area at the bottom of the client area.
	 */
	public static int STATUS_HEIGHT = 29;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			Display display = Display.getDefault();
			StatusBarShell shell = new StatusBarShell(display, SWT.SHELL_TRIM);
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell.
	 * @param display
	 * @param style
	 */
	public StatusBarShell(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		setText("SWT Application");
		setSize(500, 375);
		// `INHERIT_DEFAULT` lets child widgets show the shell's background image instead of their
		// own fill.
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 20;
		setLayout(layout);
		
		// A resize needs a new image because its height follows the client area's height.
		Callback.add(this, SWT.FocusIn, this, "implementBackground");
		Callback.add(this, SWT.FocusOut, this, "implementBackground");
		Callback.add(this, SWT.Resize, this, "implementBackground");
	}
	
	@Override
	public void setVisible(boolean visible) {
		// The image is built before showing, so the first paint already has it.
		if (visible)
			implementBackground();
		super.setVisible(visible);
	}
	
	private void implementBackground() {
		// A zero client area occurs before the first sizing, and both builders would throw on it.
		if (this.getClientArea().width == 0 || this.getClientArea().height == 0)
			return; // Don't implement on bad clients.
		
		Image newImage = null;
		if (Native.isLeopardOrSnow()) {
			newImage = getBackgroundLeopard();
		} else if (Native.isWindows()) {
			newImage = getBackgroundWindows();
		} else {
			return; // Unrecognized OS for this feature
		}
		
		// The new image is set before the old one is disposed, so the shell never points at a
		// disposed image.
		setBackgroundImage(newImage);
		if (oldBackgroundImage != null)
			oldBackgroundImage.dispose();
		oldBackgroundImage = newImage;
	}
	
	// Draws the background of the main window of the Leopard OS. Return the image.
	private Image getBackgroundLeopard() {
		Color bottomGrey = new Color(getDisplay(), 151, 150, 151);
		Color topGrey = new Color(getDisplay(), 191, 191, 191);
		Color dividerLine = new Color(getDisplay(), 64, 64, 64);
		Color dividerLineBright = new Color(getDisplay(), 224, 224, 224);
		
		Rectangle rect = this.getClientArea();
		if (rect.width == 0 || rect.height == 0)
			throw new IllegalStateException("Can't implement background in 0 size shell.");
		
		// One column of pixels is enough because the background image is repeated across the
		// width.
		Image newImage = new Image(getDisplay(), 1, rect.height);
		GC gc = new GC(newImage);
		
		// Fill shell.
		gc.setBackground(Colors.getInstance().SHELL_BACKGROUND);
		gc.fillRectangle(0, 0, 1, rect.height);
		
		// Divider line
		int top = rect.height - STATUS_HEIGHT;
		gc.setForeground(dividerLine);
		gc.drawLine(0, top, 1, top);
		gc.setForeground(dividerLineBright);
		gc.drawLine(0, top + 1, 1, top + 1);
		
		// Draw status bar gradient
		gc.setForeground(topGrey);
		gc.setBackground(bottomGrey);
		// The `true` flag makes the gradient vertical, fading from `topGrey` at the top to
		// `bottomGrey` at the bottom.
		gc.fillGradientRectangle(0, top + 2, 1, STATUS_HEIGHT - 2, true);
		gc.dispose();
		
		return newImage;
	}
	
	// Draws the background of the main window of the Windows OS. Return the image.
	private Image getBackgroundWindows() {
		Color firstGrey = new Color(getDisplay(), 151, 150, 151);
		Color secondGrey = new Color(getDisplay(), 192, 191, 182);
		Color thirdGrey = new Color(getDisplay(), 215, 212, 197);
		Color fourthGrey = new Color(getDisplay(), 232, 229, 212);
		
		Rectangle rect = this.getClientArea();
		if (rect.width == 0 || rect.height == 0)
			throw new IllegalStateException("Can't implement background in 0 size shell.");
		
		Image newImage = new Image(getDisplay(), 1, rect.height);
		GC gc = new GC(newImage);
		
		// Fill shell.
		gc.setBackground(Colors.getInstance().SHELL_BACKGROUND);
		gc.fillRectangle(0, 0, 1, rect.height);
		
		// Divider line
		int top = rect.height - STATUS_HEIGHT;
		gc.setForeground(firstGrey);
		gc.drawLine(0, top, 1, top);
		gc.setForeground(secondGrey);
		gc.drawLine(0, top + 1, 1, top + 1);
		gc.setForeground(thirdGrey);
		gc.drawLine(0, top + 2, 1, top + 2);
		gc.setForeground(fourthGrey);
		gc.drawLine(0, top + 3, 1, top + 3);
		gc.dispose();
		
		return newImage;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
