/*
 * Shows the voting prompt built from the VotingApplication singleton and stores the user's choice
 * in the private "version" SharedPreferences. OK opens the store link and sets enable to false.
 * The neutral button keeps enable true, resets time and nombre to 0 and sets date to today. The
 * negative button only sets enable to false. A static isShowing flag makes newInstance return null
 * while a dialog exists.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ldf.lamosel.voting.VotingApplication;
import com.netmums.chat.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogVotingApplication extends DialogFragment {

	/**
	 * Static and false by default; set in onCreateDialog and cleared in onDestroyView, it is
	 * shared by all instances of this class.
	 */
	private static boolean isShowing;
	
	public static DialogVotingApplication newInstance() 
	{
		if(!isShowing) return new DialogVotingApplication();
		return null;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		isShowing=true;
		AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.icon);
		builder.setTitle(VotingApplication.getInstance().getmTitle());
		builder.setMessage(VotingApplication.getInstance().getmMsg());
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)  {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(VotingApplication.getInstance().getmMarketLink()));
					startActivity(i);
			    } catch (ActivityNotFoundException e) {
			        // market not present, do nothing
			    }
					// The preferences are written after the store attempt, so enable is turned off
					// whether or not any app handled the link.
					SharedPreferences preferences = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("enable", false);
					editor.commit();
					dismiss();		
		    }
		});
		builder.setNeutralButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					SharedPreferences preferences = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("enable", true);
					editor.putLong("time", 0);
					editor.putInt("nombre", 0);
					// The dd/MM/yyyy pattern gives a two-digit day and month and a four-digit
					// year, formatted in the default locale and time zone.
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					String currentDateandTime = sdf.format(new Date());
					editor.putString("date", currentDateandTime);
					editor.commit();
					dismiss();	
			}
		});
		builder.setNegativeButton(R.string.alert_dialog_jamais, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
					SharedPreferences preferences = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("enable", false);
					editor.commit();
					dismiss();	
			}
		});
			return builder.create();
	}

	@Override
	public void onDestroyView() {
		isShowing=false;
		super.onDestroyView();
	}
	
}
