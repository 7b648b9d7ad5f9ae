/*
 * Serves the avatar, photo, four text views and selection view of one base view, finding each by
 * id under baseView the first time it is asked for and caching it. The same feed_live_* and
 * imagePhoto ids appear in LiveCommentWrapper, LiveFriendWrapper and LivePhotoWrapper, which match
 * this class except that LiveCommentWrapper types feed_live_view as ImageView.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.netmums.chat.R;

public class LiveBlogWrapper {
    
    private View baseView = null;

	private AvatarView feedLiveView = null;
	private ImageView feedLivePhoto = null;
	private ImageView feedLiveMediaView = null;
	private TextView feedLiveText = null;
    private TextView feedLiveContentText = null;
    private TextView feedLiveDescriptionText = null;
	/**
	 * Unlike the fields above, this and feedLiveSelView have no explicit initializer, but as
	 * instance fields they still start null, so the lazy check works the same.
	 */
	private TextView feedLiveDateText;
	
	private View feedLiveSelView;

	public LiveBlogWrapper(View base) {
		this.baseView = base;
	}

	public TextView getFeedLiveContentText() {
        if (feedLiveContentText == null) {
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
			// The photo id is imagePhoto, not a feed_live_* name.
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
	
	public AvatarView getFeedLiveView() {
		if (feedLiveView == null) {
			feedLiveView = (AvatarView) baseView.findViewById(R.id.feed_live_view);
		}
		return feedLiveView;
	}

}
