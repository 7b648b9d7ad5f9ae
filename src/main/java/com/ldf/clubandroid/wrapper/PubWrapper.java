package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.LinearLayout;

import com.netmums.chat.R;

/**
 * Holds the banner container of an in-list ad row (pub_layout_bas).
 */
public class PubWrapper {

	private View baseView = null;
	private LinearLayout selView = null;

	public PubWrapper(View base) {
		this.baseView = base;
	}

	public LinearLayout getSelView() {
		if (selView == null) {
			// pubLayoutList must be a LinearLayout in pub_layout_bas, or the cast throws on first
			// use.
			selView = (LinearLayout) baseView.findViewById(R.id.pubLayoutList);
		}
		return selView;
	}
}
