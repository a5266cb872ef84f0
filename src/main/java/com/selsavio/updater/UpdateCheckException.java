package com.selsavio.updater;

/**
 * Represents the case when checking for an update fails.
 *
 */
public class UpdateCheckException extends Exception {

	/**
	 * Thrown by needUpdate; Updater shows the message and still runs updates found so far.
	 */
	public UpdateCheckException(String msg) {
		super(msg);
	}

}
