/*
 * Lets the user pick an avatar from a grid. onCreate registers a receiver for four avatar actions
 * and then asks ConnexionManager for the list. The success broadcast fills the grid from the
 * connected user's list of avatars. A tap shows the loader and sends the chosen item to
 * ConnexionManager.setAvatar: its success broadcast closes the screen, and either error broadcast
 * shows a toast. The loader is hidden on every broadcast, so it stays visible only while a request
 * is pending.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.adapter.AvatarAdapter;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.forummodule.dao.AvatarItem;
import com.ldf.forummodule.manager.ConnexionManager;

/**
 * Grid of the user's own and the default avatars, offered in the picture chooser of the profile;
 * a tap makes it the avatar. It ends without a result, the profile hears of the change by
 * broadcast.
 */
public class ActivitySelectAvatar extends MasterApplication {

	/**
	 * Initialised with the instance, so it already exists when onCreate registers it; onDestroy
	 * unregisters it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			findViewById(R.id.loader).setVisibility(View.GONE);
			if (ConnexionManager.NOTIF_AVATAR_OK.equals(intent.getAction())) {
				((GridView) findViewById(R.id.avatar_grid)).setAdapter(new AvatarAdapter(ActivitySelectAvatar.this, ConnexionManager.getUser().getListeAvatars()));
			} else if (ConnexionManager.NOTIF_SET_AVATAR_OK.equals(intent.getAction())) {
				finish();
			} else {
				// Reached by NOTIF_AVATAR_ERR and NOTIF_SET_AVATAR_ERR, the only other actions in
				// the filter; the grid is left as it was.
				Toast.makeText(ActivitySelectAvatar.this, R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_avatar);
		getSupportActionBar().setTitle(R.string.avatarTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_AVATAR_OK);
		filter.addAction(ConnexionManager.NOTIF_AVATAR_ERR);
		filter.addAction(ConnexionManager.NOTIF_SET_AVATAR_OK);
		filter.addAction(ConnexionManager.NOTIF_SET_AVATAR_ERR);
		// Registered before either request is launched from this screen.
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		((GridView) findViewById(R.id.avatar_grid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				findViewById(R.id.loader).setVisibility(View.VISIBLE);
				// The item comes from the grid's AvatarAdapter, which the success broadcast set,
				// so taps only happen once the list has arrived.
				ConnexionManager.getInstance(ActivitySelectAvatar.this).setAvatar((AvatarItem) parent.getItemAtPosition(position));
			}
		});
		ConnexionManager.getInstance(this).launchAvatarsGetting();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Every item is reported as handled, home or not.
		return true;
	}
}
