package com.selsavio.orders;

import com.selsavio.util.gui.SProgressThread;

import java.io.File;

public abstract class Collection2FileExporter extends SProgressThread {

	protected File target = null;
	protected boolean finished = false;
	
	protected long[] source = null;
	protected int totalWork = 100; // Default
	protected int workDone = 0;
	
	protected Exception writeException = null;

	/**
	 * Throws NullPointerException if orderIds is null, since its length sets totalWork; an empty
	 * array gives zero total work.
	 */
	public Collection2FileExporter(File selectedFile, long[] orderIds) {
		target = selectedFile;
		source = orderIds;
		// One unit of work per order
		totalWork = orderIds.length;
	}
	
	/**
	 * Leaves source null and totalWork at its default of 100 until setTotalWork is called.
	 */
	public Collection2FileExporter(File selectedFile) {
		target = selectedFile;
	}

	// This method actually writes out the data, must be overriden by subclasses
	public abstract void run();
	
	public void setTotalWork(int tot) {
		totalWork = tot;
	}
		
	// No-op by default
	public void write() {
	}
	
	// Access methods for super-type
	public int getTotalWork() {
		return totalWork;
	}
	
	public int getWorkDone() {
		return workDone;
	}
	
	public String getWorkTask() {
		return "Writing...";
	}
	
	public abstract boolean getFinished();
	
	public Exception getWriteException() {
		return writeException;
	}
}
