package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;
import com.selsavio.config.Preferences;
import com.selsavio.ui.messageconsole.LinkHandler;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is the replacement for the MessageDialog class that
 * also has the capability to include a "Check not to give us the same
 * message again".
 */
public class SMessageDialog extends Dialog
{
  /**
   * Fields are set up by initWidgets(), which runs only when the dialog is not suppressed.
   */
  private Display display;
  private Shell shell;
  private Button check;
  private String title;
  private String message;
  private String[] options;
  private String disableName;
  private int dialogType;
  /**
   * Set to -1 by open(), so open() returns -1 if the window is closed without a button press.
   */
  private int responseValue;

  /**
   * <code>SMessageDialog</code> constructor.
   * @param parent The <code>Shell</code> to base this off of.
   * @param title The title to give the dialog.
   * @param message The message text to display.
   * @param options An array of string objects that the user can choose from.
   * @param disableName If non-null, a check-box is displayed so that the user
   * can disable this dialog in the future; the name is the preference key under
   * which that choice is stored. Note that when this hidden mode is active,
   * open() will return -1.
   * @param dialogType One of SWT's icon constants, such as SWT.ICON_WARNING.
   */
  public SMessageDialog(Shell parent, String title, String message, String[] options,
                        String disableName, int dialogType)
  {
    this(parent, title, message, options, disableName, dialogType, true);
  }
  
  /**
   * <code>SMessageDialog</code> constructor.
   * @param parent The <code>Shell</code> to base this off of.
   * @param title The title to give the dialog.
   * @param message The message text to display.
   * @param options An array of string objects that the user can choose from.
   * @param disableName If non-null, a check-box is displayed so that the user
   * can disable this dialog in the future; the name is the preference key under
   * which that choice is stored. Note that when this hidden mode is active,
   * open() will return -1.
   * @param dialogType One of SWT's icon constants, such as SWT.ICON_WARNING.
   * @param modal Whether or not we want the dialog to be modal.
   */
  public SMessageDialog(Shell parent, String title, String message, String[] options,
                        String disableName, int dialogType, boolean modal)
  {
    // APPLICATION_MODAL is added only when modal is true. ON_TOP is always applied.
    super(parent, SWT.DIALOG_TRIM|(modal?SWT.APPLICATION_MODAL:SWT.NONE)|SWT.ON_TOP);
    
    this.title = title;
    this.message = message;
    this.options = options;
    this.disableName = disableName;
    this.dialogType = dialogType;
  }

  /**
   * When one of the buttons is clicked.
   * @param event The <code>Event</code> object.
   */
  private void doButtonPress(Event event)
  {
    // The field check exists only when disableName is non-null, so the null test must come first.
    if (disableName != null && check.getSelection())
      Preferences.getInstance().setDialogOption(disableName, "true");
    
    // This is the option index stored on the button by initWidgets(), and it becomes the return
    // value of open().
    responseValue = (Integer) event.widget.getData();
    // Disposing the shell ends the event loop in open().
    shell.dispose();
  }
  
  /**
   * When a link inside this dialog was clicked.
   * @param e The <code>Event</code> object.
   */
  private void doLinkClicked(Event e)
  {
    new LinkHandler().handleLink(e.text);
  }

