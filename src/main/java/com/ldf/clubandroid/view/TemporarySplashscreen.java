/*
 * Blank branded screen that asks DataManager for the configuration mode. When its handler receives
 * message 1 with the mode string, it records whether banner mode is on and moves to the next
 * screen. A mode of "splash" opens BlockingScreen and any other value opens Splashscreen. Either
 * way the launching intent's extras are forwarded and this activity finishes.
 */
package com.ldf.clubandroid.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ldf.clubandroid.manager.DataManager;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.manager.ColorManager;

public class TemporarySplashscreen extends AppCompatActivity {
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			//On verifie qu'on est pas en train de quitter l'activity
			if (isFinishing())
				return;

			Bundle bundle = getIntent().getExtras();
			// Uses an empty bundle when there are no extras, so putExtras still has something to
			// copy.
			if (bundle == null)
				bundle = new Bundle();

			switch (msg.what) {
				case 1:
					//Mode banniere
					String mode = (String) msg.obj;
					SharedPreferences prefs = getSharedPreferences("com.ldf.netmums", Context.MODE_PRIVATE);
					// Only the exact value "banner" turns banner mode on.
					if (mode.equals("banner")) {
						prefs.edit().putBoolean("is_banner", true).apply();
					} else {
						prefs.edit().putBoolean("is_banner", false).apply();
					}

					Intent intent = null;
					if (mode.equals("splash")) {
						intent = new Intent(getApplicationContext(), BlockingScreen.class).putExtras(bundle).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else
						intent = new Intent(getApplicationContext(), Splashscreen.class).putExtras(bundle)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);
					finish();
					break;
				// Any other message code is ignored, so the screen stays until message 1 arrives.
				default:
					break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_temporary_splashscreen);

		//On enleve la titlebar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.hide();

		ColorManager.setPalette(this);
		findViewById(R.id.spl_background).setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));

		// The handler receives the result and performs the navigation.
		DataManager.getInstance(this).getConfigMode(this, handler);
	}
}
