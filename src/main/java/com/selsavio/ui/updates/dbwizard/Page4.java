/*
 * Final wizard page that starts the database update and shows its progress. Once prepared, refresh
 * polls the update task every 100 ms on the display timer. It reads overall and current-subtask
 * progress into two bars and a label, and enables navigation only after the main task reports
 * done. Polling stops once the view is disposed.
 */
package com.selsavio.ui.updates.dbwizard;

import com.selsavio.db.DatabaseUpdateMain;
import com.selsavio.db.DatabaseUpdateTasks;
import com.selsavio.util.gui.SwtWizardPage;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.widgets.Composite;

public class Page4 extends SwtWizardPage {
	private Page4Composite view;

	public Page4(DbUpdateWizard wizard) {
		super(wizard);
	}

	@Override
	public Composite getView(Composite parent) {
		if (view==null) initView(parent);
		return view;
	}

	@Override
	public String getTitle() {
		return "Updating";
	}

	private void initView(Composite parent) {
		view=new Page4Composite(parent);
		view.getDisplay().timerExec(100, new Callback(this, "refresh"));
	}

	/**
	 * Returns without a view or after disposal, and since it then skips the reschedule at the end,
	 * this is what ends the timer chain.
	 */
	private void refresh() {
		if (view==null || view.isDisposed()) return;

		// Widgets are updated only while this page is shown, but the timer keeps rescheduling
		// either way.
		if (wizard.getCurrentPage()==this) {

			DatabaseUpdateMain updater=((DbUpdateWizard)wizard).dbUpdateTask.mainTask;
			// A total of -1 means the amount of work is unknown, so the bar switches to
			// indeterminate mode instead of showing a percentage.
			if (updater.getTotalWork()==-1) view.getProgressBar().setIndeterminate(true);
			else {
				view.getProgressBar().setIndeterminate(false);
				view.getProgressBar().setSelection(updater.getPercentDone());
			}

			if (updater.getCurrentTask()==null) {
				view.getSubtaskText().setText("");
				// Lays out the label's parent again so the new text width is applied.
				view.getSubtaskText().getParent().layout();
				view.getSubProgressBar().setIndeterminate(true);
			} else {
				view.getSubtaskText().setText(updater.getCurrentTask().getCurrentWorkTask());
				view.getSubtaskText().getParent().layout();
				view.getSubProgressBar().setIndeterminate(false);
				view.getSubProgressBar().setSelection(updater.getCurrentTask().getPercentDone());
			}

			wizard.setNavigationEnabled(((DbUpdateWizard)wizard).dbUpdateTask.mainTask.isDone());
		}

		view.getDisplay().timerExec(100, new Callback(this, "refresh"));
	}

	@Override
	protected void prepare() {
		DatabaseUpdateTasks dbUpdateTask=((DbUpdateWizard)wizard).dbUpdateTask;

		if (!dbUpdateTask.mainTask.isDone()) {
			//update task wasn't started before, we have to start it now
			dbUpdateTask.mainTask.start();
		}

		//refresh now; refresh also reschedules itself on a timer
		refresh();
	}

	@Override
	public boolean cancel() {
		return false;
	}

	@Override
	protected void next() {}

	@Override
	protected void previous() {
		//rolling back from here is not possible
		//instead, we will just cancel the wizard.
		cancel();
	}

	@Override
	protected boolean isNextAllowed() {
		return ((DbUpdateWizard)wizard).dbUpdateTask.mainTask.isDone();
	}

}
