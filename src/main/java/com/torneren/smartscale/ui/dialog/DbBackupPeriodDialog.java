/*
 * Offers backup periods as entries in a custom layout inside an alert, and reports the choice to
 * the delegate as an integer code: 0 for Off, 1 for one day, 2 for one week, 3 for one month.
 * Cancel closes the dialog without a callback. Each period entry dismisses first and then calls
 * the delegate. The delegate is called without a null check, so setDelegate has to be called
 * before the dialog is shown.
 */
package com.torneren.smartscale.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.smartscale.R;
import com.torneren.smartscale.inmemory.Localizer;

public class DbBackupPeriodDialog extends DialogFragment {
    public static final String TAG = "DialogFragment";
    private BackupPeriodDelegate delegate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the alert becomes the container through setView
        // below.
        LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.db_backup_period_dialog, null);

        TextView none = (TextView) layout.findViewById(R.id.none);
        none.setText(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] Off"));
        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Sends 0 for Off. The codes 0 to 3 are fixed in these handlers, so any receiver
                // that turns them into intervals must use the same mapping.
                delegate.onClick(0);
            }
        });

        TextView day = (TextView) layout.findViewById(R.id.day);
        day.setText(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] 1 day"));
        day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                delegate.onClick(1);
            }
        });

        TextView week = (TextView) layout.findViewById(R.id.week);
        week.setText(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] 1 week"));
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                delegate.onClick(2);
            }
        });

        TextView month = (TextView) layout.findViewById(R.id.month);
        month.setText(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] 1 month"));
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                delegate.onClick(3);
            }
        });

        // Only dismisses; the delegate hears nothing when the user cancels.
        TextView cansel = (TextView) layout.findViewById(R.id.cansel);
        cansel.setText(Localizer.getInstance(getActivity()).getLocalizedString("[profiles_screen] Cancel"));
        cansel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The title comes from the builder and the options come from the inflated layout, so the
        // alert has no buttons of its own.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[settings_screen] Database backup period"))
                .setView(layout);
        return adb.create();
    }

    public void setDelegate(BackupPeriodDelegate delegate) {
        this.delegate = delegate;
    }

    public interface BackupPeriodDelegate {
        /**
         * Receives one of the codes 0 to 3 sent by the entry handlers above.
         */
        void onClick(int period);
    }
}
