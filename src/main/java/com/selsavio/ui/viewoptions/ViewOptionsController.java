/*
 * Base controller for a modal dialog that lets the user pick which view options are active.
 * Subclasses supply the available and active options and receive the chosen list. initView builds
 * one checkbox per available option, and OK gathers the checked ones back in available order,
 * while Cancel and closing the window only hide the dialog.
 */
package com.selsavio.ui.viewoptions;

import com.selsavio.base.MainFrame;
import com.selsavio.controllers.ShellController;
import com.selsavio.util.SUtility;

import java.util.ArrayList;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public abstract class ViewOptionsController extends ShellController {
	/**
	 * Two options are equal when their names match, so the active list's contains check matches by
	 * name, not by instance.
	 */
	public abstract class ViewOption {
		public abstract String getName();

		@Override
		public boolean equals(Object obj) {
			if (obj==null) return false;
			if (!(obj instanceof ViewOption)) return false;
			return getName().equals(((ViewOption)obj).getName());
		}
	}

	private ViewOptionsShell view;

	private Button[] optionChecks;
	private Shell parent;

	public ViewOptionsController(Shell parent) {
		super("com.ui.viewoptions.ViewOptionsController");

		// A null parent falls back to the main frame's shell, which is then used both as the
		// dialog's owner and for centering.
		if (parent!=null) this.parent=parent;
		else this.parent=MainFrame.getShell();
	}

	protected abstract ArrayList<ViewOption> getAvailableViewOptions();
	protected abstract ArrayList<ViewOption> getActiveViewOptions();


	@Override
	protected void initView() {
		view=new ViewOptionsShell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		setView(view);

		ArrayList<ViewOption> available=getAvailableViewOptions();
		optionChecks=new Button[available.size()];

		int i=0;
		for (ViewOption option : available) {
			optionChecks[i]=new Button(view.getCheckBoxComposite(), SWT.CHECK);
			optionChecks[i].setText(option.getName());
			if (getActiveViewOptions().contains(option)) {
				optionChecks[i].setSelection(true);
			}
			// Keeps the option on its checkbox so doOk can map a checked box straight back to its
			// option.
			optionChecks[i].setData(option);

			i++;
		}

		//set up the callback methods
		Callback.add(view.getOkButton(), SWT.Selection, this,"doOk");
		Callback.add(view.getCancelButton(), SWT.Selection, this,"doCancel");
		Callback.add(view, SWT.Close, this, "doCancel");
	}

	@Override
	protected void destroyView() {
		if (view!=null) view.dispose();
		setView(null);
	}

	@Override
	public void setDefaultViewBounds() {
		view.pack(); //set the desired size
		SUtility.centerShellRelative(view, parent);
	}

	private void doCancel() {
		setVisible(false);
	}

	protected abstract void setActiveViewOptions(ArrayList<ViewOption> options);

	private void doOk() {
		ArrayList<ViewOption> selected=new ArrayList<ViewOption>();
		for (Button check: optionChecks) {
			if (check.getSelection()) selected.add((ViewOption)check.getData());
		}

		setActiveViewOptions(selected);

		setVisible(false);
	}
}
