/*
 * Shows a strip of photo thumbnails, each loaded as a 48 dp resized image, with a selection marker
 * visible only at the selected position. One constructor takes a refresh handler and starts with
 * no selection; the other takes an initial selection and no handler. setSelection moves the marker
 * and redraws every row.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ldf.clubandroid.wrapper.GalleryThumbWrapper;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private List<Photo> mListImage;
    private LayoutInflater inflater;
    /**
     * -1 means no selection, so no thumbnail shows the marker.
     */
    private int selection = -1;
    private GalleryThumbWrapper wrapperThumb = null;
    private Context mContext;
    /**
     * Null when the selection constructor is used; otherwise it is sent an empty message with what
     * 0 each time a thumbnail is bound.
     */
    private Handler mRefreshHandler;

    public GalleryAdapter(Context mContext,List<Photo> pListImage, Handler mRefreshHandler) {
        mListImage = pListImage;
        this.mRefreshHandler = mRefreshHandler;
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    public GalleryAdapter(Context mContext,List<Photo> pListImage, int selection){
        mListImage = pListImage;
        this.selection = selection;
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }
    @Override
    public int getCount() {
        return mListImage.size();
    }

    @Override
    public Object getItem(int position) {
        return mListImage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View pView, ViewGroup pParent) {
        Photo image = mListImage.get(position);
        if (pView == null) {
            pView = inflater.inflate(R.layout.item_gallery_thumb, null);
            wrapperThumb = new GalleryThumbWrapper(pView);
            pView.setTag(R.id.KEYS_0, wrapperThumb);
        } else {
            wrapperThumb = (GalleryThumbWrapper) pView.getTag(R.id.KEYS_0);
        }
        // Set on every bind because a recycled view keeps the visibility of the position it last
        // showed.
        wrapperThumb.getMImageSelection().setVisibility((position == selection)?View.VISIBLE:View.GONE);
        Glide.with(mContext).load(Utils.getUrlResizeDip(image.getTns1(),48,48,mContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(wrapperThumb.getMImage());
        // Sent once per getView call, including the rebinds that follow setSelection.
        if(mRefreshHandler != null) mRefreshHandler.sendEmptyMessage(0);
        return pView;
    }

    public void setSelection(int pSelection) {
        selection = pSelection;
        notifyDataSetChanged();
    }
}
