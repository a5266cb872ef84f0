/*
 * Signals that a Container was created, modified or removed; the container is the source and the
 * Action says which.
 */
package com.selsavio.events;

import com.selsavio.model.Container;

public class ContainerEvent extends Event {

	public static enum Action {CREATE, MODIFY, REMOVE};
	
	private Action action;
	
	public ContainerEvent(Container sourceContainer, Action action) {
		super(sourceContainer);
		this.action = action;
	}
	
	public Action getAction() {
		return action;
	}

}
