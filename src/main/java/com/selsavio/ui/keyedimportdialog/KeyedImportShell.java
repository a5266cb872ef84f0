package com.selsavio.ui.keyedimportdialog;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The KeyedImport shell. This provides a text input where the user can type a
 * primary ID to be imported from the active source.
 */
@SuppressWarnings("unused")
public class KeyedImportShell extends Shell {

    // The label, which updates as the active source changes.
    private Label sourceLabel;

    // The button which actually initiates the import.
    private Button importButton;

    // The text entry widget, where the user typically enters and edit
    // their PK
    private Text orderNumberText;

    /**
     * Launch the application.
     *
     * @param args
     *            nothing used
     */
    public static void main(String[] args) {
        // This entry point opens the shell on its own with a local event loop, without a
        // controller.
        try {
            Display display = Display.getDefault();
            // getActiveShell may return null when no other shell is active, and then this becomes
            // a top-level shell.
            KeyedImportShell shell = new KeyedImportShell(display.getActiveShell(),
                    SWT.SHELL_TRIM);
            shell.open();
            shell.layout();
            // Events are pumped until the user closes the shell; the thread sleeps while the queue
            // is empty.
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
     *
     * @param shell
     *            the parent.
     * @param style
     *            The style.
     */
    public KeyedImportShell(Shell shell, int style) {
        super(shell, style);
        createContents();
    }

    /**
     * Create contents of the shell.
     */
    protected void createContents() {
        setText("Keyed Import");
        // This starting size is overridden when the controller packs the shell to fit its
        // contents.
        setSize(354, 207);
        GridLayout gridLayout = new GridLayout();
        // The grid has three columns: an icon column, then two content columns. The empty labels
        // below fill cells so that each row lines up.
        gridLayout.numColumns = 3;
        gridLayout.marginWidth = 15;
        gridLayout.marginHeight = 15;
        setLayout(gridLayout);

        Label label = new Label(this, SWT.NONE);
        label.setImage(SWTResourceManager.getImage(KeyedImportShell.class, "Import_48.png"));

        Label enterAnOrderLabel = new Label(this, SWT.WRAP);
        GridData gd_enterAnOrderLabel = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
        // The width hint combined with SWT.WRAP makes the instructions wrap at 250 pixels instead
        // of widening the shell.
        gd_enterAnOrderLabel.widthHint = 250;
        enterAnOrderLabel.setLayoutData(gd_enterAnOrderLabel);
        enterAnOrderLabel.setText("Enter a Primary ID number to import data from your active import source.");
        // This placeholder sits under the icon, so the "Active Source" row starts in column 2.
        new Label(this, SWT.NONE);

        Label activeSourceLabel = new Label(this, SWT.NONE);
        activeSourceLabel.setText("Active Source:");

        sourceLabel = new Label(this, SWT.NONE);
        // This placeholder text is replaced by the controller through getSourceLabel.
        sourceLabel.setText("sourceLabel");
        // This placeholder fills column 1, so the "Order Id" label and field land in columns 2 and
        // 3.
        new Label(this, SWT.NONE);

        Label orderNumberLabel = new Label(this, SWT.NONE);
        orderNumberLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        orderNumberLabel.setText("Order Id:");

        orderNumberText = new Text(this, SWT.BORDER);
        GridData gd_orderNumberText = new GridData(SWT.FILL, SWT.CENTER, false, false);
        orderNumberText.setLayoutData(gd_orderNumberText);
        // Together with the next line, these two placeholders push the button bar into column 3.
        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE);

        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
        GridLayout gridLayout_1 = new GridLayout();
        gridLayout_1.marginWidth = 0;
        gridLayout_1.marginHeight = 0;
        composite.setLayout(gridLayout_1);

        importButton = new Button(composite, SWT.NONE);
        // As the default button, Import is triggered by pressing Enter in the text field.
        setDefaultButton(importButton);
        final GridData gd_importButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        gd_importButton.verticalIndent = 10;
        importButton.setLayoutData(gd_importButton);
        importButton.setText("Import");
        Native.setSizeButton(importButton, Native.BUTTON_SML);
    }

    /**
     * Check active subclass: {@inheritDoc}
     */
    @Override
    protected void checkSubclass() {
    }

    /**
     * Custom
     * get orderNumberText
     * @return 
     *          Text: The orderNumberText
     */
    protected Text getOrderNumberText() {
        return orderNumberText;
    }

    /**
     * Custom
     * Get importButton
     * @return 
     *          Button: The importButton
     */
    protected Button getImportButton() {
        return importButton;
    }

    /**
     * Custom
     * Get sourceLabel
     * @return 
     *          Label: The sourceLabel
     */
    protected Label getSourceLabel() {
        return sourceLabel;
    }
}
