/*
 * Extends JButton only to apply MainFrame.DEFAULT_FONT when a button is made, so every button made
 * this way shares the application font.
 */
package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;

import javax.swing.JButton;

/**
 * Drop-in replacement for JButton that sets the default application font.
 */
public class SButton extends JButton
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a button with text.
   * @param text The text of the button.
   */
  public SButton(String text)
  {
    super(text);
    // The font is set after the super constructor so it replaces the look-and-feel default.
    super.setFont(MainFrame.DEFAULT_FONT);
  }
}
