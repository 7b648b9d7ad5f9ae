/*
 * Shows the user's photos in a FragmentComptePhotos and returns one photo's BBCode to the caller.
 * The menu's upload item calls pick, which checks the camera permission and, once it is held,
 * launches the picture intent with PICTURE_PICK. onActivityResult hands the returned data to
 * MethodsUtils.getPicture. The outcome comes back as a broadcast: NOTIF_UPLOAD_ERR shows a toast,
 * and any other broadcast carrying a "bbCode" extra goes to sendResult, which sets RESULT_OK with
 * a "data" extra and closes the screen.
 */
package com.ldf.clubandroid.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.manager.ConnexionManager;

/**
 * Picks a photo for a post from the user's albums, or uploads a new one from the gallery or the
 * camera; either way the photo's BBCode goes back as the "data" extra.
 */
public class ActivitySelectPicture extends MasterApplication {

	/**
	 * Serves as both the permission request code and the activity request code.
	 */
	private static final int PICTURE_PICK = 122;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnexionManager.NOTIF_UPLOAD_ERR.equals(intent.getAction())) {
				Toast.makeText(ActivitySelectPicture.this, R.string.accountErrorUpload, Toast.LENGTH_SHORT).show();
			} else if (intent.getStringExtra("bbCode") != null) {
				sendResult(intent.getStringExtra("bbCode"));
			}
		}
	};

	public void sendResult(String bbCode) {
		setResult(RESULT_OK, new Intent().putExtra("data", bbCode));
		finish();
	}

	/**
	 * When checkPermission returns false, nothing is launched here; onRequestPermissionsResult
	 * calls pick again once the first permission is granted.
	 */
	private void pick() {
		if (MethodsUtils.checkPermission(Manifest.permission.CAMERA, PICTURE_PICK, this)) {
			MethodsUtils.launchIntentPicture(PICTURE_PICK, this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_frame_conteneur);
		getSupportActionBar().setTitle(R.string.pictureTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_UPLOAD_OK);
		filter.addAction(ConnexionManager.NOTIF_UPLOAD_ERR);
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		// A restored instance keeps the fragment that the manager recreated, so a second one is
		// not added on top.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.frameConteneur, new FragmentComptePhotos()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This is the only item added, and onOptionsItemSelected treats every id other than home
		// as this one.
		MenuItemCompat.setShowAsAction(menu.add(R.string.pictureUpload), MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			pick();
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denied or cancelled request, which gives an empty results array, leaves the screen as
		// it is.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			pick();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result for another request code is ignored.
		if (requestCode == PICTURE_PICK && resultCode == RESULT_OK) {
			MethodsUtils.getPicture(data, false, this);
		}
	}
}
