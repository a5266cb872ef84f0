/*
 * Test task of two work units: after the first, it either acknowledges a pending cancel and counts
 * a cancellation, or finishes and counts an execution.
 */
package com.selsavio.base;

public class MockTask extends Task {
    public int executions = 0;
    public int cancellations = 0;
    public MockTask() {
    }
    public Object call() throws Exception {
        totalWork = 2;
        workDone = 0;

        workDone += 1;

        if(this.isCancelling()){
            this.acknowledgeCancel();
            cancellations += 1;
            return null;
        }

        workDone += 1;

        executions += 1;
        return null;
    }

    public boolean isCancelAllowed(){ return true; }
}
