package com.selsavio.ui.about;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.ui.Fonts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class AboutPanel extends Composite {

	private Label versionLabelT;
	private Label licenceeLabelT;
	private Label buildNumberLabelT;
	private Label memoryLabelT;
	private Label legalNotices;
	/**
	 * When false, the memory labels are never created and getMemoryLabelT returns null.
	 */
	private final boolean showMemoryUsage;
	private Label readyshipperLabel;
	/**
	 * When false, progressBar stays null.
	 */
	private final boolean showProgressBar;
	private ProgressBar progressBar;
	/**
	 * Number of equal slices the 0 to 100 bar is divided into; setting it through setSteps also
	 * redraws the bar.
	 */
	private int steps;


	public boolean isShowMemoryUsage() {
		return showMemoryUsage;
	}

	public String readyMsg = "Initializing...";
	/**
	 * Progress state read by refresh: done counts finished steps, and microDone is the progress
	 * inside the current step.
	 */
	public int microDone = 0;
	public int done = 0;
	private Label licenceKeyLabelT;


	/**
	 * Launch the application
	 * @param args
	 */
	public static void main(String args[]) {
		// Standalone preview that opens the panel in its own shell with two sample notices and
		// runs the SWT event loop until the shell is disposed.
		try {
			Display display = Display.getDefault();
			AboutPanel about;
			about = openInShell(display);
			Shell shell = about.getShell();
			about.addThirdPartyLegalNotice("UPS, THE UPS SHIELD TRADEMARK, THE UPS READY MARK, THE UPS ONLINE TOOLS MARK AND THE COLOR BROWN ARE TRADEMARKS OF UNITED PARCEL SERVICE OF AMERICA, INC. ALL RIGHTS RESERVED");
			about.addThirdPartyLegalNotice("Dazzle trademark is a registered trademark of Endicia Dazzle");
			shell.open();
			shell.pack();
			while (!shell.isDisposed()) {
				// The thread sleeps only when no event is pending, so the loop does not spin.
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * A FillLayout makes the panel fill the shell. Memory row and progress bar are both off here,
	 * and the fixed size is replaced whenever a caller packs the shell.
	 */
	public static AboutPanel openInShell(Display display) {
		final Shell shell = new Shell(display);
		shell.setText("About ReadyShipper");
		shell.setSize(300, 420);
		shell.setLayout(new FillLayout());
		AboutPanel about = new AboutPanel(shell, SWT.NONE, false, false);
		return about;
	}


	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public AboutPanel(Shell parent, int style, boolean showMemoryUsage, boolean showProgressBar) {
		super(parent, style);
		this.showMemoryUsage = showMemoryUsage;
		this.showProgressBar = showProgressBar;
		// marginHeight is zeroed so that vertical space comes only from marginTop and
		// marginBottom, while marginWidth pads both sides by 20.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginBottom = 20;
		gridLayout.marginTop = 25;
		gridLayout.marginHeight = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginWidth = 20;
		gridLayout.numColumns = 1;
		this.setLayout(gridLayout);
		createContents();

	}


	/**
	 * Create contents of the composite
	 */
	protected void createContents() {
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		label.setImage(SWTResourceManager.getImage(AboutPanel.class, "Large ReadyShipper Icon.png"));

		readyshipperLabel = new Label(this, SWT.NONE);
		readyshipperLabel.setFont(SWTResourceManager
				.getFont("Impact", 25, SWT.NORMAL));
		GridData gd_readyshipperLabel = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		// Pushes the name 20 pixels below the icon.
		gd_readyshipperLabel.verticalIndent = 20;
		readyshipperLabel.setLayoutData(gd_readyshipperLabel);
		readyshipperLabel.setText("ReadyShipper");

		versionLabelT = new Label(this, SWT.NONE);
		versionLabelT.setForeground(SWTResourceManager.getColor(68, 68, 68));
		versionLabelT.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		versionLabelT.setText("Version 4.0.0");

		Composite composite = new Composite(this, SWT.NONE);
		// This block grabs spare vertical space, so extra window height gathers around the details
		// rather than the footer.
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		Label licensedToLabel = new Label(composite, SWT.NONE);
		licensedToLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		licensedToLabel.setText("Licensed To:");

		licenceeLabelT = new Label(composite, SWT.NONE);
		licenceeLabelT.setText("Noone");

		// Each caption/value pair fills one row of the two-column grid with the caption
		// right-aligned; creation order sets the row order.
		final Label licenceKeyLabel = new Label(composite, SWT.NONE);
		licenceKeyLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		licenceKeyLabel.setText("License Key:");

		licenceKeyLabelT = new Label(composite, SWT.NONE);
		licenceKeyLabelT.setText("");

		final Label buildNumberLabel = new Label(composite, SWT.NONE);
		buildNumberLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		buildNumberLabel.setText("Build:");

		buildNumberLabelT = new Label(composite, SWT.NONE);
		buildNumberLabelT.setText("Unknown");

		if (showMemoryUsage) {
			Label memoryLabel = new Label(composite, SWT.NONE);
			memoryLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			memoryLabel.setText("Memory Usage:");

			memoryLabelT = new Label(composite, SWT.NONE);
			memoryLabelT.setText("Unknown");
		}

		if (showProgressBar) {
			progressBar = new ProgressBar(this, SWT.SMOOTH | SWT.HORIZONTAL);
			progressBar.setLayoutData(new GridData(SWT.FILL, -1, true, true));
			// The 0 to 100 range matches the percentage that refresh computes.
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
			progressBar.setSelection(0);
		}
		// An empty label acts as a spacer row in the one-column grid.
		new Label(this, SWT.NONE);

		Label copyrightSelsavioLabel = new Label(this, SWT.NONE);
		copyrightSelsavioLabel.setForeground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		copyrightSelsavioLabel.setFont(SWTResourceManager.getFont("Helvetica", Fonts.SMALL_SIZE, SWT.NORMAL));
		copyrightSelsavioLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, false));
		copyrightSelsavioLabel.setText("Copyright 2006-2011 Example Software LLC.");

		Label allRightsReservedLabel = new Label(this, SWT.NONE);
		allRightsReservedLabel.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_DARK_GRAY));
		allRightsReservedLabel.setFont(SWTResourceManager.getFont("Helvetica", Fonts.SMALL_SIZE, SWT.NORMAL));
		allRightsReservedLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		allRightsReservedLabel.setText("All Rights Reserved.");

		new Label(this, SWT.WRAP);

		legalNotices = new Label(this, SWT.WRAP);
		legalNotices.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
		legalNotices.setFont(SWTResourceManager.getFont("Helvetica", Fonts.SMALL_SIZE, SWT.NORMAL));
		legalNotices.setText("");
		final GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		// With SWT.WRAP, a width hint of 280 makes long notices wrap instead of widening the
		// panel.
		gd.widthHint = 280;
		legalNotices.setLayoutData(gd);
	}


	/**
	 * SWT rejects subclasses of its widgets unless checkSubclass is overridden, and the empty body
	 * lifts that check.
	 */
	@Override
	protected void checkSubclass() {}


	protected Label getReadyshipperLabel() {
		return readyshipperLabel;
	}


	protected Label getMemoryLabelT() {
		return memoryLabelT;
	}


	protected Label getBuildNumberLabelT() {
		return buildNumberLabelT;
	}


	protected Label getLicenceeLabelT() {
		return licenceeLabelT;
	}


	public Label getVersionLabelT() {
		return versionLabelT;
	}


	public void addThirdPartyLegalNotice(String legalNotice) {
		// Two newlines leave a blank line between notices, and pack resizes the panel to the
		// longer text.
		legalNotices.setText(legalNotices.getText() + legalNotice + "\n\n");
		pack();
	}


	public void clearLegalNotices() {
		legalNotices.setText("");
		pack();
	}


	public void setSteps(int steps) {
		this.steps = steps;
		refresh();
	}


	public void refresh() {
		// A late call after the window has closed returns quietly.
		if (isDisposed())
			return;
		
		// Each finished step is worth 100/steps percent, and microDone is capped one below a full
		// step so the bar stays short of the next step's start until done grows. E.g. steps 4
		// gives baseStep 25; with done 2 and microDone 30 the result is 50 + min(30, 24) = 74.
		double baseStep = 100.0/ steps;
		progressBar.setSelection((int) (done * baseStep + Math.min(microDone, baseStep - 1)));
		redraw();
	}


	protected Label getLicenceKeyLabelT() {
		return licenceKeyLabelT;
	}
}
