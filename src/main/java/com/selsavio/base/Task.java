/*
 * Base for cooperative work units that report progress. Subclasses implement call; callers use
 * run, which stores the result, marks the task finished and fires the finish callback even when
 * call throws. While call(Task) runs a sub-task, progress, the current step and cancellation are
 * routed to that sub-task. Cancelling only sets a flag, which call must poll through isCancelling
 * and confirm with acknowledgeCancel.
 */
package com.selsavio.base;

import com.selsavio.util.DoneMethod;

import java.util.concurrent.Callable;

import net.wireload.swtcallback.Callback;

/**
 * Base class for tasks.
 */
public abstract class Task implements Callable<Object> {
    private boolean mustCancel       = false;
    private boolean rollbackSuccess  = false;
    private boolean acknowledgedCancel = false;

    public DoneMethod done = DoneMethod.DO_NOTHING;

    protected Object result;
    protected String name;

    private Task    subTask = null;
    /**
     * By default, finishing invokes runDoneMethod, which calls done; setOnFinishCallback replaces
     * this, and null disables it.
     */
    private Callback onFinish = new Callback(this, "runDoneMethod");
    private boolean finished = false;

    protected long workDone = 0;
    protected long totalWork = -1; // -1 means we don't know how much total work we're going to do so we can't do % Complete.

    public Task(String name) {
        this.name = name;
    }

    public Task(){
        this("Unknown");
    }

    protected boolean isCancelling(){
        return mustCancel;
    }

    protected void setRollbackSuccess(boolean success){
        rollbackSuccess   = success;
    }

    protected void acknowledgeCancel() {
        acknowledgedCancel = true;
    }

    public boolean wasRolledBack(){
        return this.rollbackSuccess;
    }

    public long getTotalWork() {
        Task subTask = getSubTask();
        return subTask != null? subTask.getTotalWork() : totalWork;
    }

    public long getWorkDone() {
        Task subTask = getSubTask();
        return subTask != null? subTask.getWorkDone() : workDone;
    }

    public String getWorkTask() {
        return "Working...";
    }

    public Task getSubTask() {
        return subTask;
    }

    public String getCurrentWorkTask() {
        Task subTask = getSubTask();
        return subTask != null? subTask.getCurrentWorkTask() : this.getWorkTask();
    }

    public boolean isDone() {
        return finished;
    }

    public int getPercentDone() {
        // The total is clamped to at least 1, so an unknown total of -1 divides by 1; for example,
        // 3 of 8 units gives floor(300 / 8.0) = 37.
        double total = Math.max(1, getTotalWork());
        return (int)Math.floor((100 * getWorkDone()) / total);
    }

    public void cancel() {
        this.mustCancel = true;
        Task subTask = getSubTask();
        if (subTask != null) {
            // The flag on this task is always set, but it reaches the sub-task only when that
            // sub-task allows cancelling.
            if (subTask.isCancelAllowed()) {
                subTask.cancel();
            }
        }
    }

    public abstract Object call() throws Exception;
    public Object call(Task subTask) throws Exception {
        this.subTask = subTask;
        // Runs through run so that the sub-task's finish callback fires; the field is cleared only
        // after a normal return.
        this.result  = subTask.run();
        this.subTask = null;
        return this.result;
    }
    public Object callWithoutFail() {
        try {
            // Calls call directly rather than run, so the task is not marked finished and no
            // finish callback fires; checked failures become an AssertionError carrying the cause.
            return this.call();
        } catch(Exception e) {
            AssertionError ae = new AssertionError();
            ae.initCause(e);
            throw ae;
        }
    }
    public final Object run() throws Exception {
        try {
            result = call();
            return result;
        } finally {
            this.finished = true;
            if(onFinish != null){
                onFinish.run();
            }
        }
    }
    public Object getResult() {
        return this.result;
    }
    public boolean isCancelAllowed() {
        return false; // By default we don't allow canceling tasks.
    }
    public boolean wasCancelled() {
        return acknowledgedCancel && isDone();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BackgroundTask asBackgroundTask() {
        return new TaskBackgroundTask(this);
    }

    public void setOnFinishCallback(Callback callback){
        this.onFinish = callback;
    }

    private void runDoneMethod() {
        if(done != null){
            done.done();
        }
    }
}
