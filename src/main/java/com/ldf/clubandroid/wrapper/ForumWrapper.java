package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netmums.chat.R;

/**
 * Caches the icon, texts, selection and colour container of one forum row.
 */
public class ForumWrapper {

    private View baseView = null;
    
	private ImageView menuView = null;
	private TextView menuViewText = null;
	private TextView menuText = null;
	private View selView = null;
	private View colorView = null;

	public ForumWrapper(View base) {
		this.baseView = base;
	}

	/**
	 * The colour container under R.id.conteneurColor is returned as a plain View.
	 */
	public View getColorView() {
		if (colorView == null) {
			colorView = baseView.findViewById(R.id.conteneurColor);
		}
		return colorView;
	}        
	
	public TextView getForumText() {
		if (menuText == null) {
			menuText = (TextView) baseView.findViewById(R.id.forum_text);
		}
		return menuText;
	}
	
	public ImageView getForumView() {
		if (menuView == null) {
			menuView = (ImageView) baseView.findViewById(R.id.forum_view);
		}
		return menuView;
	}
    
	/**
	 * The text drawn over the icon, read from R.id.forum_text_image.
	 */
	public TextView getMenuViewText() {
		if (menuViewText == null) {
			menuViewText = (TextView) baseView.findViewById(R.id.forum_text_image);
		}
		return menuViewText;
	}

	public View getSelView() {
		if (selView == null) {
			selView = baseView.findViewById(R.id.forum_sel_view);
		}
		return selView;
	}
}
