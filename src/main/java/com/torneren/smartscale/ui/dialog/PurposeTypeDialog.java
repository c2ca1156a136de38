/*
 * Presents the target types a user can choose from (None, Weight, body fat percentage, body muscle
 * percentage and BMI) plus Cancel. Each choice row closes the dialog and then passes the matching
 * Purpose constant to the delegate, while Cancel only closes it.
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
import com.torneren.smartscale.ui.Purpose;

public class PurposeTypeDialog extends DialogFragment {

    public interface PurposeTypeDelegate {
        void onClick(int purpose);
    }

    public static final String TAG = "DialogFragment";

    /**
     * Must be set with setDelegate before any choice row is tapped, because the row handlers call
     * it without a null check.
     */
    private PurposeTypeDelegate delegate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Each row's text comes from Localizer at build time, so the labels follow the current
        // localization every time the dialog is created.
        View view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.purpose_type_dialog, null);

        TextView none = (TextView) view.findViewById(R.id.none);
        none.setText(Localizer.getInstance(getActivity()).getLocalizedString("[target_type_screen] None"));
        // Dismissal comes before the callback, so the delegate runs once the dialog is already
        // closing; every choice row below uses the same order.
        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // None is reported as a real choice, distinct from Cancel, which sends nothing to
                // the delegate.
                delegate.onClick(Purpose.NONE);
            }
        });

        TextView weight = (TextView) view.findViewById(R.id.weight);
        weight.setText(Localizer.getInstance(getActivity()).getLocalizedString("[target_type_screen] Weight"));
        weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                delegate.onClick(Purpose.WEIGHT);
            }
        });

        TextView fat = (TextView) view.findViewById(R.id.fat);
        fat.setText(Localizer.getInstance(getActivity()).getLocalizedString("[target_type_screen] Body Fat Percents"));
        fat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                delegate.onClick(Purpose.FAT);
            }
        });

        TextView muscle = (TextView) view.findViewById(R.id.muscle);
        muscle.setText(Localizer.getInstance(getActivity()).getLocalizedString("[target_type_screen] Body Muscle Percents"));
        muscle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                delegate.onClick(Purpose.MUSCLE);
            }
        });

        TextView bmi = (TextView) view.findViewById(R.id.bmi);
        bmi.setText(Localizer.getInstance(getActivity()).getLocalizedString("[target_type_screen] Body Mass Index (BMI)"));
        bmi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                delegate.onClick(Purpose.BMI);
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

        // The dialog has no buttons of its own; every choice and Cancel is a row in the inflated
        // layout.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[target_settings_screen] Target Value"))
                .setView(view);

        return adb.create();
    }

    public void setDelegate(PurposeTypeDelegate delegate) {
        this.delegate = delegate;
    }
}
