/*
 * Dispatches queued events to their registered handlers, either on its own background loop or,
 * when the thread is not started, one at a time through pump. EventManager calls the high-priority
 * handlers itself before queueing, so processEvent runs only the rest, then marks the event done
 * and wakes waiters. waitUntilDone blocks a caller until the chosen events are done, and pumps
 * them itself when the thread is not alive.
 */
package com.selsavio.events;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.util.MemoryEfficientLinkedBlockingQueue;
import com.selsavio.util.SUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

public class EventThread extends Thread{

	private static Logger log = Logger.getLogger(EventThread.class);
	private static Logger trace = Logger.getLogger("trace");

	/**
	 * Set by any failing handler call; pump clears it first, so it then reflects only that event's
	 * handlers.
	 */
	protected Exception lastException = null;
	private final MemoryEfficientLinkedBlockingQueue<Event> eventQueue = new MemoryEfficientLinkedBlockingQueue<Event>();
	/**
	 * Shared with waitUntilDone so the event being processed still counts as pending after leaving
	 * the queue.
	 */
	private static Event currentEvent;
	private boolean myTimeHasCome = false;

	public void run() {
		Thread.currentThread().setName(this.getClass().getSimpleName());
		while(!myTimeHasCome){
			try {
				// take blocks until an event arrives; an interrupt from die is swallowed so the
				// loop rechecks its flag.
				currentEvent = eventQueue.take();
				processEvent(currentEvent);
			} catch (InterruptedException e) {}
		}
	}

	public boolean pump(){
		lastException = null;
		currentEvent = eventQueue.poll();
		if(currentEvent == null) return false;
		processEvent(currentEvent);
		return true;
	}

	protected void processEvent(Event event) {
		long t1 = System.currentTimeMillis();
		Vector<EventHandler> handlers = EventManager.getHandlersFor(event.getClass());
		for (int i = 0; i < handlers.size(); i++) {
			long t2 = System.currentTimeMillis();
			EventHandler h = handlers.get(i);
			// Skipped here because EventManager already ran high-priority handlers synchronously
			// before queueing the event.
			if(!h.isHighPriority()){
				callHandler(event, h);
				SUtility.multiTock(t2, 30, "Handler "+h);
			}
		}
		event.done = true;
		// Only a running thread notifies; without it, waitUntilDone pumps events itself and needs
		// no wake-up.
		synchronized(this){
			if(isAlive()){
				notifyAll();
			}
		}
		SUtility.multiTock(t1, 100, "Process event "+event);
	}

	protected void callHandler(final Event event, EventHandler h) {
		final Method callBack = h.getCallBackMethod();
		final Object target = h.getTarget();
		// Failures are logged and kept in lastException so later handlers still run; syncExec runs
		// the call on the display thread and blocks until it finishes.
		if (h.isEventArgument()) {
			// Method takes the event as its argument
			if (h.isSwtWrapNeeded()) {
				MainFrame.getDisplay().syncExec(new Runnable(){
					public void run() {
						try {
							callBack.invoke(target, event);
						} catch (Exception e) {
							lastException = e;
							log.error("Error while trying to invoke event handler '"+callBack.getName()+"' in '"+target.getClass().getCanonicalName()+"': "+e,e);
						}
					}
				});
			}else{
				try {
					callBack.invoke(target, event);
				} catch (Exception e) {
					lastException = e;
					log.error("Error while trying to invoke event handler '"+callBack.getName()+"' in '"+target.getClass().getCanonicalName()+"': "+e,e);
				}
			}
		} else {
			// Method wants an empty parameter list
			if (h.isSwtWrapNeeded()) {
				MainFrame.getDisplay().syncExec(new Runnable(){
					public void run() {
						try {
							callBack.invoke(target);
						} catch (Exception e) {
							lastException = e;
							log.error("Error while trying to invoke event handler '"+callBack.getName()+"' in '"+target.getClass().getCanonicalName()+"': "+e,e);
						}
					}
				});
			}else{
				try {
					callBack.invoke(target);
				} catch (Exception e) {
					lastException = e;
					log.error("Error while trying to invoke event handler '"+callBack.getName()+"' in '"+target.getClass().getCanonicalName()+"': "+e,e);
				}
			}
		}
	}

	public void queuEvent(Event e) {
		eventQueue.add(e);
	}

	public void waitUntilDone(Class<? extends Event> eventClass){
		// Waiting on the SWT thread would block SWT-wrapped handlers, which need that thread
		// through syncExec.
		if(SwtThread.hasStarted()&&SwtThread.getInstance().isThisThread()){
			throw new IllegalStateException("Wait operation would block the SWT thread.");
		}
		ArrayList<Event> toFinish = new ArrayList<Event>();
		ArrayList<Event> potentialEvents = new ArrayList<Event>();
		potentialEvents.add(currentEvent); //Do try to finish the current event if it is of an appropriate class.
		for(Event e:eventQueue){
			potentialEvents.add(e);
		}
		for(Event e:potentialEvents){
			// isAssignableFrom also collects subclass events, e.g. NewOrdersInShadowNamespaceEvent
			// when waiting on NewOrdersInAnyNamespaceEvent.
			if(e!=null && !e.done && eventClass.isAssignableFrom(e.getClass())){
				toFinish.add(e);
			}
		}
		while(true){
			Event pending = null;
			for(Event e:toFinish){
				if(!e.done) {
					pending = e;
					break;
				}
			}
			if(pending == null){
				break;
			}else{
				try {
					// E.g. without the thread, queue [PageChangeEvent, OrderChangedEvent] waiting
					// on OrderChangedEvent pumps twice before returning.
					synchronized(this){
						// Checked again under the lock, as processEvent may have notified since.
						if(isAlive()){
							if(!pending.done) wait();
						}else{
							pump();
						}
					}
				} catch (InterruptedException e) {}

			}
		}
	}

	public void die() {
		myTimeHasCome = true;
		// An unstarted thread is never alive, so this returns at once; otherwise it interrupts
		// every 5 ms.
		while(EventThread.this.isAlive()){
			interrupt();
			try {
				//Give us a chance to die cleanly.
				Thread.sleep(5);
			} catch (InterruptedException e) {}
		}
	}
}
