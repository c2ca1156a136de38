// Stand-in for the Localytics analytics SDK: does nothing.
package com.localytics.android;

public final class Localytics {

    private Localytics() {}

    public static void setLoggingEnabled(boolean enabled) {
    }

    public static void setPushDisabled(boolean disabled) {
    }

    public static void registerPush(String senderId) {
    }
}
