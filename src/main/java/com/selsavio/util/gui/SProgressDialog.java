package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.util.DoneMethod;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Class that handles displaying of a progress bar that waits for a
 * given SProgressThread to finish or be cancelled.
 */
public class SProgressDialog 
{
  /**
   * Polling interval in milliseconds for the timer that watches the worker.
   */
  private static final int UPDATE_DELAY = 100;

  /**
   * Shared by all instances. It is read and written only inside setVisible's syncExec block, so
   * only on the UI thread. Later dialogs are stacked beneath this one.
   */
  private static SProgressDialog activeProgressDialog = null;
  private SProgressThread myWorker = null; 
  private SProgressBar progressBar;
  private Label progressMessage;
  private Shell parent;
  private Shell shell;
  private Display display; // The SWT-thread display
  private final String title; // the title of the dialog
  private Button cancelButton;
  private final boolean displayCancelMessage;
  private volatile boolean waitToFinish;
  
  /**
   * Constructs a progress bar with a default parent.
   * @param title The text to use as the progress bar window title.
   * @param worker The worker thread for this dialog.
   */
  public SProgressDialog(String title, SProgressThread worker)
  {
    this(MainFrame.getShell(), title, worker, true);
  }
  
  /**
   * Constructs a progress bar with a specific parent.
   * @param parent The parent to attach this shell to.
   * @param title The text to use as the progress bar window title.
   * @param worker The worker thread for this dialog.
   */
  public SProgressDialog(Shell parent, String title, SProgressThread worker)
  {
    this(parent, title, worker, true);
  }

  /**
   * Constructs a progress bar with a specific parent.
   * @param parent The parent shell to attach to.
   * @param title The text to use as the progress bar window title.
   * @param worker The worker thread for this dialog.
   * @param cancelMessage Whether or not to display the cancellation 
   *                      message if this is cancelled.
   */
  public SProgressDialog(Shell parent, String title, SProgressThread worker, boolean cancelMessage)
  {
    if (worker == null)
      throw new IllegalArgumentException("worker must not be null.");

    this.parent = parent;
    // Without a usable parent the default display is used, but setVisible(true) will then close
    // rather than show.
    if (parent != null && !parent.isDisposed())
      display = parent.getDisplay();
    else
      display = Display.getDefault();
    
    this.myWorker = worker;
    // Gives the worker a back reference so fireUpdateEvent() can call refresh().
    this.myWorker.setProgressListener(this);
    this.title = title;

    shell = null;
    this.displayCancelMessage = cancelMessage;
  }
  
  /**
   * Creates the display shell for this progress dialog.
   */
  private void createShell()
  {
    shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    shell.setImage(MainFrame.getIcon());
    shell.setText(title);
    FormLayout layout = new FormLayout();
    shell.setLayout(layout);

    FormLayout fl = new FormLayout();
    fl.marginHeight = Native.V_MARGIN;
    fl.marginWidth = Native.H_MARGIN;
    // Spacing is half the horizontal margin; for example, a margin of 10 gives spacing 5.
    fl.spacing = Native.H_MARGIN / 2;
    shell.setLayout(fl);
    
    // Working icon
    Label workingIcon = new Label(shell, SWT.NONE);
    workingIcon.setImage(display.getSystemImage(SWT.ICON_WORKING));
    FormData data = new FormData();
    data.left = new FormAttachment(0);
    data.top = new FormAttachment(0);
    workingIcon.setLayoutData(data);
    
    progressBar = new SProgressBar(shell, SWT.SMOOTH);
    data = new FormData();
    data.left = new FormAttachment(workingIcon);
    data.right = new FormAttachment(100); 
    data.top = new FormAttachment(workingIcon); 
    progressBar.setLayoutData(data);
    
    progressMessage = new Label(shell, SWT.WRAP);
    progressMessage.setText("Working...");
    data = new FormData();
    data.left = new FormAttachment(workingIcon, Native.H_MARGIN);
    data.top = new FormAttachment(0);
    data.right = new FormAttachment(100);
    // The message fills the space from the top edge down to the progress bar.
    data.bottom = new FormAttachment(progressBar); 
    progressMessage.setLayoutData(data);
    
    // Cancel button
    cancelButton = new Button(shell, SWT.HORIZONTAL);
    cancelButton.setText("Cancel");
    data = new FormData();
    data.top = new FormAttachment(progressBar, Native.V_MARGIN / 2);
    data.right = new FormAttachment(100); 
    data.bottom = new FormAttachment(100); 
    data.width = Native.BUTTON_SML;
    cancelButton.setLayoutData(data);
    
    shell.setDefaultButton(this.cancelButton);
    
    // Add callbacks to this stuff
    Callback.add(cancelButton, SWT.Selection, this, "doCancelClicked");
    // Routing the window's close button here too makes closing act as cancel.
    Callback.add(shell, SWT.Close, this, "doCancelClicked");
    
    // Width is fixed at 350 and -1 (SWT.DEFAULT) lets the height be computed.
    shell.setSize(shell.computeSize(350, -1));
  }
  
