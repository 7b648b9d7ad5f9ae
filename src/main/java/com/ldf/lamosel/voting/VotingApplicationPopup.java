/*
 * Activity that shows the rating dialog with the title, message and link from the
 * VotingApplication singleton. It records the answer in the "version" preferences that
 * checkPopupVoting reads. OK opens the link and stops future prompts. The alert_dialog_cancel
 * button restarts the waiting period. The alert_dialog_jamais button stops prompts without opening
 * anything.
 */
package com.ldf.lamosel.voting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.ldf.lamosel.R;
import com.ldf.lamosel.version.VersionApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VotingApplicationPopup extends Activity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is taken from VersionApplication, which launches this popup.
		if(VersionApplication.getInstance().getScreenOrientation()!= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
			setRequestedOrientation(VersionApplication.getInstance().getScreenOrientation());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setMessage(this);
	};

	public void setMessage(final Context mContext){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Not cancelable, so the dialog closes only through one of its three buttons, each of
		// which writes to preferences.
		builder.setCancelable(false);
	    builder.setTitle(VotingApplication.getInstance().getmTitle());
	    builder.setMessage(VotingApplication.getInstance().getmMsg());
	    builder.setIcon(R.drawable.icon);
	    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(VotingApplication.getInstance().getmMarketLink()));
					startActivity(marketIntent);
				}catch(ActivityNotFoundException anfe){}
				finish();
				
				
				// With enable false, checkPopupVoting returns false until checkDaySinceLastUpdate
				// sees a higher versionCode and re-enables it.
				SharedPreferences.Editor editor = mContext.getSharedPreferences("version", Context.MODE_PRIVATE).edit();
				editor.putBoolean("enable", false);
				editor.commit();
			}
		});
	    builder.setNeutralButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Performs the same reset as a new version: counters are cleared and today's date
				// stored. The prompt can return after another 7 days, 3 counted visits and 60000
				// ms.
				SharedPreferences.Editor editor = mContext.getSharedPreferences("version", Context.MODE_PRIVATE).edit();
				editor.putBoolean("enable", true);
				editor.putLong("time", 0);
				editor.putInt("nombre", 0);
				editor.putString("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
				editor.commit();
				
				finish();
			}
	    });
	    builder.setNegativeButton(R.string.alert_dialog_jamais, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {		
				// Stops prompts like OK does, but without opening the store.
				SharedPreferences.Editor editor = mContext.getSharedPreferences("version", Context.MODE_PRIVATE).edit();
				editor.putBoolean("enable", false);
				editor.commit();
				finish();				
			}
	    });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}

}
