/*
 * Lays out the recipe list window as a two-column grid: an icon beside a wrapped explanation, then
 * a checkable multi-select table with name and description columns, then a row of new, remove,
 * import and export buttons. The widgets are kept in fields and handed out through protected
 * getters to classes in the same package. Those classes attach all behaviour; the shell itself
 * handles no events.
 */
package com.selsavio.plugins.scripting;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RecipeDialogShell extends Shell {

    private Button importButton;
    private Button removeButton;
    private Button newButton;
    private Button exportButton;
    private Table table;

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // Opens the shell on its own with a standard event loop, so the layout can be viewed
        // without the rest of the application.
        try {
            Display display = Display.getDefault();
            RecipeDialogShell shell = new RecipeDialogShell(display.getActiveShell(), SWT.CLOSE | SWT.MAX | SWT.MIN | SWT.RESIZE | SWT.TITLE);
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
     * Create the shell.
     */
    public RecipeDialogShell(Shell shell, int style) {
        super(shell, style);
        setMinimumSize(new Point(400, 210));
        createContents();
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = 10;
        // The first column holds the icon and two empty labels; the second holds the text, the
        // table and the button row.
        gridLayout.numColumns = 2;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 15;
        gridLayout.marginHeight = 15;
        setLayout(gridLayout);

    }

    /**
     * Create contents of the shell.
     */
    protected void createContents() {
        setText("Recipes");
        setSize(600, 300);
        Label labelIcon = new Label(this, SWT.NONE);
        labelIcon.setImage(SWTResourceManager.getImage(RecipeDialogShell.class, "/com/selsavio/plugins/scripting/label_48.png"));

        Label lblRecipesAutomateRepetitive = new Label(this, SWT.WRAP);
        GridData gd_lblRecipesAutomateRepetitive = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
        gd_lblRecipesAutomateRepetitive.widthHint = 360;
        lblRecipesAutomateRepetitive.setLayoutData(gd_lblRecipesAutomateRepetitive);
        lblRecipesAutomateRepetitive.setText("Recipes automate repetitive tasks for you and can be applied to orders on a one-by-one basis, in batch or on import.");
        // This empty label fills the first column of the second row, so the table sits under the
        // text rather than under the icon. The empty label before the button row does the same one
        // row lower.
        new Label(this, SWT.NONE);

        // CHECK gives each row a checkbox whose clicks arrive as selection events with detail
        // SWT.CHECK. MULTI lets several recipes be selected for export or removal.
        table = new Table(this, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd_table.heightHint = 110;
        table.setLayoutData(gd_table);
        TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
        newColumnTableColumn.setWidth(153);
        newColumnTableColumn.setText("Recipe Name");
        TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.NONE);
        newColumnTableColumn_1.setWidth(333);
        newColumnTableColumn_1.setText("Description");
        new Label(this, SWT.NONE);
        Composite buttonRow = new Composite(this, SWT.NONE);
        buttonRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout gridLayout_2 = new GridLayout();
        gridLayout_2.marginWidth = 0;
        gridLayout_2.marginHeight = 0;
        // Three columns: the new/remove pair, then import, then export.
        gridLayout_2.numColumns = 3;
        buttonRow.setLayout(gridLayout_2);
        Composite composite = new Composite(buttonRow, SWT.NONE);
        GridLayout gridLayout_1 = new GridLayout();
        gridLayout_1.horizontalSpacing = 0;
        gridLayout_1.verticalSpacing = 0;
        gridLayout_1.numColumns = 2;
        // Equal column widths make the new and remove buttons the same size, side by side.
        gridLayout_1.makeColumnsEqualWidth = true;
        gridLayout_1.marginWidth = 0;
        gridLayout_1.marginHeight = 0;
        composite.setLayout(gridLayout_1);

        newButton = new Button(composite, SWT.FLAT);
        newButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        newButton.setImage(SWTResourceManager.getImage(RecipeDialogShell.class, "Add15.png"));

        removeButton = new Button(composite, SWT.FLAT);
        removeButton.setImage(SWTResourceManager.getImage(RecipeDialogShell.class, "Remove15.png"));
        removeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        importButton = new Button(buttonRow, SWT.NONE);
        // Import takes the spare horizontal space and aligns right. This pushes it and the export
        // button to the right edge while new and remove stay on the left.
        GridData gd_importButton = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        gd_importButton.widthHint = 90;
        importButton.setLayoutData(gd_importButton);
        importButton.setText("Import...");
        exportButton = new Button(buttonRow, SWT.NONE);
        GridData gd_exportButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        gd_exportButton.widthHint = 90;
        exportButton.setLayoutData(gd_exportButton);
        exportButton.setText("Export...");

    }

    /**
     * SWT throws when Shell is subclassed outside its own package; this empty override turns that
     * check off so the class can extend Shell.
     */
    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    protected Button getExportButton() {
        return exportButton;
    }

    protected Button getNewButton() {
        return newButton;
    }

    protected Button getRemoveButton() {
        return removeButton;
    }

    protected Table getTable() {
        return table;
    }

    protected Button getImportButton() {
        return importButton;
    }
}
