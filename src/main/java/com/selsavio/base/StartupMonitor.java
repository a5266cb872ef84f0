package com.selsavio.base;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class accepts Runnable tasks that should be run once application
 * startup has finished. Events added after that are run asynchronously on
 * the SWT thread.
 * 
 */
public class StartupMonitor {

    private static Logger log = Logger.getLogger(StartupMonitor.class);

    // the posts queued & then executed during the start
    private static ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();
    private static boolean eventsRan = false;

    private StartupMonitor() {
    };

    /**
     * Before runEvents(), events are queued. After it, they are posted asynchronously to the SWT
     * thread.
     */
    public static synchronized void addStartupEvent(final Runnable event) {
        if ( !eventsRan)
            eventQueue.add(event);
        else
            SwtThread.asyncExec(new Runnable() {
                public void run() {
                    runEvent(event);
                }
            });
    }

    /**
     * Removes a Runnable from the list that will be run on startup. If it has
     * already been run, this will have no effect.
     */
    public static synchronized void removeStartupEvent(Runnable event) {
        // Affects only events still queued.
        eventQueue.remove(event);
    }

    /**
     * Runs all queued startup events. No error will be thrown if called
     * again, however, so use wisely!
     */
    public static void runEvents() {
        // The size is read again on each pass, so events added while running are also run. After
        // the last one runs, new additions go straight to the SWT thread.
        for (int i = 0; i < eventQueue.size(); i++) {
            runEvent(eventQueue.get(i));
            if (i == eventQueue.size() - 1)
                eventsRan = true;
        }
        // Also set when the queue was empty.
        eventsRan = true;
    }

    private static void runEvent(Runnable event) {
        // A failing event is logged and passed to the default handler, so the remaining events
        // still run.
        try {
            event.run();
        } catch (Exception e) {
            log.error(e, e);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        } catch (Error e) {
            log.error(e, e);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
    }
}
