package com.selsavio.base;

import junit.framework.Assert;

class CancelAcknowledgingTask extends Task {
    private final TaskTest outer;

    CancelAcknowledgingTask(TaskTest test) {
        super();
        outer = test;
    }

    @Override
    public Object call() throws Exception {
        cancel();
        Assert.assertTrue(this.isCancelling());
        if (this.isCancelling()) {
            // After acknowledging and returning, wasCancelled becomes true once run() completes.
            this.acknowledgeCancel();
            // Lets assume that we won't be finishing so we don't fail our test by breaking other assertions
            return null;
        }
        return null;
    }
}
