package com.selsavio.ui.activity;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Lifecycle: FADING_IN, then WORKING, then FADING_OUT once finish() is called, then FINISHED. The
 * view thread removes a handle once it reaches FINISHED.
 */
public class ActivityHandle {
	/** the handle for this activity */
	protected int handle;
	
	/** the activity icon associated with this activity */
	protected ActivityDisplayManager.ActivityType type;

	/** the percentage to fade this handle in or out */
	protected float fade = 0.0F;
	
	/** helps us keep track of status */
	protected enum Status {
		FADING_IN,
		FADING_OUT,
		WORKING,
		FINISHED
	}
	
	/** the status of this activity */
	protected Status status = Status.FADING_IN;
	
	/** The bounds of the spinner animation for this activity, used for updates only */
	protected Rectangle spinnerBounds;
	
	/** list of messages */
	private Vector<String> messages;
	
	/**
	 * protected constructor to force use of manager.registerActivityStart
	 */
	protected ActivityHandle(int handleNumber, ActivityDisplayManager.ActivityType type, String message) {
		this.handle = handleNumber;
		this.type = type;
		this.messages = new Vector<String>();
		this.messages.add(message);
	}
	
	/**
	 * Adds the specified message to the list of messages for this handle.
	 * @param message
	 */
	public void addMessage(String message) {
		messages.add(message);
	}
	
	/**
	 * @return The list of messages associated with this activity (at least one).
	 */
	public List<String> getMessages() {
		return messages;
	}
	
	/**
	 * Fade the handle one step. 0.05 for each iteration should do fine.
	 */
	protected void fade() {
		switch (status) {
		case FADING_IN:
			// Twenty steps of 0.05 take fade from 0 to 1. Float rounding can overshoot, so the
			// next line clamps and switches state.
			if (fade < 1.0F) fade += 0.05;
			if (fade >= 1.0F) { fade = 1.0F; status = Status.WORKING; }
			break;
		case FADING_OUT:
			if (fade > 0.0F) fade -= 0.05;
			// The clamp keeps alpha from going negative in drawActivity.
			if (fade <= 0.0F) { fade = 0.0F; status = Status.FINISHED; }
			break;
		default:
		}
	}
	
	/**
	 * @return True if this activity is a fade state.
	 */
	protected boolean isFading() {
		return status == Status.FADING_IN || status == Status.FADING_OUT;
	}
	
	/**
	 * Finishes this activity, causing it to fade out.
	 */
	public void finish() {
		// This may be called while still fading in. Fade-out then starts from the current fade
		// value.
		status = Status.FADING_OUT;
	}
	
	/**
	 * @return True if this activity is finished and past its fade out phase.
	 */
	public boolean isFinished() {
		return status == Status.FINISHED;
	}
	
	/**
	 * @return The percentage of this activity to be displayed in a queue.
	 */
	public float amountPresent() {
		// 1 while fading in or working, so the row keeps its full slot. It shrinks only while
		// fading out.
		if (status == Status.FADING_OUT) return fade;
		if (status == Status.FINISHED) return 0.0F;
		return 1.0F;
	}
}
