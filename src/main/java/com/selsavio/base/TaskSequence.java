/*
 * Runs an array of tasks in order, each as a sub-task, checking for cancellation before each one
 * and returning null. Progress and cancellability come from the current task only; before the
 * first task starts, the total is unknown and cancelling is allowed, and after the last task
 * finishes, its figures remain.
 */
package com.selsavio.base;

public class TaskSequence extends Task {
    private Task tasks[];
    private Task currentTask;
    public TaskSequence(Task[] tasks) {
        this.tasks = tasks;
    }
    public Object call() throws Exception {
        this.currentTask = null;
        for(Task each : tasks){
            if(this.isCancelling()){
                this.acknowledgeCancel();
                return null;
            }
            currentTask = each;
            this.call(currentTask);
        }
        return null;
    }
    public String getWorkTask() {
        return currentTask != null? currentTask.getWorkTask() : "";
    }
    public long getTotalWork() {
        return currentTask != null? currentTask.getTotalWork() : -1;
    }
    public long getWorkDone() {
        return currentTask != null? currentTask.getWorkDone() : 0;
    }
    public boolean isCancelAllowed() {
        return currentTask != null? currentTask.isCancelAllowed() : true;
    }
}
