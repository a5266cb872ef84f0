package com.selsavio.util.inspector;

import com.selsavio.util.gui.SGuiUtil;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Provider the label for a column within a row on an inspector.
 *
 */
public class InspectorRowColumnLabelProvider extends ColumnLabelProvider {
    /**
     * Keys in the global JFace image registry, so the images are shared by every provider in the
     * process.
     */
    private static final String UNCHECK_KEY = "UNCHECKED";
    private static final String DISABLED_CHECKED_KEY = "DISABLED_CHECKED";
    private static final String DISABLED_UNCHECK_KEY = "DISABLED_UNCHECKED";
    protected static final String CHECKED_KEY = "CHECKED";

    /**
     * Column index that this provider is generating data for.
     */
    protected final int columnIndex;

    /**
     * A font used to distinguish unset values on the inspector.
     */
    protected Font unsetFont;

    /** The owning inspector. */
    private final Inspector inspector;

    /**
     * Constructs a new row column that describes the given column.
     *
     * @param inspector
     *            The owning inspector
     * @param columnIndex
     *            The index of the column
     * @param treeViewer
     *            The column's viewer.
     */
    public InspectorRowColumnLabelProvider(Inspector inspector, int columnIndex, ColumnViewer treeViewer) {
        this.inspector = inspector;
        this.columnIndex = columnIndex;
        // Shots are made only once: CHECKED_KEY stands for all four, and ImageRegistry.put rejects
        // a key that is already present.
        if (JFaceResources.getImageRegistry().getDescriptor(CHECKED_KEY) == null) {
            makeShots(treeViewer.getControl());
        }
        // Italic variant for unset values; this provider owns it and disposes it in dispose().
        unsetFont = SGuiUtil.deriveStyledFont(treeViewer.getControl().getFont(), SWT.ITALIC);
    }

    @Override
    public String getText(Object element) {
        InspectorRowProvider source = (InspectorRowProvider) element;
        switch (columnIndex) {
        case 0: {
            return source.getName();
        }
        case 1: {
            // Checkbox rows show an image instead of text.
            if (source.getValueClass() == Boolean.class) {
                return "";
            }
            // getDisplayValue must not return null here.
            return source.getDisplayValue().toString();
        }
        default: {
            throw new IllegalArgumentException("Unknown column: " + columnIndex);
        }
        }
    }

    @Override
    public boolean useNativeToolTip(Object object) {
        return true;
    }

    /**
     * A null or empty tooltip falls back to the default.
     */
    @Override
    public String getToolTipText(Object element) {
        InspectorRowProvider source = (InspectorRowProvider) element;
        String toolTip = source.getToolTip();

        if (toolTip != null && toolTip.length() > 0) {
            return toolTip;
        }

        return super.getToolTipText(element);
    }

    /**
     * Generates an image of the passed-in button in the desired state (checked,
     * unchecked, enabled, or disabled) and stores it in the image registry so
     * it can be used when redrawing images in the viewer's cells.
     * <p>
     * By default, this places the button into a temporary shell and performs an
     * off-screen draw. An alternative approach would be to use the
     * {@link #makeShotOnScreen(Shell, Button, String)} method which could
     * perform the method on-screen.
     * 
     * @param shell
     *            The shell that the button will reside in while the snapshot is
     *            taken.
     * @param button
     *            The button to generate the image from.
     * @param key
     *            Every image must have a key in the image registry, so specify
     *            that here.
     */
    protected void makeShot(Shell shell, Button button, String key) {
        makeShotOffScreen(shell, button, key);
    }

    /**
     * The background colour is painted first and later made transparent, so the checkbox blends
     * into any row. Throws AssertionError if the platform cannot print the button.
     */
    protected void makeShotOffScreen(Shell shell, Button button, String key) {
        button.setBackground(shell.getBackground());
        shell.layout(true);
        shell.pack();

        org.eclipse.swt.graphics.Image image = new org.eclipse.swt.graphics.Image(shell.getDisplay(), button.getBounds());

        GC gc = new GC(image);
        gc.setBackground(shell.getBackground());
        gc.fillRectangle(image.getBounds());
        // Flushes pending paints so the button is fully drawn before printing.
        shell.getDisplay().update();

        if (!button.print(gc)) {
            throw new AssertionError("Unable to generate checkbox image.");
        }
        gc.dispose();
        ImageData imageData = image.getImageData();
        // Every pixel of the shell background colour becomes transparent; makeShots sets a
        // distinct colour so real checkbox pixels are not lost.
        imageData.transparentPixel = imageData.palette.getPixel(shell.getBackground().getRGB());
        // The registry owns the new image built from the data; the temporary image is disposed.
        JFaceResources.getImageRegistry().put(key, new org.eclipse.swt.graphics.Image(shell.getDisplay(), imageData));
        image.dispose();
    }

