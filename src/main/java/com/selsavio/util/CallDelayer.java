package com.selsavio.util;

import java.util.Timer;
import java.util.TimerTask;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;

/**
 * Delays and collects calls to a <code>Callback</code>.
 * <br>
 * The first <code>callSoon()</code> starts a collection.  The callback is run once
 * <code>collectTime</code> milliseconds have passed since the last <code>callSoon()</code>,
 * or once <code>maximumDelay</code> milliseconds have passed since the collection started,
 * whichever comes first.  Timing is checked by a background timer once per second.
 */
public class CallDelayer {
	private final int POLL_FREQUENCY = 1000;
	
	private Callback call;
	private int maximumDelay;
	private int collectTime;
	private boolean callInFlight = false;
	private long collectUntil = 0;
	private long collectUntilMax = 0;
	private boolean nowNowNow;
	
	
	public CallDelayer(Callback call, int collectTime, int maximumDelay, boolean nowNowNow) {
		this.call = call;
		this.collectTime = collectTime;
		this.maximumDelay = maximumDelay;
		this.nowNowNow = nowNowNow;
		
		// The timer is a daemon, so it does not hold the JVM open. This class never cancels it.
		Timer t = new Timer("CallDelayer-"+call.toString(), true);
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				tick();
			}
		}, POLL_FREQUENCY, POLL_FREQUENCY);
	}
	
	
	synchronized public void callSoon() {
		long callTime = System.currentTimeMillis(); 
		if( ! callInFlight ) {
			// Only the first call of a collection fixes the hard deadline; later calls push back
			// only collectUntil. With collectTime 2000, maximumDelay 5000 and a call every second,
			// the callback fires after about 5 s.
			collectUntilMax = callTime + maximumDelay;
		}
		collectUntil = callTime + collectTime;
		callInFlight = true;
	}
	
	private void tick() {
		boolean shouldCall = false;
		synchronized (this)  {
			if ( ! callInFlight ) { return; }
			long nowTime = System.currentTimeMillis();
			// Polling once per second means the callback can fire up to a second after either
			// deadline.
			if (nowTime > collectUntilMax || nowTime > collectUntil) {
				shouldCall = true;
			}
		}
		
		// The callback runs outside the lock, so callSoon from other threads is not blocked while
		// it runs.
		if (shouldCall) { call(); }
	}
	
	private void call() {
		Logger.getLogger("trace").debug("Calling "+call.toString());
		callInFlight = false; //so that another callSoon starts a new collection
		call.run();
	}


	/**
	 * True from the first callSoon until the callback starts.
	 */
	public boolean isTriggered() {
		//Note this doesn't wait for the timer to finish.
		return callInFlight;
	}
}
