/*
 * Builds the splash composite: a platform-specific image as the backdrop, a small build-number
 * label in its top-left corner and a progress bar near its bottom. Callers write the public fields
 * `done` and `microDone` directly and then call `refresh()` on the UI thread, which turns them
 * into a 0–100 percentage using the share per step set by `setSteps`. The panel owns two colours
 * and a font that it frees in `dispose()`.
 */
package com.selsavio.ui;

import com.selsavio.base.Version;
import com.selsavio.localization.Locale;
import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class SplashPanel extends Composite {
	
	private static final String READY_LOGO_PC = "/com/selsavio/images/screens/OpeningRSv4PC.png";
	private static final String READY_LOGO_MAC = "/com/selsavio/images/screens/OpeningRSv4Mac.png";
	
	private int steps = 6;
	private ProgressBar progressBar;
	
	private Color buildColor;
	private Color buildBack;
	private Font buildFont;

	public String readyMsg = "Initializing...";
	public int microDone = 0;
	public int done = 0;
	
	public SplashPanel(final Shell parent) {
		super(parent, SWT.NONE);
		
		// Load our graphics
		final Image splashImage = new Image(parent.getDisplay(), SplashPanel.class.getResourceAsStream(Native.isMac() ? READY_LOGO_MAC : READY_LOGO_PC));
		Label mainLabel = new Label(this, SWT.NONE);
		mainLabel.setImage(splashImage);
		// The composite has no layout manager here, so each child is placed by explicit bounds;
		// this label takes the image's own size at the origin.
		mainLabel.setBounds(0, 0, splashImage.getBounds().width, splashImage.getBounds().height);
		
		// Create a build string to add to a label
		Label buildNumber = new Label(this, SWT.NONE);
		buildNumber.setText(Locale.getString("BUILD_NUMBER") + Version.branchTag + Version.buildNumber);
		
		buildColor = new Color(parent.getDisplay(), 120, 120, 120);
		buildNumber.setForeground(buildColor);
		
		Font initialFont = buildNumber.getFont();
		FontData[] fontData = initialFont.getFontData();
		// Only the copied `FontData` entries are resized to 9 points; the label's original font is
		// left as it was and a new font is built from the copies.
		for (int i = 0; i < fontData.length; ++i)
			fontData[i].setHeight(9);
	
		buildFont = new Font(parent.getDisplay(), fontData);
		buildNumber.setFont(buildFont);
		buildBack = new Color(parent.getDisplay(), 204, 204, 152);
		buildNumber.setBackground(buildBack);
		
		Point size = buildNumber.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// `computeSize` gives the label's natural size, so the label fits its text exactly at (4,
		// 4).
		buildNumber.setBounds(4, 4, size.x, size.y);
		
		// Create the progress bar
		progressBar = new ProgressBar(this, SWT.SMOOTH | SWT.HORIZONTAL);
		if (Native.isMac()) {
			progressBar.setBounds(8, 278, 504, 25);
		} else {
			progressBar.setBounds(8, 268, 504, 25);
		}
		progressBar.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
	      | GridData.GRAB_VERTICAL));
		
		// Prepare
		mainLabel.moveBelow(null);
		
        // A 0–100 range lets `refresh()` write a percentage straight into the bar.
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setSelection(0);
        
        layout();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// These resources were created in the constructor and are not freed with the widget, so
		// they are released here after the children.
		buildColor.dispose();
		buildBack.dispose();
		buildFont.dispose();
	}
	
	public void setSteps(int steps) {
		this.steps = steps;
		refresh();
	}
	
	public void refresh() {
		// `refresh` can arrive queued after the panel is already gone.
		if (isDisposed())
			return;
		
		// Each finished step fills a full share; micro ticks fill up to just below the next step
        double baseStep = 100.0 / (float) steps;
        // Finished steps fill whole shares, and micro ticks are capped one point short of the next
        // share. With 6 steps the share is about 16.67; with `done` = 2 and `microDone` = 30 the
        // result is 33.33 + min(30, 15.67) = 49.
        progressBar.setSelection((int) (done * baseStep + Math.min(microDone, baseStep - 1)));
        redraw();
	}
}
