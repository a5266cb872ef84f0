/*
 * Keeps the list of view controllers and acts on them as a group: it restores, resets or closes
 * shell windows and picks controllers by type. On platforms other than Mac it also filters every
 * key press on the display and, unless the main frame is active, fires the main menu bar item
 * whose accelerator matches, so menu shortcuts work from other windows.
 */
package com.selsavio.base;

import com.selsavio.controllers.ShellController;
import com.selsavio.controllers.ViewController;
import com.selsavio.ui.createorder.CreateOrderController;
import com.selsavio.ui.diagnostic.DiagnosticController;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.util.Native;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class WindowManager implements Listener {
    private static WindowManager        instance;
    ArrayList<ViewController> controllers = new ArrayList<ViewController>();

    private WindowManager() {
        controllers.add(MainFrame.getInstance());
        controllers.add(CreateOrderController.getInstance());
        controllers.add(DiagnosticController.getInstance());
        controllers.add(MessageConsole.getInstance());

        if (! Native.isMac()) {
            // A display filter sees key events before any widget does, across all shells.
            SwtThread.getDisplay().addFilter(SWT.KeyDown, this);
        }
    }

    /**意味是不是接受这个键事件,相当于AWT的dispatchKeyEvent*/
    public void handleEvent(Event e) {
        if(e.type != SWT.KeyDown){
            return;
        }

        //MainFrame激活时不在这里分发快捷键。
        if(MainFrame.getInstance().isActive()){
            return;
        }

        MenuItem target = getAcceleratedItem(e, MainFrame.getShell().getMenuBar());
        if(target != null) {
            // The matched item is fired with the key event, and the key is then consumed through
            // doit so the focused widget does not also receive it.
            target.notifyListeners(SWT.Selection, e);
            //AWT的把dispatchKeyEvent假设成true。
            e.doit = false;
        }
    }

    /**
     * Depth-first search: disabled items and their submenus are skipped, and the first enabled
     * item whose accelerator matches wins; returns null when nothing matches or the menu is null.
     */
    public static MenuItem getAcceleratedItem(Event e, Menu menu) {
        if(menu == null) return null;
        MenuItem r = null;
        for(MenuItem item : menu.getItems()) {
            if(item.isEnabled()) {
                if(isAccelarator(e, item.getAccelerator())) return item;
                r = getAcceleratedItem(e, item.getMenu());
                if(r!=null) return r;
            }
        }
        return r;
    }

    /**
     * 特殊字符就被转化成正常可打印的字母+ctrl了。
     */
    public static boolean isAccelarator(Event e, int kv) {
        // Normalizes the key to the form accelerators use; for example, Ctrl+S delivers character
        // 19, which becomes 83 ('S').
        int key = e.character;
        if(key == 0) {
            key = e.keyCode;
        } else if(0 <= key && key <= 31) {
            //ctrl组合出来的控制字符还原成字母。
            if ((e.stateMask & SWT.CTRL) != 0) key += 64;
        } else if(97 <= key  && key <= 122) {
            //小写字母转成大写。
            key -= 32;
        }

        int mods = (e.stateMask & SWT.MODIFIER_MASK);
        // The modifier bits and the key occupy separate bits, so adding them equals OR-ing them;
        // Ctrl+S yields SWT.CTRL + 'S', which matches an accelerator set as SWT.CTRL | 'S'.
        int accelerator = mods + key;

        return accelerator == kv;
    }
    public static synchronized WindowManager getInstance() {
        if (instance == null) {
            instance = new WindowManager();
        }
        return instance;
    }

    public void restoreWindows() {
        for (ViewController vc : controllers) {
            if (vc instanceof ShellController) {
                ((ShellController)vc).restore();
            }
        }
    }

    public void resetWindows() {
        for (ViewController vc : controllers) {
            if (vc instanceof ShellController) {
                ((ShellController)vc).resetViewBounds();
            }
        }
    }

    public void addController(ViewController controller) {
        controllers.add(controller);
    }

    /**
     * Closes every active shell controller that allows closing, not just the first.
     */
    public void closeActive() {
        for (ViewController vc : controllers) {
            if (!(vc instanceof ShellController)) continue;
            ShellController sc = (ShellController)vc;
            if (sc.isActive()) {
                if (sc.isClosable()) {
                    sc.close();
                }
            }
        }
    }

    public ArrayList<ViewController> getControllers() {
        return controllers;
    }

    /**
     * Returns the first active controller assignable to the given type, otherwise the last
     * inactive match, or null when none match.
     */
    public ViewController getBestController(Class<?> class1) {
        ViewController nonActive = null;
        for (ViewController vc : controllers) {
            if (!class1.isAssignableFrom(vc.getClass())) continue;
            if (vc.isActive()) return vc;
            nonActive = vc;
        }
        return nonActive;
    }

    public ArrayList<ViewController> getControllers(Class<?> class1) {
        ArrayList<ViewController> r = new ArrayList<ViewController>();
        for (ViewController vc : controllers) {
            if (!class1.isAssignableFrom(vc.getClass())) continue;
            r.add(vc);
        }
        return r;
    }
}
