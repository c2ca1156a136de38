/*
 * Shows an action picker with an Export to CSV entry and a Cancel entry, built from a custom
 * layout inside an alert. Choosing export dismisses the dialog and passes the EXPORT code to the
 * delegate; Cancel only dismisses.
 */
package com.torneren.smartscale.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torneren.smartscale.R;
import com.torneren.smartscale.inmemory.Localizer;

public class ExportDialog extends DialogFragment {
    /**
     * The code sent to ExportDelegate.onClick for the export entry. It is the only code this
     * dialog sends.
     */
    public static final int EXPORT = 0;

    public static final String TAG = "ExportDialog";
    private ExportDelegate delegate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent and not attached, because setView on the builder hands the
        // view to the alert.
        View view = getActivity().getLayoutInflater().inflate(R.layout.export_dialog, null, false);

        TextView export = (TextView) view.findViewById(R.id.export);
        export.setText(Localizer.getInstance(getActivity()).getLocalizedString("[measurements_screen] Export to CSV"));
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                // The delegate is called without a null check, so setDelegate must be called
                // before the export entry can be tapped.
                delegate.onClick(EXPORT);
            }
        });

        TextView cansel = (TextView) view.findViewById(R.id.cansel);
        cansel.setText(Localizer.getInstance(getActivity()).getLocalizedString("[profiles_screen] Cancel"));
        cansel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[profiles_screen] Action"))
                .setView(view);
        return adb.create();
    }

    public void setDelegate(ExportDelegate delegate) {
        this.delegate = delegate;
    }

    public interface ExportDelegate {
        void onClick(int type);
    }
}
