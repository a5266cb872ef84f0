/*
 * Meant to be polled for totals and a task label, so a caller can show getWorkDone out of
 * getTotalWork.
 */
package com.selsavio.util;

/**
 * Something whose progress a progress dialog can show.
 */
public interface ProgressReporter {
	public int getTotalWork();
	public int getWorkDone();
	public String getWorkTask();
}
