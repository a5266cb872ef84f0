/*
 * Builds and owns the application's main window as a lazily created singleton controller. The
 * constructor creates the shell synchronously on the SWT thread. initFrame then fills it with the
 * menu, header, sidebar, page area and status bar using FormLayout, and registers close, resize
 * and move callbacks. Static getters expose the shell, display, icon and status bar through the
 * singleton, and static helpers switch pages and show error dialogs. Closing the window is always
 * vetoed and turned into an application quit request.
 */
package com.selsavio.base;

import com.selsavio.controllers.ShellController;
import com.selsavio.localization.Locale;
import com.selsavio.registration.KeyHandler;
import com.selsavio.ui.HeaderComposite;
import com.selsavio.ui.HeaderCompositeController;
import com.selsavio.ui.PageComposite;
import com.selsavio.ui.SMainMenu;
import com.selsavio.ui.SideBarComposite;
import com.selsavio.ui.SplashWindow;
import com.selsavio.ui.StatusBarComposite;
import com.selsavio.ui.StatusBarController;
import com.selsavio.ui.StatusBarShell;
import com.selsavio.ui.TrayIcon;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SGuiUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.io.ByteArrayInputStream;

import javax.swing.ImageIcon;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * The application's main window. It builds the layout of the main shell and
 * centralizes static access to the shell, the display and the status bar.
 * 
 */
public class MainFrame extends ShellController {

    private static Logger log = Logger.getLogger(MainFrame.class);

    public static final int DEBUG_LEVEL = 0;

