/*
 * Builds the database update wizard's ordered pages: an introduction, then a backup location page
 * and a backup progress page only while the startup backup is not done, then the update page,
 * which reads the shared dbUpdateTask field.
 */
package com.selsavio.ui.updates.dbwizard;

import com.selsavio.base.Application;
import com.selsavio.db.DatabaseUpdateTasks;
import com.selsavio.db.backup.BackupLocationWizardPage;
import com.selsavio.db.backup.MakingBackupWizardPage;
import com.selsavio.util.gui.SwtWizard;
import com.selsavio.util.gui.SwtWizardPage;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

public class DbUpdateWizard extends SwtWizard {

	protected DatabaseUpdateTasks dbUpdateTask;
	private ArrayList<SwtWizardPage> pages=new ArrayList<SwtWizardPage>();

	public DbUpdateWizard(Shell parent, DatabaseUpdateTasks dbUpdateTask) {
		super("Database Update Wizard", true, parent);

		pages.add(new Page1(this));
		if (!Application.getOnStartupDatabaseBackuper().isDone()) {
			pages.add(new BackupLocationWizardPage(this, Application.getOnStartupDatabaseBackuper()));
			pages.add(new MakingBackupWizardPage(this, Application.getOnStartupDatabaseBackuper()));
		}
		pages.add(new Page4(this));

		// Set after the pages exist; Page1 and Page4 read it only once their views or their
		// preparation run.
		this.dbUpdateTask=dbUpdateTask;
	}

	@Override
	protected boolean finishWizard() {
		return true;
	}

	@Override
	protected SwtWizardPage[] getPages() {
		return pages.toArray(new SwtWizardPage[0]);
	}

}
