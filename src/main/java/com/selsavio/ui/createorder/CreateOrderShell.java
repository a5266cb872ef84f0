/*
 * Builds the window for entering a one-off order: a ship-to address, a primary ID, ship-via,
 * ship-type, package type and size choices, a weight, a table of items and a row of action
 * buttons. The constructor calls createContents first and then gives the shell its two-column
 * GridLayout. The children are created in pairs, with an icon or an empty Label in the left cell
 * and the content in the right cell. No listeners are attached and no combo items are added here;
 * the widgets are reached through getters, most protected and a few public. updateWeightLabelText
 * rewrites the unit label from the shared Preferences instance.
 */
package com.selsavio.ui.createorder;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.config.Preferences;
import com.selsavio.util.gui.SwtAddress;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The empty checkSubclass override below is what lets this class extend Shell.
 */
public class CreateOrderShell extends Shell {

  /**
   * Kept as fields with getters, unlike the package type, package size and primary ID labels,
   * which stay local to createContents.
   */
  private Label shipTypeLabel;
  private Label shipViaLabel;
  private Button helpButton;
  private Button closeButton;
  private Button createAndCloseButton;
  private Text weightText;
  private Combo packageSizeCombo;
  private Combo packageTypeCombo;
  private Combo shipTypeCombo;
  private Combo shipViaCombo;
  private TableViewer tableViewer;
  private Button removeItemButton;
  private Button addItemButton;
  private Button createButton;
  private Table table;
  private Text primaryIdText;
  /**
   * Address block shown under the title "Ship To"; it is placed in the left column of composite_4,
   * beside the details group.
   */
  private SwtAddress toAddress;
  private Button addressBookImportButton;
  private Label weightLabel;
  private Button weighButton;
  /**
   * Starts as "lbs" and is only replaced when updateWeightLabelText is called.
   */
  private Label weightUnitLabel;