    /**
     * These are AWT fonts and colors, separate from the SWT resources used to build the window.
     */
    public static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 11);

    public static final Font DEFAULT_SMALL_FONT = new Font("SansSerif", Font.PLAIN, 10);

    public static final Font DEFAULT_ITALICS_FONT = new Font("SansSerif", Font.ITALIC, 11);

    public static final Font DEFAULT_BOLD_FONT = new Font("SansSerif", Font.BOLD, 11);

    public static final Color SYSTEM_LGRAY = new Color(197, 197, 197);

    public static final Color SYSTEM_WHITE = SystemColor.white;
    
    /**
     * Loaded once when the class initializes, before any instance exists.
     */
    public static final ImageIcon appLogo = SGuiUtil.readImageFromJar(MainFrame.class,
            "/com/selsavio/images/icons/appLogo.jpg");

    /**
     * Set on the first getInstance() call and never reset here.
     */
    private static MainFrame instance;
    public static final Point DEFAULT_SIZE = new Point(900, 720);
    public static final Point MIN_SIZE = new Point(700, 600);

    private Shell shell;
    private Image icon;

    boolean inShutDownState = false;

    private HeaderComposite header;
    private StatusBarController statusBarController;
    private Composite statusSlot;
    private PageComposite pages;

    protected MainFrame() {
        super("Main Window");

        // SWT widgets must be created on the display's thread. syncExec makes the constructor
        // wait, so shell is set before getInstance() returns.
        SwtThread.syncExec(new Runnable() {
            public void run() {
                shell = new StatusBarShell(MainFrame.getDisplay(),
                        SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE | SWT.TITLE);
            }
        });
    }

    /**
     * Synchronized so that threads racing on first use create a single frame and a single shell.
     */
    public static synchronized MainFrame getInstance() {
        if (instance == null)
            instance = new MainFrame();
        return instance;
    }

    
    private void doShellChange() {
        // Called by name from the Resize and Move callbacks registered in initFrame; the bounds it
        // reads are not used.
        shell.getBounds();
    }
    
    public static Image getIcon() {
        return getInstance().icon;
    }

    // not synchronized
    protected void initFrame() {
        // Requires the shell made by the constructor, and must run on the SWT thread because it
        // creates widgets.
        SplashWindow.setTaskDescription("Initializing UI...");

        byte[] imgData = SUtility.readFileFromJar("/com/selsavio/images/icons/TrueIcon4.png");

        // Kept in a field so that getIcon() can return it later.
        icon = new Image(getDisplay(), new ByteArrayInputStream(imgData));
        shell.setImage(icon);
        // The window title is the localized program title followed by the edition from the key
        // handler.
        shell.setText(Locale.getSString("PROGRAM_TITLE") + " " + KeyHandler.getInstance().readyShipper.getEdition());
        FormLayout layout = new FormLayout();
        layout.marginWidth = 0;
        layout.spacing = 0;
        shell.setLayout(layout);

        // in case the user closes via the OS
        SwtThread.getDisplay().addListener(SWT.Close, new Callback(this, "maybeQuit"));

        // in case we close by application-quit or the red button
        Callback.add(shell, SWT.Close, this, "maybeQuit");
        
        // Callback.add looks up the named methods, so the names doShellChange and maybeQuit must
        // stay as they are.
        Callback.add(shell, SWT.Resize, this, "doShellChange");
        Callback.add(shell, SWT.Move, this, "doShellChange");
        
        new SMainMenu(shell);

        header = new HeaderComposite(shell);
        new HeaderCompositeController(header);
        FormData headerData = new FormData();
        // The header is a fixed 70 pixels high, pinned to the top and stretched across the full
        // width.
        headerData.height = 70;
        headerData.top = new FormAttachment(0,0);
        headerData.left = new FormAttachment(0,0);
        headerData.right = new FormAttachment(100,0);
        header.setLayoutData(headerData);
        
        statusSlot = new Composite(shell, SWT.NONE);
        FillLayout statusSlotLayout = new FillLayout();
        statusSlotLayout.marginHeight = 0;
        statusSlotLayout.marginWidth = 0;
        statusSlot.setLayout(statusSlotLayout);
        FormData statusData = new FormData();
        statusData.height = StatusBarShell.STATUS_HEIGHT;
        statusData.bottom = new FormAttachment(100,0);
        // Numerator 0 with offset 100 places the slot's left edge 100 pixels from the shell's left
        // edge. With no right attachment, its width comes from its preferred size.
        statusData.left = new FormAttachment(0,100);
        statusSlot.setLayoutData(statusData);
        
        // Created before the status bar and sidebar, but given its layout data last, because its
        // attachments refer to those controls.
        pages = new PageComposite(shell);
        
        statusBarController = new StatusBarController();
        StatusBarComposite statusBar = statusBarController.getView(shell, SWT.NONE);
        FormData statusBarData = new FormData();
        statusBarData.height = StatusBarShell.STATUS_HEIGHT;
        statusBarData.bottom = new FormAttachment(100,0);
        // The status bar starts at the right edge of the status slot and runs to the shell's right
        // edge, at the same height along the bottom.
        statusBarData.left = new FormAttachment(statusSlot);
        statusBarData.right = new FormAttachment(100,0);
        statusBar.setLayoutData(statusBarData);
        
        Composite leftPane = new SideBarComposite(shell, SWT.NONE);
        FormData leftPaneData = new FormData();
        // The sidebar fills the height between the header and the status bar, along the left side.
        leftPaneData.top = new FormAttachment(header);
        leftPaneData.left = new FormAttachment(0,0);
        leftPaneData.bottom = new FormAttachment(statusBar);
        leftPane.setLayoutData(leftPaneData);        
        
        FormData pageData = new FormData();
        // The page area takes everything right of the sidebar, between the header and the status
        // bar.
        pageData.top = new FormAttachment(header);
        pageData.left = new FormAttachment(leftPane);
        pageData.right = new FormAttachment(100);
        pageData.bottom = new FormAttachment(statusBar);
        pages.setLayoutData(pageData);
        
        TrayIcon.getInstance(); // puts the icon in the system tray
 
        SplashWindow.progress();   
    }
    
    public void initMenu() {
        new SMainMenu(shell);
    }

    public static Composite getStatusSlot() {
        return getInstance().statusSlot;
    }
    
    public static StatusBarController getStatusBar() {
        return getInstance().statusBarController;
    }
    
    public static Display getDisplay() {
        return SwtThread.getDisplay();
    }

    public static Shell getShell() {
        return getInstance().shell;
    }

    public void redraw() {
        shell.redraw();
    }

    /**
     * The display-level and shell-level Close listeners both land here. After the veto, the quit
     * decision passes to Application.doQuit on the SWT thread, and the caller blocks until it
     * returns.
     */
    public void maybeQuit(Event event) {
        event.doit = false; // always veto the native shutdown
        SwtThread.syncExec(new Runnable() {
            public void run() {
                Application.doQuit(null);
            }
        });
    }

    public static void displayErrorDialog(final String msg, final boolean waitForDismissal) {
        // Null is rejected on the caller's thread, before anything is queued to the SWT thread.
        if (msg == null) {
            throw new IllegalArgumentException("Unable to display NULL message.");
        }
        Runnable mRun = new Runnable() {
            public void run() {
                // The box is application-modal only when the caller waits for it to be dismissed.
                MessageBox m = new MessageBox(MainFrame.getShell(), 0x4000 | SWT.OK | SWT.ICON_ERROR
                        | (waitForDismissal ? SWT.APPLICATION_MODAL : 0));
                m.setMessage(msg);
                m.setText(Locale.getString("DIALOG_ERROR_TITLE"));
                m.open();
            }
        };
        // A waiting caller blocks in syncExec until the box is closed; otherwise the box is queued
        // and this method returns at once.
        if (waitForDismissal)
            SwtThread.syncExec(mRun);
        else
            SwtThread.asyncExec(mRun);
    }
    
    protected static void switchPage(PageComposite.Page newPage) {
        PageComposite.setPageView(newPage);
    }    

    public static void showSettings() {
        switchPage(PageComposite.Page.SETTINGS_OPTIONS);
    }
    
    public static void showSettingShipFromAddress() {
        switchPage(PageComposite.Page.SETTINGS_SHIP_FROM_ADDRESS);
    }
    
    @Override
    public void setDefaultViewBounds() {
        // The default 900x720 size shrinks to fit the display: on a 1024x600 display the shell
        // becomes 900x600.
        Rectangle maxBounds = shell.getDisplay().getBounds();
        shell.setSize(Math.min(DEFAULT_SIZE.x, maxBounds.width), Math.min(DEFAULT_SIZE.y, maxBounds.height));
        shell.setMinimumSize(MIN_SIZE);
        Rectangle screenBounds = SwtThread.getDisplay().getPrimaryMonitor().getBounds();
        int x = 100;
        int y = 100;
        // On a 1280-wide primary monitor with a 900-wide shell, 100 + 900 + 380 exceeds 1280. x
        // then becomes 1280 - 900 - 380 - 5 = -5, which the clamp below raises to 0.
        if (x + shell.getSize().x + 380 > screenBounds.width)
            x = screenBounds.width - shell.getSize().x - 380 - 5;
        if (y + shell.getSize().y > screenBounds.height)
            y = screenBounds.height - shell.getSize().y - 5;
        x = Math.max(0, x);
        // y is at least 22 when Native.isMac() is true and at least 5 otherwise.
        y = Math.max(Native.isMac() ? 22 : 5, y);
        shell.setLocation(x, y);
    }
    
    @Override
    protected void destroyView() {
        header.finish();
    }

    @Override
    protected void initView() {
        this.setView(shell);
        // The header message thread starts as soon as the view is set, so each initView call
        // starts another thread.
        HeaderMessages.getInstance().startRunning();
    }

    @Override
    public void restore() {
        this.setVisible(true);
    }

    @Override
    public boolean isClosable() {
        return false;
    }

    public PageComposite getPageComposite() {
        return pages;
    }
    
}
