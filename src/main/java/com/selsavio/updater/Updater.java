package com.selsavio.updater;

import com.selsavio.base.Application;
import com.selsavio.base.SwtThread;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.ui.UpdaterDialog;
import com.selsavio.util.gui.SStandardDialog;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

/**
 * The controller for the updater.
 */
public class Updater {
	private static Logger log = Logger.getLogger(Updater.class);
	private static Logger trace = Logger.getLogger("trace");

	/**
	 * Pending tasks, split by whether the user is asked first; findUpdates clears and refills both
	 * lists.
	 */
	private static ArrayList<UpdateTask> updateTasks = new ArrayList<UpdateTask>();
	private static ArrayList<UpdateTask> updateTasksAuto = new ArrayList<UpdateTask>();
	private static UpdaterDialog updaterDialog;

	private static Updater instance = null;
	public static synchronized Updater getInstance()
	{
		if (instance==null) instance=new Updater();
		return instance;
	}

	public static boolean updaterCheck=false; //true when we've been fired up

	public static boolean updaterRunning=false; //true when we've been fired up AND showing a message, doing updating, or otherwise running

	public static boolean calledByStartup=true; //true if it's startup, not user who calls us
	public static boolean updatesPerformed=false; //true if updates were queued and done OK

	private static int overallWork; //for the update progress
	private static int overallDone;


	private static boolean abort=false; //an internal variable set when the dialog is aborted

	/**
	 * The updaterCheck flag makes a repeated call return at once while a check is under way.
	 */
	public synchronized void checkForAndPerformUpdates()
	{
        if (updaterCheck) return;
        updaterCheck=true;
        updatesPerformed=false;

        updaterDialog=new UpdaterDialog();

		try{
			findUpdates();
			// An abort during the check ends the run without updating anything.
			if (abort) { //nothing updated
				updaterCheck=false;
				return;
			}
		} catch (UpdateCheckException e) {
			if (abort) {
				updaterCheck=false;
				return;
			}
			SStandardDialog.displayErrorDialog("Unable to check for updates.\n("+e.getMessage()+")", true);
		}

		try{
			// Automatic tasks run first, without a prompt; an exception there also skips the asked
			// tasks.
			if (updateTasksAuto.size()>0) doUpdate(updateTasksAuto, false);
			updateTasksAuto.clear();

			if (updateTasks.size()>0) doUpdate(updateTasks, true);
			updateTasks.clear();

			updaterRunning=false;
		} catch (Exception e){
			log.error(e,e);

			SStandardDialog.displayErrorDialog("Unable to perform updates.\n("+e.getMessage()+")", true);
		}

		updaterCheck=false;

		// The "no updates" message appears only for a check the user started.
		if (calledByStartup==false && updatesPerformed==false) SStandardDialog.displayMessageDialog("No updates were found.", false);
	}


	private synchronized void findUpdates() throws UpdateCheckException
	{
		updateTasks.clear();
		updateTasksAuto.clear();

		//grab the built-in updates
		for (UpdateTask task : BuiltinUpdates.updates) {
			// A built-in task is considered only when its early-stage flag matches the current
			// stage, and needUpdate is called only after that match.
			if ((Application.getRunStage()==Application.Stage.EARLY_STARTUP)==task.isEarlyStage() && task.needUpdate()) {
				if (task.isAutomatic()) updateTasksAuto.add(task);
				else updateTasks.add(task);
			}
		}

		// Plugins are not consulted during early startup.
		if (Application.getRunStage()==Application.Stage.EARLY_STARTUP) return; //done, since we need no plugins now

		//...and grab the plugin updates.
		for (Iterator<Plugin> pi=PluginManager.pluginIterator(); pi.hasNext(); ) {
			Plugin p=pi.next();
			for (UpdateTask ut : p.getUpdateTasks()) {
				if (ut.needUpdate()) {
					if (ut.isAutomatic()) updateTasksAuto.add(ut);
					else updateTasks.add(ut);
				}
			}
		}
	}

	public synchronized void doUpdate(ArrayList<UpdateTask> tasks, boolean ask) throws UpdateException
	{
		updaterRunning=true;

		if (ask) {
			SStandardDialog dlg = new SStandardDialog("SelsaVio Auto Updater", "New required updates are available. Update now?", SStandardDialog.Icon.QUESTION, SStandardDialog.Options.YES_NO, true);
			dlg.open();
			// Declining leaves the tasks unrun, so they are offered again at the next check.
			if (dlg.getReturnValue() == SWT.NO)
			{
				updatesPerformed = false;
				return;
			}
		}

		SwtThread.syncExec(new Runnable(){
			public void run() {
				updaterDialog.setVisible(true);
			}
		});

		try{
			// The task count splits the overall bar evenly in setStepProgress.
			overallWork = tasks.size();
			overallDone=0;

			for (UpdateTask ut : tasks) {
				trace.info("Executing updater "+ut.getClass().getCanonicalName()+"...");
				ut.doUpdate(this);
				overallDone++;
			}
		} finally{
			//let everything know that the updates are now done
			updaterCheck=false;

			//we're done, we can shut down the dialog
			SwtThread.syncExec(new Runnable(){
				public void run() {
					updaterDialog.setVisible(false);
				}
			});

			// we performed updates
			updatesPerformed = true;
		}
	}

	/**
	 * Only sets a flag, which is read after findUpdates returns.
	 */
	public void abort() {
		abort=true;
	}


	/*
	 * some reworking may still be needed for the progress bar here,
	 * we need to guarantee that each subtask gets exactly 1/(number of tasks),
	 * if there are that many...
	 */

	/**
	 * The message that appears in a big font at the top of the dialog
	 */
	public void setOverallMessage(String msg) {
		updaterDialog.setOverallMessage(msg);
	}

	/**
	 * This is the job message
	 */
	public void setJobMessage(String msg) {
		updaterDialog.setJobMessage(msg);
	}

	/**
	 * You can deactivate the cancel button to prevent aborting the import in a dangerous step
	 */
	public void setCancelAvailable(boolean b) {
		updaterDialog.setCancelEnabled(b);
	}

	/**
	 * Call this when the step has the result of previous steps, plus an additional percentage between 0 and 100 from the current step
	 */
	public void setStepProgress(int perc) {
		// Values of 100 or more become 99, so a step never counts as fully done. Example: 4 tasks
		// give 25% each; one done plus 50 gives floor(25 + 12.5) = 37.
		perc=(int)Math.min(100-0.01, perc);
		double step=100.0/overallWork;
		updaterDialog.setOverallProgress((int)Math.floor(overallDone*step+0.01*perc*step));
	}

	/**
	 * Set the progress bar for the current job alone.
	 */
	public void setSubProgress(int perc) {
		updaterDialog.setJobProgress(perc);
	}
}
