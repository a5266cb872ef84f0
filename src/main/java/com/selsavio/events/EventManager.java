package com.selsavio.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Process-wide dispatcher. Handlers are stored per exact event class, and dispatch looks them up
 * by the sent event's exact class only.
 */
public class EventManager {

	/**
	 * Read only when the singleton is created, so set it before the first getInstance. When false,
	 * queued events run only through pump().
	 */
	public static boolean useEventThread = true;
	private static EventManager instance = null;

	private final ConcurrentHashMap<Class<? extends Event>, Vector<EventHandler>> handlers = new ConcurrentHashMap<Class<? extends Event>, Vector<EventHandler>>();
	private final EventThread eventThread;

	private static final Logger trace = Logger.getLogger("trace");

	private EventManager() {
		this.eventThread = new EventThread();
		// The thread object is created even when not started, because pump and sendEventAndWait
		// still dispatch through it.
		if( useEventThread ) eventThread.start();
	}

	/**
	 * Stops the worker and drops the singleton. The next getInstance starts over with no
	 * registered handlers.
	 */
	public static void reset() {
		if(instance != null) instance.killEventThread();
		instance = null;
	}

	private void killEventThread() {
		if(eventThread != null) eventThread.die();
	}

	public static synchronized EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}

	/**
	 * Runs at most one queued event in the calling thread; returns false when the queue was empty.
	 */
	public synchronized boolean pump(){
		return eventThread.pump();
	}

	/**
	 * Stores h under its event class and each superclass, stopping before Event. For example, a
	 * NewOrdersInDefaultNamespaceEvent handler is stored under that class and
	 * NewOrdersInAnyNamespaceEvent. The event class must be a strict subclass of Event, or the
	 * walk never meets Event.
	 */
	public static void addHandler(EventHandler h) {
		Class<? extends Event> c = h.getEventClass();
		do {
			getInstance().addExactHandler(c, h);
			c = (Class<? extends Event>) c.getSuperclass();
		} while (c != Event.class);
	}

	/**
	 * Add an SWT event handler. The specified method on the provided handler 
	 * object will be called each time the specified event happens. The method
	 * is wrapped in SWT so that the event can safely update UI elements 
	 * without synchronizing against the SWT thread. 
	 * 
	 * @param eventClass
	 * @param handler
	 * @param callBackMethod
	 */
	public static void addSwtHandler(Class<? extends Event> eventClass, Object handler, String callBackMethod) {
		// Event itself and non-Event classes are rejected because the superclass walk in
		// addHandler only stops on reaching Event.
		if (eventClass == Event.class || !Event.class.isAssignableFrom(eventClass)) {
			throw new IllegalArgumentException("Specified class is not a valid event.");
		}
		EventHandler h = new EventHandler(eventClass, handler, callBackMethod, true);

		addHandler(h);
	}

	/**
	 * Add an event handler. The specified method on the provided handler 
	 * object will be called each time the specified event happens. 
	 * 
	 * @param eventClass
	 * @param handler
	 * @param callBackMethod
	 */
	public static void addHandler(Class<? extends Event> eventClass, Object handler, String callBackMethod) {
		if (eventClass == Event.class || !Event.class.isAssignableFrom(eventClass)) {
			throw new IllegalArgumentException("Specified class is not a valid event.");
		}
		EventHandler h = new EventHandler(eventClass, handler, callBackMethod, false);

		addHandler(h);
	}

	/**
	 * Add a handler to the EventHandler list for a specific generation of classes
	 * 
	 * @param c
	 * @param h
	 */
	private void addExactHandler(Class<? extends Event> c, EventHandler h) {
		// Add it in our Hashmap
		synchronized (handlers) {
			// Under the handlers lock the get, create and put run as one step, so two concurrent
			// adds cannot each create a separate Vector.
			Vector<EventHandler> handlersForC = handlers.get(c);
			if (handlersForC == null) {
				handlersForC = new Vector<EventHandler>();
			}
			handlersForC.add(h);
			handlers.put(c, handlersForC);
		}
	}

	/**
	 * Stop dispatching events of a particular class to a specific handler object.
	 * 
	 * @param eventClass
	 * @param handlerInstance
	 */
	public static boolean removeHandler(Class<? extends Event> eventClass, Object handlerInstance) {
		// Walks the same class chain that addHandler used, so every copy stored for this class is
		// removed. Returns true if any handler was removed.
		if (eventClass == Event.class || !Event.class.isAssignableFrom(eventClass)) {
			throw new IllegalArgumentException("Specified class is not a valid event.");
		}
		// work up the chain until you get to the root Event
		boolean gotOne = false;
		Class<? extends Event> c = eventClass;
		do {
			if (getInstance().removeExactGenericHandler(c, handlerInstance))
				gotOne = true;
			c = (Class<? extends Event>) c.getSuperclass();
		} while (c != Event.class);
		return gotOne;
	}

	/**
	 * Matches by identity (==), not equals, and removes every handler for that target under this
	 * exact class.
	 */
	private boolean removeExactGenericHandler(Class<? extends Event> c, Object target) {
		synchronized (handlers) {
			boolean gotOne = false;
			Vector<EventHandler> handlersForC = handlers.get(c);
			if (handlersForC == null)
				return false; // Nothing to remove
			Iterator<EventHandler> iter = handlersForC.iterator();
			EventHandler h = null;
			while (iter.hasNext()) {
				h = iter.next();
				if (h.getTarget() == target) {
					iter.remove();
					gotOne = true;
				}
			}
			if (gotOne)
				handlers.put(c, handlersForC);
			return gotOne;
		}
	}

	/**
	 * Queue the specified event to be dispatched to all currently queued handlers
	 * 
	 * @param event
	 */
	public static void sendEvent(Event event) {
		// High-priority handlers run now in the caller's thread. The rest run later on the event
		// thread, after this method returns.
		trace.debug("Queuing event from " + event.source);
		getInstance().callHandlersFor(event,true);
		getInstance().eventThread.queuEvent(event);
	}

	private void callHandlersFor(Event event, boolean highPriority) {
		Vector<EventHandler> base = getHandlersFor(event.getClass());
		@SuppressWarnings("unchecked")
		Vector<EventHandler> handlers = (Vector<EventHandler>) base.clone();
		for(EventHandler handler:handlers){
			if(handler.isHighPriority()==highPriority){
				getInstance().eventThread.callHandler(event, handler);
			}
		}
	}

	/**
	 * Dispatch the event to all handlers that are waiting right now.
	 * 
	 * @param event
	 */
	public static void sendEventAndWait(Event event) {
		// Runs both high-priority and normal handlers in the calling thread without queuing, then
		// marks the event done.
		trace.debug("Sending and waiting on event "+event);
		getInstance().callHandlersFor(event,true);
		getInstance().eventThread.processEvent(event);
	}

	/**
	 * Returns the live stored Vector, or a fresh empty one that is not stored when the class has
	 * no handlers.
	 */
	protected static Vector<EventHandler> getHandlersFor(Class<? extends Event> class1) {
		Vector<EventHandler> v = getInstance().handlers.get(class1);
		if (v == null) {
			v = new Vector<EventHandler>();
		}
		return v;
	}

	/**
	 * Wait until all events of a given class have been completed. Only guaranteed for
	 * events of that class queued by the calling thread.  Note that since the stock
	 * EventThread implementation only dispatches one event at a time, this method waits
	 * until not just the specified generation of events but all events queued up to and 
	 * including all remaining events of that class have been executed.
	 * 
	 * @param eventClass
	 */
	public static void waitUntilDone(Class<? extends Event> eventClass) {
		getInstance().eventThread.waitUntilDone(eventClass);
	}

	/**
	 * Remove all handlers for a particular instance.
	 * 
	 * @param target Instance to remove listeners for
	 */
	public static void removeHandlers(Object target) {
		getInstance()._removeHandlers(target);
	}

	/**
	 * Collects the matches first and removes them afterwards, so no handler Vector changes while
	 * it is being iterated. removeHandler takes the same lock again, which is reentrant.
	 */
	private void _removeHandlers(Object instance) {
		synchronized (handlers) {
			ArrayList<EventHandler> handlersToRemove = new ArrayList<EventHandler>();
			Collection<Vector<EventHandler>> allHandlers = handlers.values();

			for (Vector<EventHandler> handlerSet : allHandlers) {
				for (EventHandler h : handlerSet) {
					if (h.getTarget() == instance) {
						handlersToRemove.add(h);
					}
				}
			}

			for (EventHandler h : handlersToRemove) {
				removeHandler(h.getEventClass(), h.getTarget());
			}
		}
	}

	/**
	 * lastException is only meaningful when the caller drives dispatch with pump in its own
	 * thread.
	 */
	public Exception getLastException() {
		if(useEventThread) throw new IllegalStateException("getLastException requires useEventThread=false");
		return eventThread.lastException;
	}
}
