package com.selsavio.controllers;

import com.selsavio.base.Application;
import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.events.EventManager;
import com.selsavio.events.ProgramPreshutdownEvent;
import com.selsavio.events.ViewToggledEvent;
import com.selsavio.ui.SMainMenu;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SGuiUtil;

import java.util.HashMap;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Controller whose view is always cast to Shell. Each view's open state is saved as 0 or 1 under
 * VIEW_CONTROLLER_OPEN_COUNT, keyed by view name.
 */
public abstract class ShellController extends ViewController {

	protected Shell controlledViewParent;

    /**
     * The method is bound by this name string, so renaming handleClose means changing it here too.
     */
    private final Callback closeCallback = new Callback(this, "handleClose");

	protected ShellController(String name) {
        super(name);
        // Bound by name as well, so the string must match handleShutdown.
        EventManager.addSwtHandler(ProgramPreshutdownEvent.class, this, "handleShutdown");
    }

    /**
     * Called when the shell is closed.
     * @param e
     */
    private void handleClose (Event e) {
        // Vetoes SWT's own close so the shell is not disposed directly. close() hides it through
        // setVisible, which also saves the state.
        e.doit = false;
        close();
    }

    /**
     * Called when the program begins termination.
     */
    public void handleShutdown () {
        // makes the view go invisible so to the OS it appears that the program was
        // closed.
        setVisible(false);
    }

    /**
     * Restores the last set visibility state.
     */
    public void restore() {
		// A view with no entry is stored as 0, so it starts hidden. The shared map is locked
		// because setVisible updates it too.
		HashMap<String, Integer> controllerCount =
            (HashMap) Preferences.get(RegistryKey.VIEW_CONTROLLER_OPEN_COUNT);

        int ocount = 0;
		synchronized(controllerCount) {
			if (!controllerCount.containsKey(viewName)) {
                controllerCount.put(viewName, 0);
            }
            ocount = controllerCount.get(viewName);
        }

        // make sure another view isn't open
        if (ocount > 1) {
            // setVisible writes only 0 or 1, so a larger count cannot come from this class.
            throw new AssertionError("Multi view support not implemented.");
        }

        setVisible(ocount == 1);
    }

    /**
     * Sets the visibility state of this view controller.
     *
     * @param visibility True for visible, false otherwise.
     */
    public void setVisible(boolean visibility) {
        // An unchanged state returns here, so nothing is saved and no ViewToggledEvent is sent.
        if (visibility == isVisible()) {
            return;
        }

        if (visibility) {
			// A missing or disposed view is rebuilt through _initView before it is shown.
			if (controlledView == null || controlledView.isDisposed()) { _initView(); }
			controlledView.setVisible(true);
			if (controlledView != null) ((Shell) controlledView).forceActive();
		} else {
			if (controlledView != null) _destroyView();
			// Checked again because destroyView may leave controlledView null.
			if (controlledView != null) controlledView.setVisible(false);
		}

		// During shutdown views are hidden but their saved state is left as it was, so restore()
		// reopens what was open at exit.
		if (Application.inShutDownState()) {
            return;
        }

		HashMap<String, Integer> controllerCount =
            (HashMap) Preferences.get(RegistryKey.VIEW_CONTROLLER_OPEN_COUNT);
        int ocount = (visibility ? 1 : 0);
        synchronized (controllerCount) {
            controllerCount.put(viewName, ocount);
        }
        // The updated map is stored back under its key before the toggle event is sent.
        Preferences.put(RegistryKey.VIEW_CONTROLLER_OPEN_COUNT, controllerCount);
        EventManager.sendEvent(new ViewToggledEvent(this));
    }

    /**
     * Close the view controlled by this view controller.
     */
    public void close() {
        setVisible(false);
    }

    /**
     * initView must assign controlledView, since every later step casts it to Shell. The close
     * listener is added again for each newly built view.
     */
    private final void _initView() {
        initView();

        // add native menu to view if View doesn't come with a menu and we're running on
        // a mac.
        if (Native.isMac() && ((Shell) controlledView).getMenu() == null &&
                !SwtThread.debugMode) {
            new SMainMenu((Shell) controlledView);
        }

        if (!SwtThread.debugMode) {
            ((Shell) controlledView).setImage(MainFrame.getIcon());
        }

        setDefaultViewBounds();
        // This key must match the one in resetViewBounds.
        SGuiUtil.remember("com.selsavio.util.gui.ViewController." + viewName,
                (Shell) controlledView);
        controlledView.addListener(SWT.Close, closeCallback);
    }

    private final void _destroyView() {
        // The view is hidden afterwards in case destroyView left it in place.
        destroyView();
        if (controlledView != null) controlledView.setVisible(false);
    }

    /**
     * Called when the controller must create and initialize its view.
     */
    protected abstract void initView();

    /**
     * Called when the controller must de-initialize and destroy its view.
     */
    protected abstract void destroyView();

    public void resetViewBounds() {
        SGuiUtil.forgetShell("com.selsavio.util.gui.ViewController." + viewName);
        // Without a live view only the remembered bounds are dropped, and defaults apply at the
        // next _initView.
        if (controlledView != null && !controlledView.isDisposed()) {
            setDefaultViewBounds();
            return;
        }
    }

    public void setDefaultViewBounds() {
        // Packs first, then sets the minimum size to the packed size, so the shell cannot shrink
        // below its natural layout. Requires a non-null view.
        controlledView.pack();
        ((Shell) controlledView).setMinimumSize(controlledView.getSize());
        if (!SwtThread.debugMode) {
            SUtility.centerShellRelative(((Shell) controlledView), MainFrame.getShell());
        } else {
            // center in the middle of the screen.
            SUtility.centerShellRelative(((Shell) controlledView), null);
        }
    }

    public Shell getParent() {
		return controlledViewParent;
	}

	public void setParent(Shell parent) {
		controlledViewParent = parent;
	}

	public boolean isVisible() {
        return controlledView != null && !controlledView.isDisposed() && controlledView.isVisible();
    }

    public boolean isClosable() {
        // Closable exactly when visible.
        return isVisible();
    }

}
