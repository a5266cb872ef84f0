/*
 * Modal tracking-results window that shows one prepared HTML page per package in an embedded
 * browser, with Previous and Next buttons to step through them. open first runs a
 * TrackingInformationRetrievingTask under a progress dialog. When the task finishes it either
 * shows an error or, on the UI thread, takes the task's per-package pages, builds the widgets,
 * fills packageInfoList and shows page 0. currentPackageIndex and packageInfoList are the shared
 * state that doNext, doPrevious and updateDisplayedPackageInfo keep in step with the buttons and
 * the "Package n of m" label.
 */
package com.selsavio.tracking;

import com.selsavio.base.MainFrame;
import com.selsavio.util.DoneMethod;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SProgressDialog;
import com.selsavio.util.gui.SStandardDialog;

import java.util.ArrayList;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TrackingDialog extends Dialog {
	private Display display;
	private Button nextButton;
	private Button previousButton;
	private Browser browser;
	private Label packageNumberLbl;
	protected int currentPackageIndex;
	private Image carrierIcon;
	private String carrierTitle;
	private String noticeStr;
	private String[] trackingNumbers;
	private TrackingInformationProvider trackingInformationProvider;
	// prepared HTML pages, one per package.
	protected ArrayList<String> packageInfoList;
	private Shell shell;
	private TrackingInformationRetrievingTask task;
	/**
	 * Holds the task's result between the asyncExec callback and reallyOpenTrackingDialog.
	 */
	private String[] perPackageInfo; // Used as storage.
	
	protected Long[] orderIds;

	/**
	 * Appends without clearing, so whatever the list already holds stays ahead of the new pages.
	 */
	protected void setPackageInfoList(final String[] packageInfo) {
		for(int i = 0; i < packageInfo.length; i++) {
			packageInfoList.add(packageInfo[i]);
		}
	}

	public TrackingDialog(final Shell parent, final String noticeStr, final Image carrierIcon, final String[] trackingNumbers, Long[] orderIds, final TrackingInformationProvider trackingInformationProvider) {
		this(parent, noticeStr, carrierIcon, "Package Tracking", trackingNumbers, orderIds, trackingInformationProvider);
	}
	
	public TrackingDialog(final Shell parent, final String noticeStr, final Image carrierIcon, final String carrierTitle, final String[] trackingNumbers, Long[] orderIds, final TrackingInformationProvider trackingInformationProvider) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	
		this.noticeStr = noticeStr;
		this.trackingNumbers = trackingNumbers;
		this.orderIds = orderIds;
		this.carrierIcon = carrierIcon;
		this.carrierTitle = carrierTitle;
		this.packageInfoList = new ArrayList<String>();
		setTrackingInformationProvider(trackingInformationProvider);
	}

	/**
	 * Stops at the last page: with 3 packages and index 2, 2 < 2 fails and nothing changes.
	 */
	public void doNext() {
		int totalPackages = packageInfoList.size();
		
		if (currentPackageIndex < totalPackages-1) {
			currentPackageIndex++;
			
			updateDisplayedPackageInfo();
		}
	}

	public void doOk() {
		shell.dispose();
	}

	public void doPrevious() {
		// Stops at the first page, so the index never goes below 0.
		if(currentPackageIndex >= 1) {
			currentPackageIndex--;
			
			updateDisplayedPackageInfo();
		}
	}

	/**
	 * Must run before updateDisplayedPackageInfo or setLabelText, since it creates the browser,
	 * buttons and label those methods use.
	 */
	protected void initWidgets() {
		// -- Initialize DISPLAY --
		display = getParent().getDisplay();

		// -- Initialize SHELL --
		shell = new Shell(getParent(), getStyle());
		// set the title bar text
		shell.setText(carrierTitle);
		shell.setMinimumSize(550, 370);
		shell.setImage(MainFrame.getIcon());
		final FormLayout shellLayout = new FormLayout();
		shellLayout.spacing = Native.H_MARGIN / 2;
		shellLayout.marginHeight = Native.V_MARGIN;
		shellLayout.marginWidth = Native.H_MARGIN;
		shellLayout.marginBottom = 0;
		shell.setLayout(shellLayout);

		FormData fData = null;

		// Add the top panel for the carrier icon and intro text
		Composite topPanel = new Composite(shell, SWT.NONE) ;
		GridLayout topPanelGL = new GridLayout();
		topPanelGL.horizontalSpacing = 8;
		topPanelGL.numColumns = 2;
		topPanel.setLayout(topPanelGL);

		fData = new FormData();
		fData.top = new FormAttachment(0);
		fData.left = new FormAttachment(0);
		fData.width = 530;
		topPanel.setLayoutData(fData);

		final Label icon = new Label(topPanel, SWT.NONE);
		icon.setImage(carrierIcon);
		icon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		
		int companyIconWidth = 0;
		
		if(carrierIcon != null) {
			companyIconWidth = carrierIcon.getBounds().width;
		}

		final Label topText = new Label(topPanel, SWT.WRAP);
		topText.setText("Your tracking results are below. For additional information on your tracked results, please contact your carrier.");

		GridData topText_gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		// Narrows the wrapping text by the icon width so icon plus text fit the panel; a
		// 100-pixel-wide icon gives a 400-pixel text width, and no icon gives 500.
		topText_gd.widthHint = 500 - companyIconWidth;
		topText.setLayoutData(topText_gd);

		// add browser
		browser = new Browser(shell, SWT.BORDER);
		fData = new FormData();
		fData.top = new FormAttachment(topPanel);
		fData.left = new FormAttachment(0);
		fData.right = new FormAttachment(100);
		fData.height = 300;
		browser.setLayoutData(fData);

		// add the notice group below the browser
		final Group noticeGroup = new Group (shell, SWT.NONE);
		FormLayout groupLayout = new FormLayout ();
		groupLayout = new FormLayout ();
		groupLayout.marginWidth = Native.H_MARGIN / 2;
		groupLayout.spacing = Native.H_MARGIN;
		noticeGroup.setLayout(groupLayout);
		fData = new FormData();
		fData.top = new FormAttachment(browser);
		fData.left = new FormAttachment(0);
		fData.right = new FormAttachment(100);
		noticeGroup.setLayoutData(fData);

		final Label noticeLabel = new Label(noticeGroup, SWT.WRAP);
		noticeLabel.setText(noticeStr);
		fData = new FormData();
		fData.top = new FormAttachment(0);
		fData.left = new FormAttachment(0);
		fData.right = new FormAttachment(100);
		noticeLabel.setLayoutData(fData);

		// Create OK button
		final Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText("OK");
		fData = new FormData();
		fData.width = Native.BUTTON_SML;
		// Puts OK's left edge 30 pixels left of centre; Previous is attached to OK's left and Next
		// to OK's right, so the three buttons form a row around the middle.
		fData.left = new FormAttachment(50, -30);
		fData.top = new FormAttachment(noticeGroup, 30);
		okButton.setLayoutData(fData);

		// Create Previous button
		previousButton = new Button(shell, SWT.PUSH);
		previousButton.setText("Previous Package");
		fData = new FormData();
		fData.right = new FormAttachment(okButton);
		fData.top = new FormAttachment(noticeGroup, 30);
		fData.width = Native.BUTTON_MED;
		previousButton.setLayoutData(fData);
		
		// disabled by default
		previousButton.setEnabled(false);

		// Create Next button
		nextButton = new Button(shell, SWT.PUSH);
		nextButton.setText("Next Package");
		fData = new FormData();
		fData.left = new FormAttachment(okButton);
		fData.top = new FormAttachment(noticeGroup, 30);
		fData.width = Native.BUTTON_MED;
		nextButton.setLayoutData(fData);

		// nav buttons stay disabled until packages are prepared
		nextButton.setEnabled(false);

		// Create package_number label (for example: "Package 1 of 2")
		packageNumberLbl = new Label(shell, SWT.NONE);
		fData = new FormData();
		fData.left = new FormAttachment(0);
		fData.top = new FormAttachment(noticeGroup);
		fData.width = 200;
		packageNumberLbl.setLayoutData(fData);

		Callback.add(okButton, SWT.Selection, this, "doOk");
		Callback.add(previousButton, SWT.Selection, this, "doPrevious");
		Callback.add(nextButton, SWT.Selection, this, "doNext");

		// The width hint of 350 sets the starting width; the height comes from the laid-out
		// children.
		shell.setSize(shell.computeSize(350, SWT.DEFAULT));

		SUtility.centerShellRelative(shell, getParent());
	}
	
	/**
	 * Returns without waiting: the dialog itself appears later through the done callback. If the
	 * task records an exception, only an error message is shown and the tracking window is never
	 * built.
	 */
	public void open() {
		task = new TrackingInformationRetrievingTask(trackingInformationProvider, trackingNumbers, orderIds);
		SProgressDialog retrievingInformationDialog = new SProgressDialog(MainFrame.getShell(), "Retrieving tracking information", task, false);

		retrievingInformationDialog.execute(new DoneMethod() {
			@Override
			public void done() {
				if(task.isExceptionOccured()) {
					SStandardDialog.displayErrorDialog("Unable to get tracking results:\n\n" + task.getException().getMessage(), false);
				} else {
					// Run really open now
					MainFrame.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							perPackageInfo = task.getPerPackageInfo();
							reallyOpenTrackingDialog();
						}
					});
				}
			}
		});
	}

	/**
	 * The order matters: widgets must exist and the index must be 0 before the list is filled and
	 * the first page is shown.
	 */
	private void reallyOpenTrackingDialog() {
		// Initialize the dialog.
		initWidgets();
		
		// Reset the current package index.
		currentPackageIndex = 0;
		
		// Set info list for individual packages from the THREAD results
		setPackageInfoList(perPackageInfo);
		
		updateDisplayedPackageInfo();
		
		shell.open();
	}
	
	public void updateDisplayedPackageInfo() {
		// With no pages the browser and label stay blank and both navigation buttons keep the
		// disabled state set in initWidgets.
		if(!packageInfoList.isEmpty()) {
			int totalPackages = packageInfoList.size();
			// The label is 1-based: index 0 of 3 shows "Package 1 of 3".
			setLabelText("Package " + (currentPackageIndex+1) + " of " + totalPackages);
			
			browser.setText(packageInfoList.get(currentPackageIndex));

			// Button states are recomputed on every page change: Previous is enabled above the
			// first page and Next below the last, so the buttons never step outside the list.
			previousButton.setEnabled(currentPackageIndex > 0);
			
			nextButton.setEnabled(currentPackageIndex+1 < totalPackages);
		}
	}

	public void setTrackingInformationProvider(final TrackingInformationProvider trackingInformationProvider) {
		this.trackingInformationProvider = trackingInformationProvider;
	}
	
	public TrackingInformationProvider getTrackingInformationProvider() {
		return trackingInformationProvider;
	}

	public void setLabelText(final String text) {
		packageNumberLbl.setText(text);
	}
}
