/*
 * Shows an SWT MessageBox with a title, a word-wrapped message, an icon and a set of buttons, and
 * runs it on the SWT thread either blocking or in the background. The constructor folds the Icon
 * and Options flags into one style value. open() picks a parent shell, builds the box, and stores
 * the button the user pressed in returnValue. The static helpers build one dialog each with a
 * localized title. Only when waitForDismissal is true does getReturnValue reliably hold the user's
 * answer after open() returns; otherwise it stays ANSWER_OK until the box closes.
 */
package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.localization.Locale;
import com.selsavio.util.SUtility;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Wrapper for SWT standard dialogues to work asynchronously
 * with a normal Swing interface.
 *
 */
public class SStandardDialog
//====================
{
  
  /**
   * Line width handed to SUtility.wordWrap when the constructor prepares the message.
   */
  private static final int MAX_WIDTH = 55; 
  
  /**
   * These bit positions equal SWT.OK, SWT.YES, SWT.NO, SWT.CANCEL, SWT.ABORT, SWT.RETRY and
   * SWT.IGNORE, so the same values act as MessageBox style bits in Options and as results of
   * MessageBox.open.
   */
  public static final int 
    ANSWER_YES = 1 << 6,
    ANSWER_NO = 1 << 7,
    ANSWER_OK = 1 << 5,
    ANSWER_CANCEL = 1 << 8,
    ANSWER_ABORT = 1 << 9,
    ANSWER_RETRY = 1 << 10,
    ANSWER_IGNORE = 1 << 11; 
  
  /**
   * Each constant carries the SWT icon style bit that the constructor ORs into the dialog style.
   */
  public enum Icon
  //--------------
  {
    QUESTION(SWT.ICON_QUESTION),
    INFO(SWT.ICON_INFORMATION),
    WARNING(SWT.ICON_WARNING),
    ERROR(SWT.ICON_ERROR); 

    final int swtFlag;
    Icon(int swtFlag)
    //---------------
    { this.swtFlag = swtFlag; }
  };
  
  /**
   * Each constant is the OR of its button bits; for example YES_NO is 64 | 128 = 192.
   */
  public enum Options
  //-----------------
  {
    OK(ANSWER_OK),
    OK_CANCEL(ANSWER_OK | ANSWER_CANCEL),
    YES_NO(ANSWER_YES | ANSWER_NO),
    YES_NO_CANCEL(ANSWER_YES | ANSWER_NO | ANSWER_CANCEL),
    RETRY_CANCEL(ANSWER_RETRY | ANSWER_CANCEL),
    ABORT_RETRY_IGNORE(ANSWER_ABORT | ANSWER_RETRY | ANSWER_IGNORE);

    final int swtFlag;
    Options(int swtFlag)
    //------------------
    { this.swtFlag = swtFlag; }
  };

  private final String title, message;
  private final int style;
  private final boolean waitForDismissal;
  
  /**
   * Starts as ANSWER_OK and is overwritten on the SWT thread by the value MessageBox.open returns.
   */
  private int returnValue;
  
  public SStandardDialog(String title, String message, Icon icon, Options options, boolean waitForDismissal)
  //--------------------------------------------------------------------------------------------------------
  {
    this.title = title;
    this.message = SUtility.wordWrap(message, MAX_WIDTH);
    // For example Icon.QUESTION with Options.YES_NO gives SWT.ICON_QUESTION | 192 as the style.
    this.style = icon.swtFlag | options.swtFlag;
    this.waitForDismissal = waitForDismissal;
    this.returnValue = ANSWER_OK;
  }  
  
  public static void displayErrorDialog(final String message)
  //---------------------------------------------------------
  { displayErrorDialog(message, false); };
  
  public static void displayErrorDialog(final String message, final boolean waitForDismissal)
  //------------------------------------------------------------------------------------------
  { 
    SStandardDialog dlg = new SStandardDialog(Locale.getString("DIALOG_ERROR_TITLE"), message, 
        Icon.ERROR, Options.OK, waitForDismissal);
    dlg.open(); 
  }
  
  public static void displayMessageDialog(final String message, final boolean waitForDismissal)
  //------------------------------------------------------------------------------------------
  { 
    SStandardDialog dlg = new SStandardDialog(Locale.getString("DIALOG_MESSAGE_TITLE"), message, 
        Icon.INFO, Options.OK, waitForDismissal);
    dlg.open(); 
  }
  
  public static void displayWarningDialog(final String message, final boolean waitForDismissal)
  //------------------------------------------------------------------------------------------
  { 
    SStandardDialog dlg = new SStandardDialog(Locale.getString("DIALOG_WARNING_TITLE"), message, 
        Icon.WARNING, Options.OK, waitForDismissal);
    dlg.open(); 
  }
  
  /**
   * Always waits for dismissal, so the returned value is the button ID the user chose; compare it
   * with ANSWER_YES or ANSWER_NO.
   */
  public static int displayConfirmDialog(final String message)
  //----------------------------------------------------
  { 
    SStandardDialog dlg = new SStandardDialog(Locale.getString("DIALOG_CONFIRM_TITLE"), message, 
        Icon.QUESTION, Options.YES_NO, true);
    dlg.open(); 
    return dlg.getReturnValue();
  }
  
  public int getReturnValue()
  //-------------------------
  { return returnValue; }
  
  public void open()
  //----------------
  { open(null); }
  
  /**
   * Parent lookup order: the given shell, then the display's active shell, then the main frame's
   * shell. A disposed shell is dropped in favour of a temporary one.
   */
  public void open(final Shell parent)
  //----------------------------------
  {
    Runnable run = new Runnable() { 
      public void run() {
        Shell shell;
        if (parent != null)
          shell = parent;
        else
          shell = SwtThread.getDisplay().getActiveShell();
        if (shell == null)
          shell = MainFrame.getShell();
        if (shell.isDisposed())
          shell = null;

        // A shell created here has no other owner, so it is disposed once the box closes.
        boolean tempShell = false;
        if (shell == null) {
          tempShell = true;
          shell = new Shell();
        }
        // APPLICATION_MODAL is added only for blocking dialogs; background dialogs get no modality
        // flag.
        MessageBox box = new MessageBox(shell, style | (waitForDismissal ? SWT.APPLICATION_MODAL : SWT.NONE));
        box.setText(title);
        box.setMessage(message);
        // Runs on the SWT thread, so with asyncExec a caller reading getReturnValue right after
        // open() still sees the initial ANSWER_OK.
        returnValue = box.open();
        if (tempShell)
          shell.dispose();
      }};
    // syncExec blocks the calling thread until the box is dismissed; asyncExec returns at once.
    if (waitForDismissal)
      SwtThread.syncExec(run);
    else
      SwtThread.asyncExec(run);
  }
}
