/*
 * Confirms removal of a profile. On Yes it dismisses itself and passes the ProfileData set through
 * setProfileData to the delegate; on No it only dismisses. TAG gives callers a fixed fragment tag.
 * The profile is held in a plain field, so it must be set on this instance before the user
 * confirms, and if it was never set the delegate receives null.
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
import com.torneren.smartscale.inmemory.ProfileData;

public class ConfirmDeletingProfileDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG = "ConfirmDeletingProfileDialog";

    private ConfirmDeletingDialogDelegate delegate;
    private ProfileData profileData;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] Delete"))
                .setMessage(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] Are you sure?"))
                .setPositiveButton(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] Yes"), this)
                .setNegativeButton(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] No"), this);
        Dialog dialog = adb.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Done in the show listener because the message view exists only once the dialog
                // is displayed. The text is centred and at least 16 ems wide.
                TextView messageView = (TextView)getDialog().findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
                messageView.setMinEms(16);
            }
        });

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;

            case DialogInterface.BUTTON_POSITIVE:
                dismiss();

                // With no delegate, Yes does nothing beyond closing the dialog.
                if (delegate != null)
                    delegate.onDeleate(profileData);
                break;

        }
    }

    public void setDelegate(ConfirmDeletingDialogDelegate delegate) {
        this.delegate = delegate;
    }

    public void setProfileData(ProfileData data) {
        this.profileData = data;
    }

    /**
     * A separate interface from the one of the same name in ConfirmDeletingDialog. This one
     * carries a ProfileData instead of a timestamp.
     */
    public interface ConfirmDeletingDialogDelegate {
        void onDeleate(ProfileData profileData);
    }

}
