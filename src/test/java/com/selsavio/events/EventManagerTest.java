package com.selsavio.events;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import junit.framework.TestCase;

public class EventManagerTest extends TestCase {

	/**
	 * Minimal Event subclass carrying only a source.
	 */
	static class TestEvent extends Event {
		public TestEvent(Object source) 
		{super(source);}
	}

	static class SubTestEvent extends TestEvent {
		public SubTestEvent(Object source) {
			super(source);
		}
	}

	public static class Recorder {
		public final List<Object> received = new ArrayList<Object>();

		public void handle(Event event) {
			received.add(event);
		}

		public void fail() {
			throw new IllegalStateException("handler failed");
		}
	}

	public static class Blocker {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);

		public void block() throws InterruptedException {
			started.countDown();
			release.await();
		}
	}

	protected void setUp() {
		EventManager.reset();
		EventManager.useEventThread = false;
	}

	protected void tearDown() {
		EventManager.reset();
		EventManager.useEventThread = true;
	}

	public void testQueuedEventReachesHandlerWhenPumped() {
		Recorder recorder = new Recorder();
		EventManager.addHandler(TestEvent.class, recorder, "handle");
		TestEvent event = new TestEvent(null);
		EventManager.sendEvent(event);
		assertTrue(recorder.received.isEmpty());
		assertTrue(EventManager.getInstance().pump());
		assertEquals(1, recorder.received.size());
		assertSame(event, recorder.received.get(0));
		assertFalse(EventManager.getInstance().pump());
	}

	public void testDispatchIsByExactClassWhileHandlersAreStoredUnderSuperclasses() {
		Recorder superRecorder = new Recorder();
		Recorder subRecorder = new Recorder();
		EventManager.addHandler(TestEvent.class, superRecorder, "handle");
		EventManager.addHandler(SubTestEvent.class, subRecorder, "handle");
		EventManager.sendEventAndWait(new SubTestEvent(this));
		assertEquals(0, superRecorder.received.size());
		assertEquals(1, subRecorder.received.size());
		EventManager.sendEventAndWait(new TestEvent(this));
		assertEquals(1, superRecorder.received.size());
		assertEquals(2, subRecorder.received.size());
	}

	public void testRemovedHandlerIsNotCalled() {
		Recorder recorder = new Recorder();
		EventManager.addHandler(TestEvent.class, recorder, "handle");
		EventManager.removeHandlers(recorder);
		EventManager.sendEventAndWait(new TestEvent(null));
		assertTrue(recorder.received.isEmpty());
	}

	public void testFailingHandlerDoesNotStopTheOthers() {
		Recorder failing = new Recorder();
		Recorder recorder = new Recorder();
		EventManager.addHandler(TestEvent.class, failing, "fail");
		EventManager.addHandler(TestEvent.class, recorder, "handle");
		EventManager.sendEvent(new TestEvent(null));
		EventManager.getInstance().pump();
		assertEquals(1, recorder.received.size());
		assertNotNull(EventManager.getInstance().getLastException());
	}

	public void testEventItselfIsRejected() {
		try {
			EventManager.addHandler(Event.class, new Recorder(), "handle");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * The event thread finishes the awaited event while the waiter, having seen it undone, is held
	 * at the thread's lock; the waiter must still return.
	 */
	public void testWaiterReturnsWhenTheEventEndsBeforeItWaits() throws Exception {
		Blocker blocker = new Blocker();
		EventManager.addHandler(TestEvent.class, blocker, "block");
		final EventThread eventThread = new EventThread();
		eventThread.start();
		eventThread.queuEvent(new TestEvent(null));
		blocker.started.await();
		Thread waiter = new Thread() {
			public void run() {
				eventThread.waitUntilDone(TestEvent.class);
			}
		};
		synchronized (eventThread) {
			waiter.start();
			while (waiter.getState() != Thread.State.BLOCKED)
				Thread.sleep(1);
			blocker.release.countDown();
			while (eventThread.getState() != Thread.State.BLOCKED)
				Thread.sleep(1);
		}
		waiter.join(5000);
		boolean waiting = waiter.isAlive();
		eventThread.queuEvent(new TestEvent(null));
		eventThread.die();
		assertFalse(waiting);
	}
}
