/*
 * Shows queued text messages one at a time in the application header, on a thread of its own.
 * Messages come in through add(), including one read from the registration key data when the
 * thread starts. run() shows each message for about a minute, clears it, and ends once the queue
 * is empty. Only a single instance exists, reached through getInstance().
 */
package com.selsavio.base;

import com.selsavio.registration.KeyHandler;
import com.selsavio.registration.KeyInfoSet;
import com.selsavio.ui.HeaderComposite;
import com.selsavio.util.MemoryEfficientLinkedBlockingQueue;

// This is simple singleton logic for fading messages out
public class HeaderMessages implements Runnable {

    private static HeaderMessages instance;

    private MemoryEfficientLinkedBlockingQueue<String> messageQueue = new MemoryEfficientLinkedBlockingQueue<String>();
    private boolean isRunning = true;
    private boolean isDisplaying = false;
    private String currentMessage = null;

    
    /**
     * Shows the current message in the header.
     */
    public void fadeInMessage() {
        HeaderComposite.setMessage(currentMessage);
    }

    /**
     * Clears the message shown in the header.
     */
    public void fadeOutMessage() {
        HeaderComposite.setMessage("");
    }

    public static synchronized HeaderMessages getInstance() {
        if (instance == null) instance = new HeaderMessages();
        return instance;
    }

    private HeaderMessages() {
    };

    public boolean isDisplaying() {
        return isDisplaying;
    }

    // this allows us to throw short, simple messages
    public synchronized void add(String message) {
        // Null, empty and already-queued messages are dropped. Synchronized so the contains check
        // and the offer are not interleaved between callers.
        if (message != null && !message.equals("") && !messageQueue.contains(message)) messageQueue.offer(message);
    }

    // Loads the instance message from the KeyInfoSet into the queue.
    public void loadMessagesFromKeyInfoSetToTheQueue() {
        KeyInfoSet messageSet = KeyHandler.getInstance().getKeyInfoSet("MESSAGES");
        if (messageSet != null) {
            String message = messageSet.get("instance message");
            add(message);
        }
    }
    
    public void run() {
        Thread.currentThread().setName(this.getClass().getSimpleName());
        loadMessagesFromKeyInfoSetToTheQueue();
        // we don't want an empty header
        if (messageQueue.size() == 0) return;
        // The flag is read only between messages, so stopRunning() takes effect after the current
        // message has used up its display time.
        while (this.isRunning) {
            isDisplaying = false;
            currentMessage = messageQueue.poll();
            if (currentMessage == null) {
                isRunning = false;
                return;
            }
            fadeInMessage();
            isDisplaying = true;
            // Sixty one-second sleeps give each message about 60 seconds on screen. Interrupts are
            // swallowed, so interrupting the thread does not shorten the display.
            for (int count = 0; count < 60; count++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            fadeOutMessage();
        }
    }

    public void startRunning() {
        // Each call starts a new thread that runs the same shared instance.
        Thread thisThread = new Thread(getInstance());
        thisThread.start();
    }

    public void stopRunning() {
        isRunning = false;
    }

}
