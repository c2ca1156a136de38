/*
 * Offers an action menu for one profile: set it active, edit it, or cancel. Before the dialog is
 * built, the caller supplies the profile through setProfileData, the delegate through setDelegate,
 * and whether the activate row appears through setItemsVisibility. A tap on activate or edit
 * closes the dialog and reports ACTIVATE or MODIFY together with that profile.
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
import com.torneren.smartscale.inmemory.ProfileData;

public class ManageProfileDialog extends DialogFragment {

    public interface ManageProfileDelegate {
        void onClick(int action, ProfileData profile);
    }

    /**
     * Action codes passed to ManageProfileDelegate.onClick to say which row was tapped.
     */
    public static final int ACTIVATE = 0;
    public static final int MODIFY = 1;

    public static final String TAG = "ManageProfileDialog";
    private ProfileData profileData;
    private ManageProfileDelegate delegate;
    /**
     * Defaults to false, so the activate row and its separator stay hidden unless
     * setItemsVisibility(true) is called before onCreateDialog runs.
     */
    private boolean isShowActivate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.manage_profile_dialog, null, false);

        TextView activate = (TextView) view.findViewById(R.id.active);
        activate.setText(Localizer.getInstance(getActivity()).getLocalizedString("[profiles_screen] Set active"));
        // The delegate is called without a null check, so setDelegate is required before the user
        // can tap this row or the edit row; the dialog is dismissed before the callback.
        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                delegate.onClick(ACTIVATE, profileData);
            }
        });
        if (!isShowActivate) {
            activate.setVisibility(View.GONE);
            view.findViewById(R.id.viewActive).setVisibility(View.GONE);
        }
        TextView modify = (TextView) view.findViewById(R.id.modify);
        modify.setText(Localizer.getInstance(getActivity()).getLocalizedString("[profiles_screen] Edit"));
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                delegate.onClick(MODIFY, profileData);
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

    public void setDelegate(ManageProfileDelegate delegate) {
        this.delegate = delegate;
    }


    public void setItemsVisibility(boolean isShowActivate) {
        this.isShowActivate = isShowActivate;
    }

    public void setProfileData(ProfileData profileData) {
        this.profileData = profileData;
    }
}
