/*
 * An abstract multi-page dialog. Subclasses supply the pages through getPages, prepare each page
 * in readyPage just before it is shown, and decide in finishWizard whether the last step may close
 * the dialog. The constructor calls getPages and getTitles, so these run before the subclass's own
 * constructor body and field initializers. setPage is the single route for changing pages: it
 * updates currentPage, calls readyPage, switches the overlay, and rebuilds the button state and
 * the bold step list. Back, Next and Cancel button events, and the window-close event, are linked
 * by method name to the private handlers.
 */
package com.selsavio.util.gui;

import buoy.event.CommandEvent;
import buoy.event.WindowClosingEvent;
import buoy.widget.BButton;
import buoy.widget.BDialog;
import buoy.widget.BFrame;
import buoy.widget.BLabel;
import buoy.widget.BSeparator;
import buoy.widget.ExplicitContainer;
import buoy.widget.FormContainer;
import buoy.widget.LayoutInfo;
import buoy.widget.OverlayContainer;
import buoy.widget.WidgetContainer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JDialog;

/**
 * A multi-page dialog that guides the user through a 
 * complex user process.
 * 
 * The pages are progressed through with next, previous, finish and cancel buttons.
 * 
 */
public abstract class SWizard extends BDialog
//===========================================
{
  private FormContainer mainContent;
  private OverlayContainer pageOverlay;
  private WidgetContainer[] pages;
  private String[] pageTitles = null;
  
  /**
   * Read during this constructor, in setBounds and in the step label height, before any subclass
   * initializer runs.
   */
  protected Rectangle SIZE = new Rectangle(0, 0, 500, 380);
  
  private BButton prevButton, nextButton, cancelButton;
  private int currentPage = 0;
  private ExplicitContainer stepList;
  private BLabel stepLabel;
  private SBResourceIconLabel stepListGraphic;
  protected BLabel lowerLeftLabel, lowerMiddleLabel;
  
  public SWizard(BFrame iconSource, String title, boolean modal)
  //------------------------------------------------------------
  { this(iconSource, title, modal, true); }

  /**
   * With ready false, page 0 is visible from initOverlay but readyPage is not called; the subclass
   * must call setPage(0) itself.
   */
  protected SWizard(BFrame iconSource, String title, boolean modal, boolean ready)
  //------------------------------------------------------------------------------
  {
    super(title);

    // Closing the window goes through cancelPressed, which only hides the dialog.
    addEventLink(WindowClosingEvent.class, this, "cancelPressed");
    
    // A null entry is rejected with its index, because the overlay and navigation index straight
    // into this array.
    pages = getPages();
    for (int i = 0; i < pages.length; ++i)
      if (pages[i] == null)
        throw new IllegalArgumentException("Page " + i + " is null.");
    
    initUI();

    setContent(mainContent);

    // Fetched after pages is set, since the default getTitles sizes its result from pages.
    pageTitles = getTitles();
    
    if (ready)
        setPage(0);
    
    setResizable(false);
    setBounds(SIZE);
    ((JDialog)getComponent()).setLocationRelativeTo(null);
    layoutChildren();
  }

  
  /**
   * Readies and shows the given page, updating the navigation
   * buttons and the step list.
   * @param pageNumber
   */
  protected final void setPage(int pageNumber)
  //------------------------------------------
  {
    // Assigned before readyPage, so getCurrentPage inside readyPage already returns the new page.
    currentPage = pageNumber;
    readyPage(pageNumber);
    
    pageOverlay.setVisibleChild(pageNumber);
    prevButton.setEnabled(pageNumber > 0);
    // The next button becomes Finish on the last page, and goToNextPage then calls finishWizard.
    nextButton.setText(pageNumber < pages.length-1 ? "Next > " : "Finish");
    String stepText = "<html>";
    // With titles Step 1, Step 2, Step 3 and page 1, the label reads "Step 1", then "Step 2" in
    // bold, then "Step 3", one per line. Only as many lines as titles are listed.
    for (int p = 0; p < pageTitles.length; p++) {
        if (p == pageNumber)
            stepText += "<b>" + pageTitles[p]+"</b><br>";
        else
            stepText += "" + pageTitles[p]+"<br>";
    }
    stepText += "</ul></html>";
    stepLabel.setText(stepText);
  }
  
  /**
   * Creates and intializes all of the graphical components of 
   * the wizard.
   */
  
  private final void initUI()
  //-------------------------
  {  
    // Five columns, where only column 1 takes extra width, and three rows, where only row 0 takes
    // extra height. Row 0 holds the step list and the page overlay spanning columns 1 to 4, row 1
    // the separator across all five, and row 2 the labels and buttons.
    mainContent = new FormContainer(new double[] {0, 1, 0, 0, 0}, new double[] {1, 0, 0});
    
    prevButton = new BButton(" < Back");
    prevButton.addEventLink(CommandEvent.class, this, "backPressed");
    
    nextButton = new BButton("Next > ");
    nextButton.addEventLink(CommandEvent.class, this, "nextPressed");
    
    cancelButton = new BButton("Cancel");
    cancelButton.addEventLink(CommandEvent.class, this, "cancelPressed");
    
    initStepList();
    mainContent.add(stepList, 0, 0);
    mainContent.setChildLayout(stepList,
        new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.VERTICAL, new Insets(0,0,0,0), 
            new Dimension(5, 0)));

    initOverlay();    
    mainContent.add(pageOverlay, 1, 0, 4, 1);
    
    mainContent.setChildLayout(pageOverlay,
        new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.BOTH, new Insets(0,0,0,0), null));
    
    BSeparator lowerDivider = new BSeparator();
    mainContent.add(lowerDivider, 0, 1, 5, 1);
    mainContent.setChildLayout(lowerDivider, 
        new LayoutInfo(LayoutInfo.NORTH, LayoutInfo.HORIZONTAL, new Insets(0,0,0,0), null));
    
    lowerLeftLabel = new BLabel();
    mainContent.add(lowerLeftLabel, 0, 2);
    
    lowerMiddleLabel = new BLabel();
    mainContent.add(lowerMiddleLabel, 1, 2);
    mainContent.setChildLayout(lowerMiddleLabel,
        new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE, new Insets(2,0,0,0), null));
    
    mainContent.add(prevButton, 2, 2);
    mainContent.setChildLayout(prevButton,
        new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE, new Insets(10,0,10,0), null));
    
    mainContent.add(nextButton, 3, 2);
    
    mainContent.setChildLayout(nextButton,
        new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE, new Insets(10,2,10,0), null));

    mainContent.add(cancelButton, 4, 2);
    
    mainContent.setChildLayout(cancelButton,
        new LayoutInfo(LayoutInfo.NORTHWEST, LayoutInfo.NONE, new Insets(10,8,10,10), null));
  }
  
  private final void initStepList()
  //-------------------------------
  {
    stepList = new ExplicitContainer();
    stepLabel = new BLabel();
    stepLabel.setAlignment(BLabel.NORTHWEST);
    Font stepFont = new Font("SansSerif", Font.PLAIN, 14);
    stepLabel.setFont(stepFont);
    // The label height follows SIZE; with the default height 380 it is 250 pixels.
    stepList.add(stepLabel, new Rectangle(14, 40, 120, SIZE.height-130));
    stepList.setBackground(new Color(204, 204, 152));
    
    String source = "/com/selsavio/images/wizards/side.jpg";
    stepListGraphic = new SBResourceIconLabel(source);
    stepListGraphic.setAlignment(BLabel.SOUTH);
    Rectangle bounds = new Rectangle(2, 10, 140, 268);
    // ExplicitContainer places each child at its own rectangle, so the graphic and the label
    // overlap at fixed positions.
    stepList.add(stepListGraphic, bounds);
  }
  
  private final void initOverlay()
  //------------------------------
  {
    pageOverlay = new OverlayContainer();
        
    for (int i = 0; i < pages.length; i++)
      pageOverlay.add(pages[i], i);

    // Page 0 shows even before any setPage call.
    pageOverlay.setVisibleChild(0);
  }
  
  private final void backPressed()
  //------------------------------
  { goToPreviousPage(); }
  
  public void goToPreviousPage()
  //------------------------------
  {
    // The pre-decrement already moves currentPage; setPage then assigns the same value and does
    // the rest of the update.
    if (currentPage > 0)
        setPage(--currentPage);
  }

  private final void nextPressed()
  //------------------------------
  { goToNextPage(); }
  
  public void goToNextPage()
  //------------------------------
  {
      // On the last page, a false result from finishWizard keeps the dialog open on that page.
      if (currentPage < pages.length - 1)
        setPage(++currentPage);
      else {
          if(!finishWizard()) return;
        setVisible(false);
      }
  }
  
  /**
   * Hides the dialog without calling back into the subclass.
   */
  private void cancelPressed()
  //--------------------------
  { setVisible(false); }
  
  protected final int getCurrentPage()
  //---------------------------------
  { return currentPage; }

  protected abstract WidgetContainer[] getPages();
  
  /**
   * The default titles are "Step 1" through "Step n", one per page.
   */
  protected String[] getTitles()
  //-----------------------------
  {
    String[] r = new String[pages.length];
    for (int i = 0; i < pages.length; ++i)
        r[i] = "Step " + (i+1);
    return r;
  }

  /**
   * setPage later re-enables Back according to the page but never touches Next, so Next stays as
   * set here.
   */
  public void setNavigationEnabled(boolean enabled)
  //-----------------------------------------------
  {
      prevButton.setEnabled(enabled);
      nextButton.setEnabled(enabled);
  }
  
  /**
   * Called from setPage before the page is made visible.
   */
  protected abstract void readyPage(int pageNumber);
  /**
   * Finishes the process. If true is returned the wizard is hidden;
   * if false is returned it stays open.
   */
  protected abstract boolean finishWizard();
}
