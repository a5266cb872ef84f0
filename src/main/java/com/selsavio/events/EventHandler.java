package com.selsavio.events;

import java.lang.reflect.Method;

public class EventHandler {

	private final Class<? extends Event> eventClass;
	private final Object target;
	private final Method callBackMethod;
	/**
	 * Set only by the constructor; true means callHandler passes the event as the single argument.
	 */
	private boolean eventArgument;
	/**
	 * When true, the callback runs through the display's syncExec, so the dispatching thread
	 * blocks until the UI thread has run it.
	 */
	private final boolean swtWrap;
	/**
	 * High-priority handlers run in the sending thread before the event is queued, and
	 * processEvent skips them.
	 */
	private final boolean highPriority;
	
	public EventHandler(Class<? extends Event> eventClass, Object handler, 
						String callBackMethod, boolean swtWrap) {
		this(eventClass, handler, callBackMethod, swtWrap, false);
	}
	
	/**
	 * Resolves the callback once, among public methods only. Throws IllegalArgumentException when
	 * the target has no method of that name taking either nothing or a single parameter.
	 */
	public EventHandler(Class eventClass, Object handler, String callBackMethod, 
						boolean swtWrap, boolean highPriority) {
		this.eventClass = eventClass;
		this.target = handler;
		this.swtWrap = swtWrap;
		this.highPriority = highPriority;

		// Find a method which matches the requested signature
		Method cM = null;
		Class cls = target.getClass();
		while (cM == null && cls != null) {
			// Search all public methods, including inherited ones, to ensure
			// that we don't miss any potential matches
			Method[] m = cls.getMethods();
			for (int i = 0; i < m.length; i++) {
				if (m[i].getName().equals(callBackMethod)) {
					Class[] param = m[i].getParameterTypes();
					// The parameter must be Event or a supertype of it, such as Object. A method
					// declared to take a specific subclass, such as OrderChangedEvent, does not
					// match.
					if (param.length == 0 || param.length == 1 && param[0].isAssignableFrom(Event.class)) {
						// At this point we know that the parameter list of m[i]
						// is empty or accepts an Event.
						if(cM != null){
							throw new IllegalArgumentException("Multiple methods found which match "+target.getClass().getCanonicalName()+"."+callBackMethod+"("+Event.class.getName()+")");
						}
						cM = m[i];
						eventArgument = param.length == 1;
						break;
					}
				}
			}
			
			// Walk up through the hierarchy.
			cls = cls.getSuperclass();              
		}		

		// This will happen if none of the methods in the hierarchy matched
		if(cM == null) throw new IllegalArgumentException("No method found which matches "+target.getClass().getCanonicalName()+"."+callBackMethod+"("+Event.class.getName()+")");
		
		this.callBackMethod = cM;
	}

	public final Method getCallBackMethod() {
		return callBackMethod;
	}

	public final Class<? extends Event> getEventClass() {
		return eventClass;
	}

	public final Object getTarget() {
		return target;
	}

	public final boolean isEventArgument() {
		return eventArgument;
	}

	public final boolean isSwtWrapNeeded() {
		return swtWrap;
	}
	
	public final boolean isHighPriority() {
		return highPriority;
	}
	
	public String toString() {
		return String.format("EventHandler(%s, %s, %s...)", eventClass, target, callBackMethod);
	}
}
