/*
 * Swing radio button whose eight constructors each pass their arguments to JRadioButton, then set
 * MainFrame.DEFAULT_FONT and clear the background.
 */
package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

public class SRadioButton extends JRadioButton
{
  /**
   * JRadioButton is Serializable, so a fixed id keeps the serialized form from depending on a
   * computed default.
   */
  private static final long serialVersionUID = 1L;

  public SRadioButton()
  {
    super();
    // Set after the superclass constructor has installed the look-and-feel font, so DEFAULT_FONT
    // replaces it.
    super.setFont(MainFrame.DEFAULT_FONT);
    // With a null background, Swing takes the color from the parent container.
    setBackground(null);
  }

  public SRadioButton(Icon icon)
  {
    super(icon);
    super.setFont(MainFrame.DEFAULT_FONT);
    setBackground(null);
  }

  public SRadioButton(Action action)
  {
    super(action);
    super.setFont(MainFrame.DEFAULT_FONT);
    setBackground(null);
  }

  public SRadioButton(String text)
  {
    super(text);
    super.setFont(MainFrame.DEFAULT_FONT);
    setBackground(null);
  }

  public SRadioButton(Icon icon, boolean selected)
  {
    super(icon, selected);
    super.setFont(MainFrame.DEFAULT_FONT);
    setBackground(null);
  }

  public SRadioButton(String text, boolean selected)
  {
    super(text, selected);
    super.setFont(MainFrame.DEFAULT_FONT);
    setBackground(null);
  }

  public SRadioButton(String text, Icon icon)
  {
    super(text, icon);
    super.setFont(MainFrame.DEFAULT_FONT);
    setBackground(null);
  }

  public SRadioButton(String text, Icon icon, boolean selected)
  {
    super(text, icon, selected);
    super.setFont(MainFrame.DEFAULT_FONT);
    setBackground(null);
  }
}
