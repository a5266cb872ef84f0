package com.selsavio.util.gui;

/**
 * Subclasses implement run() and getWorkTask(), update workDone and totalWork, call
 * fireUpdateEvent(), and poll isCancelling().
 */
public abstract class SProgressThread extends Thread
{
  // Wait 5 seconds
  private static final int CANCEL_TIMEOUT = 5000;

  private SProgressDialog progressListener = null;
  private boolean mustCancel = false;
  private boolean rollbackSuccess = false;
  private boolean acknowledgedCancel = false;
  public Object result;

  protected int workDone = 0;
  /**
   * -1 means the total is unknown.
   */
  protected int totalWork = -1;

  public SProgressThread()
  {
    setName("progressThread-" + getClass().getSimpleName());
  }

  public int getTotalWork()
  {
    return this.totalWork;
  }

  public int getWorkDone()
  {
    return this.workDone;
  }

  public abstract String getWorkTask();

  public boolean getFinished()
  {
    // With false, the dialog waits for the thread itself to end.
    return false;
  }

  public int getPercentDone()
  {
    // At least 1 to avoid dividing by zero
    double total = (double)Math.max(1, getTotalWork());
    // For example, workDone 3 and totalWork 8 give floor(37.5) = 37. With totalWork -1 the divisor
    // is 1.
    return (int)Math.floor(100 * getWorkDone() / total);
  }

  /**
   * Sets the progress listener for this thread so it can notify it when stuff
   * changes.
   * 
   * @param spd The <code>SProgressDialog</code> for this worker.
   */
  public void setProgressListener(SProgressDialog spd)
  {
    this.progressListener = spd;
  }

  /**
   * @return The <code>SProgressDialog</code> set to monitor this worker
   */
  public SProgressDialog getProgressListener()
  {
    return this.progressListener;
  }

  /**
   * Updates the progress bar if there is one attached. Otherwise does nothing.
   */
  protected void fireUpdateEvent()
  {
    if (getProgressListener() != null)
      getProgressListener().refresh();
  }

  /**
   * Make this worker be cancelled. Note that this won't occur immediately - a
   * function deep inside the thread may cause this thread to NOT stop
   * immediately. You can keep on getting checks to this method going through
   * isCancelling().
   */
  public void cancel()
  {
    this.mustCancel = true;
  }
  
  /**
   * Cancels this thread and waits for it to actually stop before executing.
   * @return Whether or not the thread was succesfully cancelled.
   */
  public boolean cancelAndWait()
  {
    cancel();
    
    // Polls every 50 ms and gives up once more than 5000 ms have passed; the thread may still be
    // running when false is returned.
    int timer = 0;
    while (isAlive())
    {
      try {Thread.sleep(50);} catch (InterruptedException e) {}
      timer += 50;
      
      if (timer > CANCEL_TIMEOUT)
        return false;
    }
    
    return true;
  }

  /**
   * Returns the boolean value of whether or not the cancel button was clicked.
   * This should be called when your thread wants to see if it was cancelled or
   * not.
   * 
   * @return The boolean value of whether the user picked "cancel".
   */
  protected boolean isCancelling()
  {
    return this.mustCancel;
  }

  /**
   * This should be called by whatever created the object when the entire
   * process is done to see if the thread was cancelled or not.
   * 
   * @return Whether or not this thread was actually cancelled. If it was
   * cancelled, then acknowledgeCancel() was called.
   */
  public boolean wasCancelled()
  {
    // Check to see if the acknowledge cancel method was called
    return this.acknowledgedCancel && !isAlive();
  }

  /**
   * Sets whether or not this thread has rolled back all of it's work. This
   * should be called by the interior thread being run. It shouldn't be called
   * if the thread wasn't cancelled.
   * 
   * @param rollbackSuccess The boolean value of whether the rollback was
   * successful or not.
   */
  protected void setRollbackSuccess(boolean rollbackSuccess)
  {
    this.rollbackSuccess = rollbackSuccess;
  }

  /**
   * If you've called isCancelling() on your last call, set this to let the
   * whatever instantiated the thread know that it WAS cancelled.
   */
  protected void acknowledgeCancel()
  {
    this.acknowledgedCancel = true;
  }

  /**
   * The boolean value of whether this thread rolled back all of it's work or
   * not. This is not automatically true if the thread wasn't cancelled.
   * 
   * @return Whether or not the rollback was successful or not.
   */
  public boolean wasRolledBack()
  {
    return this.rollbackSuccess;
  }

  /**
   * The SProgressDialog uses this method to determine if the cancel button
   * will be enabled or disabled at any given moment. Overriding this method
   * allows you to selectively disable and enable the GUI's cancel behavior.
   * 
   * @return Whether or not the cancel option is currently even allowed.
   */
  public boolean isCancelAllowed()
  {
    // The default keeps the dialog's cancel button disabled.
    return false;
  }
  
  /**
   * Get whether or not the progress dialog's display is currently allowed.
   * 
   * @return Whether or not we should use a progress dialog.
   */
  public boolean getHideProgressDialog()
  {
    // True makes the dialog close, or never appear, at its next tick.
    return false;
  }
}
