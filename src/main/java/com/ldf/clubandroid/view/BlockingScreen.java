package com.ldf.clubandroid.view;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.manager.ColorManager;

/**
 * Shown instead of the app when the remote config mode is "splash": a notice that it is not
 * available, with no way on.
 */
public class BlockingScreen extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_blocking_screen);
		ColorManager.setPalette(this);
		findViewById(R.id.spl_background).setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		// Window.setStatusBarColor exists only from API 21. Older devices keep the theme's status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
	}
}
