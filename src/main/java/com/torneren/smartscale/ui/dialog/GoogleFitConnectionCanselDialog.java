/*
 * Dialog fragment whose AlertDialog has a title, a message and one positive button, all looked up
 * through the Localizer. The fragment is itself the button's listener.
 */
package com.torneren.smartscale.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torneren.smartscale.inmemory.Localizer;

/**
 * Shown when the user refused the Google Fit connection: it can be enabled later in settings.
 * A single OK button, nothing is reported back.
 */
public class GoogleFitConnectionCanselDialog extends DialogFragment implements DialogInterface.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[google_fit_dialog] Google Fit"))
                .setMessage(Localizer.getInstance(getActivity()).getLocalizedString("[google_fit_dialog] The connection to Google Fit was refused. You can enable it later in Settings."))
                .setPositiveButton(Localizer.getInstance(getActivity()).getLocalizedString("[dialog] OK"), this);
        return adb.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only a positive button exists, so dismiss is the only action; any other button code
        // falls through and nothing happens.
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                dismiss();
                break;
        }
    }
}
