/*
 * Wraps one SWT ProgressBar in a composite that it fills, and keeps the mode, maximum and
 * selection in fields so that swapping the inner bar loses nothing. setMaximum and setSelection
 * update both the fields and the live inner bar, and createBar copies the fields onto each new
 * bar. Every public method calls checkWidget first, so calls must come from the display thread and
 * fail on a disposed bar.
 */
package com.selsavio.util.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * A progress bar that can be switched between determinate and indeterminate at run time. SWT fixes
 * a ProgressBar's style at creation, so this composite holds one inner ProgressBar and replaces it
 * with a new one whenever the mode changes. Maximum and selection are kept here and handed to every
 * new inner bar, so they survive the switch.
 */
public class SProgressBar extends Composite
{
    /**
     * Style bits passed on to every inner bar (SMOOTH, BORDER and the orientation); INDETERMINATE
     * is added or left out according to the current mode.
     */
    private final int barStyle;

    private ProgressBar progressBar;

    private boolean indeterminate;

    /**
     * The inner bars always keep SWT's default minimum.
     */
    private static final int MINIMUM = 0;

    private int maximum = 100;

    private int selection = 0;

    /**
     * Creates the bar. SWT.INDETERMINATE in style starts it in indeterminate mode; SWT.SMOOTH,
     * SWT.BORDER and SWT.VERTICAL are kept for the inner bar, which is horizontal otherwise.
     * @param parent The parent composite.
     * @param style The progress bar style bits.
     */
    public SProgressBar(Composite parent, int style)
    {
        super(parent, SWT.NONE);
        // e.g. a style of SMOOTH | INDETERMINATE gives a barStyle of SMOOTH | HORIZONTAL and
        // starts the bar indeterminate.
        int orientation = (style & SWT.VERTICAL) != 0 ? SWT.VERTICAL : SWT.HORIZONTAL;
        this.barStyle = (style & (SWT.SMOOTH | SWT.BORDER)) | orientation;
        this.indeterminate = (style & SWT.INDETERMINATE) != 0;

        // Zero margins let the inner bar take the whole area of this composite.
        setLayout(new FillLayout());
        createBar();
    }

    /**
     * Builds the inner bar for the current mode and copies the stored values onto it.
     */
    private void createBar()
    {
        // The new bar is added as a child of this composite, after any earlier children.
        progressBar = new ProgressBar(this, indeterminate ? barStyle | SWT.INDETERMINATE : barStyle);
        progressBar.setMaximum(maximum);
        progressBar.setSelection(selection);
    }

    @Override
    protected void checkSubclass()
    {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Switches between indeterminate and determinate mode. Nothing is rebuilt when the mode does
     * not change, so this may be called on every refresh.
     * @param indeterminate True for a bar that only shows activity.
     */
    public void setIndeterminate(boolean indeterminate)
    {
        checkWidget();
        if (this.indeterminate == indeterminate)
            return;

        this.indeterminate = indeterminate;
        // Disposing the old bar first keeps this composite at one child; otherwise FillLayout
        // would share the area between the old and new bars.
        progressBar.dispose();
        createBar();
        // layout(true) drops cached sizes, so the new child gets its bounds from the FillLayout.
        layout(true);
    }

    /**
     * @return True if the bar is in indeterminate mode.
     */
    public boolean isIndeterminate()
    {
        checkWidget();
        return indeterminate;
    }

    /**
     * Sets the maximum value. Values not above the minimum are ignored, as in ProgressBar.
     * @param value The new maximum.
     */
    public void setMaximum(int value)
    {
        checkWidget();
        if (value <= MINIMUM)
            return;
        maximum = value;
        // A selection beyond the new maximum is pulled back to it, as ProgressBar does.
        selection = Math.min(selection, maximum);
        // The maximum is set before the selection because the inner bar clamps the selection to
        // its own maximum; e.g. a selection of 80 with a new maximum of 50 leaves both at 50.
        progressBar.setMaximum(value);
        progressBar.setSelection(selection);
    }

    /**
     * Sets the current value, clamped to the minimum and maximum. It is kept while the bar is
     * indeterminate and shown once the bar is determinate again.
     * @param value The new selection.
     */
    public void setSelection(int value)
    {
        checkWidget();
        // e.g. with a maximum of 100, -5 becomes 0 and 150 becomes 100, so the stored value always
        // matches what the bar accepts.
        selection = Math.max(MINIMUM, Math.min(maximum, value));
        progressBar.setSelection(selection);
    }
}
