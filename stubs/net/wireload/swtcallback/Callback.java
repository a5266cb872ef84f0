/*
 * Stand-in for the SWT callback library (net.wireload.swtcallback), which no package registry
 * serves. Written from this program's calls: a Callback names a method on a target object and
 * runs it as a Runnable or as an SWT Listener.
 */
package net.wireload.swtcallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class Callback implements Runnable, Listener {

    private final Object target;
    private final String methodName;

    public Callback(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    /** Registers a callback on the widget for the event type and returns it. */
    public static Callback add(Widget widget, int eventType, Object target, String methodName) {
        Callback callback = new Callback(target, methodName);
        widget.addListener(eventType, callback);
        return callback;
    }

    public void run() {
        call(null);
    }

    public void handleEvent(Event event) {
        call(event);
    }

    private void call(Event event) {
        Method withEvent = null;
        Method withoutArgs = null;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(methodName)) continue;
                Class<?>[] types = m.getParameterTypes();
                if (types.length == 1 && types[0].isAssignableFrom(Event.class) && withEvent == null) {
                    withEvent = m;
                } else if (types.length == 0 && withoutArgs == null) {
                    withoutArgs = m;
                }
            }
        }
        Method method = withEvent != null ? withEvent : withoutArgs;
        if (method == null) {
            throw new IllegalArgumentException("No method " + methodName + " on " + target.getClass().getName());
        }
        try {
            method.setAccessible(true);
            if (method == withEvent) {
                method.invoke(target, event);
            } else {
                method.invoke(target);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }
}
