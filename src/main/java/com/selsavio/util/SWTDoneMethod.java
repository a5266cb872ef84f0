package com.selsavio.util;

import org.eclipse.swt.widgets.Display;

public abstract class SWTDoneMethod implements DoneMethod, Runnable {
	/**
	 *  
	 * @param synchronous	whether done() waits for run() to finish on the display thread
	 */
	public SWTDoneMethod(boolean synchronous) {
		syncThread = synchronous;
	}
	
	private boolean syncThread;
	
	/**
	 * Hands run() to the SWT display thread; in synchronous mode the caller blocks until run()
	 * returns.
	 */
	final public void done() {
		if (syncThread)
			Display.getDefault().syncExec(this);
		else
			Display.getDefault().asyncExec(this);
	}

	abstract public void run();
}
