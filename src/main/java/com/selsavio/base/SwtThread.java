/*
 * Owns the single SWT Display and runs its event loop, either on the calling thread (main,
 * launchInDebugEnvironment) or on a new max-priority thread that getInstance starts on first use.
 * Static helpers route work onto that loop: syncExec and asyncExec go through getDisplay, which
 * starts the thread if needed, and asyncCallback wraps a callback so that it is queued rather than
 * run directly. The loop restarts itself after any exception or error and returns only once the
 * display is disposed; whoever called run then disposes it.
 */
package com.selsavio.base;

import com.selsavio.util.Native;

import java.awt.GraphicsEnvironment;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class SwtThread extends Thread {
    private static Logger log = Logger.getLogger(SwtThread.class);
    private Display display = null;
    private static SwtThread instance = null;

    private static final boolean SLEAK = false;

    public static boolean debugMode = false;
    public static void main(String[] args) {
        GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        Display.setAppName("ReadyShipper");
        // The display is assigned before run is called, so run skips creating its own, and the
        // loop runs on this main thread, the thread that created the Display.
        instance = new SwtThread();

        DeviceData data = new DeviceData();
        instance.display = new Display(data);

        Thread application = new Thread("Application"){
            @Override
            public void run() {
                Application.main(args);
            }
        };
        System.out.println("Application.start");
        // Application code runs on a separate thread and reaches the UI only through the static
        // helpers below.
        application.start();


        // run is called directly, not start, and blocks here until the display is disposed.
        instance.run();

        instance.display.dispose();

    }
    public static void launchInDebugEnvironment(Runnable onBoot) {
        debugMode = true;
        instance = new SwtThread();
        instance.display = new Display();
        // Queued before the loop starts, so onBoot runs as the first dispatched work once run
        // begins reading events.
        asyncExec(onBoot);
        System.out.println("SwtTread.run");
        instance.run();
        System.out.println("Main exit");
        instance.display.dispose();
        System.exit(0);
    }

    private SwtThread() {
    }
    public static synchronized SwtThread getInstance() {
        if (instance == null) {
            instance = new SwtThread();
            instance.start();
            // The new thread creates the Display inside run; this polls every 20 ms until it
            // appears, and interrupts are swallowed so the wait continues.
            while (instance.display == null) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) { }
            }
        }
        return instance;
    }
    public static boolean hasStarted() {
        return instance != null;
    }

    public void run() {
        if (display == null) {
            this.setPriority(Thread.MAX_PRIORITY);
            DeviceData data = new DeviceData();
            display = new Display(data);
        }
        if (! SwtThread.debugMode) {
            Native.platformSetup();
        }
        //noinspection InfiniteLoopStatement
        while (true) {
            try {
                while (!display.isDisposed()) {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Thread.UncaughtExceptionHandler eh = Thread.getDefaultUncaughtExceptionHandler();
                if (eh != null) {
                    eh.uncaughtException(Thread.currentThread(), e);
                }
            } catch (Error er) {
                er.printStackTrace();
                Thread.UncaughtExceptionHandler eh = Thread.getDefaultUncaughtExceptionHandler();
                if (eh != null) {
                    eh.uncaughtException(Thread.currentThread(), er);
                }
            }
            // Reached only after an exception or error; a disposed display ends the thread,
            // otherwise the loop is re-entered after a 500 ms pause.
            if (display.isDisposed()) {
                return;
            }
            log.error("SwtThread cycling due to crash.");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) { }
        }
    }

    public static Display getDisplay() {
        if (SwtThread.getInstance().display == null)
            throw new AssertionError("Swt Thread failed to start.");
        return SwtThread.getInstance().display;
    }

    /**
     * Executes the given runnable code in the Swt thread. If called from within the thread, executes it immediately
     */
    public static void syncExec(final Runnable runnable) {
        SwtThread.getDisplay().syncExec(runnable);
    }

    /**
     * Executes the given runnable code in the Swt thread. Can be called from within the application thread
     */
    public static void asyncExec(final Runnable runnable) {
        // A disposed display silently drops the runnable instead of throwing.
        if (getDisplay().isDisposed())
            return;
        SwtThread.getDisplay().asyncExec(runnable);
    }

    /**
     * This method will block until the given SWT widget is disposed of. The use case is to hold the application to
     * allow users to interact with SWT screens. </p>
     * (NOTE) You will need to check to the calling thread (an assertion must be invoked to ensure this) to ensure that
     * this method is invoked within the SWT thread only.
     */
    public static void blockUntilDisposed(Widget widget) {
        while (!widget.isDisposed()) {
            if (!getDisplay().readAndDispatch()) {
                getDisplay().sleep();
            }
        }
    }

    public boolean isThisThread() {
        return getDisplay().getThread() == Thread.currentThread();
    }

    public static Callback asyncCallback(Object callbackInstance, String method) {
        final Callback realCallback = new Callback(callbackInstance, method);
        // Invoking the returned callback only queues the wrapped one; realCallback later runs on
        // the display thread, so the caller never waits for it.
        return new Callback(new Runnable() {
            public void run() {
                asyncExec(new Runnable() {
                    public void run() {
                        realCallback.run();
                    }
                });
            }
        }, "run");
    }
}
