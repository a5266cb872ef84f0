/*
 * Runs a multi-step SWT dialog with a step list on the left (current step in bold), a scrolled
 * area showing the current page's view, and Go Back / Continue buttons. setVisible(true) builds a
 * new shell, gets the pages from the subclass, derives the step titles and shows page 0. Each move
 * goes through setPage: it calls the old page's next() or previous() hook, skips pages that ask to
 * be skipped, then builds and prepares the new view and refreshes the buttons. On the last page,
 * Continue becomes Finish and finishWizard decides whether the wizard closes. Hiding the wizard
 * disposes the shell and then runs onClose.
 */
package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Subclasses supply the pages through getPages() and the completion step through finishWizard().
 */
public abstract class SwtWizard
{
    /**
     * Taken from the parent shell, or from SwtThread when there is no parent.
     */
    private Display display;

    private Shell shell;

    private final String title;

    /**
     * May start as null; initWidgets then stores the display's active shell here, so later opens
     * keep that parent.
     */
    private Shell parent;

    /**
     * Refilled from getPages() on every show. enterPage reads getPages() directly while the other
     * methods read this array, so they agree only if getPages returns the same pages on each call.
     */
    private SwtWizardPage[] pages;

    /**
     * Holds one title per entry of pages, in the same order, built by getTitles().
     */
    private String[] pageTitles = null;

    /**
     * Shell size applied on each show; a subclass can change it before setVisible(true).
     */
    protected Point SIZE = new Point(500, 380);
    
    private Button prevButton;

    private Button nextButton;

    /**
     * Index into pages of the page on screen. setPage compares the target index with this value to
     * tell forward from backward moves.
     */
    protected int currentPage = 0;

    private StyledText stepListLabel;

    private ScrolledComposite content;

    private Font stepListFont;

    /**
     * When false, refresh disables both buttons whatever the page reports.
     */
    private boolean navigationEnabled = true;

    /**
     * Empty placeholder that the scrolled area shows between leaving one page and showing the
     * next.
     */
    private Label filler;

    private Callback onFinish = null;

    private Callback onClose = null;

    /**
     * A null parent means initWidgets uses the shell that is active when the wizard is shown.
     */
    public SwtWizard(String title, boolean modal)
    {
        this(title, modal, null);
    }

    protected SwtWizard(String title, boolean modal, Shell parent)
    {
        this.title = title;
        this.parent = parent;
    }

    public void setVisible(boolean visibility)
    {
        // Requests that match the current state are ignored. With no shell yet, a false request
        // still reaches the else branch: dispose does nothing there, but onClose still runs.
        if (shell != null && visibility == shell.isVisible())
        {
            return;
        }

        if (visibility)
        {
            // Must come first, because setPage below uses the content area, step list and buttons
            // it creates.
            initWidgets();

            shell.setSize(this.SIZE);
    
            SUtility.centerShellRelative(shell, parent);
    
            // Routes the window's close box to cancelPressed, which can veto the close.
            Callback.add(shell, SWT.Close, this, "cancelPressed");
            
            // Pages are fetched only after the widgets exist, and are checked for an empty array
            // or null entries before any page is shown.
            pages = getPages();
    
            if (pages.length == 0)
            {
                throw new IllegalStateException("No pages in wizard.");
            }
   
            for (int i = 0; i < pages.length; i++)
            {
                if (pages[i] == null)
                {
                    throw new IllegalArgumentException("Page " + i + " is null.");
                }
            }
    
            // Must follow the null check, since getTitles calls getTitle() on every page.
            this.pageTitles = getTitles();
    
            // On the first show currentPage is 0, so setPage(0) calls neither next() nor
            // previous().
            setPage(0);
    
            shell.setVisible(true);
        }
        else
        {
            // Finishing, cancelling and close() all end here, so onClose runs after the shell is
            // gone.
            dispose();
            
            if (this.onClose != null)
            {
                this.onClose.run();
            }
        }
    }

