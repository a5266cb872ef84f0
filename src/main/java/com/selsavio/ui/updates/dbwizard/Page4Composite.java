/*
 * Builds the database update page as one column in a GridLayout, top to bottom in creation order:
 * a large header, a wrapped description, the overall progress bar, a wrapped subtask label and the
 * subtask's own progress bar. The three getters hand out the live widgets, so the code that drives
 * the update sets text, maximum, selection and mode on them directly. Those calls must come from
 * the widgets' SWT thread.
 */
package com.selsavio.ui.updates.dbwizard;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.util.gui.SProgressBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * View of the updating page: a header and description, the overall progress bar, then the current
 * subtask's text and its own progress bar. Both bars start indeterminate; the page switches them
 * once the update reports its progress.
 */
public class Page4Composite extends Composite {
	private SProgressBar progressBar;
	private Label subtaskText;
	private SProgressBar subProgressBar;

	public Page4Composite(Composite parent) {
		super(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 20;
		setLayout(gridLayout);

		Label headerLabel = new Label(this, SWT.NONE);
		headerLabel.setFont(SWTResourceManager.getFont("Helvetica", 24, SWT.NORMAL));
		headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		headerLabel.setText("Updating Database");

		Label descriptionLabel = new Label(this, SWT.WRAP);
		GridData descriptionLabel_gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		descriptionLabel_gd.verticalIndent = 10;
		// A fixed width hint makes the label wrap at 320 pixels instead of widening the wizard.
		descriptionLabel_gd.widthHint = 320;
		descriptionLabel.setLayoutData(descriptionLabel_gd);
		descriptionLabel.setText("Please wait while the database is updated. This may take several minutes.");

		// Created indeterminate so it shows activity before any totals are known; a maximum and
		// selection set meanwhile are kept and shown once the bar is switched to determinate.
		progressBar = new SProgressBar(this, SWT.SMOOTH | SWT.INDETERMINATE);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		subtaskText = new Label(this, SWT.WRAP);
		GridData subtaskText_gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		subtaskText_gd.verticalIndent = 10;
		subtaskText_gd.widthHint = 320;
		subtaskText.setLayoutData(subtaskText_gd);
		// Starts empty; the update fills it in through getSubtaskText.
		subtaskText.setText("");

		subProgressBar = new SProgressBar(this, SWT.SMOOTH | SWT.INDETERMINATE);
		subProgressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public SProgressBar getProgressBar() {
		return progressBar;
	}

	public SProgressBar getSubProgressBar() {
		return subProgressBar;
	}

	public Label getSubtaskText() {
		return subtaskText;
	}
}
