/*
 * Stand-in for the GUI designer's SWTResourceManager, which no package registry serves:
 * caches the images, fonts and colours the screens ask for. Callers never dispose them.
 */
package com.swtdesigner;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

    private static final Map<String, Image> images = new HashMap<String, Image>();
    private static final Map<String, Font> fonts = new HashMap<String, Font>();
    private static final Map<RGB, Color> colors = new HashMap<RGB, Color>();

    /** An image next to the class (or absolute with a leading "/"); null when there is none. */
    public static synchronized Image getImage(Class<?> clazz, String path) {
        String key = clazz.getName() + '|' + path;
        Image image = images.get(key);
        if (image == null) {
            InputStream in = clazz.getResourceAsStream(path);
            // A missing resource gives null here, where SWTResourceManager returns a placeholder
            // image.
            if (in == null) return null;
            try {
                image = new Image(Display.getCurrent(), in);
            } finally {
                try { in.close(); } catch (IOException e) { }
            }
            images.put(key, image);
        }
        return image;
    }

    public static synchronized Font getFont(String name, int size, int style) {
        String key = name + '|' + size + '|' + style;
        Font font = fonts.get(key);
        if (font == null) {
            font = new Font(Display.getCurrent(), name, size, style);
            fonts.put(key, font);
        }
        return font;
    }

    public static synchronized Color getColor(int r, int g, int b) {
        RGB rgb = new RGB(r, g, b);
        Color color = colors.get(rgb);
        if (color == null) {
            color = new Color(Display.getCurrent(), rgb);
            colors.put(rgb, color);
        }
        return color;
    }
}
