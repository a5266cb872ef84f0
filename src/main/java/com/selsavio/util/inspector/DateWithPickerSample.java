/*
 * Runnable demo that places a DateEditorWithPicker next to a DBTimeOfDayEditor in a shell and
 * prints the date editor's activation and focus events to standard output. main creates the static
 * shell before it builds the sample, because createComponents passes that shell to the editor as
 * the parent of the picker.
 */
package com.selsavio.util.inspector;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DateWithPickerSample extends Composite {

	private DateEditorWithPicker dateEditor;
	private DBTimeOfDayEditor timeEditor;

	public DateWithPickerSample(Composite parent, int style) {
		super(parent, style);
		setLayout(new RowLayout());
		createComponents();
	}
	private void createComponents() {
		// Depends on main having assigned the static shell before this constructor runs.
		dateEditor = new DateEditorWithPicker(this, main, SWT.NULL);
		timeEditor = new DBTimeOfDayEditor(this, SWT.NONE);
		Callback.add(dateEditor, SWT.Activate, this, "dateEditorActivated");
		Callback.add(dateEditor, SWT.Deactivate, this, "dateEditorDeactivated");
		// Starts in the null state; the field still shows the current date.
		dateEditor.setDate(null);
		dateEditor.setLayoutData(new RowData());
		dateEditor.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {
				System.out.println("Focus gained");
			}

			public void focusLost(FocusEvent e) {
				System.out.println("Focus lost");
			}});
		
	}

	public void dateEditorActivated() {
		System.out.println("Date Editor Widget is Activated. Visible: " + dateEditor.getVisible());
	}

	public void dateEditorDeactivated() {
		System.out.println("Date Editor Widget is Deactivated. Visible: " + dateEditor.getVisible());
	}

	/**
	 * Set only in main and shared with createComponents as the picker's top-level shell.
	 */
	private static Shell main;
	public static void main(String[] args) {
		Display display = new Display();
		main = new Shell(display);
		main.setText("Shell");
		main.setSize(200, 200);
		
		DateWithPickerSample dateWithPicker = new DateWithPickerSample(main, SWT.NONE);
		dateWithPicker.setBounds(20, 14, 320, 100);
		main.pack();
		main.open();
		// Standard SWT event loop, which runs until the shell is closed.
		while (!main.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
		
	}
}