  /**
   * Launch the application
   * @param args
   */
  public static void main(String args[]) {
    // Standalone launcher: builds the shell on the default display, opens it and runs the event
    // loop until the window closes.
    try {
      Display display = Display.getDefault();
      // getActiveShell returns null when no window of this display is active, so the shell is then
      // opened with no parent.
      CreateOrderShell shell = new CreateOrderShell(display.getActiveShell(), SWT.SHELL_TRIM);
      shell.open();
      shell.layout();
      // Each pass dispatches one pending event, and the thread sleeps when none is waiting; the
      // loop ends once the shell is disposed.
      while (!shell.isDisposed()) {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    } catch (Exception e) {
      // Any exception while building or running the window is printed, and main then returns.
      e.printStackTrace();
    }
  }

  /**
   * Create the shell
   * @param parent
   * @param style
   */
  @SuppressWarnings("nls")
  public CreateOrderShell(Shell parent, int style) {
    super(parent, style);
    // The window can't be shrunk below 800 by 500 pixels.
    setMinimumSize(new Point(800, 500));
    // The child widgets exist before the shell gets its layout; the GridLayout set below then
    // places them.
    createContents();
    
    GridLayout gridLayout = new GridLayout();
    gridLayout.horizontalSpacing = 10;
    // Two columns: the left cell of each row holds the icon or an empty filler Label, and the
    // right cell holds the content, so every row needs exactly two children in that order.
    gridLayout.numColumns = 2;
    gridLayout.marginWidth = 15;
    gridLayout.marginHeight = 15;
    setLayout(gridLayout);
    
    // Passing true flushes cached sizes, so the children are measured again under the new grid.
    layout(true);
  }
  
  @SuppressWarnings("nls")
  protected void createContents() {
    setText("Make A Label");
    
    // The icon takes the left cell of the first row, beside the introductory text.
    Label label = new Label(this, SWT.NONE);
    label.setImage(SWTResourceManager.getImage(CreateOrderShell.class, "Add.png"));
    
    Composite composite = new Composite(this, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    composite.setLayout(gridLayout);
    
    Label usingThisDialogLabel = new Label(composite, SWT.WRAP);
    // With SWT.WRAP and a grabbing FILL, the text wraps to the column width instead of widening
    // the window.
    usingThisDialogLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    usingThisDialogLabel.setText("Use this dialog to create new one-off orders for use in ReadyShipper. Just specify" +
    		" an order id and shipping address. You can also add items from your products screen. After you" +
    		" click create the order can be reviewed in the Order Inspector and shipped like normal.");
    // Empty filler for the left column, so composite_4 lands in the right column.
    new Label(this, SWT.NONE);
    
    Composite composite_4 = new Composite(this, SWT.NONE);
    composite_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    GridLayout gridLayout_3 = new GridLayout();
    gridLayout_3.marginWidth = 0;
    gridLayout_3.marginHeight = 0;
    gridLayout_3.numColumns = 2;
    composite_4.setLayout(gridLayout_3);
    
    toAddress = new SwtAddress(composite_4, "Ship To", true);
    toAddress.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
    
    Group detailsGroup = new Group(composite_4, SWT.NONE);
    detailsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    detailsGroup.setText("Details");
    GridLayout gridLayout_4 = new GridLayout();
    // Four columns per row: each label is followed by a control spanning three cells, except the
    // weight row, which uses one cell each for label, text, unit label and weigh button.
    gridLayout_4.numColumns = 4;
    detailsGroup.setLayout(gridLayout_4);
    
    Label primaryIdLabel = new Label(detailsGroup, SWT.NONE);
    primaryIdLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    primaryIdLabel.setText("Primary ID:");
    
    primaryIdText = new Text(detailsGroup, SWT.BORDER);
    GridData gd_orderIdText = new GridData(SWT.FILL, SWT.CENTER, false, false);
    gd_orderIdText.horizontalSpan = 3;
    primaryIdText.setLayoutData(gd_orderIdText);
    
    shipViaLabel = new Label(detailsGroup, SWT.NONE);
    shipViaLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    shipViaLabel.setText("Ship Via:");
    
    // READ_ONLY lets the user pick only from listed items, and none are added here, so the combo
    // stays empty until other code fills it.
    shipViaCombo = new Combo(detailsGroup, SWT.READ_ONLY);
    GridData gd_shipViaCombo = new GridData(SWT.FILL, SWT.CENTER, false, false);
    gd_shipViaCombo.horizontalSpan = 3;
    // The width hint sets a preferred width of 100; FILL still stretches the combo to the column
    // width.
    gd_shipViaCombo.widthHint = 100;
    shipViaCombo.setLayoutData(gd_shipViaCombo);
    
    shipTypeLabel = new Label(detailsGroup, SWT.NONE);
    shipTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    shipTypeLabel.setText("Ship Type:");
    
    shipTypeCombo = new Combo(detailsGroup, SWT.READ_ONLY);
    GridData gd_shipTypeCombo = new GridData(SWT.FILL, SWT.CENTER, false, false);
    gd_shipTypeCombo.horizontalSpan = 3;
    gd_shipTypeCombo.widthHint = 100;
    shipTypeCombo.setLayoutData(gd_shipTypeCombo);
    
    Label packageTypeLabel = new Label(detailsGroup, SWT.NONE);
    packageTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    packageTypeLabel.setText("Package Type:");
    
    packageTypeCombo = new Combo(detailsGroup, SWT.READ_ONLY);
    GridData gd_packageTypeCombo = new GridData(SWT.FILL, SWT.CENTER, false, false);
    gd_packageTypeCombo.horizontalSpan = 3;
    gd_packageTypeCombo.widthHint = 100;
    packageTypeCombo.setLayoutData(gd_packageTypeCombo);
    
    Label packageSizeLabel = new Label(detailsGroup, SWT.NONE);
    packageSizeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    packageSizeLabel.setText("Package Size:");
    
    packageSizeCombo = new Combo(detailsGroup, SWT.READ_ONLY);
    GridData gd_packageSizeCombo = new GridData(SWT.FILL, SWT.CENTER, false, false);
    gd_packageSizeCombo.horizontalSpan = 3;
    gd_packageSizeCombo.widthHint = 100;
    packageSizeCombo.setLayoutData(gd_packageSizeCombo);
    
    weightLabel = new Label(detailsGroup, SWT.NONE);
    weightLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    weightLabel.setText("Weight:");
    
    weightText = new Text(detailsGroup, SWT.BORDER);
    // Only the weight text grabs extra width, so the unit label and button keep their own sizes at
    // the end of the row.
    weightText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    
    weightUnitLabel = new Label(detailsGroup, SWT.NONE);
    weightUnitLabel.setText("lbs");
    
    weighButton = new Button(detailsGroup, SWT.FLAT);
    weighButton.setText("W");
    new Label(this, SWT.NONE);
    
    Group composite_2 = new Group(this, SWT.NONE);
    composite_2.setText("Included Items");
    composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout gridLayout_1 = new GridLayout();
    // Zero vertical spacing puts the add and remove buttons directly under the table.
    gridLayout_1.verticalSpacing = 0;
    composite_2.setLayout(gridLayout_1);
    
    // MULTI allows several rows to be selected at once, and FULL_SELECTION highlights the whole
    // row rather than the first cell.
    tableViewer = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
    table = tableViewer.getTable();
    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true);
    table.setLayoutData(gd_table);
    
    // Three columns, Part #, Quantity and Description, 100, 100 and 381 pixels wide.
    final TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
    newColumnTableColumn.setWidth(100);
    newColumnTableColumn.setText("Part #");
    
    final TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.NONE);
    newColumnTableColumn_1.setWidth(100);
    newColumnTableColumn_1.setText("Quantity");
    
    final TableColumn newColumnTableColumn_2 = new TableColumn(table, SWT.NONE);
    newColumnTableColumn_2.setWidth(381);
    newColumnTableColumn_2.setText("Description");
    
    Composite composite_3 = new Composite(composite_2, SWT.NONE);
    GridLayout gridLayout_2 = new GridLayout();
    gridLayout_2.horizontalSpacing = 0;
    gridLayout_2.marginHeight = 0;
    gridLayout_2.marginWidth = 0;
    // Equal-width columns give the add and remove buttons the same width.
    gridLayout_2.makeColumnsEqualWidth = true;
    gridLayout_2.numColumns = 2;
    composite_3.setLayout(gridLayout_2);
    
    addItemButton = new Button(composite_3, SWT.FLAT);
    addItemButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
    addItemButton.setImage(SWTResourceManager.getImage(CreateOrderShell.class, "Add15.png"));
    
    removeItemButton = new Button(composite_3, SWT.FLAT);
    removeItemButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
    removeItemButton.setImage(SWTResourceManager.getImage(CreateOrderShell.class, "Remove15.png"));
    
    new Label(this, SWT.NONE);
    
    Composite composite_1 = new Composite(this, SWT.NONE);
    composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    GridLayout gridLayout_5 = new GridLayout();
    gridLayout_5.horizontalSpacing = 7;
    gridLayout_5.verticalSpacing = 0;
    gridLayout_5.marginHeight = 0;
    // Five columns for help, address book import, close, create, and create and close, in creation
    // order.
    gridLayout_5.numColumns = 5;
    gridLayout_5.marginWidth = 0;
    composite_1.setLayout(gridLayout_5);
    
    helpButton = new Button(composite_1, SWT.FLAT);
    helpButton.setImage(SWTResourceManager.getImage(CreateOrderShell.class, "Help.png"));
    
    addressBookImportButton = new Button(composite_1, SWT.NONE);
    // This button grabs the spare width, which pushes the three right-aligned buttons after it to
    // the right edge.
    addressBookImportButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
    addressBookImportButton.setText("Address Book Import...");
    
    closeButton = new Button(composite_1, SWT.NONE);
    GridData gd_closeButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    gd_closeButton.widthHint = 90;
    closeButton.setLayoutData(gd_closeButton);
    closeButton.setText("Close");
    
    createButton = new Button(composite_1, SWT.NONE);
    GridData gd_createButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    gd_createButton.widthHint = 90;
    createButton.setLayoutData(gd_createButton);
    createButton.setText("Create");
    
    createAndCloseButton = new Button(composite_1, SWT.NONE);
    // As the shell's default button, pressing Enter in the window selects "Create and Close".
    setDefaultButton(createAndCloseButton);
    createAndCloseButton.setText("Create and Close");
    
    // Sizes the shell to the preferred size of its contents.
    pack();
  }

