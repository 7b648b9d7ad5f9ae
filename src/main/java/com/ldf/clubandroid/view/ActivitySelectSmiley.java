/*
 * Shows the smileys in a grid and returns the tapped one's BB code. onCreate registers for the
 * smiley OK and error actions and then launches ForumManager's smiley request. Each OK broadcast
 * builds a new adapter from ForumManager's current list. The click listener is set once on the
 * grid and reads the Smiley from whatever adapter is in place, so a rebuilt adapter needs no new
 * listener.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.forummodule.dao.Smiley;
import com.ldf.forummodule.manager.ForumManager;
import com.ldf.forummodule.utils.Utils;

/**
 * Grid of the smileys; a tap returns the smiley's BB code as the "data" extra, which the post
 * editor appends to the message.
 */
public class ActivitySelectSmiley extends MasterApplication {

	/**
	 * Set in onCreate before the request is launched, because the receiver reads it.
	 */
	private GridView grid;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Hidden for both actions, so the loader does not stay up after an error.
			findViewById(R.id.loader).setVisibility(View.GONE);
			// OK can come twice (cache, then network); an error after a shown grid changes nothing.
			if (ForumManager.NOTIF_SMILIES_OK.equals(intent.getAction())) {
				// The resource id 0 is never inflated, since getView builds every cell itself.
				grid.setAdapter(new ArrayAdapter<Smiley>(context, 0, ForumManager.getInstance(context).getListSmilies()) {

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// A recycled cell is reused only if it is an ImageView; otherwise a new
						// one is made.
						ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
						int size = Utils.convertDpToPixel(48, getContext());
						// Each cell is a fixed 48 dp square, converted to pixels for the grid's
						// layout params.
						image.setLayoutParams(new AbsListView.LayoutParams(size, size));
						// The BB code doubles as the accessibility description of the image.
						image.setContentDescription(getItem(position).getCodeBB());
						Glide.with(getContext()).load(getItem(position).getUrlImg()).into(image);
						return image;
					}
				});
			} else if (grid.getAdapter() == null) {
				Toast.makeText(context, R.string.smileyError, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_smiley);
		getSupportActionBar().setTitle(R.string.smileyTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		IntentFilter filter = new IntentFilter(ForumManager.NOTIF_SMILIES_OK);
		filter.addAction(ForumManager.NOTIF_SMILIES_ERR);
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		grid = (GridView) findViewById(R.id.smiley_grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The Smiley comes from the adapter currently on the grid, which is the latest one
				// built by the receiver.
				setResult(RESULT_OK, new Intent().putExtra("data", ((Smiley) parent.getItemAtPosition(position)).getCodeBB()));
				finish();
			}
		});
		ForumManager.getInstance(this).launchSmiliesRequest();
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
		return true;
	}
}
