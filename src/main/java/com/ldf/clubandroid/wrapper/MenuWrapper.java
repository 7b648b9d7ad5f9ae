/*
 * Wraps one menu row so that an adapter finds each child view by id at most once. Each getter
 * searches the row on its first call and returns the stored view afterwards.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.netmums.chat.R;

/**
 * Caches the logo, title, unread badge, full image and selection view of one menu row.
 */
public class MenuWrapper {

	/**
	 * The row searched by every getter; it is set once in the constructor.
	 */
	private View baseView = null;

	private AvatarView menuView = null;
	private TextView menuText = null;
	private TextView messageIndicator = null;
	private ImageView fullImgView = null;
	private View selView = null;

	public MenuWrapper(View base) {
		this.baseView = base;
	}

	public AvatarView getMenuView() {
		// If the lookup finds nothing, the field stays null, so the next call searches again.
		if (menuView == null) {
			menuView = (AvatarView) baseView.findViewById(R.id.menu_view);
		}
		return menuView;
	}

	public TextView getMenuText() {
		if (menuText == null) {
			menuText = (TextView) baseView.findViewById(R.id.menu_text);
		}
		return menuText;
	}

	public TextView getMessageIndicator() {
		if (messageIndicator == null) {
			messageIndicator = (TextView) baseView.findViewById(R.id.menu_message_indicator);
		}
		return messageIndicator;
	}

	public ImageView getFullImgView() {
		if (fullImgView == null) {
			fullImgView = (ImageView) baseView.findViewById(R.id.menu_full_img_view);
		}
		return fullImgView;
	}

	public View getSelView() {
		if (selView == null) {
			selView = baseView.findViewById(R.id.menu_sel_view);
		}
		return selView;
	}
}
