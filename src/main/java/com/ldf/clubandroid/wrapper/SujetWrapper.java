/*
 * Wraps one inflated topic row so an adapter can reach its children without searching the tree
 * each time it rebinds the row. Every getter follows the same pattern: find the child by id under
 * baseView on first use, keep it in its field, and return the field after that. A null result is
 * not kept, so a missing child costs a new search on each call.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.netmums.chat.R;

/**
 * Caches the views of one topic row (item_sujet).
 */
public class SujetWrapper {

	/**
	 * The row's root view, set once by the constructor; every lookup searches under it.
	 */
	private View baseView = null;

	private View selView = null;
	private TextView sujetLastPosteurText = null;
	private AvatarView sujetView = null;
	private TextView posterText = null;
	private TextView sujetText = null;
	private TextView sujetNBMessageText = null;
	private View importantView = null;
	private View closedView = null;
	private ImageView favIcon = null;
	private ImageView participatedIcon = null;
	private ImageView readIcon = null;

	public SujetWrapper(View base) {
		this.baseView = base;
	}

	public View getSelView() {
		if (selView == null) {
			selView = baseView.findViewById(R.id.sujet_sel_view);
		}
		return selView;
	}

	public TextView getSujetLastPosteurText() {
		if (sujetLastPosteurText == null) {
			sujetLastPosteurText = (TextView) baseView.findViewById(R.id.sujet_last_posteur_text);
		}
		return sujetLastPosteurText;
	}

	/**
	 * The avatar comes from the sujet_view id cast to AvatarView, so the layout must declare that
	 * custom view there or the cast throws.
	 */
	public AvatarView getSujetView() {
		if (sujetView == null) {
			sujetView = (AvatarView) baseView.findViewById(R.id.sujet_view);
		}
		return sujetView;
	}

	public TextView getPosterText() {
		if (posterText == null) {
			posterText = (TextView) baseView.findViewById(R.id.sujet_user);
		}
		return posterText;
	}

	public TextView getSujetText() {
		if (sujetText == null) {
			sujetText = (TextView) baseView.findViewById(R.id.sujet_text);
		}
		return sujetText;
	}

	public TextView getSujetNBMessageText() {
		if (sujetNBMessageText == null) {
			sujetNBMessageText = (TextView) baseView.findViewById(R.id.sujet_nb_message_text);
		}
		return sujetNBMessageText;
	}

	/**
	 * The important and closed markers are plain views under the TypeIcon and TypeIconLock ids,
	 * kept apart from the three ImageView icons below.
	 */
	public View getImportantView() {
		if (importantView == null) {
			importantView = baseView.findViewById(R.id.TypeIcon);
		}
		return importantView;
	}

	public View getClosedView() {
		if (closedView == null) {
			closedView = baseView.findViewById(R.id.TypeIconLock);
		}
		return closedView;
	}

	public ImageView getFavIcon() {
		if (favIcon == null) {
			favIcon = (ImageView) baseView.findViewById(R.id.favIcon);
		}
		return favIcon;
	}

	public ImageView getParticipatedIcon() {
		if (participatedIcon == null) {
			participatedIcon = (ImageView) baseView.findViewById(R.id.participatedIcon);
		}
		return participatedIcon;
	}

	public ImageView getReadIcon() {
		if (readIcon == null) {
			readIcon = (ImageView) baseView.findViewById(R.id.readIcon);
		}
		return readIcon;
	}
}
