package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;

import com.netmums.chat.R;

/**
 * Caches the thumbnail and the next-page spinner of one photo in an album strip.
 */
public class PhotoWrapper {

    /**
     * The photo cell's view. Each child is found once and then kept.
     */
    private View baseView = null;

	private ImageView imageView = null;
	private View progressView = null;

	public PhotoWrapper(View base) {
		this.baseView = base;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			// photoImage must be an ImageView in the layout, or the cast throws.
			imageView = (ImageView) baseView.findViewById(R.id.photoImage);
		}
		return imageView;
	}

	public View getProgressView() {
		if (progressView == null) {
			progressView = baseView.findViewById(R.id.photoProgress);
		}
		return progressView;
	}
}
