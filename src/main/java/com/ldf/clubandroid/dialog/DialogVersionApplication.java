/*
 * Shows the update alert, taking its title, text and store link from the VersionApplication
 * singleton. OK opens the link with ACTION_VIEW, and cancel only closes the dialog. A static
 * isShowing flag makes newInstance return null from the time a dialog is built until its view is
 * destroyed, so callers must handle a null result.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ldf.lamosel.version.VersionApplication;
import com.netmums.chat.R;

public class DialogVersionApplication extends DialogFragment {

	private static boolean isShowing=false;
	public static DialogVersionApplication newInstance() {
		if(!isShowing) return new DialogVersionApplication();
			return null;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The flag is set when the dialog is actually built, not in newInstance.
		isShowing=true;
		AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.icon);
		builder.setTitle(VersionApplication.getInstance().getmAlertTitle());
		builder.setMessage(VersionApplication.getInstance().getmAlertText());
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Opens the store link; as in the voting dialog, a missing store only closes the dialog.
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionApplication.getInstance().getmMarketLink()));
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// market not present, do nothing
				}
				dismiss();
		    }
		});
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dismiss();
			}
		});
			return builder.create();
	}

	@Override
	public void onDestroyView() {
		// Clearing the flag here lets newInstance build a dialog again once this one's view is
		// gone.
		isShowing=false;
		super.onDestroyView();
	}	
}
