/*
 * An SWT text field, built on SwtExtendedControl with an inner Text as its control, that shows a
 * hint in dark grey while it is empty and unfocused. The hint is written into the Text itself as a
 * space followed by the hint, and hintOn marks that state. While it is on, getText reports "" and
 * handleEvent keeps events from reaching listeners of this wrapper. Focus-in clears the hint,
 * focus-out restores it if the field is empty, and setText, setHint and setEnabled keep the flag
 * and colour in step. main opens a small demo window.
 */
package com.selsavio.util.gui;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows hint when control is empty and has no focus
 */
public class SHintText extends SwtExtendedControl {

	private String hint = null;
	/**
	 * True means the Text's content is the hint, not user input.
	 */
	private boolean hintOn = false;
	private Color normalColor;
	private Color hintColor;

	public SHintText(Composite parent, int style) {
		super(parent, style);
		control = new Text(this, style);
		initialize();

		setText("");
		// Taken before any hint is shown, so it is the Text's own foreground.
		normalColor = control.getForeground();
		hintColor = getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);

		// The handlers are given to Callback by method name as strings.
		Callback.add(control, SWT.FocusIn, this, "focusReceived");
		Callback.add(control, SWT.FocusOut, this, "focusLost");
		// These events are sent on through handleEvent, so listeners added to this wrapper see
		// them.
		for (int eventType : new int[]{SWT.MouseDown, SWT.MouseUp, SWT.Modify, SWT.Selection, SWT.DefaultSelection})
			Callback.add(control, eventType, this, "handleEvent");
        setEnabled(true);
	}

	void handleEvent(Event e) {
		// While the hint is on, events are dropped, including the Modify caused by writing or
		// clearing the hint text.
		if (hintOn)
			return;
		notifyListeners(e.type, e);
	}

	void focusLost(Event e) {
		// FocusOut is passed on before the hint may reappear.
		handleEvent(e);
		maybeShowHint();
	}

	void focusReceived() {
		super.focusReceived();
		if (hint == null)
			return;
		if (hintOn)
			hideHint();
	}

	/**
	 * A disabled field is also not editable. When the hint is on, showHint reapplies the hint
	 * colour; otherwise the text turns dark grey while disabled.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setEditable(enabled);
		if (hintOn) {
			showHint();
		} else {
			control.setForeground(enabled ? normalColor : hintColor);
		}
	}
	
	public String getText() {
		if (hintOn)
			return "";
		return ((Text) control).getText();
	}

	private void hideHint() {
		Text text = (Text) control;
		// The text is cleared while hintOn is still true, so the resulting Modify is dropped.
		text.setText("");
		hintOn = false;
		control.setForeground(normalColor);
	}

	public void setHint(String nHint) {
		hint = nHint;
		if (hint != null) {
			// Whitespace-only text counts as empty and is replaced by the hint, even if the field
			// has focus.
			if (((Text) control).getText().trim().equals(""))
				showHint();
		} else {
			if (hintOn)
				hideHint();
		}
	}

	public void setText(String text) {
		// When the field has focus, no hint is added, so the user keeps typing into an empty
		// field.
		boolean editMode = getControl().isFocusControl();
		if (hintOn)
			hideHint();
		((Text) control).setText(text);
		if (!editMode)
			maybeShowHint();
	}

	private void maybeShowHint() {
		if (hint == null)
			return;
		if (((Text) control).getText().trim().equals(""))
			showHint();
		else
			hintOn = false;
	}

	private void showHint() {
		// The flag is set before setText, so the Modify from writing the hint is dropped.
		hintOn = true;
		Text text = (Text) control;
		text.setText(" "+hint);
		text.setForeground(hintColor);
	}

	public void setEditable(boolean editable) {
		((Text) control).setEditable(editable);
	}

	public Text getControl() {
		return (Text) control;
	}

	/**
	 * Demo: a disabled field with the hint "Default", and a button that clears the text 5000 ms
	 * after it is pressed, to check how the hint behaves when the field has focus.
	 */
	public static void main(String args[]) {
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(display);
			shell.setLayout(new RowLayout());
			
			final SHintText text = new SHintText(shell, SWT.BORDER);
			text.setText("");
			text.setHint("Default");
			text.setLayoutData(new RowData(100, -1));

			text.setEnabled(false);
			text.setText("");
			text.setText("");
			
			Button updateTextAfterMoment = new Button(shell, SWT.PUSH);
			updateTextAfterMoment.setText("Update text after 5 seconds");
			Label info = new Label(shell, SWT.NONE);
			info.setText("Click on update button then click on hint text field");
			final Runnable updateTextAfterMomentAction ;
			updateTextAfterMomentAction = new Runnable() {
				public void run() {
					display.timerExec(5000, new Runnable() {			
						public void run() {
							display.asyncExec(new Runnable() {			
								public void run() {
									text.setText("");
								}							
							});
						}					
					});
				}			
			};
			Callback.add(updateTextAfterMoment, SWT.Selection, updateTextAfterMomentAction, "run");
			Text text2 = new Text(shell, SWT.BORDER);
			text2.setLayoutData(new RowData(100, -1));

			shell.setSize(400, 300);
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			shell.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
