package com.selsavio.events;

/**
 * Minimal Event subclass carrying only a source.
 */
class TestEvent extends Event {
	public TestEvent(Object source) 
	{super(source);}
}
