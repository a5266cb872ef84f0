package com.selsavio.base;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Represents a lengthy background task.  A BackgroundTask differs from a
 * Task in that the caller is not required to immediately call a blocking
 * finish() method on a Task for the Task to do it's work.  
 * <br><br>
 * This is implemented as a separate class instead of being layered within
 * Task for simplicity's sake -- so now calling finish() on a Task can be
 * assumed to <b>always</b> block until the underlying asynchronous thread
 * has completed.
 * 
 */
public abstract class BackgroundTask extends Task {
    /**
     * Assigned by BackgroundTasks each time the task is queued, so it stays 0 until start() and
     * appears in toString().
     */
    int taskNumber;
    
    /**
     * If true, this task won't be logged when it is queued or starts executing,
     * and its finish is only logged if it runs at least the quiet threshold.
     */
    boolean quiet = false;
    
    /** 
     * If a quiet task runs for at least this many milliseconds, its finish
     * message is still logged.
     */
    private long quietThreshold = 100L; 
    
    /**
     * The task future, which is across the thread boundary. Exists from the
     * time the task is queued on the background worker.
     */
    protected FutureTask<Object> futureTask = null;

    /**
     * When null, a failure in run() goes to the thread's default uncaught exception handler
     * instead.
     */
    protected ExceptionHandler exceptionHandler = null;

    public BackgroundTask(String name) {
        super(name);
    }
    
    
    /**
     * Indicates that this task should execute quietly -- without start
     * messages, and with a finish message only for long runs.
     */
    protected void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }
    
    /** 
     * If a quiet task runs for at least this many milliseconds, its finish
     * message is still logged.
     */    
    public void setQuietThreshold(long quietThreshold) {
        this.quietThreshold = quietThreshold;
    }
    
    public long getQuietThreshold() {
        return quietThreshold;
    }
    
    @Override
    public void cancel() {
        if (futureTask != null) {
            // Does not interrupt a task that is already running. It only keeps a queued task from
            // starting.
            futureTask.cancel(false);
        }
        super.cancel();
    }
    
    /**
     * Blocks the calling thread until the background thread has completed its
     * work -- OR until the current thread is interrupted.
     */
    public void finish() {
        // futureTask is set only when the task is queued through start().
        if (futureTask == null) {
            throw new IllegalStateException("Can't finish a task that hasn't been started.");
        }
        try {
            futureTask.get();
        } catch (InterruptedException e) {
            // An interrupt while waiting is raised as an error instead of returning early.
            throw new AssertionError("Thread was interrupted.");
        } catch (ExecutionException e) {
            // The queued callable catches every Throwable itself, so this path means an exception
            // got past that handler. Cancellation surfaces instead as an unchecked
            // CancellationException from get().
            AssertionError ae = new AssertionError("Default exception handler did not catch BackgroundTask exception.");
            ae.initCause(e);
            throw ae;
        }        
    }
    
    /**
     * Queues the task for execution on a background thread.
     */
    public BackgroundTask start() {
        // Each call queues the task again, with a new task number and a new future.
        BackgroundTasks.execute(this);
        return this;
    }
    
    @Override
    public String toString() {
        return "Task #" + taskNumber + " " + name;
    }
    
    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public BackgroundTask setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }
    
    
}