  /**
   * When the cancel button or the window's close button is clicked.
   * @param event The SWT event.
   */
  private void doCancelClicked(Event event)
  {
    // Once executeFinished() has released the worker, doit stays true and the window closes
    // normally.
    if (this.myWorker == null)
      return;
    
    // Keep the window open; it closes once the worker has stopped
    event.doit = false;

    // This only sets a flag. The worker must poll isCancelling() and stop by itself.
    this.myWorker.cancel();
    this.cancelButton.setEnabled(false);
  }

  /**
   * Sets up the shell and executes the thread. 
   */
  public void execute()
  {
    execute(0, DoneMethod.DO_NOTHING);
  }

  /**
   * Executes the thread and the only thing the worker has to do is return from its run method.
   * @param doneAction An action to execute when this shell exits.
   */
  public void execute(DoneMethod doneAction)
  {
    execute(0, doneAction);
  }

  /**
   * Set whether to have this element visible on the screen or not.
   * @param visible If true, show the dialog; if false, close it.
   */
  public void setVisible(final boolean visible)
  {
    // syncExec blocks the caller until the UI thread has run this, so setVisible may be called
    // from any thread.
    this.display.syncExec(new Runnable() 
    { 
      @Override
      public void run() 
      {
        // Without a usable parent shell the dialog is closed instead of shown
        if (SProgressDialog.this.parent != null && !SProgressDialog.this.parent.isDisposed() && visible)
        {
          // We now must make this window visible
          if (SProgressDialog.this.shell == null)
            createShell();
                  
          // The button follows the worker's isCancelAllowed(), which is false unless overridden.
          if (SProgressDialog.this.myWorker == null)
            SProgressDialog.this.cancelButton.setEnabled(false);
          else
            SProgressDialog.this.cancelButton.setEnabled(SProgressDialog.this.myWorker.isCancelAllowed());
          
          // There are no dialogs currently visible, so this is automatically the active one
          if (activeProgressDialog == null)
          {
            activeProgressDialog = SProgressDialog.this;
            SUtility.centerShellRelative(SProgressDialog.this.shell, SProgressDialog.this.parent);
            SProgressDialog.this.shell.open();
            
            // Not having this here made holding down Enter do very interesting things..
            SProgressDialog.this.shell.setFocus();
          }
          else // There already exists a progress dialog...  So we move this one beneath the original one
          {
            SUtility.centerShellRelative(SProgressDialog.this.shell, SProgressDialog.this.parent);
            // If reading the active dialog's shell throws, the centered position is kept.
            int y = SProgressDialog.this.shell.getLocation().y;
            
            try 
            {
              // Prevents errors when closing several progress dialogs at once.
              y = activeProgressDialog.shell.getLocation().y + activeProgressDialog.shell.getSize().y;
              // Places this dialog 10 pixels below the bottom edge of the active dialog.
              SProgressDialog.this.shell.setLocation(SProgressDialog.this.shell.getLocation().x, y + 10);
            } 
            catch (Exception e) {}
            
            // Must check visibility because the original window may have been closed!
            if (!SProgressDialog.this.shell.isVisible())
            {
              SProgressDialog.this.shell.open();
            }
          }
        }
        else
        {
          // We now must dispose of this window
          if (SProgressDialog.this.shell != null && !SProgressDialog.this.shell.isDisposed())
          {
            // Disposing of the window now kills the modality
            SProgressDialog.this.shell.setVisible(false);
            SProgressDialog.this.shell.dispose();
            SProgressDialog.this.shell = null;
          }
          
          // Only this dialog, or an active one whose shell is gone, frees the active slot.
          if (activeProgressDialog == null)
            return;
          
          else if (activeProgressDialog == SProgressDialog.this || 
                   activeProgressDialog.shell == null)
          {
            // This most likely just closed...  So we've now freed up the current progress dialog
            activeProgressDialog = null;
          }
        }
      }
    });
  }



