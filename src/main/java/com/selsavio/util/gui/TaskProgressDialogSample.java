/*
 * Manual demo: inside SwtThread's debug environment, it opens a plain window and runs a task that
 * throws through a non-modal progress dialog whose handler prints the exception message.
 */
package com.selsavio.util.gui;

import com.selsavio.base.ExceptionHandler;
import com.selsavio.base.SwtThread;
import com.selsavio.base.Task;

import org.eclipse.swt.widgets.Shell;

public class TaskProgressDialogSample
{
    public ExceptionHandler printExceptionHandler = new ExceptionHandler() {
        @Override
        public void handleException(Throwable exception)
        {
            System.out.println("Exception handler works! Exception occurred: " + exception.getMessage());
        }
    }; 
    
    /**
     * Prints and then throws on purpose, so the exception handler path runs.
     */
    public static class SampleTask extends Task
    {
        @Override
        public Object call() throws Exception
        {
            System.out.println("Finished");
            throw new Exception("Error");
        }
    }
    public void run()
    {
        SwtThread.launchInDebugEnvironment(new Runnable() {
            public void run()
            {
                SampleTask task = new SampleTask();
                
                Shell sh = new Shell();
                sh.setText("Window");
                sh.setSize(320, 200);
                sh.open();
                
                // Non-modal, so the plain window stays usable while the dialog is open.
                TaskProgressDialog.execute(task.asBackgroundTask(), false, printExceptionHandler);
            }
        });
    }
    
    public static void main(String[] args)
    {
        TaskProgressDialogSample app = new TaskProgressDialogSample();
        app.run();
    }
}
