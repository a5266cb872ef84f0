/*
 * Wraps an SWT DATE DateTime field with a pop-up calendar shell (DatePickerInspector) and adds a
 * null state that the field itself lacks. Activating the editor shows the picker below it. A date
 * chosen in either widget is copied to the other, and guard flags stop programmatic writes from
 * echoing back. Focus handlers keep one flag for the field and one for the calendar, and a
 * deferred check hides the picker once neither has focus. Delete/Backspace, Enter, Escape and a
 * calendar double-click each run commitAction and hide the picker; setDate records the value that
 * Escape restores.
 */
package com.selsavio.util.inspector;

import java.util.Calendar;
import java.util.Date;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class DateEditorWithPicker extends Composite {
	
	private DateTime dateTime;
	private static final Logger trace = Logger.getLogger("trace");
	/**
	 * The DateTime doesn't have a 'Null' state.
	 * We emulate 'Null' value thru this flag.
	 */
	private boolean valueIsNull = false;
	/**
	 * Value last passed to setDate, which may be null; Escape puts it back.
	 */
	private Date initialValue;
	private DatePickerInspector datePicker;
	/**
	 * Run on every commit, before the picker is hidden; may be left null.
	 */
	public Runnable commitAction;
	/**
	 * True while setValueInternal writes to the field, so the Selection event this causes is
	 * ignored by dateChanged instead of clearing the null flag and re-syncing the picker.
	 */
	private boolean dateTimeIsChangingNotInUI = false;

	/**
	 * The field starts as if it had focus; the deferred checks in the focus-out handlers hide the
	 * picker only when both flags are false.
	 */
	private boolean focusIsOnDateTime = true;
	private boolean focusIsOnDatePickerCalendar = false;
	
	public DateEditorWithPicker(Composite parent, Shell topLevelShellForPicker, int style) {
		super(parent, style);
		// The picker shell needs a parent, so a null shell is rejected before any widget is
		// created.
		if (topLevelShellForPicker == null)
			throw new AssertionError("Top level shell should be specified");
		setLayout(new FillLayout());
		dateTime  = new DateTime(this, SWT.DATE);
		datePicker = new DatePickerInspector(topLevelShellForPicker, dateTime);
		// Activation of either the composite or the inner field opens the picker.
		Callback.add(this, SWT.Activate, this, "openPicker");
		Callback.add(dateTime, SWT.Activate, this, "openPicker");

		Callback.add(dateTime, SWT.Deactivate, this, "dateTimeDeactivate");
		Callback.add(dateTime, SWT.FocusIn, this, "dateTimeFocusIn");
		Callback.add(dateTime, SWT.FocusOut, this, "dateTimeFocusOut");
		Callback.add(datePicker.getCalendar(), SWT.FocusIn, this, "datePickerCalendarFocusIn");
		Callback.add(datePicker.getCalendar(), SWT.FocusOut, this, "datePickerCalendarFocusOut");
		
		// Keeps the pop-up anchored when this composite is resized or moved.
		Callback.add(this, SWT.Resize, datePicker, "updatePickerLocation");
		Callback.add(this, SWT.Move, datePicker, "updatePickerLocation");
		Callback.add(dateTime, SWT.Selection, this, "dateChanged");
		
		dateTime.addKeyListener(keyListener);
		// Escape traversal on the picker shell is cancelled so the key is not consumed as
		// traversal and can reach keyListener on the calendar, which restores initialValue.
		datePicker.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE)
					e.doit = false;
			}
		});
		
		datePicker.getCalendar().addKeyListener(keyListener);
		Callback.add(datePicker.getCalendar(), SWT.MouseDoubleClick, this, "doubleClick");
		// Calendar selections made by the user flow back through setValueInternal, which clears
		// the null flag because the calendar always yields a date.
		datePicker.onDateChangeInUI = new Runnable() {
			public void run() {
				setValueInternal(datePicker.getDate());
			}
		};
	}

	protected void dateTimeFocusIn() {
		focusIsOnDateTime = true;
		System.out.println("Date time focus in. DateTimeHasFocus: " + focusIsOnDateTime);
	} 

	protected void dateTimeFocusOut() {
		focusIsOnDateTime = false;
		System.out.println("Date time focus out. DateTimeHasFocus: " + focusIsOnDateTime);
		// Deferred with asyncExec so that a FocusIn on the calendar following this FocusOut can
		// set its flag first; the picker then stays open when focus only moves from the field to
		// the calendar.
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!focusIsOnDateTime && !focusIsOnDatePickerCalendar)
					hidePicker();
			}			
		});
	} 

	protected void datePickerCalendarFocusIn() {
		focusIsOnDatePickerCalendar = true;
		System.out.println("Date picker calendar focus in. DatePickerCalendarHasFocus: " + focusIsOnDatePickerCalendar);
	} 
	
	protected void datePickerCalendarFocusOut() {
		focusIsOnDatePickerCalendar = false;
		System.out.println("Date picker calendar focus out. DatePickerCalendarHasFocus: " + focusIsOnDatePickerCalendar);
		// Same deferred check as in dateTimeFocusOut, so moving focus back to the field keeps the
		// picker open.
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!focusIsOnDateTime && !focusIsOnDatePickerCalendar)
					hidePicker();
			}			
		});
	} 
	
	protected void doubleClick() {
		commit();
	}
	
	protected void dateTimeDeactivate() {
		
	}
	
	private KeyListener keyListener = new KeyListener() {

		public void keyPressed(KeyEvent e) {
			// Delete or Backspace sets the null state; the field still shows a date because
			// setDateTimeFromDate substitutes the current time for null.
			if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
				valueIsNull = true;
				setValueInternal(null); // NULL
				commit();
				e.doit = false;
			} else if (e.character == SWT.CR) {
				commit();
				e.doit = false;
			} else if (e.character == SWT.ESC) {
				// Escape reverts to the value given to setDate, then commits it.
				setValueInternal(initialValue);
				commit();
				e.doit = false;
			}
		}
		
		public void keyReleased(KeyEvent e) {
		}
		
	};
	
	protected void openPicker() {
		if (datePicker.isDisposed()) return;
		datePicker.updatePickerLocation();
		datePicker.setVisible(true);
		
	}
	
	protected void hidePicker() {
		if (datePicker.isDisposed()) return;
		datePicker.setVisible(false);
	}
	
	protected void dateChanged() {
		// Skips Selection events caused by setValueInternal.
		if (dateTimeIsChangingNotInUI) return;
		valueIsNull = false;
		// A date typed into the field clears the null state and is mirrored into the calendar.
		datePicker.setDate(getDate());
	}
	
	private void commit() {
		if (commitAction != null) commitAction.run();
		hidePicker();
	}

	private void setValueInternal(Object value) {
		Date date = (Date)value;
		valueIsNull = date == null;
		// The guard is raised before both widgets are written, so neither widget's Selection
		// handler reacts to this write.
		dateTimeIsChangingNotInUI  = true;
		setDateTimeFromDate(dateTime, date);
		datePicker.setDate(date);
		dateTimeIsChangingNotInUI = false;
	}

	public static void setDateTimeFromDate(DateTime dateTime, Date date) {
		// Null is shown as the current date and time; nullness is tracked separately in
		// valueIsNull.
		if (date == null) date = new Date();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTime(date);
		// Calendar.MONTH and the DateTime month are both zero-based, so the value is passed
		// unchanged.
		dateTime.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dateTime.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}
	
	/**
	 * Builds a Date in the default time zone from the widget's day, month, year, hours and
	 * minutes; clear() leaves seconds and milliseconds at zero.
	 */
	public static Date getDateFromDateTime(DateTime dateTime) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.DAY_OF_MONTH, dateTime.getDay());
		c.set(Calendar.MONTH, dateTime.getMonth());
		c.set(Calendar.YEAR, dateTime.getYear());
		c.set(Calendar.HOUR_OF_DAY, dateTime.getHours());
		c.set(Calendar.MINUTE, dateTime.getMinutes());
		c.set(Calendar.MONTH, dateTime.getMonth());
		c.set(Calendar.YEAR, dateTime.getYear());
				
		Date date = c.getTime();
		return date;
	}
	
	/**
	 * Stores the value as the Escape fallback, then shows it in both widgets.
	 */
	public void setDate(Date date) {
		initialValue = date;
		setValueInternal(date);
	}
	
	/**
	 * Returns null while in the null state, otherwise the date read back from the field.
	 */
	public Date getDate() {
		return valueIsNull ? null : getDateFromDateTime(dateTime);
	}
	
	public void finish() {
		hidePicker();
	}
	
}
