/*
 * Shows a one-button alert saying the system Bluetooth service is down and suggesting a reboot or
 * a Bluetooth toggle, with every string taken from Localizer. Tapping OK only dismisses the
 * dialog, and nothing is reported back to the caller.
 */
package com.torneren.smartscale.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.torneren.smartscale.inmemory.Localizer;

public class BluetoothCrashDialog extends DialogFragment implements DialogInterface.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
            .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[bluetooth_crash_dialog] Critical system error"))
            .setMessage(Localizer.getInstance(getActivity()).getLocalizedString("[bluetooth_crash_dialog] System Bluetooth service is down. Please reboot your Android device or try to turn off/turn on Bluetooth."))
            .setPositiveButton(Localizer.getInstance(getActivity()).getLocalizedString("[dialog] OK"), this);
        Dialog dialog = adb.create();

        // The message view can be looked up only once the dialog is on screen, so centring its
        // text waits for the show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TextView messageView = (TextView) getDialog().findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
            }
        });

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the positive button is set on this alert, so it is the only case handled.
        switch (i) {
            case AlertDialog.BUTTON_POSITIVE:
                dismiss();
                break;
        }
    }
}
