/*
 * Checks at startup whether the device can run the app at all, and offers one helper that tests
 * for Android 5 or later. `check` returns false on the first failed requirement. Before that it
 * shows a localized dialog whose OK button and cancel action both terminate the process, so a
 * false result is followed by the app closing once the user dismisses the dialog.
 */
package com.torneren.smartscale.marketing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torneren.smartscale.inmemory.Localizer;

public class AppCompat {

    private static final String[] MANUFACTURERS = { "Samsung" };

    /**
     * Requires both the Bluetooth LE system feature and API level 18 or higher; either one failing
     * shows the same message. The dialog is shown without blocking, so the method returns false at
     * once, before the user answers.
     */
    public static boolean check(Context context) {
        PackageManager manager = context.getPackageManager();
        if (!manager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showDialog(context, Localizer.getInstance(context).getLocalizedString("[app_compat_dialog] To use this application you need Android 4.3 (or later) and Bluetooth 4.0 hardware support"));
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            showDialog(context, Localizer.getInstance(context).getLocalizedString("[app_compat_dialog] To use this application you need Android 4.3 (or later) and Bluetooth 4.0 hardware support"));
            return false;
        }

        return true;
    }

    /**
     * Both dismissal paths call System.exit(0), so the dialog cannot be closed without ending the
     * process.
     */
    private static void showDialog(final Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Localizer.getInstance(context).getLocalizedString("[app_compat_dialog] Unsupported configuration"));
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        System.exit(0);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                System.exit(0);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * True for API level 21 and up.
     */
    public static boolean isAndroidVersion5OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
