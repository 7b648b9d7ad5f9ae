/*
 * Activity that shows the update dialog using the title, text and market link held by the
 * VersionApplication singleton. OK opens the link and Cancel only closes the activity.
 */
package com.ldf.lamosel.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.ldf.lamosel.R;

public class VersionApplicationPopup extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is requested before super.onCreate and only when the check supplied one.
		if(VersionApplication.getInstance().getScreenOrientation()!= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
			setRequestedOrientation(VersionApplication.getInstance().getScreenOrientation());
		super.onCreate(savedInstanceState);
		// Must precede any content; the activity sets no layout and only hosts the dialog.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setMessage(this);
	};
	
	public void setMessage(final Context mContext){
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Not cancelable, so back presses and outside taps are ignored; only the two buttons end
		// the activity.
		builder.setCancelable(false);
	    builder.setTitle(VersionApplication.getInstance().getmAlertTitle());
	    builder.setMessage(VersionApplication.getInstance().getmAlertText());
	    builder.setIcon(R.drawable.icon);
	    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// As in the voting popup, a missing store only closes the popup.
				try{
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionApplication.getInstance().getmMarketLink()));
					startActivity(marketIntent);
				}catch(ActivityNotFoundException anfe){}
				// Runs whether or not the store activity could be started.
				finish();
			}
		});
	    builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {		
				finish();
			}
	    });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
}
