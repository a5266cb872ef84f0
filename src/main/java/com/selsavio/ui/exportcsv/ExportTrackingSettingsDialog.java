/*
 * Builds an SWT window for editing a CSV export map: a name field, a list of unmapped fields, a
 * two-column table pairing each map key with its value, and a combo for the line ending. setMap
 * copies a map into these widgets. commitAndSave builds a new map from the name field, the table
 * rows and the combo, replaces the held map with it and saves it. The move, Save and Cancel
 * buttons are exposed through getters so that outside code can attach their behaviour, because
 * this class adds no listeners itself.
 */
package com.selsavio.ui.exportcsv;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.tablestorage.ExportCsvMap;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ExportTrackingSettingsDialog extends Shell {
	private Button editButton;
	private Button deleteButton;
	private Button moveLeftButton;
	private Button moveRightButton;
	private Button moveUpButton;
	private Button moveDownButton;
	private List leftList;
	private Table headerTable;
	private Button saveButton;
	private Button cancelButton;
	private Text txtheaderName; // header name
	private Text txtmapName; // map name
	private TableColumn[] tableColumns;
	/**
	 * The model behind the dialog. setMap sets it, and viewToModel replaces it with a new object,
	 * so anyone still holding the earlier map does not see the edits.
	 */
	private ExportCsvMap map;
	/**
	 * Titles for the header table columns, in the same order as the two texts each row gets in
	 * setColumnHeaders and gives back as getText(0) and getText(1) in viewToModel.
	 */
	private static String[] COLUMNS = { "Map Fields", "Define Field" };
	
	private Combo lineEndingCombo;
	private Group grpAdvancedFormatOptions;
	private Label lblLineEndingStyle;
	
	/**
	 * Launch the application
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			Display display = Display.getDefault();
			// If no shell is active at startup, getActiveShell returns null and the dialog is
			// created as a top-level shell.
			ExportTrackingSettingsDialog shell = new ExportTrackingSettingsDialog(display.getActiveShell(), SWT.SHELL_TRIM);
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell
	 * @param shell
	 * @param style
	 */
	public ExportTrackingSettingsDialog(Shell shell, int style) {
		super(shell, style);
		// Children are created before the shell's own two-column GridLayout is set. In that grid
		// the name label and text share the first row, and each later composite spans both
		// columns.
		createContents();
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginWidth = 15;
		gridLayout.marginHeight = 15;
		
		this.setLayout(gridLayout);
	}

	/**
	 * Create contents of the shell
	 */
	protected void createContents() {

		setText("Edit Export Map");

		Label lblMap = new Label(this, SWT.NONE);
		lblMap.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lblMap.setText("Map Name:");
		
		txtmapName =  new Text(this, SWT.BORDER);
		txtmapName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		txtmapName.setText("Unnamed");

		Composite tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true, false, 2, 1));
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.marginWidth = 0;
		gridLayout_2.marginHeight = 0;
		gridLayout_2.numColumns = 3;
		tableComposite.setLayout(gridLayout_2);
		
		Label lblAvailbleFields = new Label(tableComposite, SWT.NONE);
		lblAvailbleFields.setText("Available Fields");

		// An empty cell in the middle column, so the two titles sit above the list and the table
		// rather than above the button column.
		new Label(tableComposite, SWT.NONE);

		Label lblMappedFields = new Label(tableComposite, SWT.NONE);
		lblMappedFields.setText("Mapped Fields");

		// The second row of the three-column grid holds this list, the button column, then the
		// table. SWT.MULTI lets several fields be selected for one move.
		leftList = new List(tableComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL| SWT.BORDER);
		GridData gd_leftList = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_leftList.verticalIndent = 5;
		gd_leftList.heightHint = 200;
		leftList.setLayoutData(gd_leftList);

		Composite controlsComposite = new Composite(tableComposite, SWT.NONE);
		GridLayout gridLayout_22 = new GridLayout();
		controlsComposite.setLayout(gridLayout_22);
		
		moveLeftButton = new Button(controlsComposite, SWT.FLAT);
		// Images are loaded relative to the ExportTrackingMapDialog class, so these files must sit
		// beside that class on the classpath.
		moveLeftButton.setImage(SWTResourceManager.getImage(ExportTrackingMapDialog.class, "leftToRight.png"));
		moveRightButton = new Button(controlsComposite, SWT.FLAT);
		moveRightButton.setImage(SWTResourceManager.getImage(ExportTrackingMapDialog.class, "RightToLeft.png"));
		moveUpButton = new Button(controlsComposite, SWT.FLAT);
		moveUpButton.setImage(SWTResourceManager.getImage(ExportTrackingMapDialog.class, "up.png"));
		moveDownButton = new Button(controlsComposite, SWT.FLAT);
		moveDownButton.setImage(SWTResourceManager.getImage(ExportTrackingMapDialog.class, "down.png"));
		
		headerTable = new Table(tableComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION );
		headerTable.setHeaderVisible(true);
		headerTable.setLinesVisible(true);
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_table.verticalIndent = 5;
		gd_table.heightHint = 200;
		headerTable.setLayoutData(gd_table);

		// populate Header Table
		tableColumns = new TableColumn[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++) {
			TableColumn col = new TableColumn(headerTable, SWT.LEFT);
			tableColumns[i] = col;
			col.setText(COLUMNS[i]);
			col.setWidth(100);
		}
				
		grpAdvancedFormatOptions = new Group(this, SWT.NONE);
		grpAdvancedFormatOptions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true, false, 2, 1));
		grpAdvancedFormatOptions.setText("Advanced Format Options");
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		grpAdvancedFormatOptions.setLayout(gridLayout_1);
		
		lblLineEndingStyle = new Label(grpAdvancedFormatOptions, SWT.NONE);
		lblLineEndingStyle.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLineEndingStyle.setText("Line Ending Style:");
		
		lineEndingCombo = new Combo(grpAdvancedFormatOptions, SWT.READ_ONLY);
		// The item order is shared with updateViewFromModel and viewToModel: 0 is UNIX, 1 is
		// WINDOWS and 2 is CARRIAGE_RETURN. Reordering the items would swap the line endings
		// without any error.
		lineEndingCombo.setItems(new String[] {"Normal", "Windows", "Carriage Return"});
		lineEndingCombo.select(0);
		
		Composite buttonComposite = new Composite(this, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1);
		gridData.verticalIndent = 10;
		buttonComposite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		// The grid has four columns but only three children: the blank label, Cancel and Save.
		// Cancel takes the spare width and aligns right, which pushes both buttons to the right
		// edge.
		gridLayout.numColumns = 4;
		buttonComposite.setLayout(gridLayout);

		Label label = new Label(buttonComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		cancelButton = new Button(buttonComposite, SWT.NONE);
		GridData gd_cancelButton = new GridData(SWT.RIGHT, SWT.BOTTOM, true, false);
		gd_cancelButton.widthHint = 90;
		cancelButton.setLayoutData(gd_cancelButton);
		cancelButton.setText("Cancel");

		saveButton = new Button(buttonComposite, SWT.NONE);
		// This must come after saveButton is assigned, because getSaveButton reads that field.
		// Pressing Enter in the shell then selects Save.
		this.setDefaultButton(getSaveButton());
		GridData gd_saveButton = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd_saveButton.widthHint = 90;
		saveButton.setLayoutData(gd_saveButton);
		saveButton.setText("Save");

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public Button getEditButton() {
		return editButton;
	}

	public Button getMoveLeftButton() {
		return moveLeftButton;
	}
	
	public Button getMoveRightButton() {
		return moveRightButton;
	}
	
	public Button getMoveUpButton() {
		return moveUpButton;
	}
	
	public Button getMoveDownButton() {
		return moveDownButton;
	}
	
	public Button getDeleteButton() {
		return deleteButton;
	}
	
	public Button getSaveButton() {
		return saveButton;
	}
	
	public Button getCancelButton() {
		return cancelButton;
	}
	
	public List getLeftList() {
		return leftList;
	}
	
	public Table getRightListTable() {
		return headerTable;
	}
	
	public Text getTextHeaderName() {
		return txtheaderName;
	}
	
	public Text getTextMapName() {
		return txtmapName;
	}

	/**
	 * The map must be non-null and have a non-null line ending, because updateViewFromModel reads
	 * the map and switches on its line ending. Every widget value is replaced.
	 */
	public void setMap(ExportCsvMap map) {
		this.map = map;
		updateViewFromModel();
	}
	
	/**
	 * A helper method that updates the GUI value
	 */
	public void setColumnHeaders(String[] originalHeader,
			String[] displayHeader) {
		
		// Clears the old rows, then adds one row per index pairing originalHeader[i] with
		// displayHeader[i]. displayHeader must be at least as long as originalHeader, or the loop
		// throws ArrayIndexOutOfBoundsException. For example, {"id","qty"} with {"Order","Count"}
		// gives the rows id|Order and qty|Count.
		getRightListTable().removeAll();

		for (int step = 0; step < originalHeader.length; step++) {
			TableItem item = new TableItem(getRightListTable(), SWT.NONE);
			item.setText(new String[] { originalHeader[step], displayHeader[step] });
		}
		
	}
	
	private void updateViewFromModel() {
		getTextMapName().setText(map.getName());
		
		// Keys and values become separate arrays that are joined by position, so row i holds the
		// i-th key beside the i-th value.
		setColumnHeaders(map.keySet().toArray(new String[0]), map.values().toArray(new String[0]));
		
		// The left list shows only the fields the map reports as unmapped; viewToModel does not
		// read it back.
		getLeftList().setItems(map.getUnmappedFields());

		
		
		// Follows the combo's item order. A line ending outside these three cases leaves the
		// current selection unchanged.
		switch (map.getLineEnding()) {
		case UNIX:
			lineEndingCombo.select(0);
			break;
		case WINDOWS:
			lineEndingCombo.select(1);
			break;
		case CARRIAGE_RETURN:
			lineEndingCombo.select(2);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * viewToModel must run first, so that save acts on a map built from the current widgets and
	 * not on the one passed to setMap. An IOException from save reaches the caller.
	 */
	public void commitAndSave() throws IOException {
		viewToModel();
		map.save();
	}
	
	private void viewToModel() {
		
		// Builds a new map instead of editing the old one, so rows that were removed from the
		// table do not carry over.
		ExportCsvMap newMap = new ExportCsvMap(getTextMapName().getText());
		
		for (TableItem i : getRightListTable().getItems()) {
			newMap.put(i.getText(0), i.getText(1));
		}
		
		// A selection index of -1 or any other index leaves newMap's line ending as its
		// constructor set it.
		switch (lineEndingCombo.getSelectionIndex()) {
		case 0:
			newMap.setLineEnding(ExportCsvMap.LineEnding.UNIX);
			break;
		case 1:
			newMap.setLineEnding(ExportCsvMap.LineEnding.WINDOWS);
			break;
		case 2:
			newMap.setLineEnding(ExportCsvMap.LineEnding.CARRIAGE_RETURN);
			break;
		default:
			break;
		}
		
		// The held map is replaced only at this point, so the save call in commitAndSave acts on
		// newMap.
		map = newMap;
		
	}

	protected Combo getLineEndingCombo() {
		return lineEndingCombo;
	}
	
}
