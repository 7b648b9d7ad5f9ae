/*
 * Caches seven children of one base view, each fetched by id on first request and returned from
 * its field afterwards. Its ids are the same as LiveBlogWrapper's; only feed_live_view is cast to
 * ImageView here instead of AvatarView.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netmums.chat.R;

public class LiveCommentWrapper {
    
    /**
     * Every getter searches only this view's subtree; it is set once and never reassigned.
     */
    private View baseView = null;

	private ImageView feedLiveView = null;
	private ImageView feedLivePhoto = null;
	private ImageView feedLiveMediaView = null;
	private TextView feedLiveText = null;
	private TextView feedLiveContentText = null;
	private TextView feedLiveDescriptionText = null;
	private TextView feedLiveDateText;
	
	private View feedLiveSelView;
	
	public LiveCommentWrapper(View base) {
		this.baseView = base;
	}

	public TextView getFeedLiveContentText() {
		if (feedLiveContentText == null) {
			// If feed_live_content_text is missing, null is returned and left uncached, so every
			// call repeats the search.
			feedLiveContentText = (TextView) baseView.findViewById(R.id.feed_live_content_text);
		}
		return feedLiveContentText;
	}
	
	public TextView getFeedLiveDateText() {
		if (feedLiveDateText == null) {
			feedLiveDateText = (TextView) baseView.findViewById(R.id.feed_live_date_text);
		}
		return feedLiveDateText;
	}

	public TextView getFeedLiveDescriptionText() {
		if (feedLiveDescriptionText == null) {
			feedLiveDescriptionText = (TextView) baseView.findViewById(R.id.feed_live_description_text);
		}
		return feedLiveDescriptionText;
	}

	public ImageView getFeedLivePhoto() {
		if (feedLivePhoto == null) {
			feedLivePhoto = (ImageView) baseView.findViewById(R.id.imagePhoto);
		}
		return feedLivePhoto;
	}

	public View getFeedLiveSelView() {
		if (feedLiveSelView == null) {
			feedLiveSelView = baseView.findViewById(R.id.feed_live_sel_view);
		}
		return feedLiveSelView;
	}
	
	public TextView getFeedLiveText() {
		if (feedLiveText == null) {
			feedLiveText = (TextView) baseView.findViewById(R.id.feed_live_text);
		}
		return feedLiveText;
	}
	
	public ImageView getFeedLiveView() {
		if (feedLiveView == null) {
			// The cast means the layout's feed_live_view must be an ImageView or a subclass;
			// otherwise ClassCastException is thrown and nothing is cached.
			feedLiveView = (ImageView) baseView.findViewById(R.id.feed_live_view);
		}
		return feedLiveView;
	}

}
