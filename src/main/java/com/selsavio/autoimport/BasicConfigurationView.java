package com.selsavio.autoimport;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Two-column form: labels on the left, values on the right. The description and spacer span both
 * columns.
 */
public class BasicConfigurationView extends Composite {

	private Combo periodCombo;
	private Label periodLabel;
	private Label description;
	private Label lastTimeLabel;
	private Label lastTime;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public BasicConfigurationView(Composite parent, int style) {
		super(parent, style);
		createContents();
	}
	
	/**
	 * Create contents of the form.
	 * @wbp.parser.entryPoint
	 */
	private void createContents() {
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.numColumns = 2;
		setLayout(gl);
		
		description = new Label(this, SWT.WRAP);
		description.setText("");
		GridData info_gd = new GridData(SWT.FILL, 0, true, false);
		// A wrapping label needs a width to wrap at. Without this hint it grows to the length of
		// the whole text.
		info_gd.widthHint = 440;
		info_gd.horizontalSpan = 2;
		description.setLayoutData(info_gd);
		
		// Blank row 10 pixels high that separates the description from the fields.
		Label empty = new Label(this, SWT.NONE);
		GridData empty_gd = new GridData(0, 0, false, false);
		empty_gd.horizontalSpan = 2;
		empty_gd.heightHint = 10;
		empty.setLayoutData(empty_gd);
		
		lastTimeLabel = new Label(this, SWT.NONE);
		lastTimeLabel.setText("Last auto-import time:");
		GridData lastTimeLabel_gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		lastTimeLabel.setLayoutData(lastTimeLabel_gd);
		
		lastTime = new Label(this, SWT.NONE);
		lastTime.setText("");
		GridData lastTime_gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		lastTime.setLayoutData(lastTime_gd);
		
		periodLabel = new Label(this, SWT.NONE);
		periodLabel.setText("Import period:");
		GridData periodLabel_gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		periodLabel.setLayoutData(periodLabel_gd);

		periodCombo = new Combo(this, SWT.READ_ONLY);
		// BasicConfigurationViewController replaces these items with the Period labels when it
		// binds the view.
		periodCombo.setItems(new String[] { "30 secs", "1 min", "5 min", "15 min", "30 min", "1 hour", "3 hours" });
		GridData period_gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		periodCombo.setLayoutData(period_gd);

	}

	public Label getDescription() {
		return description;
	}
	
	public Combo getPeriodCombo() {
		return periodCombo;
	}
	
	public Label getLastTimeLabel() {
		return lastTimeLabel;
	}

	public Label getLastTime() {
		return lastTime;
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	
	//testing UI
	public static void main(String[] args) {
		final Display display = new Display();
		Shell shell = new Shell(display);
		shell.setSize(640, 480);
		shell.setLocation(200, 200);
		shell.setLayout(new FillLayout());
		
		BasicConfigurationView view = new BasicConfigurationView(shell, SWT.NONE);
		shell.open();
		view.getDescription().setText("Use ReadyShipper to auto-import your order files.\n\nIf you use flat-files for order import (.csv or .xml), this feature will automatically import your orders. First, select a time interval for auto-import. Next, tell ReadyShipper where to look by locating the file folder that has your order file. Now select a location where that file can be moved after it has been imported.\n\nYou can also use remote FTP directory as a source folder by providing an FTP URL, like this ftp://files.example/orders.\n\nReadyShipper will now automatically look to your import folder for new orders.");
		view.getLastTime().setText(new Date().toString());

		view.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		shell.dispose();
	}
	
	
}
