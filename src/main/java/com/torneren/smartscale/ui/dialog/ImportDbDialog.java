/*
 * Asks the user to confirm replacing the current database with an imported one, with localized Yes
 * and No buttons. Yes closes the dialog and then notifies the delegate, if one was set; No only
 * closes it.
 */
package com.torneren.smartscale.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torneren.smartscale.inmemory.Localizer;

public class ImportDbDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public interface ImportDbDelegate {
        void onConfirm();
    }

    public static final String TAG = "ImportDbDialog";
    private ImportDbDelegate delegate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] Database import"))
                .setMessage(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] Would you like to replace current database with imported one?"))
                .setPositiveButton(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] Yes"), this)
                .setNegativeButton(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] No"), this);
        return adb.create();
    }

    public void setDelegate(ImportDbDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The dialog is dismissed before onConfirm runs, so the delegate's work happens after the
     * prompt is gone. With no delegate set, Yes behaves exactly like No.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE: {
                this.dismiss();
                if (delegate != null) {
                    delegate.onConfirm();
                }
            }
            break;
            case Dialog.BUTTON_NEGATIVE: {
                this.dismiss();
            }
            break;
        }
    }
}
