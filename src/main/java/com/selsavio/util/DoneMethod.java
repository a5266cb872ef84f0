/*
 * Single-method completion callback; DO_NOTHING supplies an empty implementation.
 */
package com.selsavio.util;

public interface DoneMethod {
    public static final DoneMethod DO_NOTHING = new DoneMethod() {
		@Override
		public void done() {
			
		}
	};
	
	void done();
}
