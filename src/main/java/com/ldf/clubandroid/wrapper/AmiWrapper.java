/*
 * Wraps one inflated view and finds its ami_text, ami_view and ami_sel_view children on first
 * request, caching each in a field so repeat calls skip the tree search.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.netmums.chat.R;

public class AmiWrapper {

    private View baseView = null;

	private AvatarView amiView = null;
	private TextView amiText = null;
	
	private View selView = null;

	public AmiWrapper(View base) {
		this.baseView = base;
	}

	public TextView getAmiText() {
		// A null result, meaning no such id under baseView, is not cached, so the search runs
		// again on the next call.
		if (amiText == null) {
			amiText = (TextView) baseView.findViewById(R.id.ami_text);
		}
		return amiText;
	}
	
	public AvatarView getAmiView() {
		if (amiView == null) {
			amiView = (AvatarView) baseView.findViewById(R.id.ami_view);
		}
		return amiView;
	}

	public View getSelView() {
		if (selView == null) {
			selView = baseView.findViewById(R.id.ami_sel_view);
		}
		return selView;
	}
}
