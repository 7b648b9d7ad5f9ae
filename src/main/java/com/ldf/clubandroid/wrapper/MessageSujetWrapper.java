/*
 * Wraps one post row so that an adapter finds each child view by id at most once. Each getter
 * searches the row on its first call and keeps the result for later binds. The casts require that
 * the row's views at these ids are a WebView, TextViews and an AvatarView.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.netmums.chat.R;

/**
 * Caches the views of one post row, shared by item_message_sujet and item_message_prive.
 */
public class MessageSujetWrapper {

	/**
	 * The row searched by every getter; it is set once in the constructor.
	 */
	private View baseView = null;

	private WebView messageSujetText = null;
	private TextView messageSujetAuteurText = null;
	private TextView messageSujetDateText = null;
	private AvatarView messageSujetView = null;
	private View selView = null;
	private View messageSujetOptions = null;

	public MessageSujetWrapper(View base) {
		this.baseView = base;
	}

	public WebView getMessageSujetText() {
		// The cast to WebView fails if the row's view at this id is of another type.
		if (messageSujetText == null) {
			messageSujetText = (WebView) baseView.findViewById(R.id.message_sujet_text);
		}
		return messageSujetText;
	}

	public TextView getMessageSujetAuteurText() {
		if (messageSujetAuteurText == null) {
			messageSujetAuteurText = (TextView) baseView.findViewById(R.id.message_sujet_auteur_text);
		}
		return messageSujetAuteurText;
	}

	public TextView getMessageSujetDateText() {
		if (messageSujetDateText == null) {
			messageSujetDateText = (TextView) baseView.findViewById(R.id.message_sujet_date_text);
		}
		return messageSujetDateText;
	}

	public AvatarView getMessageSujetView() {
		if (messageSujetView == null) {
			messageSujetView = (AvatarView) baseView.findViewById(R.id.message_sujet_view);
		}
		return messageSujetView;
	}

	public View getSelView() {
		if (selView == null) {
			selView = baseView.findViewById(R.id.message_sujet_sel_view);
		}
		return selView;
	}

	/**
	 * Only item_message_sujet has the options button.
	 */
	public View getMessageSujetOptions() {
		// On item_message_prive the lookup finds nothing, so this returns null and searches again
		// on every call.
		if (messageSujetOptions == null) {
			messageSujetOptions = baseView.findViewById(R.id.message_sujet_options);
		}
		return messageSujetOptions;
	}
}