  @Override
  protected void checkSubclass() {
    // Disable the check that prevents subclassing of SWT components
  }

  /**
   * Getters below return the widgets built in createContents; they are null if called before the
   * constructor has run it.
   */
  protected Button getCreateButton() {
    return createButton;
  }

  protected Text getPrimaryIdText() {
    return primaryIdText;
  }

  protected Button getAddItemButton() {
    return addItemButton;
  }

  protected Button getRemoveItemButton() {
    return removeItemButton;
  }

  protected TableViewer getTableViewer() {
    return tableViewer;
  }

  protected Button getCreateAndCloseButton() {
    return createAndCloseButton;
  }

  protected Text getWeightText() {
    return weightText;
  }

  /**
   * Public, like the other combo getters and the address book import button getter, while most of
   * the other getters are protected.
   */
  public Combo getPackageSizeCombo() {
    return packageSizeCombo;
  }

  public Combo getShipTypeCombo() {
    return shipTypeCombo;
  }

  public Combo getShipViaCombo() {
    return shipViaCombo;
  }

  protected SwtAddress getToAddress() {
    return toAddress;
  }

  protected Button getCloseButton() {
    return closeButton;
  }

  public Button getAddressBookImportButton() {
    return addressBookImportButton;
  }

  protected Button getHelpButton() {
    return helpButton;
  }

  /**
   * Update the label next to the weight to match the new weight unit.
   */
  public void updateWeightLabelText() {
    // Reads the current unit from the Preferences singleton, so the label shows the abbreviation
    // in force at the time of the call.
    weightUnitLabel.setText(Preferences.getInstance().getWeightUnits().getAbbreviation());
    // Lays out the details group again, because the new abbreviation may be wider or narrower than
    // the text it replaces.
    weightUnitLabel.getParent().layout();
  }

  public Combo getPackageTypeCombo() {
    return packageTypeCombo;
  }

  protected Label getShipViaLabel() {
    return shipViaLabel;
  }

  protected Label getShipTypeLabel() {
    return shipTypeLabel;
  }

  /**
   * The weigh button has only the text "W" and no listener of its own here.
   */
  protected Button getWeighButton() {
    return weighButton;
  }

}
