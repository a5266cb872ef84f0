/*
 * A Swing combo box that uses the application's default font and a preferred width of 100, and
 * draws a light-grey hint string over itself while the hint flag is on. Every constructor goes
 * through init, which listens for focus on the editor component and passes every model change on
 * to the registered SChangeListeners through fireChangeEvent. setSelectedItem, setHint and the
 * focus handlers switch the hint flag, and paint reads it on each repaint. The hint changes no
 * item, only what is drawn.
 */
package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;
import com.selsavio.util.DBString;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SComboBox extends JComboBox implements FocusListener {

	/**
	 * Only the width is used; the height is taken from the current preferred height.
	 */
	private static final Dimension minSize = new Dimension(100, 20);
	
	/**
	 * Whether any hint logic runs depends on hint.isSet(); init replaces this default with a
	 * DBString built from the constructor's hint text.
	 */
	private DBString hint = new DBString();
	/**
	 * True while paint should draw the hint; only showHint and hideHint change it.
	 */
	private boolean hintOn = false;
	private ArrayList<SChangeListener> changeListeners = new ArrayList<SChangeListener>(1);
	/**
	 * While true, fireChangeEvent returns without notifying; the focus handlers raise it around
	 * their hint switches.
	 */
	private boolean programaticChange;
	
	public SComboBox() {		
		super();
		init("");
	}
	
	public SComboBox(ComboBoxModel model) {		
		super(model);
		init("");
	}

	public SComboBox(Object[] items) {
		super(items);		
		init("");
	}
	
	public SComboBox(Vector items) {
		super(items);		
		init("");
	}

	private void init(String nHint) {
		super.setFont(MainFrame.DEFAULT_FONT);
		// Keeps the height the combo reports for itself but forces the width to 100.
		setPreferredSize(new Dimension(minSize.width, getPreferredSize().height));
		
		// Focus events come from the editor component, the text field used when the box is
		// editable, so the hint reacts to focus there.
		getEditor().getEditorComponent().addFocusListener(this);
		setHint(new DBString(nHint, true));
		// The listener is bound to the model present now; every add, remove or content change
		// becomes a change event.
		getModel().addListDataListener(new ListDataListener() {
			public void contentsChanged(ListDataEvent e) {
				fireChangeEvent();
			}
			public void intervalAdded(ListDataEvent e) {
				fireChangeEvent();
			}
			public void intervalRemoved(ListDataEvent e) {
				fireChangeEvent();
			}
		});
	}
	
	public void setSelectedItem(Object anItem) {
		super.setSelectedItem(anItem);
		// A null selection or the empty string turns the hint on; for example, setSelectedItem("")
		// shows it and setSelectedItem("abc") hides it.
		if (anItem == null || anItem.equals(""))
			showHint();
		else
			hideHint();
	}

	public void setHint(DBString nHint) {
		hint = nHint;
		// A set hint is shown only if the editor holds null or ""; an unset hint clears the flag.
		// Neither branch repaints.
		if (hint.isSet()) {
			if (editor.getItem() == null || editor.getItem().equals(""))
				showHint();
		} else {
			if (hintOn)
				hideHint();
		}
	}

	@SuppressWarnings("static-access")
	private void showHint() {
		hintOn = true;
	}

	private void hideHint() {
		hintOn = false;
	}
	
	public void focusGained(FocusEvent e) {		
		// With no hint set, focus changes leave the drawing alone.
		if (!hint.isSet())
			return;
		if (hintOn) {
			programaticChange = true;
			hideHint();
			programaticChange = false;
		}
		repaint();
	}
	
	public void focusLost(FocusEvent e) {
		if (!hint.isSet())
			return;
		// The hint comes back only when the editor was left empty.
		if (editor.getItem() == null || editor.getItem().equals("")) {
			programaticChange = true;
			showHint();
			programaticChange = false;
		}
		repaint();
	}
	
	public void addChangeListener(SChangeListener listener) {
		changeListeners.add(listener);
	}
	
	public void fireChangeEvent() {
		if (programaticChange)
			return;
		// Listeners run in registration order; a listener added twice is notified twice.
		for (Iterator iterator = changeListeners.iterator(); iterator.hasNext();)
			((SChangeListener)iterator.next()).stateChanged(this);
	}
	
	public void setPreferredWidth(int width) {
		setPreferredSize(new Dimension(width, getPreferredSize().height));
	}
	
	public void setPreferredHeight(int height) {
		setPreferredSize(new Dimension(getPreferredSize().width, height));
	}
	
	public void setSelectedByMatch(String match) {
		setSelectedByMatch(match, false);
	}
	
	/**
	 * Select by match.
	 * @param match String to find in the combo items.
	 * @param alertEnabled Should alert if can not find match?
	 */
	public void setSelectedByMatch(String match, boolean alertEnabled) {
		// Compares with equals, so case and spaces matter; the first equal item wins.
		for(int i = 0; i < getItemCount(); i++)
			if (getItemAt(i).equals(match)) {				
				if (alertEnabled)
					setAlert(false);
				setSelectedIndex(i);
				return;
			}
		// With no match, an editable box takes the string as free text, shown red when alerts are
		// on. A non-editable box stays unchanged.
		if (isEditable()) {
			if (alertEnabled)
				setAlert(true);
			setSelectedItem(match);
		}
	}
	
	public void setItems(Object[] items) {
		// Each removal and addition fires model events, so listeners get several change events for
		// one call.
		super.removeAllItems();
		for (int i = 0; i < items.length; i++)
			super.addItem(items[i]);
	}

	public void setAlert(boolean alert) {
		ComboBoxEditor comboEditor = (ComboBoxEditor) getEditor();
		// A null foreground lets the editor component fall back to its inherited colour.
		comboEditor.getEditorComponent().setForeground(alert ? Color.RED
				: null);
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		// Drawn after super.paint so it lies on top. The baseline is height/2 − fontHeight/2 +
		// ascent; for example, height 20, font height 14 and ascent 11 give 10 − 7 + 11 = 14.
		if (hintOn) {
			g.setColor(Color.LIGHT_GRAY);
			FontMetrics fm = g.getFontMetrics();
			g.drawString(hint.toString(), 5, getHeight() / 2 - fm.getHeight() / 2 + fm.getAscent());
		}
	}
	
}
