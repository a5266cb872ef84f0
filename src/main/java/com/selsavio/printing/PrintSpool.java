/*
 * Runs a single background thread that takes queued order ids one at a time and submits each as
 * its own PrintJobThread to a fixed-size executor. The executor has one thread per processor, or
 * one thread when parallel printing is disabled in preferences. It is rebuilt when that preference
 * changes. The rebuild and each submission both lock PrintSpool.class, so no job is handed to a
 * pool that is being replaced.
 */
package com.selsavio.printing;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.PreferenceChangedEvent;
import com.selsavio.util.MemoryEfficientLinkedBlockingQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class PrintSpool extends Thread
{
	private static Logger log = Logger.getLogger(PrintSpool.class.getName());
	/**
	 * Shared with the spool thread, and swapped only under the PrintSpool.class lock, which is
	 * also the lock held by the static synchronized getInstance.
	 */
	private static ExecutorService threadPool = null;
	private static PrintSpool printThread = null;
	private MemoryEfficientLinkedBlockingQueue<Long> printQueue;
	protected boolean close;
	
	private PrintSpool()
	{
		printQueue = new MemoryEfficientLinkedBlockingQueue<Long>();
		close = false;
		
		initPool();
		EventManager.addHandler(PreferenceChangedEvent.class, this, "handlePreferenceChange");
		start();
	}

	public void handlePreferenceChange(Event e) 
	{
		if (e.getSource() == RegistryKey.OPTIONS_DISABLE_PARALLEL_PRINT)
			initPool(); //This handles re-reading the prefs.
	}
	
	private void initPool()
	{
		synchronized (PrintSpool.class)
		{
		// shutdown lets jobs already submitted to the old pool finish, while new jobs go to the
		// replacement.
		if (threadPool != null)
			threadPool.shutdown();

		int poolSize = Runtime.getRuntime().availableProcessors();
		// For example, with four processors the pool gets four threads, but with the preference
		// set it gets one, so jobs run one after another in queue order.
		if ((Boolean)Preferences.getInstance().getValue(RegistryKey.OPTIONS_DISABLE_PARALLEL_PRINT))
			poolSize = 1;

		Logger.getLogger("trace").info("Creating " + poolSize + " sized print pool..."); //$NON-NLS-1$ //$NON-NLS-2$
		threadPool = Executors.newFixedThreadPool(poolSize);
		}
	}
	
	public synchronized static PrintSpool getInstance()
	{
		// A spool whose thread has ended is replaced by a new one, which registers itself, builds
		// a pool and starts its own thread.
		if (printThread == null || !printThread.isAlive())
			printThread = new PrintSpool();
		return printThread;
	}
	
	@Override
	public void run()
	{
		Thread.currentThread().setName(this.getClass().getSimpleName());
		Logger.getLogger("trace").info("Starting print spool..."); //$NON-NLS-1$ //$NON-NLS-2$
		while(!close)
		{
			Long id = null;
			try
			{
				id = printQueue.take();
			}
			catch (InterruptedException e) {/* Handled by next loop. */} 
			
			if (id != null)
			{
				// Each id becomes a one-element print set, so every order is printed as a separate
				// job.
				PrintJobThread printer = new PrintJobThread(new long[] {id});
				synchronized (PrintSpool.class)
				{
					threadPool.execute(printer);
				}
			}
		}
	}
	
	public static void addOrder(long id)
	{
		getInstance()._addOrder(id);
	}
	
	public void _addOrder(long id)
	{
		try
		{
			printQueue.put(id);
		} 
		catch (InterruptedException e)
		{
			// The put is expected never to block on this queue, so an interrupt is turned into an
			// internal failure instead of a checked exception for callers.
			throw new AssertionError("Unbounded put blocked and got interrupted.");
		}
	}
}
