/*
 * Base for composites that wrap one child control and pass focus, enabled state, font and tooltip
 * through to it. The child is held in control, which a subclass must assign before any
 * pass-through method or the focus callback runs. A fill layout with no margins makes the child
 * take the whole area.
 */
package com.selsavio.util.gui;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The purpose of this class is to provide replacements for some existing 
 * SWT controls.
 */
public abstract class SwtExtendedControl extends Composite {
  protected Control control;
  
  public SwtExtendedControl(Composite newParent, int style) {
    // The style argument is not used here; the composite itself is always created with SWT.NONE.
    super(newParent, SWT.NONE);
    
    FillLayout myLayout = new FillLayout();
    myLayout.marginHeight = 0;
    myLayout.marginWidth = 0;
    setLayout(myLayout);
  }
  
    /**
     * It clears the background to the default and routes focus that arrives at the composite on to
     * the child. Run it once control is set.
     */
    protected void initialize() {
  	  super.setBackground(null);
      
      Callback.add(this, SWT.FocusIn, this, "focusReceived");
  }
  
  /* --------------------------------------------------------------------------
   * GUI methods
   * 
   */
  
  /**
   * @see org.eclipse.swt.widgets.Control#computeSize(int, int)
   */
  public Point computeSize(int wHint, int hHint) {
    // Delegates with changed set to true, so cached layout sizes are recomputed.
    return computeSize(wHint, hHint, true);
  }
  
  /**
   * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
   */
  public Point computeSize(int wHint, int hHint, boolean changed) {
    return super.computeSize(wHint, hHint, changed);
  }
  
  void controlResized() {
  }
  
  void focusReceived() {
    control.setFocus();
  }
  
  /**
   * Sets the child first, then the composite, so both end in the same state.
   */
  public void setEnabled(boolean enabled) {
      control.setEnabled(enabled);
      super.setEnabled(enabled);
  }
  
  /* --------------------------------------------------------------------------
   * access methods to the child
   */
  
  public void setFont(Font font) {
      super.setFont(font);
      control.setFont(font);
  }
  
  public void setLayoutData(Object layoutData) {
      super.setLayoutData(layoutData);
  }
  
  public void setToolTipText(String string) {
      control.setToolTipText(string);
  }  
}
