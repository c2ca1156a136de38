/*
 * Lets the user pick which profile to view by tapping its name in a vertical list. The first row
 * is the general profile, titled from the stored title or a localized fallback. It is followed by
 * one row per custom profile loaded through DBWorker, with dividers between rows and after the
 * last one. Each row's tag carries the value reported to the delegate, and every row tap reports
 * it and then closes the dialog.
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
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.inmemory.ProfileData;
import com.torneren.smartscale.ui.elements.AutoResizeTextView;

import java.util.ArrayList;

public class ProfileNameClickDialog extends DialogFragment {

    public interface NameClickDelegate {
        void onClick(String uuid);
    }

    public static final String TAG = "ProfileNameClickDialog";

    private NameClickDelegate delegate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SmartScalePreferences pref = SmartScalePreferences.getInstance(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.profile_name_click_dialog, null, false);
        LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.container);
        final AutoResizeTextView tvMain = (AutoResizeTextView) getActivity().getLayoutInflater().inflate(R.layout.profile_name_click_dialog_item, null, false);
        // An empty or null stored title falls back to the localized general profile name.
        if (pref.getTitle(null) != null && pref.getTitle(null).length() != 0) {
            tvMain.setText(pref.getTitle(null));
        } else {
            tvMain.setText(Localizer.getInstance(getActivity()).getLocalizedString("[main_profile_title] General profile"));
        }

        // A null tag marks the general profile, so the delegate receives null for it and a profile
        // uuid for every other row.
        tvMain.setTag(null);
        tvMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null)
                    delegate.onClick((String) view.getTag());
                dismiss();
            }
        });
        containerLayout.addView(tvMain);
        ArrayList<ProfileData> profileList = new DBWorker(getActivity()).getAllCustomProfiles();
        for (int i = 0; i < profileList.size(); i++) {
            // Dividers are inflated straight into the container with attachToRoot true, so one
            // sits before each custom profile row. With no custom profiles the list is just the
            // general row and the closing divider.
            getActivity().getLayoutInflater().inflate(R.layout.divider_view, containerLayout, true);
            ProfileData data = profileList.get(i);
            AutoResizeTextView tv = (AutoResizeTextView) getActivity().getLayoutInflater().inflate(R.layout.profile_name_click_dialog_item, null, false);
            tv.setText(data.getTitle());
            tv.setTag(data.getUuid());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delegate is optional here, and a tap with none set still closes the
                    // dialog.
                    if (delegate != null)
                        delegate.onClick((String) view.getTag());
                    dismiss();
                }
            });
            containerLayout.addView(tv);
        }
        // Closing divider appended after the last profile row.
        getActivity().getLayoutInflater().inflate(R.layout.divider_view, containerLayout, true);
        TextView cansel = (TextView) view.findViewById(R.id.cansel);
        cansel.setText(Localizer.getInstance(getActivity()).getLocalizedString("[profiles_screen] Cancel"));
        cansel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[main_screen] User profile"))
                .setView(view);

        return adb.create();
    }

    public void setDelegate(NameClickDelegate delegate) {
        this.delegate = delegate;
    }
}
