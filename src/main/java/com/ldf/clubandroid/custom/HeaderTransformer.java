/*
 * Tints the pull-to-refresh header's progress bar, both its determinate and indeterminate parts,
 * with one colour.
 */
package com.ldf.clubandroid.custom;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Header du tirage pour réactualiser, dont la barre de progression prend la couleur du forum
 */
public class HeaderTransformer extends PullToRefreshAttacher.DefaultHeaderTransformer {

	private int color;

	public HeaderTransformer(int color) {
		this.color = color;
	}

	@Override
	public void onViewCreated(Activity activity, View headerView) {
		super.onViewCreated(activity, headerView);
		// A colour given before the header existed is applied only here, once the superclass has
		// created the progress bar.
		setColor(color);
	}

	public void setColor(int color) {
		this.color = color;
		// The bar is null until onViewCreated, so until then the colour is only stored.
		if (mHeaderProgressBar != null) {
			ColorStateList tint = ColorStateList.valueOf(color);
			mHeaderProgressBar.setProgressTintList(tint);
			mHeaderProgressBar.setIndeterminateTintList(tint);
		}
	}
}
