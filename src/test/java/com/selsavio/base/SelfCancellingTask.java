package com.selsavio.base;

import junit.framework.Assert;

class SelfCancellingTask extends Task {
    private final TaskTest outer;

    SelfCancellingTask(TaskTest test) {
        super();
        outer = test;
    }

    @Override
    public Object call() throws Exception {
        boolean thisTaskFinished = false;
        // The task cancels itself from inside call(). isDone stays false here, because finished is
        // set only in run()'s finally block after call returns.
        cancel();
        Assert.assertTrue(this.isCancelling());
        Assert.assertFalse(thisTaskFinished);
        // Since we're cancelling we might decide to exit, etc.
        Assert.assertFalse("Task shouldn't be done because it's not finished yet", this.isDone());
        // But lets assume it finished...
        thisTaskFinished = true;
        return null;
    }
}
