/*
 * Asks for confirmation before a database import. On Yes it dismisses itself and calls the
 * delegate's onConfirm; No only closes it. The dialog does no import work of its own, so
 * everything after the confirmation is left to the delegate set through setDelegate.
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

public class ConfirmImportDbDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG = "ConfirmImportDbDialog";
    private ConfirmImportDbDelegate delegate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] Database import"))
                .setMessage(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] Are you sure?"))
                .setPositiveButton(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] Yes"), this)
                .setNegativeButton(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] No"), this);
        Dialog dialog = adb.create();

        // The message view is reachable only after the dialog is shown. At that point the message
        // is centred and widened to at least 16 ems.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TextView messageView = (TextView)getDialog().findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
                messageView.setMinEms(16);
            }
        });

        return dialog;
    }

    public void setDelegate(ConfirmImportDbDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;

            case DialogInterface.BUTTON_POSITIVE:
                dismiss();

                // onConfirm runs after dismiss has been requested. With no delegate set, Yes
                // behaves the same as No.
                if (delegate != null)
                    delegate.onConfirm();
                break;

        }
    }

    /**
     * Takes no arguments because the dialog carries no data. Any import details must come from the
     * delegate's own state.
     */
    public interface ConfirmImportDbDelegate {
        void onConfirm();
    }
}
