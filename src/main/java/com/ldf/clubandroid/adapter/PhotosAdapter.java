/*
 * Shows an album's photos as square tiles of the given width. When fewer photos are loaded than
 * the album's total, a null entry is added at the end as a placeholder. Binding that placeholder
 * launches a fetch of more photos through UserManager. The caller then reports back through
 * refresh with the new album or through addError. isLoading stops duplicate fetches, and
 * errorCount stops retrying after MAX_ERROR_COUNT failures.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ldf.clubandroid.wrapper.PhotoWrapper;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.manager.UserManager;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.ArrayList;
import java.util.List;

public class PhotosAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<Photo> listPhotos;
	private PhotoWrapper wrapper = null;
	
	private int width;
	
	private AlbumPhoto album;
	/**
	 * Failed fetches since construction or the last refresh.
	 */
	private int errorCount;
	/**
	 * True from the moment getView launches a fetch until addError or refresh is called.
	 */
	private boolean isLoading;
	
	public static final int MAX_ERROR_COUNT = 3;
	
	public PhotosAdapter ( Context mContext, AlbumPhoto albumPhoto, int width ) {
		inflater = LayoutInflater.from( mContext );
		this.mContext = mContext;
		this.width = width;
		this.album = albumPhoto;
		errorCount = 0;
		isLoading = false;
		
		final List<Photo> list = new ArrayList<>( album.getListePhotos() );
		// With 20 of 50 photos loaded, the list gets 21 entries and the last one is the
		// placeholder.
		if (list.size() < album.getTotalCount()) {
			list.add(null);
		}

		listPhotos = list;
	} 
	
	/**
	 * Counts a failure and clears isLoading; redrawing rebinds the placeholder, which retries
	 * while the count is below the limit.
	 */
	public void addError( final AlbumPhoto album ) {
		errorCount++;
		isLoading = false;

		notifyDataSetChanged();
	}
	
	@Override
	public int getCount () {
		return listPhotos.size();
	}
	
	public int getErrorCount () {
		return errorCount;
	}
	
	@Override
	public Photo getItem ( int position ) {
		return listPhotos.get(position);
	}
	
	public Photo getItemAtPosition ( int position ) {
		return listPhotos.get(position);
	}
	
	@Override
	public long getItemId ( int position ) { 
		return position;
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	
	/**
	 * Rebuilds the list from p_album's photos and adds a placeholder when it holds fewer than the
	 * stored album's total; also clears the error count and the loading flag.
	 */
	public void refresh(final AlbumPhoto p_album) {
		errorCount = 0;
		isLoading = false;
		
		final List<Photo> list = new ArrayList<>( p_album.getListePhotos() );
		if (list.size() < album.getTotalCount()) {
			list.add(null);
		}

		listPhotos = list;

		notifyDataSetChanged();
	}

	@Override
	public View getView ( final int position, View convertView, ViewGroup parent ) {
		if ( null == convertView ) {
			convertView = inflater.inflate( R.layout.item_photo, null );
			wrapper = new PhotoWrapper( convertView );
			convertView.setTag( R.id.KEYS_0, wrapper );
			
			// The square size is applied only on inflation; recycled tiles keep theirs.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
			wrapper.getImageView().setLayoutParams(layoutParams);
		} else {
			wrapper = (PhotoWrapper) convertView.getTag( R.id.KEYS_0 );
		}
		
		// a null entry is the placeholder for the next page of photos
		if (listPhotos.get(position) == null) {
			wrapper.getImageView().setVisibility(View.GONE);
			wrapper.getProgressView().setVisibility(View.VISIBLE);
			
			// Only one fetch runs at a time. After 2 errors the next bind retries; at exactly 3
			// errors the tile shows neither image nor spinner.
			if (!isLoading && errorCount < MAX_ERROR_COUNT) {
				isLoading = true;
				
				UserManager.getInstance(mContext).launchPhotosAlbumGetting(album);
			} else if (errorCount == MAX_ERROR_COUNT) {
				wrapper.getProgressView().setVisibility(View.GONE);
				wrapper.getImageView().setVisibility(View.GONE);
			}
		} else {
			// Glide loads a URL resized to the tile width and caches it on disk.
			Glide.with(mContext)
			    .load(Utils.getUrlResize(listPhotos.get(position).getUrl(), width, width, true))
			    .diskCacheStrategy(DiskCacheStrategy.ALL)
			    .into(wrapper.getImageView());
			
			wrapper.getImageView().setVisibility(View.VISIBLE);
			wrapper.getProgressView().setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
