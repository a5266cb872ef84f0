package com.selsavio.updater;

/**
 * Represents the case when the actual updating fails.
 */
public class UpdateException extends Exception {

	/**
	 * Thrown by doUpdate; it stops the remaining tasks of the run.
	 */
	public UpdateException(String msg) {
		super(msg);
	}

}
