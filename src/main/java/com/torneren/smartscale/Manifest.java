/*
 * Holds the C2D_MESSAGE permission name, namespaced by the app package, as a string constant.
 */
package com.torneren.smartscale;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.torneren.smartscale.permission.C2D_MESSAGE";
    }
}
