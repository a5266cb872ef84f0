/*
 * A fixed-size JTextField that shows a light-grey hint while it is blank and unfocused, and
 * notifies SChangeListeners on document edits. When hintOn is true, the displayed text is the
 * hint; getText then returns "" so callers never see it. The focus handlers swap the hint out on
 * focus gain and back in on focus loss, setting programaticChange around those swaps so
 * fireChangeEvent skips them. setPreferredSize also pins the minimum and maximum, so every size
 * change made through it fixes the field's size.
 */
package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;
import com.selsavio.util.DBString;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultCaret;

/**
 * Text-field component.
 */
public class STextField extends JTextField implements FocusListener
//=================================================================
{
  /**
   * Only the width is used; the height comes from the field's own preferred height at
   * initialization.
   */
  public static final Dimension DEFAULT_SIZE = new Dimension(90, 17);
  
  private DBString hint = new DBString();
  private boolean hintOn = false;
  private ArrayList<SChangeListener> changeListeners = new ArrayList<SChangeListener>(1);
  private boolean programaticChange;
    
  public STextField()
  //--------------------
  { this.intialize(""); }
  
  public STextField(String text)
  //------------------------------
  { 
    super(text);
    this.intialize("");
  }
  
  public STextField(String text, String hint)
  //-----------------------------------------
  { 
    super(text);
    this.intialize(hint);
  }
  
  private void intialize(String nHint)
  //------------------------------
  {
    // Keeps the height Swing computed and forces the width to 90, going through the overridden
    // setPreferredSize so min and max are pinned too.
    setPreferredSize(new Dimension(DEFAULT_SIZE.width, this.getPreferredSize().height));
    super.setFont(MainFrame.DEFAULT_FONT);
    this.addFocusListener(this);
    // Installs the hint; if the field is blank at this point the hint is shown immediately.
    this.setHint(new DBString(nHint, true));
    
    // The tooltip is set only here, so for a read-only field it shows the text given at
    // construction.
    if (!this.isEditable())
      this.setToolTipText(getText());

    
    // Tricky code to make cursor always visible.
    this.setCaret(new DefaultCaret(){
        private static final long serialVersionUID = 1L;

        @Override
        public void focusGained(FocusEvent e) {
            super.focusGained(e);
            this.setVisible(true);
        }
    });
    
    // Every insert, remove or attribute change reaches listeners unless programaticChange is set.
    // setHint and setText do not set it, so the hint text they write is also reported.
    this.getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            fireChangeEvent();
        }
        public void removeUpdate(DocumentEvent e) {
            fireChangeEvent();
        }
        public void changedUpdate(DocumentEvent e) {
            fireChangeEvent();
        }
    });

  }
  
  /**
   * Pinning minimum and maximum as well stops layout managers from stretching or shrinking the
   * field.
   */
  @Override
  public void setPreferredSize(Dimension d)
  //----------------------------------------
  {
      super.setPreferredSize(d);
      super.setMinimumSize(d);
      super.setMaximumSize(d);
  }

  /**
   * Sets a new hint to be displayed when field is 
   * vacant and unfocused.
   */
  public void setHint(DBString nHint)
  //---------------------------------
  {
    hint = nHint;
    if (hint.isSet()) {
      // getText is the override, so a field already showing an old hint counts as blank and gets
      // the new hint.
      if (getText().trim().equals("")) {
        hintOn = true;
        super.setText(hint.toString());
        super.setForeground(Color.LIGHT_GRAY);
      }
    }
    else if (hintOn) {
      hintOn = false;
      super.setText("");
      super.setForeground(Color.BLACK);
    }
  }
  
  public void focusGained(FocusEvent e)
  //-----------------------------------
  {
    if (!hint.isSet()) return;
    if (e.getSource() == this) {
      // Compares the raw text to the hint, so text the user typed that equals the hint is also
      // cleared on focus.
      if(super.getText().equals(hint.toString())) {
        programaticChange = true;	
        super.setText("");
	super.setForeground(Color.BLACK);
	this.hintOn = false;
	programaticChange = false;
      }
    } 
  }

  public void focusLost(FocusEvent e)
  //---------------------------------
  {
    if (!hint.isSet()) return;
    if (e.getSource() == this) {
      // Whitespace-only text counts as blank and is replaced by the hint.
      if (super.getText().trim().equals("")) {
        programaticChange = true;
        this.hintOn = true;
	super.setText(hint.toString()); 
	super.setForeground(Color.LIGHT_GRAY);
	programaticChange = false;
      }
      else
        this.hintOn = false;
    } 
  }
  
  public void setText(String s)
  //---------------------------
  { setText(new DBString(s, true)); }
  
  public void setText(DBString s)
  //-----------------------------
  { 
    // The colour is reset first, so only the hint branch ends up light grey.
    super.setForeground(Color.BLACK);
    if (s.isSet()) {
      super.setText(s.toString());
      hintOn = false;
    }
    else if (hint != null && hint.isSet()) {
      hintOn = true;
      super.setText(hint.toString());
      super.setForeground(Color.LIGHT_GRAY);
    }
    else
      super.setText("");
  }
  
  @Override
  public String getText()
  //---------------------
  {
    // Hides the hint from callers; a field showing only its hint reads as empty.
    if (hintOn) return "";
    else return super.getText();
  }
  
  public void addChangeListener(SChangeListener listener)
  //-----------------------------------------------------
  { changeListeners.add(listener); }
  
  public void fireChangeEvent()
  //---------------------------
  {
    // Suppresses events for the hint swaps done in the focus handlers.
    if (programaticChange) return;
    Iterator i = changeListeners.iterator();
    while (i.hasNext())
      ((SChangeListener) i.next()).stateChanged(this);
      
  }
  /**
   * Keeps the current preferred height and pins the new width through setPreferredSize.
   */
  public void setPreferredWidth(int width)
  //---------------------------------------
  {
      setPreferredSize(new Dimension(width, this.getPreferredSize().height));
  }
  
  public void setPreferredHeight(int height)
  //---------------------------------------
  {
      setPreferredSize(new Dimension(this.getPreferredSize().width, height));
  }
  
}
