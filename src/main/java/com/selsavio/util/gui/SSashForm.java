package com.selsavio.util.gui;

import com.selsavio.base.Application;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.ui.Colors;
import com.selsavio.util.SUtility;

import java.util.ArrayList;
import java.util.HashMap;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

public class SSashForm extends SashForm
{
  private final Callback sashPaintCallback;
  private ArrayList<Sash> hookedSashes = new ArrayList<Sash>();
  private final String identifier;
  private final Callback memorizeCallback;
  private boolean sashDrawn = false;

  /**
   * Instantiates a SASH_WIDTH-wide SashForm that will automatically have
   * sashes that are colored to match the Application color theme.
   * The sash will also keep track of it's dimensions within the Preferences and
   * can restore previous width settings. Note that you must pass in
   * an identifier for this to happen.
   * @param identifier The unique identifier for this sashform.
   * @param parent The parent composite to attach this sashform to.
   * @param style The SWT style to bitwise-or with SWT.HORIZONTAL or
   *        SWT.VERTICAL
   */
  public SSashForm(String identifier, Composite parent, int style)
  {
    super(parent, style);

    this.identifier = identifier;

    // Sashes are one pixel wide.
    SASH_WIDTH = 1;
    // One listener instance of each kind is shared by every sash.
    this.sashPaintCallback = new Callback(this, "doSashRepaint");
    this.memorizeCallback = new Callback(this, "memorize");
    
    // Repaint the sashes once the shell has first been painted to put the
    // SASH_COLOR on top of the underlying color.
    addListener(SWT.Paint, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        // One-shot: after the first paint that finds a sash, later paints skip the redraw.
        if (SSashForm.this.sashDrawn)
          return;
        
        for (Control c : getChildren())
          if (c instanceof Sash)
          {
            c.redraw();
            SSashForm.this.sashDrawn = true;
          }
      }
    });
  }

  /**
   * Memorizes and stores the sash ratios of this form in the Preferences.
   */
  private void memorize()
  {
    // Null identifiers don't count
    if (this.identifier == null)
      return;
    
    // Nothing is stored or restored during early startup.
    if (Application.getRunStage() == Application.Stage.EARLY_STARTUP)
      return;
    
    @SuppressWarnings("unchecked")
    HashMap<String, Integer[]> weightsMap = (HashMap<String, Integer[]>) Preferences.getInstance().getValue(RegistryKey.SASH_FORM_MEMORY);
    Integer[] storeWeights = SUtility.toIntegerArray(getWeights());
    weightsMap.put(this.identifier, storeWeights);
    // The whole map is written back, keeping entries for other identifiers.
    Preferences.put(RegistryKey.SASH_FORM_MEMORY, weightsMap);
  }
  
  /**
   * Restores the weights memorized for this form's identifier, if there are any.
   */
  public void restoreWeights()
  {
    // Null identifiers don't count
    if (this.identifier == null)
      return;
    
    if (Application.getRunStage() == Application.Stage.EARLY_STARTUP)
      return;
    
    @SuppressWarnings("unchecked")
    HashMap<String, Integer[]> weightsMap = (HashMap<String, Integer[]>) Preferences.getInstance().getValue(RegistryKey.SASH_FORM_MEMORY);
    Integer[] weights = weightsMap.get(this.identifier);
    if (weights != null)
      setWeights(SUtility.toIntArray(weights));
  }

  private void doSashRepaint(Event e)
  {
    if (isDisposed())
      return;

    PaintEvent pe = new PaintEvent(e);
    GC gc = pe.gc;
    gc.setAdvanced(true);

    Sash sash = (Sash) e.widget;
    Rectangle bounds = sash.getBounds();
    // Sash bounds are relative to the form, and the GC paints in the sash's own coordinates, so
    // the origin is reset to fill the entire sash.
    bounds.x = 0;
    bounds.y = 0;

    // Fill
    gc.setBackground(Colors.getInstance().SASH_COLOR);
    gc.fillRectangle(bounds);
  }

  @Override
  public Control[] getChildren()
  {
    // Each sash gets its listeners once. The tracked list is rebuilt on every call, so disposed
    // sashes drop out.
    Control[] r = super.getChildren();

    // Hook up any newly-created sash
    ArrayList<Sash> newlyHooked = new ArrayList<Sash>();
    
    for (Control child : r)
      if (child instanceof Sash)
      {
        newlyHooked.add((Sash) child);
        
        // Selection fires when a sash is dragged, which triggers memorize().
        if (!this.hookedSashes.contains((Sash) child))
        {
          // Paint callback
          child.addListener(SWT.Paint, this.sashPaintCallback);
          
          // Memorization
          child.addListener(SWT.Selection, this.memorizeCallback);
        }
      }
    
    this.hookedSashes = newlyHooked;

    return r;
  }
  /*
   * Turn off checkSubclass stuff so we can extend every widget
   */
  protected void checkSubclass()
  {
  }
}
