/*
 * Asks for a part number and a quantity; open blocks in its own event loop until the shell is
 * disposed, after which the caller reads selectedId and selectedQuantity. Add Item, which is also
 * the default button so Enter triggers it, copies the text field and spinner into those fields
 * before disposing. Escape or closing the window disposes without copying, which leaves the empty
 * id and quantity 1. The part-number field offers code completion from
 * ProductContentProposalProvider, and an accepted proposal replaces the field's text.
 */
package com.selsavio.ui.createorder;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that allows user to select a part number and quantity.
 */
public class SelectPartNumberShell extends Shell
{
  private static Logger             log       = Logger.getLogger(SelectPartNumberShell.class);
  
  /**
   * Stays empty unless Add Item was pressed with text in the field.
   */
  protected String                  selectedId       = "";
  
  /**
   * Starts at 1, the same as the spinner's minimum.
   */
  protected int                     selectedQuantity = 1;
  
  private Spinner                   quantitySpinner;

  private Text                      partNumberText;

  private Button                    addItemButton;

  /**
   * Launch the application.
   * 
   * @param args
   */
  public static void main(String[] args)
  {
    try
    {
      Display display = Display.getDefault();
      SelectPartNumberShell shell = new SelectPartNumberShell(display.getActiveShell(), SWT.SHELL_TRIM);
      shell.open();
      shell.layout();
      while (!shell.isDisposed())
      {
        if (!display.readAndDispatch())
        {
          display.sleep();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Create the shell.
   * 
   * @param shell
   */
  public SelectPartNumberShell(Shell shell, int style)
  {
    super(shell, style);
    // Contents are created before the layout is set and pack runs, so pack sizes the shell to
    // them, and the listeners below need addItemButton and partNumberText to exist.
    createContents();
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginWidth = 15;
    gridLayout.marginHeight = 15;
    setLayout(gridLayout);
    pack();
    // Closing the window goes through doCancel, so the results keep their initial values.
    Callback.add(this, SWT.Close, this, "doCancel");
    Callback.add(this, SWT.KeyDown, this, "handleKeyDown");
    Callback.add(addItemButton, SWT.Selection, this, "doAdd");
    
    ContentProposalAdapter p = new ContentProposalAdapter(partNumberText, new TextContentAdapter(), new ProductContentProposalProvider(), null, null);
    p.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
  }
  
  private void handleKeyDown(Event e)
  {
    // Character 27 is the Escape key.
    if (e.character == 27)
    {
      doCancel();
    }
  }
  
  private void doCancel()
  {
    // Does nothing once the shell is already disposed.
    if (this.isDisposed())
    {
      return;
    }
    else
    {
      this.dispose();
    }
  }
  
  private void doAdd()
  {
    if (this.isDisposed())
    {
      return;
    }
    else
    {
      // Values are copied out before dispose, because the widgets cannot be read afterwards.
      this.selectedId = partNumberText.getText();
      this.selectedQuantity = quantitySpinner.getSelection();
      this.dispose();
    }
  }
  
  @Override
  public void open()
  {
    super.open();
    // The shell is brought to the front and focus goes to the part-number field, so typing starts
    // there.
    super.forceActive();
    partNumberText.forceFocus();
    // This loop is what makes open block until the shell is disposed by Add Item, Escape or
    // closing.
    while (!this.isDisposed())
    {
      if (!this.getDisplay().readAndDispatch())
      {
        this.getDisplay().sleep();
      }
    }
  }

  /**
   * Create contents of the shell.
   */
  protected void createContents()
  {
    setText("Add Item Dialog");
    Label enterAPartLabel = new Label(this, SWT.WRAP);
    enterAPartLabel.setLayoutData(new GridData());
    enterAPartLabel.setText("Enter a part number and quantity to add.");

    Composite composite = new Composite(this, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 4;
    composite.setLayout(gridLayout);

    Label partNumberLabel = new Label(composite, SWT.NONE);
    partNumberLabel.setText("Part Number: ");

    partNumberText = new Text(composite, SWT.BORDER);
    GridData gd_partNumberText = new GridData(SWT.FILL, SWT.CENTER, true, false);
    partNumberText.setLayoutData(gd_partNumberText);

    Label quantityLabel = new Label(composite, SWT.NONE);
    quantityLabel.setLayoutData(new GridData());
    quantityLabel.setText("Quantity");

    quantitySpinner = new Spinner(composite, SWT.BORDER);

    GridData gd_quantitySpinner = new GridData();
    quantitySpinner.setLayoutData(gd_quantitySpinner);
    // The quantity cannot go below 1; the maximum stays at the Spinner default of 100.
    quantitySpinner.setMinimum(1);

    addItemButton = new Button(this, SWT.NONE);
    // Enter in the shell triggers Add Item.
    setDefaultButton(addItemButton);

    GridData gd_addItemButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    addItemButton.setLayoutData(gd_addItemButton);
    addItemButton.setText("Add Item");

  }

  @Override
  protected void checkSubclass()
  {
    // Disable the check that prevents subclassing of SWT components
  }

  protected Text getPartNumberText()
  {
    return partNumberText;
  }

  protected Spinner getQuantitySpinner()
  {
    return quantitySpinner;
  }
}
