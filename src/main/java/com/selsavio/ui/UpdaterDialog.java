/*
 * An update progress dialog with two bar-and-label pairs (overall progress and current job) above
 * a Cancel button that quits the application. The superclass calls `initSpecialComposite` and
 * `initButtons` while building the dialog. After that, the setters may be called from any thread;
 * each one blocks in `syncExec` until the UI thread has applied the change.
 */
package com.selsavio.ui;

import com.selsavio.base.Application;
import com.selsavio.base.SwtThread;
import com.selsavio.localization.Locale;
import com.selsavio.util.Native;
import com.selsavio.util.gui.SwtIconComponentButtonsDialog;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class UpdaterDialog extends SwtIconComponentButtonsDialog
{
	private static String instructions = "ReadyShipper is performing an update. Please wait. If you cancel this operation, ReadyShipper will quit.";
	
	private ProgressBar overallBar;
	private Label overallMsg;
	private ProgressBar jobBar;
	private Label jobMsg;
	private Button cancelButton;
	private Composite barGroup;
	
	public UpdaterDialog()
	{
		super(	Locale.getString("DIALOG_UPDATER_TITLE"),
				"/com/selsavio/images/icons/Harddisk (Download) 60.png", instructions);
	}
	
	// This method is called by the superclass during dialog setup
	@Override
	protected void initSpecialComposite(Composite specialComposite)
	{
		// The composite is kept so that the message setters can re-lay it out after text changes.
		barGroup = specialComposite;
		// A single column with no margins or spacing keeps the bars flush with the composite's
		// edges.
		GridLayout gLayout = new GridLayout(1, false);
		gLayout.verticalSpacing = 0;
		gLayout.marginWidth = 0;
		gLayout.marginHeight = 0;
		barGroup.setLayout(gLayout);
		
	    overallBar = new ProgressBar(barGroup, SWT.SMOOTH);
	    GridData gData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
	    gData.verticalIndent = 0;
	    overallBar.setLayoutData(gData);
	    
	    overallMsg = new Label(barGroup, SWT.WRAP);
		overallMsg.setText("Initializing...");
		gData = new GridData(SWT.LEFT, SWT.TOP, true, false);
	    gData.verticalIndent = 0;
		overallMsg.setLayoutData(gData);
		
		jobBar = new ProgressBar(barGroup, SWT.SMOOTH);
	    gData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
	    // Only the job bar gets a top indent, which separates the two bar-and-label pairs.
	    gData.verticalIndent = Native.V_SPACING;
	    jobBar.setLayoutData(gData);
		
	    jobMsg = new Label(barGroup, SWT.WRAP);
		jobMsg.setText("");
		gData = new GridData(SWT.LEFT, SWT.TOP, true, false);
	    gData.verticalIndent = 0;
		jobMsg.setLayoutData(gData);
	}
	
	// This method is called in dialog setup
	@Override
	protected void initButtons(Composite buttonComp)
	{
	    cancelButton = new Button(buttonComp, SWT.PUSH);
	    cancelButton.setText("Cancel");
	    Callback.add(cancelButton, SWT.Selection, this, "doCancelPressed");
	    
	    // Attach exit call to perform same action as pressing Cancel
		Callback.add(getShell(), SWT.Close, this, "doCancelPressed");
	}
	
	private void doCancelPressed()
	{
		// The dialog is hidden first, then the application quits immediately.
		setVisible(false);
		Application.quitNow();
	}
	
	public void setJobMessage(final String msg)
	{
		SwtThread.syncExec(new Runnable()
		{
			public void run()
			{
				jobMsg.setText(msg);
				// `layout(true)` re-measures the wrapping labels, because new text can change
				// their height.
				barGroup.layout(true);
			}
			
		});
	}
	
	public void setOverallMessage(final String msg)
	{
		SwtThread.syncExec(new Runnable()
		{
			public void run()
			{
				overallMsg.setText(msg);
				barGroup.layout(true);
			}
			
		});
	}
	
	public void setJobProgress(final int perc)
	{
		SwtThread.syncExec(new Runnable()
		{
			public void run()
			{
				// The bar keeps SWT's default 0–100 range, so `perc` is a percentage.
				jobBar.setSelection(perc);
			}
			
		});
	}
	
	public void setOverallProgress(final int perc)
	{
		SwtThread.syncExec(new Runnable()
		{
			public void run()
			{
				overallBar.setSelection(perc);
			}
			
		});
	}
	
	public void setCancelEnabled(final boolean b)
	{
		SwtThread.syncExec(new Runnable()
		{
			public void run()
			{
				// This lets the update code block or allow cancelling around steps that should not
				// be interrupted.
				cancelButton.setEnabled(b);
			}
			
		});
	}
}
