/*
 * Lays out the progress dialog's widgets in a two-column grid: a working icon beside a wrapping
 * status label, a progress bar, and a Cancel button. Empty labels fill the first column on the bar
 * and button rows. TaskProgressDialog in the same package drives the widgets through the protected
 * getters. main shows the shell alone with its own event loop, so the layout can be viewed without
 * a task.
 */
package com.selsavio.util.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TaskProgressDialogShell extends Shell
{
    private SProgressBar progressBar;

    private Button cancelButton;

    private Label workingLabel;

    /**
     * Launch the application.
     */
    public static void main(String[] args)
    {
        try
        {
            Display display = Display.getDefault();
            TaskProgressDialogShell shell = new TaskProgressDialogShell(
                    display, SWT.SHELL_TRIM);
            shell.open();
            shell.layout();
            
            // Standard SWT event loop: dispatch events until the shell closes, sleeping when the
            // queue is empty.
            while (!shell.isDisposed())
            {
                if (!display.readAndDispatch())
                {
                    display.sleep();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Create the shell.
     */
    public TaskProgressDialogShell(Display display, int style)
    {
        super(display, style);
        createContents();
    }

    /**
     * Create contents of the shell.
     */
    protected void createContents()
    {
        setText("Progress");
        // Fixed starting size in pixels. The status label's width hint of 250 fits inside it.
        setSize(283, 134);

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.numColumns = 2;
        setLayout(gridLayout);

        Label label = new Label(this, SWT.NONE);
        label.setImage(getDisplay().getSystemImage(SWT.ICON_WORKING));

        workingLabel = new Label(this, SWT.WRAP);
        GridData gd_workingLabel = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_workingLabel.widthHint = 250;
        workingLabel.setLayoutData(gd_workingLabel);
        workingLabel.setText("Working...");
        // The empty labels fill the icon column, so the bar and the button line up under the
        // status text.
        new Label(this, SWT.NONE);

        progressBar = new SProgressBar(this, SWT.NONE);
        progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        new Label(this, SWT.NONE);

        cancelButton = new Button(this, SWT.NONE);
        GridData gd_cancelButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        gd_cancelButton.widthHint = 90;
        cancelButton.setLayoutData(gd_cancelButton);
        // Starts disabled. TaskProgressDialog.refresh enables it when the task allows cancelling.
        cancelButton.setEnabled(false);
        cancelButton.setText("Cancel");
    }

    /**
     * Without this override, SWT rejects subclasses of Shell from outside its own package when the
     * constructor runs.
     */
    @Override
    protected void checkSubclass()
    {
        // Disable the check that prevents subclassing of SWT components
    }
    
    /**
     * @return the workingLabel
     */
    protected Label getWorkingLabel()
    {
        // Protected access still lets TaskProgressDialog, in the same package, reach these
        // widgets.
        return workingLabel;
    }
    
    /**
     * @return the cancelButton
     */
    protected Button getCancelButton()
    {
        return cancelButton;
    }
    
    /**
     * @return the progressBar
     */
    protected SProgressBar getProgressBar()
    {
        return progressBar;
    }
}
