/*
 * Caches five children of one row view, namely an image, two texts, a selection view and a color
 * container, each found by id on first request.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netmums.chat.R;

public class ForumWrapper {

    private View baseView = null;
    
	private ImageView forumView = null;
	private TextView forumViewText = null;
	private TextView forumText = null;
	private View selView = null;
	/**
	 * Held as a plain View, so unlike the ImageView and TextView getters no cast can fail for this
	 * or selView.
	 */
	private View colorView = null;

	public ForumWrapper(View base) {
		this.baseView = base;
	}

	public View getColorView() {
		if (colorView == null) {
			colorView = baseView.findViewById(R.id.conteneurColor);
		}
		return colorView;
	}        
	
	public TextView getForumText() {
		if (forumText == null) {
			forumText = (TextView) baseView.findViewById(R.id.forum_text);
		}
		return forumText;
	}
	
	public ImageView getForumView() {
		if (forumView == null) {
			forumView = (ImageView) baseView.findViewById(R.id.forum_view);
		}
		return forumView;
	}
    
	public TextView getForumViewText() {
		if (forumViewText == null) {
			// The forum_text_image text is a separate id from forum_text, and each has its own
			// cached field.
			forumViewText = (TextView) baseView.findViewById(R.id.forum_text_image);
		}
		return forumViewText;
	}

	public View getSelView() {
		if (selView == null) {
			selView = baseView.findViewById(R.id.forum_sel_view);
		}
		return selView;
	}
}
