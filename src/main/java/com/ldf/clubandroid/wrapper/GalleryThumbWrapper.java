/*
 * Keeps a base view and lazily finds its main image and selection image by id, caching each after
 * a successful lookup.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;

import com.netmums.chat.R;

public class GalleryThumbWrapper {
	
	private View mBaseView;
	private ImageView mImage;
	private ImageView mImageSelection;

	public GalleryThumbWrapper(View base) 
	{
		mBaseView = base;
	}

	/**
	 * Unlike the getters below, performs no lookup and touches no cache.
	 */
	public View getBaseView() {
		return mBaseView;
	}

	public ImageView getMImage() 
	{
		if (mImage == null) 
		{
			mImage = (ImageView) mBaseView.findViewById(R.id.imageLayout);
		}
		
		return mImage;
	}

	public ImageView getMImageSelection() 
	{
		if (mImageSelection == null) 
		{
			mImageSelection = (ImageView) mBaseView.findViewById(R.id.imageSelection);
		}
		
		return mImageSelection;		
	}

}
