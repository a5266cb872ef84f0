package com.selsavio.base;

import junit.framework.TestCase;

import com.selsavio.util.DoneMethod;

public class TaskTest extends TestCase {

    public void testRunFinishesAndCallsDoneMethod() throws Exception {
        final int[] doneCalls = {0};
        MockTask task = new MockTask();
        task.done = new DoneMethod() {
            public void done() {
                doneCalls[0]++;
            }
        };
        task.run();
        assertTrue(task.isDone());
        assertEquals(1, task.executions);
        assertEquals(100, task.getPercentDone());
        assertEquals(1, doneCalls[0]);
        assertFalse(task.wasCancelled());
    }

    public void testCancelAcknowledgedInsideCall() throws Exception {
        CancelAcknowledgingTask task = new CancelAcknowledgingTask(this);
        task.run();
        assertTrue(task.wasCancelled());
    }

    public void testCancelNotAcknowledgedIsNotCancelled() throws Exception {
        SelfCancellingTask task = new SelfCancellingTask(this);
        task.run();
        assertTrue(task.isDone());
        assertFalse(task.wasCancelled());
    }

    public void testSequenceStopsBetweenTasksWhenCancelled() throws Exception {
        final MockTask first = new MockTask();
        final MockTask second = new MockTask();
        final TaskSequence[] sequence = new TaskSequence[1];
        Task canceller = new Task() {
            public Object call() {
                sequence[0].cancel();
                return null;
            }
        };
        sequence[0] = new TaskSequence(new Task[] {first, canceller, second});
        sequence[0].run();
        assertEquals(1, first.executions);
        assertEquals(0, second.executions);
        assertTrue(sequence[0].wasCancelled());
    }
}
