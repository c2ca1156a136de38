// Stand-in for Google Play services' connection result. Its resolution is the stand-in's sign-in
// screen, started for a result on the given activity.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int statusCode;
    private final Intent resolution;

    public ConnectionResult(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }
}
