package com.selsavio.autoimport;

import com.selsavio.base.BackgroundTask;
import com.selsavio.base.Task;
import com.selsavio.events.Event;
import com.selsavio.events.EventHandler;
import com.selsavio.events.EventManager;
import com.selsavio.events.ProgramPreshutdownEvent;
import com.selsavio.util.DoneMethod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs imports as one-shot timer tasks. Each finished task schedules the next run, so runs never
 * overlap.
 */
public class AutoImportController {

	private AutoImportConfiguration configuration;
	private Timer timer;
	private final Object timerLock = new Object();
	private BackgroundTask runningTask;
	private Date lastAutoImportStart;
	
	public AutoImportController(AutoImportConfiguration configuration) {
		this.configuration = configuration;
		startControl();
	}

	private void startControl() {
		wireEvents();
		scheduleNextRun();
	}

	PropertyChangeListener periodChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			periodChanged();
		}
	};
	
	
	
	private void wireEvents() {
		configuration.addPropertyChangeListener("period", periodChangeListener);
	}
	
	public void cancelEvents() {
		configuration.removePropertyChangeListener("period", periodChangeListener);
	}
	
	
	/**
	 * Called by EventManager through the method name "cancelOnShutdown", so renaming it breaks the
	 * shutdown hook.
	 */
	public void cancelOnShutdown(Event e) {
		if (runningTask != null && !runningTask.isDone())
			runningTask.finish();			
	}
	
	/**
	 * While a task runs, its done method reschedules using whatever period is current then.
	 */
	private void periodChanged() {
		if (runningTask != null && !runningTask.isDone())
				//the task will decide when to schedule the next run
				return;
		
		if (configuration.getPeriod().equals(Period.OFF))
			disableSheduledImport();
		else
			scheduleNextRun();
	}

	
	public void scheduleNextRun() {
		if (configuration.getPeriod().equals(Period.OFF))
			return;
			
		actualScheduleNextRun();
	}
	
	/**
	 * A cancelled java.util.Timer cannot schedule again, so a fresh one is made. Cancelling the
	 * old one keeps at most one run pending.
	 */
	protected void actualScheduleNextRun() {
		synchronized(timerLock) {
			if (timer != null)
				timer.cancel();
			timer = new Timer(true);  //runs as daemon thread
			// The delay counts from this call. For example, 5 mins gives 300000 ms.
			timer.schedule(new TimerTask() { public void run() {
				EventManager.addHandler(new EventHandler(ProgramPreshutdownEvent.class, AutoImportController.this, "cancelOnShutdown", false, true));
				try {
					runningTask = configuration.createAutoImportTask().asBackgroundTask().setExceptionHandler(configuration);
				} catch (Exception e) {
					configuration.handleException(e);
					
					//just schedule something do disable /re-enable things easily
					runningTask = new Task() {
						@Override
						public Object call() throws Exception {
							return null;
						}
					}.asBackgroundTask();
				}
				runningTask.done = new DoneMethod() {
					public void done() {
						EventManager.removeHandler(ProgramPreshutdownEvent.class, AutoImportController.this);
						configuration.setLastAutoImportTime(lastAutoImportStart);   //we must use the time when auto import started
						scheduleNextRun(); //do it even if period is set to off, so it can disable itself.
					}
				};

				// Set just before start so done stores the start time. The next task fetches
				// orders since then.
				lastAutoImportStart = new Date();
				runningTask.start();
			}}, configuration.getPeriod().getMilliseconds());
		}
	}

	private void disableSheduledImport() {
		if (timer != null)
			synchronized (timerLock) {
				timer.cancel();
				timer = null;	
			}
	}

	public void disable() {
		cancelEvents();
		disableSheduledImport();
	}
	
}
