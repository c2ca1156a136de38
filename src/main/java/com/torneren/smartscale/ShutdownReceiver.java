/*
 * On any broadcast it receives, whatever the intent's action, sets the stored BTCrash flag to
 * false through the shared SmartScalePreferences instance.
 */
package com.torneren.smartscale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torneren.smartscale.db.SmartScalePreferences;

public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SmartScalePreferences preferences = SmartScalePreferences.getInstance(context);
        preferences.setBTCrash(false);

    }
}
