/*
 * An SWT composite of several Text boxes separated by dash labels that acts as one string value.
 * getText joins the trimmed box contents, and setText splits a string across the boxes using
 * per-box length limits. Modify events from any box re-split the text when a box overflows, move
 * focus to the next box when one fills, and re-fire Modify from the composite with the joined
 * text. Verify events reject typing into the last box once it reaches its limit.
 */
package com.selsavio.util.gui;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Allows entry of any ordered sequence in set text fields
 * and with separator visual cues that won't mess up the 
 * string value.
 */
public class SequenceOfTexts extends Composite
//============================================
{
  private final Text[] boxes;
  /**
   * Every entry starts at Integer.MAX_VALUE, so until setLengthLimits is called, setText puts the
   * whole string into the first box.
   */
  private int[] lengthLimits;
  
  public SequenceOfTexts(Composite parent, int style)
  //-------------------------------------------------
  { this(parent, style, 3); }
  
  public SequenceOfTexts(final Composite parent, final int style, final int boxes)
  //----------------------------------------------------------------------------
  {
    super(parent, style);
    
    // Boxes and dashes alternate, so n boxes need 2n-1 columns; 3 boxes give 5 columns.
    GridLayout layout = new GridLayout(boxes*2-1, false);
    layout.horizontalSpacing = 5;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.makeColumnsEqualWidth = false;
    setLayout(layout);

    this.boxes = new Text[boxes];
    this.lengthLimits = new int[boxes];
    
    for (int i = 0; i < boxes; ++i) {
      this.boxes[i] = new Text(this, SWT.BORDER);
      GridData gdata = new GridData();
      // Only the last box stretches to fill the remaining width.
      gdata.grabExcessHorizontalSpace = i == boxes-1;
      gdata.horizontalAlignment = (i == boxes-1) ? GridData.FILL : SWT.BEGINNING;
      this.boxes[i].setLayoutData(gdata);

      // The callbacks are bound by method name, so renaming doVerify or handleModify breaks event
      // delivery.
      Callback.add(this.boxes[i], SWT.Verify, this, "doVerify");
      Callback.add(this.boxes[i], SWT.Modify, this, "handleModify");
      lengthLimits[i] = Integer.MAX_VALUE;
      
      if (i+1 < boxes) {
        Label dash = new Label(this, SWT.NONE);
        dash.setText("-");
        GridData gdata2 = new GridData();
        gdata2.grabExcessHorizontalSpace = false;
        gdata2.horizontalAlignment = SWT.CENTER;
        dash.setLayoutData(gdata2);
      }
    }
  }
  
  private void doVerify(final Event event)
  //--------------------------------------
  {
    // Empty inserted text means a deletion, which is always allowed.
    if (event.text.length() == 0)
      return;
    // Intercept if the last field is full
    if (event.widget == boxes[boxes.length-1] && 
        boxes[boxes.length-1].getText().length() >= lengthLimits[boxes.length-1]) {
      event.doit = false;
      return;
    }
  }

  private void handleModify(final Event event)
  //------------------------------------------
  {
    // If any box but the last exceeds its limit, the whole value is redistributed. With limits {3,
    // 3, MAX} and a first box holding "1234", setText yields "123" and "4". Dashes are stripped
    // first.
    for (int j = 0; j < boxes.length-1; ++j) {
      if (boxes[j].getText().length() > lengthLimits[j]) {
        String base = getText();
        String totalText = base.replaceAll("-", "");
        setText(totalText);
        break;
      }
    }
    
    // With limit 3, typing the third character leaves the caret at 3 and focus jumps to the next
    // box.
    for (int i = 0; i < boxes.length-1; ++i)
        if (boxes[i].isFocusControl() && boxes[i].getCaretPosition() == lengthLimits[i])
          boxes[i+1].setFocus();
    
    // Listeners on the composite receive the joined value in event.text.
    Event myEvent = new Event();
    myEvent.item = this;
    myEvent.text = getText();
    notifyListeners(SWT.Modify, myEvent);
  }
  
  /**
   * Entries for all boxes are read by setText and doVerify, so the array must be at least as long
   * as boxes. Width hints go only to boxes before the last, at 10 pixels per character, so a limit
   * of 4 gives 40.
   */
  public void setLengthLimits(int[] limits)
  //---------------------------------------
  { 
    this.lengthLimits = limits;
    for (int i = 0; i < boxes.length-1; ++i)
      if (limits[i] != 0) {
        GridData gdata = new GridData();
        gdata.widthHint = (limits[i] == Integer.MAX_VALUE) ? -1 : limits[i]*10;
        gdata.heightHint = -1;
        gdata.grabExcessHorizontalSpace = false;
        gdata.horizontalAlignment = SWT.BEGINNING;
        boxes[i].setLayoutData(gdata);
      }

    this.layout(true); 
    // Re-splits the current value under the new limits.
    this.setText(getText());
  }
  
  public void setText(String text)
  //------------------------------
  {
    // Stops once the text runs out, so boxes after that point keep their previous contents.
    for (int i = 0; i < boxes.length && text.length() > 0; ++i) {
      // With limits {3, 3, MAX} and "12345", the boxes get "123", "45", and the third is left
      // unchanged.
      int canFit = Math.min(text.length(), lengthLimits[i]);
      boxes[i].setText(text.substring(0, canFit));
      text = text.substring(canFit);
    }
  }
  
  public String getText()
  //---------------------
  {
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < boxes.length; ++i)
      result.append(boxes[i].getText().trim());
    return result.toString();
  }
  
  @Override
  public boolean setFocus()
  //------------------------
  {
    // Guards against calls before the boxes exist, such as during construction.
    if (boxes != null && boxes.length > 0 && boxes[0] != null)
      return boxes[0].setFocus();
    return false;
  }
}
