/*
 * Reads old preference files by substituting LegacyPreferences for the stored
 * com.selsavio.base.Preferences class and remapping other classes named under base.Preferences to
 * the config package.
 */
package com.selsavio.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class LegacyPreferencesObjectInputStream extends ObjectInputStream {
    public LegacyPreferencesObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass desc = super.readClassDescriptor();

        // The local descriptor replaces the stored one, so fields are matched against
        // LegacyPreferences.
        if (desc.getName().equals("com.selsavio.base.Preferences")) {
            return ObjectStreamClass.lookup(LegacyPreferences.class);
        }

        return desc;
    }

    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // Also covers nested classes, for example "com.selsavio.base.Preferences$X" loads as
        // "com.selsavio.config.Preferences$X".
        if (desc.getName().contains("base.Preferences")) {
            return Class.forName(desc.getName().replaceAll("base.Preferences", "config.Preferences"));
        }
        return super.resolveClass(desc);
    }
}
