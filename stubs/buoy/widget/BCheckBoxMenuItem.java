/*
 * Stand-in for the Buoy GUI toolkit (buoy.*), which no package registry serves: a check box
 * menu item with its state.
 */
package buoy.widget;

public class BCheckBoxMenuItem extends BMenuItem {

    /**
     * The state is fixed at construction here, with no setState as Buoy's item has.
     */
    private final boolean state;

    public BCheckBoxMenuItem(String text, boolean state, Runnable command) {
        super(text, command);
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
