/*
 * Runs BackgroundTask instances on a shared scheduled thread pool held by a lazily created
 * singleton. Each task gets a sequence number and is wrapped in a FutureTask that is stored on the
 * task itself. The task is timed and logged through the "trace" logger unless it is quiet. A
 * failure inside run() goes to the task's ExceptionHandler or to the default uncaught-exception
 * handler, and the future then completes normally with null. Two counters track how many tasks
 * were queued and how many ended by success, failure or cancellation.
 */
package com.selsavio.base;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * BackgroundTasks executes arbitrary Tasks in the background asynchronously.
 * 
 */
public class BackgroundTasks {
    private static final Logger trace = Logger.getLogger("trace");
    
    /**
     * Incremented after each hand-off to the pool, so it counts queued tasks rather than tasks
     * that have begun running.
     */
    private final transient AtomicLong tasksStarted = new AtomicLong(0);
    private final transient AtomicLong tasksFinished = new AtomicLong(0);
    private static BackgroundTasks instance;
    ScheduledExecutorService pool;
    private final AtomicInteger taskCounter = new AtomicInteger(0);

    
    /**
     * Synchronized so that concurrent first calls create only one instance and one pool.
     */
    public static synchronized BackgroundTasks getInstance() {
        if (instance == null) {
            instance = new BackgroundTasks();
        }
        return instance;
    }
    
    private BackgroundTasks() {
        // Pool size scales with the machine: on a 4-processor system it holds 19 core threads.
        pool = Executors.newScheduledThreadPool(15 + Runtime.getRuntime().availableProcessors(),
            new ThreadFactory() {
                AtomicInteger threadNumber = new AtomicInteger(1);
                
                public Thread newThread(Runnable r) {
                    // Threads are numbered from 1 in creation order, e.g. BackgroundTasks-1, then
                    // BackgroundTasks-2.
                    Thread t = new Thread(r, "BackgroundTasks-" + threadNumber.getAndIncrement());
                    if (t.isDaemon()) {
                        t.setDaemon(false);
                    }
                    if (t.getPriority() != Thread.NORM_PRIORITY) {
                        t.setPriority(Thread.NORM_PRIORITY);
                    }
                    // The default handler is read when the thread is created, so a default
                    // installed later is not picked up by threads that already exist.
                    t.setUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
                    return t;
                }
            }
        );
    }
        
    public long getTasksStarted() {
        return tasksStarted.longValue();
    }
    
    public long getTasksFinished() {
        return tasksFinished.longValue();
    }
    
    public static void execute(BackgroundTask command) {
        getInstance()._execute(command);
    }
    
    private class TaskWrapper<E> extends FutureTask<E> {
        boolean isCancelled = false;
        
        public TaskWrapper(Callable<E> callable) {
            super(callable);
        }
        
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The mayInterruptIfRunning argument is ignored, so a running task is never
            // interrupted. The flag keeps one wrapper from adding to the finished count more than
            // once.
            if (super.cancel(false)) {
                if (!isCancelled) {
                    tasksFinished.incrementAndGet();
                    isCancelled = true;
                }
                return true;
            }
            return false;
        }
        
    }
    
    private void _execute(final BackgroundTask command) {
        // Numbers start at 1 and appear in every log line through toString().
        command.taskNumber = taskCounter.incrementAndGet();
        
        if (!command.quiet) {
            trace.info("Queued " + command);
        }
        
        // The future is assigned before the pool sees it, so cancel() and finish() on the task can
        // reach it as soon as start() returns.
        command.futureTask = new TaskWrapper<Object>(new Callable<Object>() {
            public Object call() throws Exception {
                long t = System.currentTimeMillis();
                if (!command.quiet) {
                    trace.info("Started " + command.toString());
                }
                
                try {
                    command.result = command.run();
                    
                }
                catch (Throwable e) {
                    // The task is counted as finished before its failure is handled. Returning
                    // null lets finish() return without an ExecutionException.
                    tasksFinished.incrementAndGet();
                    if (command.getExceptionHandler() != null) {
                        command.getExceptionHandler().handleException(e);
                    }
                    else {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                    return null;
                }
                
                // This measures only the wall-clock time of run(). With the default 100 ms
                // threshold, a quiet task taking 150 ms still logs its finish, while one taking 40
                // ms does not.
                long time = System.currentTimeMillis() - t;
                if (!command.quiet || time >= command.getQuietThreshold()) {
                    trace.info("Finished " + command.toString() + " (" + time + " ms)");
                }
                
                tasksFinished.incrementAndGet();
                return command.result;
            }
        });
        
        pool.execute(command.futureTask);
        tasksStarted.incrementAndGet();
    }

}
