package com.selsavio.data;

/**
 * Flags shared by Task_A and Task_B. Each task polls the other's flags in a loop instead of
 * blocking; the flags are volatile so that each thread sees the other's writes.
 */
class orderLockFlag{
	private volatile boolean AHasOrderLock; // whether or not /Task_A/ has the order lock
	private volatile boolean BHasOrderLock; // whether or not /Task_B/ has the order lock
	private volatile boolean hasSeenOrderLock; // whether or not /Task_B/ has seen that /Task_A/ holds the lock
	/**
	 * Set by Task_A once its checks finish; Task_B spins on it before returning.
	 */
	private volatile boolean testDone;
	
	public orderLockFlag() {
		super();
		this.AHasOrderLock = false;
		this.BHasOrderLock = false;
		this.hasSeenOrderLock = false;
		this.testDone = false;
	}

	/**
	 * The arguments set the four flags in field order: A holds, B holds, B has seen, test done.
	 */
	public orderLockFlag(boolean AorderLock, boolean BorderLock, boolean seenorderLock, boolean TestDone) {
		super();
		this.AHasOrderLock = AorderLock;
		this.BHasOrderLock = BorderLock;
		this.hasSeenOrderLock = seenorderLock;
		this.testDone = TestDone;
	}
	
	public void setAHasOrderLock(boolean val) {
		this.AHasOrderLock = val;
	}
	
	public void setBHasOrderLock(boolean val) {
		this.BHasOrderLock = val;
	}
	
	public void setHasSeenOrderLock(boolean val) {
		this.hasSeenOrderLock = val;
	}
	
	public void setTestDone(boolean val) {
		this.testDone = val;
	}
	
	public boolean getAHasOrderLock() {
		return this.AHasOrderLock;
	}
	
	public boolean getBHasOrderLock() {
		return this.BHasOrderLock;
	}
	
	public boolean getHasSeenOrderLock() {
		return this.hasSeenOrderLock;
	}
	
	public boolean getTestDone() {
		return this.testDone;
	}
}
