/*
 * SWT shell laid out as a three-column grid: an icon and a wrapped description on the first row, a
 * scrolling map list on the second and a button strip on the third. Empty labels fill the first
 * column of the lower rows, so the list and the buttons line up under the description. It only
 * creates widgets; its protected getters hand the list and the new, delete and edit buttons to
 * ExportCsvMapDialogController, which attaches all behaviour. main opens the shell on its own with
 * an event loop, for previewing the layout.
 */
package com.selsavio.ui.exportcsv;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.ui.importmapdialog.ImportMapDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ExportTrackingMapDialog extends Shell {

    private Button deleteMapButton;
    private Button newMapButton;
    private Button editMapButton;
    private List list;

    public static void main(String args[]) {
        try {
            Display display = Display.getDefault();
            ExportTrackingMapDialog shell = new ExportTrackingMapDialog(display.getActiveShell(),
                    SWT.SHELL_TRIM);
            shell.open();
            shell.layout();
            // Dispatches events until the shell is closed, sleeping while the queue is empty,
            // since SWT needs this loop running on the display thread.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ExportTrackingMapDialog(Shell parent, int style) {
        super(parent, style);
        // Children are created before the layout is set; GridLayout places them in creation order,
        // three per row, when the shell is laid out.
        createContents();
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = 10;
        gridLayout.numColumns = 3;
        gridLayout.marginWidth = 15;
        gridLayout.marginHeight = 15;
        setLayout(gridLayout);
    }

    protected void createContents() {
        setText("CSV Export Maps");
        setSize(461, 250);
        
        Label labelIcon = new Label(this, SWT.NONE);
        // Loaded from the classpath next to this class; SWTResourceManager caches each image by
        // class and path.
        labelIcon.setImage(SWTResourceManager.getImage(ExportTrackingMapDialog.class, "fields_48.png"));
        
        Label label = new Label(this, SWT.WRAP);
        GridData gd_label = new GridData(SWT.FILL, SWT.TOP, true, false);
        // A wrapping label needs a width hint, otherwise its preferred size is a single unwrapped
        // line.
        gd_label.widthHint = 300;
        label.setLayoutData(gd_label);
        label.setText("Use this screen to edit or create new CSV export formats.");
        // Fills the third cell of the first row.
        new Label(this, SWT.NONE);

        // Fills the first cell of the second row, under the icon.
        new Label(this, SWT.NONE);
        
        list = new List(this, SWT.BORDER | SWT.V_SCROLL);
        // Spans columns two and three and grows vertically when the shell is resized, with 80
        // pixels as its starting and minimum height.
        GridData gd_list = new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1);
        gd_list.minimumHeight = 80;
        gd_list.heightHint = 80;
        gd_list.verticalIndent = 5;
        list.setLayoutData(gd_list);
        
        // Empty first cell of the third row.
        new Label(this, SWT.NONE);
        
        Composite composite_1 = new Composite(this, SWT.NONE);
        composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        GridLayout gridLayout_2 = new GridLayout();
        gridLayout_2.marginWidth = 0;
        gridLayout_2.marginHeight = 0;
        // Three columns are declared, but only two children are added, the icon-button pair and
        // the edit button, so they share one row.
        gridLayout_2.numColumns = 3;
        composite_1.setLayout(gridLayout_2);

        Composite composite = new Composite(composite_1, SWT.NONE);
        GridLayout gridLayout_1 = new GridLayout();
        gridLayout_1.horizontalSpacing = 0;
        gridLayout_1.verticalSpacing = 0;
        gridLayout_1.numColumns = 2;
        // Equal-width columns keep the add and remove icon buttons the same size.
        gridLayout_1.makeColumnsEqualWidth = true;
        gridLayout_1.marginWidth = 0;
        gridLayout_1.marginHeight = 0;
        composite.setLayout(gridLayout_1);

        newMapButton = new Button(composite, SWT.FLAT);
        // These icons load relative to the ImportMapDialog class, not this one.
        newMapButton.setImage(SWTResourceManager.getImage(ImportMapDialog.class, "Add15.png"));
        
        deleteMapButton = new Button(composite, SWT.FLAT);
        deleteMapButton.setImage(SWTResourceManager.getImage(ImportMapDialog.class, "Remove15.png"));
        deleteMapButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        
        editMapButton = new Button(composite_1, SWT.NONE);
        // Grabbing the spare width and aligning right pushes the edit button to the far end, away
        // from the icon buttons.
        GridData gd_editMapButton = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        gd_editMapButton.widthHint = 75;
        editMapButton.setLayoutData(gd_editMapButton);
        editMapButton.setText("Edit Map");
    }

    /**
     * Shell refuses to be subclassed unless checkSubclass is overridden; the empty body lets this
     * class extend it.
     */
    protected void checkSubclass() {
    }

    /**
     * Protected access keeps the widgets within this package, where the controller binds them.
     */
    protected Button getEditMapButton() {
        return editMapButton;
    }

    protected Button getNewMapButton() {
        return newMapButton;
    }

    protected Button getDeleteMapButton() {
        return deleteMapButton;
    }

    protected List getList() {
        return list;
    }
}
