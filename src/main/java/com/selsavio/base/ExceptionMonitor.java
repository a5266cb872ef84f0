/*
 * Acts as an uncaught-exception handler that logs each throwable as fatal and shows at most one
 * error dialog at a time on the SWT display. uncaughtException records the latest throwable and
 * schedules displayError asynchronously. While a dialog is open, later throwables are only logged
 * and replace the stored one. displayError names the failing plugin module from the stack trace
 * when it can, then offers to continue or to exit the process.
 */
package com.selsavio.base;

import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.util.gui.SMessageDialog;

import java.util.Iterator;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the largest safety net available to the application for runtime 
 * errors.
 * 
 */
public class ExceptionMonitor implements Thread.UncaughtExceptionHandler {

    private static Logger log = Logger.getLogger(ExceptionMonitor.class);
    private Display display;
    private Throwable finalE;
    private boolean errorVisible = false;

    /**
     * Synchronized so that the visibility check and the flag update happen as one step when
     * several threads fail at once.
     */
    public synchronized void uncaughtException(Thread t, Throwable e) {
        log.fatal(e, e);
        finalE = e;
        if (errorVisible)
            return;
        errorVisible = true;
        try {
            display = MainFrame.getDisplay();
            // The Callback invokes displayError by its name, so renaming that private method
            // breaks this call.
            display.asyncExec(new Callback(this, "displayError"));
        } catch (Exception displayException) {
            log.fatal(displayException, displayException);
            // Without a usable display no dialog can be shown, so the process ends with status 1.
            System.exit(1);
        }
    }

    private void displayError() {
        // Tries the active shell first, then falls back to the main shell with its own display,
        // and creates a bare shell if neither is usable.
        Display actualDisplay = display;
        Shell shell = display.getActiveShell();
        if (shell == null) {
            shell = MainFrame.getShell();
            actualDisplay = MainFrame.getDisplay();
        }
        if (shell == null || shell.isDisposed()) {
            shell = new Shell(actualDisplay);
        }
        String component = "A program component";
        try {
            // find the first stack frame in a module package that belongs to
            // a known plugin
            outer:
            for (StackTraceElement element : finalE.getStackTrace()) {
                if (element.getClassName().startsWith("com.selsavio.plugins.modules.")) {
                    // 29 is the length of "com.selsavio.plugins.modules.", so the prefix ends at
                    // the dot after the module name. If there is no later dot, the prefix is empty
                    // and the first plugin matches.
                    int nextDot = element.getClassName().indexOf(".", 29);
                    // For "com.selsavio.plugins.modules.foo.Bar" the next dot is at index 32,
                    // which gives the prefix "com.selsavio.plugins.modules.foo." that plugin class
                    // names are matched against.
                    String pluginBase = element.getClassName().substring(0, nextDot + 1);
                    for (Plugin plugin : PluginManager.getAllPlugins())
                        if (plugin.getClass().getName().startsWith(pluginBase)) {
                            component = "'" + plugin.getName() + "' module";
                            break outer;
                        }
                }
            }
        } catch (Exception e) {
            log.fatal("Unable to find cause of exception!", e);
        }

        try {
            SMessageDialog dlg = new SMessageDialog(
                    shell, "Application Exception",
                    component
                            + " experienced an unexpected failure. "
                            + "While you may be able to continue, restarting ReadyShipper is advisable.\n \n" + "("
                            + finalE + ")", new String[] { "Continue", "Exit" }, null, 1);
            dlg.setVisible(true);

            // A nested event loop keeps the UI responsive and blocks this method until the dialog
            // is closed.
            while (dlg.isVisible()) {
                if (!actualDisplay.readAndDispatch())
                    actualDisplay.sleep();
            }
            // Cleared only after the dialog closes, so the next uncaught exception can show a new
            // dialog.
            errorVisible = false;
            // Response 0 is the first button, Continue; any other response exits with status 1.
            if (dlg.getResponse() == 0)
                return;
            else {
                System.exit(1);
            }
        } catch (Exception e) {

        }
    }
}
