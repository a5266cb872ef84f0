/*
 * Stand-in for the Buoy GUI toolkit (buoy.*), which no package registry serves: a menu with
 * a text and its child widgets.
 */
package buoy.widget;

import java.util.ArrayList;
import java.util.List;

public class BMenu implements MenuWidget {

    private final String text;
    private final List<MenuWidget> children = new ArrayList<MenuWidget>();

    /**
     * Buoy's BMenu takes only the text, and children are added later with add.
     */
    public BMenu(String text, MenuWidget... children) {
        this.text = text;
        for (MenuWidget child : children) this.children.add(child);
    }

    public String getText() {
        return text;
    }

    public int getChildCount() {
        return children.size();
    }

    public MenuWidget getChild(int i) {
        return children.get(i);
    }
}
