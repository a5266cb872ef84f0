/*
 * A JTextArea whose every constructor passes its arguments to the matching JTextArea constructor
 * and then calls initialize. As a result, each instance starts with MainFrame.DEFAULT_FONT.
 */
package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;

import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * Text-area component.
 */
public class STextArea extends JTextArea
//======================================
{
    private static final long serialVersionUID = 1L;

    public STextArea()
  //---------------------
  { initialize(); }
  
  public STextArea(String text)
  //------------------------------
  {
    super(text);
    initialize();
  }
  
  public STextArea(int rows, int columns)
  //-------------------------------------
  {
    super(rows, columns);
    initialize();
  }
  
  public STextArea(String text, int rows, int columns)
  //--------------------------------------------------
  {
    super(text, rows, columns);
    initialize();
  }
  
  public STextArea(Document doc)
  //----------------------------
  {
    super(doc);
    initialize();
  }
  
  public STextArea(Document doc, String text, int rows, int columns)
  //----------------------------------------------------------------
  {
    super(doc, text, rows, columns);
    initialize();
  }
  
  /**
   * Runs after the superclass constructor, so a later setFont call from the caller still replaces
   * this font.
   */
  private void initialize()
  //-----------------------
  {
    setFont(MainFrame.DEFAULT_FONT);
  }
}
