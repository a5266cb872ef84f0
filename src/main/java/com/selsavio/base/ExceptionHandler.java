package com.selsavio.base;

/**
 * Handles an exception thrown while running a background task.
 *
 */
public interface ExceptionHandler {
	/**
	 * Called on the pool thread that ran the task, not on the UI thread.
	 */
	public abstract void handleException(Throwable e);
}
