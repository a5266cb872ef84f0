package com.selsavio.updater;

/**
 * Represents an update thread, that's run when an update action is to be updated.
 *
 */
public abstract class UpdateTask {
	/**
	 * Ten seconds.
	 */
	protected static final int TIMEOUT=10000; //timeout in milliseconds for update checks

	/**
	 * This should be fast, and involve no user interaction.  In particular, if the update involves automatic asking
	 * of a server for an update, it should automatically time out (see the TIMEOUT constant).
	 *
	 * @return true, if this Update must get performed.
	 * @throws UpdateCheckException
	 */
	public abstract boolean needUpdate() throws UpdateCheckException;

	/**
	 * Runs the update and reports messages and progress through the controller; throwing stops the
	 * remaining tasks.
	 */
	public abstract void doUpdate(Updater controller) throws UpdateException;

	/**
	 * Return true if this update should be allowed to run without asking the user if she wants
	 * to run it.
	 *
	 * @return
	 */
	public boolean isAutomatic() {
		// Automatic tasks run before the asked ones and without a prompt.
		return false;
	}

	/**
	 * Return true if this update is to be run during the early startup stage.
	 *
	 * @return
	 */
	public boolean isEarlyStage() {
		// Built-in tasks run only in the stage that matches this flag; plugin tasks are checked
		// only after early startup.
		return false;
	}
}
