/*
 * Introduction page that shows a bundled HTML text in a browser, filling in the database size and
 * twice that as the space needed, both in whole megabytes.
 */
package com.selsavio.ui.updates.dbwizard;

import com.selsavio.util.SUtility;
import com.selsavio.util.gui.CompositeWithBrowser;
import com.selsavio.util.gui.SwtWizardPage;

import org.eclipse.swt.widgets.Composite;

public class Page1 extends SwtWizardPage {

	private CompositeWithBrowser view;

	public Page1(DbUpdateWizard wizard) {
		super(wizard);
	}

	@Override
	public Composite getView(Composite parent) {
		if (view==null) {
			initView(parent);
		}
		return view;
	}

	@Override
	public String getTitle() {
		return "Introduction";
	}

	private void initView(Composite parent) {
		view=new CompositeWithBrowser(parent);

		String txt=SUtility.readStringFromJar(getClass(), "Page1.html");

		long dbSize=((DbUpdateWizard)wizard).dbUpdateTask.getDatabaseSize();
		long sizeNeeded=dbSize*2;
		// Integer division truncates: 314,572,800 bytes gives "300 MB" with 600 MB needed, and
		// anything under 1 MB shows 0 MB.
		txt=txt.replaceAll("\\{\\{\\s*database_size\\s*\\}\\}", ""+dbSize/1024/1024+" MB");
		txt=txt.replaceAll("\\{\\{\\s*space_needed\\s*\\}\\}", ""+sizeNeeded/1024/1024+" MB");

		view.getBrowser().setText(txt);
	}

}