  /**
   * Creates the shell and all widgets of the dialog.
   */
  private void initWidgets()
  {
    display = getParent().getDisplay();
    shell = new Shell(getParent(), getStyle());
    shell.setText(this.title);
    shell.setImage(MainFrame.getIcon());
    
    // --- Form Layout ---------------------------------------------------------------------
    FormLayout layout = new FormLayout();
    layout.marginHeight = Native.V_MARGIN;
    layout.marginWidth = Native.H_MARGIN;
    layout.spacing = Native.V_SPACING;
    shell.setLayout(layout);
    
    // --- Icon and label ---
    
    // Composite to hold it all
    Composite iconAndDesc = new Composite(shell, SWT.NONE);
    FormData data = new FormData();
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    data.top = new FormAttachment(0);
    iconAndDesc.setLayoutData(data);
    
    // Grid layout on this composite
    GridLayout compLayout = new GridLayout(2, false);
    compLayout.marginWidth = 0;
    compLayout.marginHeight = 0;
    compLayout.horizontalSpacing = Native.H_MARGIN;
    iconAndDesc.setLayout(compLayout);
    
    Label icon = new Label(iconAndDesc, SWT.CENTER);
    // dialogType is used directly as a system image id, so it must be one of the SWT.ICON_*
    // constants.
    icon.setImage(display.getSystemImage(this.dialogType));
    GridData iconData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
    iconData.widthHint = Native.DIALOG_ICON_SIZE;
    iconData.heightHint = Native.DIALOG_ICON_SIZE;
    icon.setLayoutData(iconData);
    
    // --- Description field ---
    Link description = new Link(iconAndDesc, SWT.WRAP);
    description.setText(this.message);
    GridData labelData= new GridData(SWT.LEFT, SWT.TOP, true, false);
    // A fixed width hint makes the SWT.WRAP link wrap long messages instead of widening the shell.
    labelData.widthHint = 320;
    description.setLayoutData(labelData);

    // --- Show dialog checkbox ---
    if (this.disableName != null)
    {
      // Place a filler label here
      new Label(iconAndDesc, SWT.NONE);

      // The actual checkbox
      this.check = new Button(iconAndDesc, SWT.CHECK);
      // Any other dialog type, such as SWT.ICON_ERROR, leaves the checkbox without text.
      if (this.dialogType == SWT.ICON_QUESTION)
        this.check.setText("Don't ask this question again");
      else if (this.dialogType == SWT.ICON_INFORMATION)
        this.check.setText("Don't show this message again");
      else if (this.dialogType == SWT.ICON_WARNING)
        this.check.setText("Don't show this warning again");
      
      GridData gdata = new GridData();
      gdata.horizontalAlignment = SWT.FILL;
      gdata.grabExcessHorizontalSpace = true;
      this.check.setLayoutData(gdata);
    }

    // --- Dialog buttons ---------------------------------------------------------
    Composite buttonComp = new Composite(shell, SWT.NONE);
    // Four columns: a fifth option starts a second row of buttons.
    GridLayout buttonLayout = new GridLayout(4, false);
    buttonLayout.horizontalSpacing = Native.H_SPACING;
    buttonLayout.verticalSpacing = 0;
    buttonLayout.marginWidth = 0;
    buttonLayout.marginHeight = 0;
    buttonComp.setLayout(buttonLayout);
    
    for (int i=0; i<this.options.length; i++)
    {
      Button newB = new Button(buttonComp, SWT.PUSH);
      newB.setText(this.options[i]);
      // The index is boxed to Integer and cast back in doButtonPress.
      newB.setData(i);
      GridData gData = new GridData();
      gData.widthHint = Native.BUTTON_SML;
      newB.setLayoutData(gData);
      // The handler is named by a string, so renaming doButtonPress or doLinkClicked means
      // changing these strings too.
      Callback.add(newB, SWT.Selection, this, "doButtonPress");
    }
    
    // Listen for links
    Callback.add(description, SWT.Selection, this, "doLinkClicked");
    
    // --- Finalize ------------------------------------------------------------------------
    data = new FormData();
    // Buttons sit below the message block, aligned to the right edge.
    data.top = new FormAttachment(iconAndDesc);
    data.right = new FormAttachment(100);
    buttonComp.setLayoutData(data);
    
    // The shell is packed before centering so its final size is known.
    shell.pack(true);
    SUtility.centerShellRelative(shell, getParent());
  }

  /**
   * Opens the dialog.
   * @return Whatever option the user chose.
   */
  public int open()
  {
    // -1 unless a button is pressed; when the dialog is suppressed, no shell is created.
    this.responseValue = -1;
    setVisible(true);

    // A nested event loop that blocks until a button press disposes the shell. It is skipped when
    // shell is null.
    while (shell != null && !shell.isDisposed())
      if (!display.readAndDispatch())
        display.sleep();

    return getResponse();
  }
  
  /**
   * Make this dialog visible.
   * @param visible Whether or not the dialog should be visible.
   */
  public void setVisible(boolean visible)
  {
    if (visible)
    {
      // Only show the dialog if it hasn't been made invisible in the past
      String val = Preferences.getInstance().getDialogOption(this.disableName);
      // "true" is the value doButtonPress stores when the checkbox was ticked.
      if (val != null && val.equals("true"))
      {
        this.responseValue = -1;
        return;
      }
      
      initWidgets();
      shell.open();
    }
    else
    {
      // Disposing of the shell kills the modality block
      shell.setVisible(false);
      // The shell is nulled after dispose so isVisible() and the loop in open() treat the dialog
      // as closed.
      shell.dispose();
      shell = null;
    }
  }

  /**
   * Get the last response from the dialog.
   * @return The index of the last chosen option, or -1 if the dialog was
   * suppressed by the user's earlier choice or closed without choosing an option.
   */
  public int getResponse()
  {
    return this.responseValue;
  }

  /**
   * Get whether or not the dialog is visible.
   * @return True if we're visible, false otherwise.
   */
  public boolean isVisible()
  {
    return (shell != null) && !shell.isDisposed() && shell.isVisible();
  }
}
