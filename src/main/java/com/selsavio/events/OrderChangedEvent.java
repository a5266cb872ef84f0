/*
 * Reports a change to the order whose Long id is the source; the one-argument constructor marks
 * its revision as changed.
 */
package com.selsavio.events;

public class OrderChangedEvent extends Event {

	private boolean revisionChanged;
	
	public OrderChangedEvent(Long trueid) {
		this(trueid, true);
	}
	
	public OrderChangedEvent(Long trueid, boolean revisionChanged){
		super(trueid);
		this.revisionChanged = revisionChanged;
	}
	
	public long getTrueId(){
		return ((Long)getSource()).longValue();
	}

	public boolean isRevisionChanged() {
		return revisionChanged;
	}
}
