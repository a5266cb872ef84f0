/*
 * Stand-in for the Buoy GUI toolkit (buoy.*), which no package registry serves: a menu item
 * with a text that runs its command when an event is dispatched to it.
 */
package buoy.widget;

public class BMenuItem implements MenuWidget {

    private final String text;
    private final Runnable command;

    public BMenuItem(String text, Runnable command) {
        this.text = text;
        this.command = command;
    }

    public String getText() {
        return text;
    }

    /**
     * Any event runs the command here, whereas Buoy notifies linked listeners.
     */
    public void dispatchEvent(Object event) {
        if (command != null) command.run();
    }
}
