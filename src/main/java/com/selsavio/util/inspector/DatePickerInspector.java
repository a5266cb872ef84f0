/*
 * A shell created with SWT.ON_TOP that holds an SWT CALENDAR DateTime and pops up beneath another
 * DateTime. It moves itself whenever the watched control or the top-level shell is moved or
 * resized. It reports only the user's selections through onDateChangeInUI and suppresses the
 * Selection events that its own setDate causes.
 */
package com.selsavio.util.inspector;

import java.util.Date;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;

/**
 * Date Picker is a shell with a Date Time Widget (Calendar only)
 */
public class DatePickerInspector extends Shell {
	private DateTime inspectingControl;
	private DateTime calendar;
	/**
	 * Called for user selections in the calendar only; may be null.
	 */
	public Runnable onDateChangeInUI;
	/**
	 * Raised by setDate so that dateChanged ignores the Selection events caused by the program.
	 */
	private boolean changingDateNotInUI = false;

	public DatePickerInspector(Shell topLevelShell, DateTime inspectingControl) {
		super(topLevelShell, SWT.ON_TOP);
		if (topLevelShell == null) 
			throw new AssertionError("Top level shell should be set");
		
		this.inspectingControl = inspectingControl;
		setLayout(new FillLayout());
		
		createComponents();
		// Sizes the shell to the calendar's preferred size before the first positioning.
		pack();
		
		// Position the Inspector
		Callback.add(inspectingControl, SWT.Resize, this, "updatePickerLocation");
		Callback.add(inspectingControl, SWT.Move, this, "updatePickerLocation");
		Callback.add(topLevelShell, SWT.Resize, this, "updatePickerLocation");
		Callback.add(topLevelShell, SWT.Move, this, "updatePickerLocation");
		 
		Callback.add(calendar, SWT.Selection, this, "dateChanged");
		
		updatePickerLocation();
	}

	private void createComponents() {
		calendar = new DateTime(this, SWT.CALENDAR);
	}
	
	protected void dateChanged() {
		if (changingDateNotInUI) return;
		if (onDateChangeInUI != null)
			onDateChangeInUI.run();
	}

	public void updatePickerLocation() {
		if (inspectingControl.isDisposed() || isDisposed()) return; 
		// Anchors at the control's point (1,1) in display coordinates, then offsets 3 px right and
		// control height plus 3 px down; e.g. a control at display (100,200) with height 20 puts
		// the shell at (104,224).
		Point topLeft = inspectingControl.toDisplay(1, 1);
		Point underRightCorner = new Point(topLeft.x + 3, topLeft.y + inspectingControl.getSize().y + 3);
		setLocation(underRightCorner);
	}
	
	public DateTime getCalendar() {
		return calendar;
	}

	public void setDate(Date date) {
		changingDateNotInUI = true;
		DateEditorWithPicker.setDateTimeFromDate(calendar, date);
		changingDateNotInUI = false;
	}
	
	public Date getDate() {
		return DateEditorWithPicker.getDateFromDateTime(calendar);
	}
	
	/**
	 * Overridden empty because SWT's default check rejects Shell subclasses outside its own
	 * packages.
	 */
	@Override
	public void checkSubclass() {
	}
}
