/*
 * Shows a small shell reporting the progress of a Task, polling the task on a 50 ms display timer
 * instead of being notified. Each poll copies the task's name, cancel permission, progress and
 * current step text into the shell, and closes the dialog once the task is done. execute() sets
 * the task, starts it in the background and then shows the dialog. initView and destroyView
 * override the ShellController hooks that create and dispose the shell.
 */
package com.selsavio.util.gui;

import com.selsavio.base.BackgroundTask;
import com.selsavio.base.ExceptionHandler;
import com.selsavio.base.SwtThread;
import com.selsavio.base.Task;
import com.selsavio.controllers.ShellController;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;

public class TaskProgressDialog extends ShellController
{
    /**
     * Poll interval in milliseconds, as timerExec expects.
     */
    private static final int REFRESH_DELAY = 50;
    
    private Task task;
    
    private boolean modal = true;

    /**
     * Null after destroyView; refresh and doCancel check it before touching widgets.
     */
    TaskProgressDialogShell shell;

    public TaskProgressDialog(boolean modal)
    {
        super("com.selsavio.util.gui.TaskProgressDialog");
        
        this.modal = modal;
    }
    
    public void setTask(Task task)
    {
        this.task = task;
    }
    
    @Override
    protected void destroyView()
    {
        if (this.shell != null)
        {
            this.shell.dispose();
            this.shell = null;
        }
        
        setView(null);
    }

    @Override
    protected void initView()
    { 
        // A modal dialog blocks the application. A non-modal one gets a minimize button instead.
        int flags = SWT.TITLE | SWT.CLOSE;
        
        if (modal)
        {
            flags |= SWT.APPLICATION_MODAL;
        }
        else
        {
            flags |= SWT.MIN;
        }
        
        shell = new TaskProgressDialogShell(SwtThread.getDisplay(), flags);
        
        Callback.add(shell.getCancelButton(), SWT.Selection, this, "doCancel");
        
        // adds refresh inside timer
        shell.getDisplay().timerExec(REFRESH_DELAY, new Callback(this, "refresh"));
        
        setView(shell);
    }
    
    /**
     * Polls the task and reschedules itself after each pass, so the chain stops only when the
     * shell is gone or the task is done. With no task set, it just keeps rescheduling.
     */
    private void refresh()
    {
        if (this.shell == null || this.shell.isDisposed())
        {
            return;
        }
        
        if (this.task != null)
        {
            shell.getCancelButton().setEnabled(task.isCancelAllowed());
            shell.setText(this.task.getName() + " Progress");
            
            // A total of -1 means the amount of work is unknown, so the bar shows indeterminate
            // motion.
            if (this.task.getTotalWork() == -1L)
            {
                shell.getProgressBar().setIndeterminate(true);
            }
            else
            {
                // progress bar
                shell.getProgressBar().setIndeterminate(false);
                shell.getProgressBar().setSelection(this.task.getPercentDone());
            }
            
            // working label
            shell.getWorkingLabel().setText(this.task.getCurrentWorkTask());
            // Relays out the label's parent so wrapped status text gets its height.
            shell.getWorkingLabel().getParent().layout();
            
            if (this.task.isDone())
            {
                // Returning here skips the rescheduling below, which ends the polling.
                close();
                return;
            }            
        }
        
        shell.getDisplay().timerExec(REFRESH_DELAY, new Callback(this, "refresh")); 
    }
    
    private void doCancel()
    {
        if (this.shell == null || this.shell.isDisposed())
        {
            return;
        }
        
        // Checked again here, since the button's enabled state can lag the task by up to one poll
        // interval.
        if (this.task == null || !this.task.isCancelAllowed())
        {
            return;
        }
        
        task.cancel();
    }
    
    public static void execute(BackgroundTask task)
    {
        execute(task, true);
    }
    
    public static void execute(BackgroundTask task, boolean modal)
    {
        execute(task, modal, null);
    }
    
    /**
     * The handler replaces the task's own only when it is not null. The task starts before the
     * dialog opens, so a task that finishes quickly may be done at the first poll, and the dialog
     * closes at once.
     */
    public static void execute(BackgroundTask task, boolean modal, ExceptionHandler handler)
    {
        TaskProgressDialog tpd = new TaskProgressDialog(modal);
        tpd.setTask(task);
        
        if (handler != null)
        {
            task.setExceptionHandler(handler);
        }
        
        task.start();
        
        tpd.setVisible(true);
    }
}