    /**
     * Shows the wizard, then passes the shell to SwtThread.blockUntilDisposed; the shell is
     * disposed when setVisible(false) runs.
     */
    public void open()
    {
        setVisible(true);

        SwtThread.blockUntilDisposed(shell);
    }

    /**
     * Initializes wizard window.
     */
    private final void initWidgets()
    {
        // With no parent, the wizard uses SwtThread's display and takes its active shell as
        // parent.
        if (parent == null)
        {
            display = SwtThread.getDisplay();
            parent = display.getActiveShell();
        }
        else
        {
            display = parent.getDisplay();
        }
       
        // A three-column grid holds the step list, a vertical separator and the content area. The
        // separator and button row below span all three columns.
        shell = new Shell(parent, SWT.DIALOG_TRIM);
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.numColumns = 3;
        shell.setLayout(gridLayout);
        shell.setText(title);
        
        // The application icon is skipped in debug mode.
        if (!SwtThread.debugMode)
        {
            shell.setImage(MainFrame.getIcon());
        }

        Composite stepList = new Composite(shell, SWT.NONE);
        GridData gd_stepList = new GridData(SWT.LEFT, SWT.FILL, false, false);
        gd_stepList.widthHint = 140;
        stepList.setLayoutData(gd_stepList);
        GridLayout stepLayout = new GridLayout(1, true);
        stepLayout.marginHeight = Native.V_MARGIN;
        stepLayout.marginWidth = Native.H_MARGIN / 2;
        stepList.setLayout(stepLayout);

        // load step list bkg image from resources
        stepList.setBackgroundImage(SGuiUtil.readSWTImageFromJar("/com/selsavio/images/wizards/side.jpg"));
        // Lets child widgets such as the step text draw over the side image.
        stepList.setBackgroundMode(SWT.INHERIT_DEFAULT);

        this.stepListLabel = new StyledText(stepList, SWT.WRAP | SWT.MULTI);
        this.stepListLabel.setAlignment(SWT.LEFT);
        this.stepListLabel.setEditable(false);
        // With the caret removed and editing off, the step list acts as a label.
        this.stepListLabel.setCaret(null);

        GridData stepData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        stepListLabel.setLayoutData(stepData);

        // The wizard creates this font, so dispose() must release it.
        this.stepListFont = SGuiUtil.deriveScaledFont(this.stepListLabel.getFont(), 2);
        this.stepListLabel.setFont(this.stepListFont);

        // action pane separator and action pane itself
        Label label = new Label(shell, SWT.SEPARATOR);
        GridData gd_label = new GridData(SWT.LEFT, SWT.FILL, false, false);
        label.setLayoutData(gd_label);

        // Only a vertical scrollbar. setPage sets the minimum height so the area scrolls when a
        // page is taller than the space.
        this.content = new ScrolledComposite(shell,
                SWT.V_SCROLL);
        this.content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        this.content.setExpandVertical(true);
        this.content.setExpandHorizontal(true);
        this.content.setAlwaysShowScrollBars(false);

        this.filler = new Label(content, SWT.NONE);
        this.content.setContent(this.filler);

        // button separator
        Label separator = new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData gd_separator = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
        separator.setLayoutData(gd_separator);

        // buttons
        Composite buttonRow = new Composite(shell, SWT.NONE);
        GridLayout buttonRowLayout = new GridLayout();
        buttonRowLayout.marginWidth = 7;
        buttonRowLayout.marginHeight = 7;
        buttonRowLayout.numColumns = 2;
        buttonRow.setLayout(buttonRowLayout);
        buttonRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));

        this.prevButton = new Button(buttonRow, SWT.PUSH);
        GridData gd_prevButton = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        gd_prevButton.widthHint = 90;
        prevButton.setLayoutData(gd_prevButton);
        prevButton.setText("Go Back");
        Callback.add(this.prevButton, SWT.Selection, this, "backPressed");

        this.nextButton = new Button(buttonRow, SWT.PUSH);
        // Makes Enter trigger Continue / Finish.
        this.shell.setDefaultButton(this.nextButton);
        GridData gd_nextButton = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        gd_nextButton.widthHint = 90;
        nextButton.setLayoutData(gd_nextButton);
        nextButton.setText("Continue");
        Callback.add(this.nextButton, SWT.Selection, this, "nextPressed");
    }

    /**
     * Disposes all resources allocated by this class.
     */
    public void dispose()
    {
        // The font is released before the shell, and the shell field is cleared, so a second call
        // does nothing.
        if (this.shell != null)
        {
            this.stepListFont.dispose();
            this.shell.dispose();
            this.shell = null;
        }
    }

    /**
     * Metoda umozliwiajaca pominiecie strony przy wchodzeniu. Wywolywana PRZED
     * aktualizacja GUI.
     */
    protected void enterPage(int pageNumber, boolean forward)
    {
        // Skipped pages are passed over by recursing in the direction of travel. Example with
        // pages 0 to 3 and page 2 skipped: going forward from 1 tries 2, then sets currentPage to
        // 3; going back from 3 tries 2, then settles on 1. Skipping past either end gives an index
        // out of range and this error.
        if (pageNumber > (getPages().length - 1) || pageNumber < 0)
        {
            throw new AssertionError("Invalid page number " + pageNumber + ". "
                    + "Check that you correctly configured skipped pages. "
                    + "Make sure that at least first and last page is not skipped.");
        }

        final SwtWizardPage page = getPages()[pageNumber];

        if (page.shouldBeSkipped())
        {
            enterPage(forward ? pageNumber + 1 : pageNumber - 1, forward);
        }
        else
        {
            currentPage = pageNumber;
        }
    }

    /**
     * Order matters: leave the old page, resolve skipping, build and prepare the new view, refresh
     * the buttons, then rebuild the title, step list and scroll size.
     */
    protected final void setPage(int pageNumber)
    {
        this.content.setContent(this.filler);

        // When the target equals the current index, as on the first show, neither hook runs.
        if (pageNumber > this.currentPage)
        {
            pages[this.currentPage].next();
        }
        else
        {
            if (pageNumber < this.currentPage)
            {
                pages[this.currentPage].previous();
            }
        }

        // The direction decides which way skipped pages are passed. For example, current 1 and
        // target 0 is a backward move.
        enterPage(pageNumber, pageNumber > this.currentPage);

        // getView is called on every entry to the page, with the scrolled area as parent.
        Composite topComposite = this.pages[this.currentPage]
                .getView(this.content);

        // Runs after getView so the page's widgets exist when it fills them.
        pages[this.currentPage].prepare();

        // Must follow enterPage, since the Finish label and button states depend on the final
        // currentPage.
        this.refresh();

        this.shell.setText(title + " (" + pageTitles[this.currentPage] + ")");

        // Prepare step list
        String stepText = "";
        int startBold = 0;
        int endBold = 0;
        
        // Records the character span of the current title. Titles A, B, C with current page 1 give
        // the text "A\nB\nC\n" with startBold 2 and endBold 4, so "B\n" is made bold.
        for (int p = 0; p < pageTitles.length; p++)
        {
            if (p == this.currentPage)
            {
                startBold = stepText.length();
            }

            stepText += pageTitles[p] + "\n";

            if (p == this.currentPage)
            {
                endBold = stepText.length();
            }
        }
        
        // The text is set before the style range, because the range must fall inside the existing
        // text.
        stepListLabel.setText(stepText);

        // highlight step
        StyleRange selectStyle = new StyleRange();
        selectStyle.start = startBold;
        selectStyle.length = endBold - startBold;
        selectStyle.fontStyle = SWT.BOLD;
        stepListLabel.setStyleRange(selectStyle);

        this.content.setContent(topComposite);
        this.content.setExpandVertical(true);
        this.content.setExpandHorizontal(true);
        // Height is computed at the area's current width and then used as the minimum height,
        // which is what makes vertical scrolling start.
        this.content.setSize(topComposite
                .computeSize(this.content.getSize().x, SWT.DEFAULT));
        this.content.setMinHeight(this.content.getSize().y);
        
        // Re-lays out the shell and every descendant so the new page and step list are sized.
        shell.layout(true, true);
    }

    private final void backPressed()
    {
        goToPreviousPage();
    }
    
    /**
     * Does nothing on the first page. Skipped pages are handled by enterPage. navigationEnabled
     * only disables the button; this method does not check it.
     */
    public void goToPreviousPage()
    {
        if (this.currentPage > 0)
        {
            setPage(currentPage - 1);
        }
    }

    private final void nextPressed()
    {
        goToNextPage();
    }
    
    public void goToNextPage()
    {
        // Pages that refuse to advance block both Continue and Finish.
        if (!this.pages[this.currentPage].isNextAllowed())
        {
            return;
        }

        if (this.currentPage < this.pages.length - 1)
        {
            setPage(this.currentPage + 1);
        }
        else
        {
            // The last page gets its next() hook before finishWizard, so it can store its data
            // first.
            this.pages[this.currentPage].next();

            // When finishWizard returns false, the wizard stays open on the last page.
            if (!finishWizard())
            {
                return;
            }

            // Runs onClose before onFinish.
            setVisible(false);          
            
            if (this.onFinish != null)
            {
                this.onFinish.run();
            }
        }
    }

    /**
     * Handles the window's Close event. If the page refuses, setting doit to false keeps the shell
     * open.
     */
    private void cancelPressed(Event e)
    {
        if (this.pages[this.currentPage].cancel())
        {
            setVisible(false);
        }
        else
        {
            e.doit = false;
        }
    }

    /**
     * Returns the index after skipped pages have been resolved.
     */
    protected final int getCurrentPageIndex()
    {
        return currentPage;
    }

    public SwtWizardPage getCurrentPage()
    {
        return this.pages[this.currentPage];
    }

    /**
     * Returns array of pages in this wizard.
     */
    protected abstract SwtWizardPage[] getPages();

    /**
     * Titles default to 1-based step names: a page at index 2 with no title is listed as "Step 3".
     */
    private final String[] getTitles()
    {
        String[] titles = new String[this.pages.length];

        for (int i = 0; i < this.pages.length; i++)
        {
            titles[i] = "Step " + (i + 1);

            if (this.pages[i].getTitle() != null)
            {
                titles[i] = this.pages[i].getTitle();
            }
        }

        return titles;
    }

    /**
     * Blocks or allows user to advance to next page.
     */
    public void setNavigationEnabled(boolean enabled)
    {
        // Only valid after the wizard has been shown, since refresh uses the buttons and pages.
        if (navigationEnabled == enabled)
        {
            return;
        }

        navigationEnabled = enabled;
        refresh();
    }

    /**
     * Return false to keep the wizard open on the last page.
     */
    protected abstract boolean finishWizard();

    /**
     * Pages can call this after their input changes so the next button follows isNextAllowed().
     */
    public void pageChanged(SwtWizardPage page)
    {
        // it is possible that finishing button has changed its state
        this.refresh();
    }

    /**
     * The next button reads Finish only on the last index. With 3 pages and currentPage 2, the
     * label is Finish.
     */
    public void refresh()
    {
        this.nextButton
                .setText(this.currentPage < this.pages.length - 1 ? "Continue"
                        : "Finish");

        this.prevButton.setEnabled(this.currentPage > 0 && navigationEnabled);

        this.nextButton.setEnabled(this.navigationEnabled
                && pages[this.currentPage].isNextAllowed());
    }

    /**
     * Hides without asking the current page's cancel(); onClose still runs.
     */
    public void close()
    {   
        setVisible(false);
    }

    // getters and setters

    public void setOnFinish(Callback onFinish)
    {
        // Runs only after finishWizard returns true, and after onClose.
        this.onFinish = onFinish;
    }

    public Callback getOnFinish()
    {
        return this.onFinish;
    }

    public void setOnClose(Callback onClose)
    {
        // Runs on every hide that goes through setVisible(false): finish, cancel or close().
        this.onClose = onClose;
    }

    public Callback getOnClose()
    {
        return this.onClose;
    }
}
