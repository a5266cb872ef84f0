/*
 * Adapts a Task to BackgroundTask, forwarding execution through run, along with progress, step
 * text, sub-task and cancellation, to the wrapped task.
 */
package com.selsavio.base;

public class TaskBackgroundTask extends BackgroundTask {
    private Task task;
    public TaskBackgroundTask(Task task) {
        // The name is copied once, so later setName calls on the task are not reflected.
        super(task.getName());
        this.task = task;
    }
    public Object call() throws Exception {
        return this.task.run();
    }
    public void cancel(){
        this.task.cancel();
        super.cancel();
    }
    public long getTotalWork(){
        return this.task.getTotalWork();
    }
    public long getWorkDone(){
        return this.task.getWorkDone();
    }
    public boolean isCancelAllowed(){
        return this.task.isCancelAllowed();
    }
    public boolean wasCancelled(){
        return this.task.wasCancelled();
    }
    public String getWorkTask() {
        return this.task.getWorkTask();
    }

    public Task getSubTask() {
        return this.task.getSubTask();
    }

}