    /**
     * Copies pixels from the screen at the button's location, so that part of the shell must be
     * visible and unobscured.
     */
    protected void makeShotOnScreen(Shell shell, Button button, String key) {
        button.setBackground(shell.getBackground());
        shell.layout(true);
        shell.pack();

        GC gc = new GC(shell);
        org.eclipse.swt.graphics.Image image = new org.eclipse.swt.graphics.Image(shell.getDisplay(), button.getBounds().width, button
                .getBounds().height);

        shell.getDisplay().update();
        gc.copyArea(image, button.getLocation().x, button.getLocation().y);

        gc.dispose();
        ImageData imageData = image.getImageData();
        imageData.transparentPixel = imageData.palette.getPixel(shell.getBackground().getRGB());
        JFaceResources.getImageRegistry().put(key, new org.eclipse.swt.graphics.Image(shell.getDisplay(), imageData));
        image.dispose();
    }

    /**
     * Copy the button control into an image so it can be used to render the
     * inspector checkbox states. This should be called with a Control in the
     * same SWT device context as the images will eventually be used in.
     * 
     * Images are made for the checked, unchecked, disabled checked and
     * disabled unchecked states and stored in the image registry.
     */
    @SuppressWarnings("deprecation")
    protected void makeShots(Control control) {
        // Four checkboxes sit side by side in a four-column grid, each shot taken right after its
        // button is added. The colour and shell are disposed at the end; the images remain in the
        // registry.
        org.eclipse.swt.graphics.Color RGB_COLOR_TRANSPARENT_BACKGROUND = new org.eclipse.swt.graphics.Color(
                control.getDisplay(), 222, 223, 224);

        Shell shell = new Shell(control.getDisplay());
        shell.setBackground(RGB_COLOR_TRANSPARENT_BACKGROUND);
        shell.setLayout(new GridLayout(4, false));

        Button button = new Button(shell, SWT.CHECK);
        button.setSelection(false);
        makeShot(shell, button, UNCHECK_KEY);

        Button buttonChecked = new Button(shell, SWT.CHECK);
        buttonChecked.setSelection(true);
        makeShot(shell, buttonChecked, CHECKED_KEY);

        Button buttonDisabled = new Button(shell, SWT.CHECK);
        buttonDisabled.setSelection(false);
        buttonDisabled.setEnabled(false);
        makeShot(shell, buttonDisabled, DISABLED_UNCHECK_KEY);

        Button buttonDisabledChecked = new Button(shell, SWT.CHECK);
        buttonDisabledChecked.setSelection(true);
        buttonDisabledChecked.setEnabled(false);
        makeShot(shell, buttonDisabledChecked, DISABLED_CHECKED_KEY);

        RGB_COLOR_TRANSPARENT_BACKGROUND.dispose();
        RGB_COLOR_TRANSPARENT_BACKGROUND = null;
        shell.dispose();
    }

    @Override
    public Image getImage(Object element) {
        switch (columnIndex) {
        case 0: {
            return null;
        }
        case 1: {
            InspectorRowProvider source = (InspectorRowProvider) element;
            if (source.getValueClass() == Boolean.class) {
                // Compared by identity, so only the Boolean.TRUE instance draws as checked. The
                // disabled images depend on the row's isEditable only, not on the model.
                return JFaceResources.getImage(source.getValue() == Boolean.TRUE ? (source.isEditable() ? CHECKED_KEY
                        : DISABLED_CHECKED_KEY) : (source.isEditable() ? UNCHECK_KEY : DISABLED_UNCHECK_KEY));
            }
            return null;
        }
        default: {
            throw new IllegalArgumentException("Unknown column: " + columnIndex);
        }
        }
    }

    @Override
    public Font getFont(Object element) {
        InspectorRowProvider source = (InspectorRowProvider) element;
        Font baseFont = super.getFont(element);

        // Only the value column of an unset row is italic.
        if ((columnIndex == 1) && (!source.isSet())) {
            return unsetFont;
        }
        return baseFont;
    }

    @Override
    public Color getForeground(Object element) {
        InspectorRowProvider source = (InspectorRowProvider) element;
        if (columnIndex == 0) {
            // The name column turns red for any status other than NORMAL.
            if (source.getValueStatus() != InspectorRowStatus.NORMAL) {
                return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
            }
        }
        // Value cells are drawn dark gray when either the model or the row does not allow editing.
        if (columnIndex == 0 || (inspector.getModel().isEditable() && source.isEditable())) {
            return super.getForeground(element);
        }
        return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
    }

    @Override
    public void dispose() {
        // Only the font is disposed; the shared images stay in the registry.
        super.dispose();
        if (unsetFont != null) {
            unsetFont.dispose();
        }
    }
}
