package com.torneren.smartscale;

import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;

import java.lang.reflect.Field;

/**
 * The app's singletons outlive one Robolectric test in the same JVM; tests clear them here.
 */
public final class AppState {

    private AppState() {}

    public static void reset() {
        clear(SmartScalePreferences.class, "instance");
        clear(Localizer.class, "localizer");
    }

    public static void clear(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
