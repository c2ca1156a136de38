/*
 * Asks the user to confirm a deletion with Yes and No buttons. On Yes it reports either a single
 * timestamp or a start and end pair to whichever delegate the caller set, and on No it only
 * closes. The caller configures the fragment through the setters before showing it. The values sit
 * in plain fields on this instance, so they exist only as long as this instance does.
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

public class ConfirmDeletingDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Passed to the single-item delegate. It is zero unless setDate was called.
     */
    private long date;
    /**
     * Passed with end to the range delegate. Both default to zero when unset.
     */
    private long start;
    private long end;
    private ConfirmDeletingDialogDelegate delegate;
    private ConfirmDeletingInRangeDialogDelegate rangeDelegate;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] Delete"))
                .setMessage(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] Are you sure?"))
                .setPositiveButton(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] Yes"), this)
                .setNegativeButton(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] No"), this);

        Dialog dialog = adb.create();

        // The message view exists only after the dialog is shown. Here the message is centred and
        // given a minimum width of 16 ems.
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

    public void setDate(long date) {
        this.date = date;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setDelegate(ConfirmDeletingDialogDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRangeDelegate(ConfirmDeletingInRangeDialogDelegate delegate) {
        this.rangeDelegate = delegate;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;

            case DialogInterface.BUTTON_POSITIVE:
                // The dialog is dismissed before any delegate runs. The two delegates are checked
                // separately, so if both are set both fire, the single-date one first.
                dismiss();

                if (delegate != null) {
                    delegate.onDeleate(date);
                }

                if (rangeDelegate != null) {
                    rangeDelegate.onDeleate(start, end);
                }

                break;
        }
    }

    /**
     * Gets the timestamp given through setDate.
     */
    public interface ConfirmDeletingDialogDelegate {
        void onDeleate(long date);
    }
    /**
     * Gets the start and end values given through setStart and setEnd.
     */
    public interface ConfirmDeletingInRangeDialogDelegate {
        void onDeleate(long start, long end);
    }
}
