/*
 * Lists a member's photo albums with paging and per-album photo strips, fed by UserManager and
 * ConnexionManager broadcasts. onViewCreated picks the member, registers one receiver for album,
 * photo and removal actions, and requests page 1. The receiver keeps page in step with each album
 * reply. It builds a ListAlbumsAdapter for a first page, or when none exists, and otherwise hands
 * the current adapter the list. The footer asks for page + 1, and a confirmed removal reloads from
 * page 1.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.ListAlbumsAdapter;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import java.util.List;

/**
 * Albums of a member, each with its strip of photos; a FragmentCompte tab, or the picker of
 * ActivitySelectPicture (then the connected user's albums).
 */
public class FragmentComptePhotos extends FragmentTitled {

	private String pseudo;
	private boolean isMasterUser;
	/**
	 * Last page number reported by an album reply, OK or ERR; it is 1 until the first reply.
	 */
	private int page = 1;

	private View.OnClickListener onFooterClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ListAlbumsAdapter adapter = getAdapter();
			// Before the first adapter exists, or while one is loading, a footer click does
			// nothing.
			if (adapter != null && !adapter.isLoading()) {
				adapter.setProgress();
				// After the page 2 reply, page is 2, so the footer requests page 3.
				UserManager.getInstance(getActivity()).launchAlbumsGetting(pseudo, page + 1);
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (getView() == null || getActivity() == null) return;
			ListAlbumsAdapter adapter = getAdapter();
			String action = intent.getAction();
			if (action.equals(UserManager.NOTIF_ALBUM_OK) || action.equals(UserManager.NOTIF_ALBUM_ERR)) {
				// A reply without "page" counts as page 1, which rebuilds the adapter below.
				page = intent.getIntExtra("page", 1);
				List<AlbumPhoto> albums = UserManager.getInstance(getActivity()).getUser(pseudo).getListeAlbums();
				getView().findViewById(R.id.loader).setVisibility(View.GONE);
				boolean error = action.equals(UserManager.NOTIF_ALBUM_ERR);
				getView().findViewById(R.id.erreurLayout).setVisibility(error || albums.isEmpty() ? View.VISIBLE : View.GONE);
				((TextView) getView().findViewById(R.id.textErreur)).setText(error ? R.string.albumLoadingError : R.string.albumEmpty);
				// For example, a page 1 reply always installs a new adapter, while a page 3 reply
				// with an adapter in place calls setList. An error with an existing adapter also
				// reaches setList; an error with none changes only the error layout.
				if (!error && (adapter == null || page == 1)) {
					// A first page starts a new adapter, so no photo strip of the earlier list is kept.
					((ListView) getView().findViewById(R.id.albums_listview)).setAdapter(new ListAlbumsAdapter(FragmentComptePhotos.this, albums,
							getResources().getDisplayMetrics().widthPixels / 3, isMasterUser ? "LoggedUser" : "User",
							intent.getIntExtra("totalPage", 1), onFooterClick, isMasterUser));
				} else if (adapter != null) {
					adapter.setList(albums, page);
				}
			} else if (adapter != null && action.equals(UserManager.NOTIF_PHOTOS_OK)) {
				// Photo replies carry their album as a Serializable extra; without an adapter they
				// are dropped.
				adapter.setPhotosAlbum((AlbumPhoto) intent.getSerializableExtra("album"));
			} else if (adapter != null && action.equals(UserManager.NOTIF_PHOTOS_ERR)) {
				adapter.setPhotosAlbumError((AlbumPhoto) intent.getSerializableExtra("album"));
			} else if (action.equals(ConnexionManager.NOTIF_REMOVE_PHOTO_OK)) {
				// The page 1 request makes the next album reply rebuild the adapter, so the
				// removed photo disappears.
				UserManager.getInstance(getActivity()).launchAlbumsGetting(pseudo, 1);
			} else if (action.equals(ConnexionManager.NOTIF_REMOVE_PHOTO_ERR)) {
				Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private ListAlbumsAdapter getAdapter() {
		// Needs a view; it returns null until the receiver first sets an adapter.
		return (ListAlbumsAdapter) ((ListView) getView().findViewById(R.id.albums_listview)).getAdapter();
	}

	/**
	 * Called by DialogConfirmDelete once the owner confirmed; the list reloads when the server
	 * answers.
	 */
	public void removePhoto(String href) {
		ConnexionManager.getInstance(getActivity()).removePhoto(href);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_compte_photos, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Any other parent, such as the picture picker, shows the connected user's albums as their
		// owner.
		if (getParentFragment() instanceof FragmentCompte) {
			pseudo = ((FragmentCompte) getParentFragment()).getPseudo();
			isMasterUser = ((FragmentCompte) getParentFragment()).isMasterUser();
		} else {
			pseudo = ConnexionManager.getUser().getPseudoToUse();
			isMasterUser = true;
		}
		IntentFilter filter = new IntentFilter(UserManager.NOTIF_ALBUM_OK);
		filter.addAction(UserManager.NOTIF_ALBUM_ERR);
		filter.addAction(UserManager.NOTIF_PHOTOS_OK);
		filter.addAction(UserManager.NOTIF_PHOTOS_ERR);
		filter.addAction(ConnexionManager.NOTIF_REMOVE_PHOTO_OK);
		filter.addAction(ConnexionManager.NOTIF_REMOVE_PHOTO_ERR);
		ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		UserManager.getInstance(getActivity()).launchAlbumsGetting(pseudo, 1);
	}

	@Override
	public void onDestroyView() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; it is logged and teardown goes on.
			getActivity().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public String getTitle() {
		return CustomApp.getInstance().getString(R.string.photosTitle);
	}

	@Override
	public String getMasterUserTitle() {
		return CustomApp.getInstance().getString(R.string.photosMyTitle);
	}

	@Override
	public int getHeight() {
		return 0;
	}
}
