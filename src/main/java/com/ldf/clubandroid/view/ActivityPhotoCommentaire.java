/*
 * Lists the comments of a photo received as "item", together with a "pseudo". The loader shows
 * while UserManager fetches the first page, and either result broadcast hides the loader and
 * rebuilds the list. The list holds the string "Bouton" first, then the comments, and row taps are
 * dispatched by comparing against marker strings. item is replaced by the Photo each fetch
 * returns, and refreshData reads its comment list.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.adapter.CommentaireAdapter;
import com.ldf.clubandroid.dialog.DialogCommentaireFragment;
import com.ldf.clubandroid.master.MasterApplicationActivity;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoCommentaire extends MasterApplicationActivity {
	private Photo item;
	private ListView listView;
	private String pseudo;
	private AdapterView.OnItemClickListener OnListViewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// "Bouton" is the first entry added by refreshData. Tapping it opens the comment
			// dialog, but only when connected.
			if (parent.getItemAtPosition(position).equals("Bouton")) {
				if (ConnexionManager.isConnected()) {
					DialogCommentaireFragment newFragment = DialogCommentaireFragment.newInstance();
					Bundle args = new Bundle();
					args.putSerializable("item", item);
					args.putString("title", item.getTitle());
					args.putString("pseudo", pseudo);
					newFragment.setArguments(args);
					newFragment.show(getSupportFragmentManager(), "Commentaires");
				} else {
					Toast.makeText(ActivityPhotoCommentaire.this, R.string.connexionRequise, Toast.LENGTH_SHORT).show();
				}
			} else if (parent.getItemAtPosition(position).equals("Footer")) {
				// No new fetch starts while the adapter reports loading, so a second tap on the
				// footer does nothing until the current request ends.
				if (listView.getAdapter() != null && !((CommentaireAdapter) listView.getAdapter()).isLoading()) {
					item = UserManager.getInstance(ActivityPhotoCommentaire.this).launchPhotoCommentGetting(item, pseudo);
					((CommentaireAdapter) listView.getAdapter()).notifyProgress();
				}
			}
		}
	};
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On error the list is shown with the comments already loaded and the photo's own
			// count, so the footer can ask again.
			if (intent.getAction().contains("netmums-photos-comment-err"))
				Toast.makeText(ActivityPhotoCommentaire.this, R.string.error, Toast.LENGTH_SHORT).show();
			findViewById(R.id.loader).setVisibility(View.GONE);
			findViewById(R.id.listviewArticleDetail).setVisibility(View.VISIBLE);
			// When the "count" extra is missing, the photo's own comment count is used as the page
			// count.
			refreshData(intent.getIntExtra("count", item.getComCount()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored instance closes instead of refetching.
		if (savedInstanceState != null) {
			finish();
		} else {

			setContentView(R.layout.act_photo_com);
			item = (Photo) getIntent().getSerializableExtra("item");
			pseudo = getIntent().getStringExtra("pseudo");
			listView = (ListView) findViewById(R.id.listviewArticleDetail);
	
			IntentFilter intentFilter = new IntentFilter("netmums-photos-comment-ok");
			intentFilter.addAction("netmums-photos-comment-err");
			// The receiver is registered before the fetch starts, so the first result is received.
			ContextCompat.registerReceiver(this, broadCastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	
			// The list stays hidden behind the loader until the first broadcast.
			findViewById(R.id.loader).setVisibility(View.VISIBLE);
			findViewById(R.id.listviewArticleDetail).setVisibility(View.GONE);
			item = UserManager.getInstance(this).launchPhotoCommentGetting(item, pseudo, 1);
		}
	}

	@Override
	protected void onDestroy() {
		// A restored instance never registered the receiver, so unregistering throws
		// IllegalArgumentException, which is caught here.
		try {
			unregisterReceiver(broadCastReceiver);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		manageTag();
	}

	/**
	 * For example, three comments give ["Bouton", c1, c2, c3]. The first call creates the adapter
	 * and the click listener, and later calls pass the new list to setList.
	 */
	protected void refreshData(int nbPages) {

		List<Object> list = new ArrayList<Object>();
		list.add("Bouton");

		for (int i = 0; i < item.getListCommentaires().size(); i++) {
			list.add(item.getListCommentaires().get(i));
		}

		if (listView.getAdapter() == null) {
			listView.setAdapter(new CommentaireAdapter(this, list, nbPages));
			listView.setOnItemClickListener(OnListViewClickListener);
		} else {
			((CommentaireAdapter) listView.getAdapter()).setList(list, nbPages);
		}
	}

	private void manageTag() {
	}
}
