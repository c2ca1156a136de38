/*
 * Asks the user to confirm discarding changes, using the same localized string for both title and
 * message. It calls the delegate's onReset only when Yes is tapped; Cancel just closes the dialog.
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

public class ResetDialog extends DialogFragment implements DialogInterface.OnClickListener {
	
	public static final String TAG = "ResetDialog";
	
	private ResetDialogDelegate delegate;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
				.setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[profile_screen] Discard changes?"))
				.setMessage(Localizer.getInstance(getActivity()).getLocalizedString("[profile_screen] Discard changes?"))
				.setPositiveButton(Localizer.getInstance(getActivity()).getLocalizedString("[deleting_dialog] Yes"), this)
				.setNegativeButton(Localizer.getInstance(getActivity()).getLocalizedString("[profile_screen] Cancel"), this);
		Dialog dialog = adb.create();
		// The message view is looked up and centered on show, once the AlertDialog has built its
		// content.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				((TextView)getDialog().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
			}
		});
		return dialog;
	}
	
	public void setDelegate(ResetDialogDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The dialog is closed before onReset runs; without a delegate, Yes only closes it.
			dismiss();
			if(delegate != null){
				delegate.onReset();
			}
		break;
		case DialogInterface.BUTTON_NEGATIVE:
			dismiss();
		break;
		}
	}
	
	public interface ResetDialogDelegate {
		public void onReset();
	}

}
