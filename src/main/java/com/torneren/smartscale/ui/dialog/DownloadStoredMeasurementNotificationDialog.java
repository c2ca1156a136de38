/*
 * Warns that only one person should use the scale while this mode is enabled, and lets the user
 * either enable it or cancel. Both answers are reported, and each delegate call is skipped when no
 * delegate is set: Enable calls onAccept and Cancel calls onCansel.
 */
package com.torneren.smartscale.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torneren.smartscale.inmemory.Localizer;

public class DownloadStoredMeasurementNotificationDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = "DownloadStoredMeasurementNotificationDialog";
    private DownloadStoredMeasurementNotificationDialogDelegate delegate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] Warning!"))
                .setMessage(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] Please make sure that only 1 person will use the scale when this mode enabled"))
                .setPositiveButton(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] Enable"), this)
                .setNegativeButton(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] Cancel"), this);
        return adb.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            // On Cancel the delegate is told before the dismiss. On Enable the dismiss comes
            // first.
            case DialogInterface.BUTTON_NEGATIVE:
                if (delegate != null)
                    delegate.onCansel();

                dismiss();
                break;

            case DialogInterface.BUTTON_POSITIVE:
                dismiss();

                if (delegate != null)
                    delegate.onAccept();
                break;

        }
    }

    public void setDelegate(DownloadStoredMeasurementNotificationDialogDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Both callbacks take no arguments, so the receiver needs its own state to know which setting
     * the warning was about.
     */
    public interface DownloadStoredMeasurementNotificationDialogDelegate {
        void onAccept();
        void onCansel();
    }
}