  @Override
  public void finalize()
  {
    dispose();
  }

  /**
   * After this is closed, any further actions are dead for this dialog.
   */
  public void dispose()
  {
    if (this.shell != null)
      this.shell.dispose();
  }
  
  /**
   * @return The <code>Shell</code> of this <code>SProgressDialog</code>.
   */
  public Shell getShell()
  {
    return this.shell;
  }

  /**
   * Executes the thread inside this shell. 
   * Waiting allows anything to be executed and the dialog will still wait for
   * execution to be completed before disappearing.
   * The worker may override getFinished() to return true when it has finished
   * before its thread ends.
   * @param lazyDisplay If non-zero, the dialog will only be made visible if the working
   *        thread takes longer than the specified number of milliseconds to finish.
   * @param doneAction An action to perform when exiting this process.
   */
  public void execute(final int lazyDisplay, final DoneMethod doneAction)
  {
    if (this.myWorker == null)
      throw new IllegalStateException("Unable to execute a null worker.");
    
    // Alias for the outer instance inside the anonymous timer.
    final SProgressDialog me = this;

    // Start time used for the lazy display delay
    final long lazyStart = System.currentTimeMillis();

    final Runnable timer = new Runnable()
    {
      @Override
      public void run()
      {
        // The dialog appears at the first tick at least lazyDisplay ms after start. With 500 it
        // shows at about the sixth 100 ms tick. With 0 it shows at the first tick.
        if (!SProgressDialog.this.myWorker.getHideProgressDialog() && 
             SProgressDialog.this.shell == null && 
             System.currentTimeMillis() - lazyStart >= lazyDisplay)
        {
          me.setVisible(true);
        }
        
        // The worker can ask to hide the dialog at any tick.
        if (SProgressDialog.this.shell != null && !SProgressDialog.this.shell.isDisposed() && SProgressDialog.this.shell.isVisible())
        {
          if (SProgressDialog.this.myWorker.getHideProgressDialog())
            me.setVisible(false);
          else
            SProgressDialog.this.refresh();
        }

        // If we're done, then close the dialog!
        if (!SProgressDialog.this.myWorker.isAlive() || SProgressDialog.this.myWorker.getFinished())
          executeFinished(doneAction); // The last possible call because we're done
        else
          SProgressDialog.this.display.timerExec(UPDATE_DELAY, this);
      }
    };

    // Bam, launch everything!
    this.myWorker.setPriority(Thread.MIN_PRIORITY);
    // The thread starts before the first tick is scheduled.
    this.myWorker.start();
    // timerExec must be called on the UI thread, so it is posted with asyncExec because execute()
    // may run on another thread.
    this.display.asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        SProgressDialog.this.display.timerExec(UPDATE_DELAY, timer);
      }
    });
  }

  /**
   * Called after the worker thread (the SProgressThread) has finished.
   * @param doneAction Runs this action after the worker thread exits.
   */
  private void executeFinished(DoneMethod doneAction)
  {
    // First, close this thang and show a message if the thread was cancelled
    setVisible(false);
    // wasCancelled() is true only if the worker acknowledged the cancel and has stopped. A cancel
    // request that was never acknowledged gets the error message instead.
    if (this.displayCancelMessage && this.myWorker.wasCancelled())
    {
      String msg = this.myWorker.wasRolledBack() ? "The operation was cancelled and rolled back." : 
        "The operation was cancelled and only partially completed.";
      SStandardDialog.displayWarningDialog(msg, false);
    }
    else if (this.displayCancelMessage && this.myWorker.isCancelling())
      MainFrame.displayErrorDialog("The operation couldn't be cancelled.", false);

    // doneAction is a method that will be called to clean anything up
    // It's in essence the method that will actually be called from another thread creating
    // the SProgressDialog
    if (doneAction != null)
    {
      // The done action isn't necessarily threadsafe... we run it inside a generic thread
      Thread doneRunner = new Thread()
      {
        @Override
        public void run()
        {
          Thread.currentThread().setName("doneAction");
          doneAction.done();
        }
      };
      // The runner is not joined, so doneAction runs off the UI thread after the dialog has
      // closed.
      doneRunner.start();
    }

    // The worker is released; a further execute() is rejected
    this.myWorker = null;
  }
  
  /**
   * Updates the progress bar, message and cancel button from the worker's state.
   */
  protected void refresh()
  {
    // Update our items
    this.display.asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        // A refresh queued before executeFinished() may run after the worker is released.
        if (SProgressDialog.this.myWorker == null)
          return;
        else if (SProgressDialog.this.shell == null || SProgressDialog.this.shell.isDisposed()|| !SProgressDialog.this.shell.isVisible())
          return;

        // A totalWork of -1 means the total is unknown, so the bar is indeterminate.
        if (SProgressDialog.this.myWorker.getTotalWork() > -1)
        {
          if (SProgressDialog.this.progressBar.isIndeterminate())
            SProgressDialog.this.progressBar.setIndeterminate(false);

          SProgressDialog.this.progressBar.setMaximum(SProgressDialog.this.myWorker.getTotalWork());
          SProgressDialog.this.progressBar.setSelection(SProgressDialog.this.myWorker.getWorkDone());
        }
        else
          SProgressDialog.this.progressBar.setIndeterminate(true);
        SProgressDialog.this.progressMessage.setText(SProgressDialog.this.myWorker.getWorkTask());

        // Only update the cancel-button state if the user didn't already click it.  We don't want
        // to re-enable it by accident
        if (!SProgressDialog.this.myWorker.isCancelling())
          SProgressDialog.this.cancelButton.setEnabled(SProgressDialog.this.myWorker.isCancelAllowed());
      }
    });
  }

  /**
   * This method will not return until the worker thread is complete.
   * This is a bad method to use if you don't really have to use it.
   */
  public void executeAndWait()
  {
    // Must run on the SWT thread, because the loop below dispatches its events until the done
    // thread clears this flag.
    this.waitToFinish = true;
    execute(new DoneMethod() {
      @Override
      public void done()
      {
        SProgressDialog.this.waitToFinish = false;
        SwtThread.getDisplay().wake();
      }
    });
    
    // Now simply wait for the doneMethod to return
    while(this.waitToFinish)
      if (!SwtThread.getDisplay().readAndDispatch())
        SwtThread.getDisplay().sleep();
  }
  
  public Shell getParent()
  {
    return this.parent;
  }
  
  public void setParent(Shell parent)
  {
    this.parent = parent;
  }
}
