/*
 * Caches the image, title and selection children of one base view, each found by id the first time
 * its getter runs and returned from the field afterwards.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netmums.chat.R;

public class ApplicationWrapper {

    /**
     * Searched by every getter and set only by the constructor, so a null base makes the first
     * getter call throw NullPointerException.
     */
    private View baseView = null;

	private ImageView imageView = null;
	private TextView titleView = null;
	
	private View selView = null;

	public ApplicationWrapper(View base) {
		this.baseView = base;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.imageApp);
		}
		return imageView;
	}
	
	public View getSelView() {
		if (selView == null) {
			selView = baseView.findViewById(R.id.selView);
		}
		return selView;
	}
	
	public TextView getTitleView() {
		if (titleView == null) {
			titleView = (TextView) baseView.findViewById(R.id.titleApp);
		}
		return titleView;
	}
}
