package com.torneren.smartscale;

import com.androidplot.util.Configurator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;

/**
 * Host part: androidplot's Configurator takes the first set<Key> method by name, and Paint has
 * both setColor(int) and setColor(long) in an order the JVM does not fix. This picks the overload
 * a phone's runtime finds first, the one without a long.
 */
@Implements(value = Configurator.class, isInAndroidSdk = false)
public class ShadowConfigurator {

    @Implementation
    protected static Method getSetter(Class<?> clazz, String fieldId) throws NoSuchMethodException {
        Method found = null;
        for (Method method : clazz.getMethods()) {
            if (method.getName().equalsIgnoreCase("set" + fieldId) && (found == null || takesLong(found))) {
                found = method;
            }
        }
        if (found == null) {
            throw new NoSuchMethodException("set" + fieldId + " in " + clazz);
        }
        return found;
    }

    private static boolean takesLong(Method method) {
        Class<?>[] params = method.getParameterTypes();
        return params.length == 1 && params[0] == long.class;
    }
}
